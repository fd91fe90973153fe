/*
 * Holds one social-insurance list row as three strings fixed in the constructor and read back
 * unchanged through getters, with no parsing or validation.
 */
package com.norvovex.app.adapters;

/**
 * 
 * <br>类描述: 社保列表item项
 */
public class ListShebaoItem {
    private String month;//月份
    private String amount;//金额
    private String status;//缴纳状态

    public ListShebaoItem(String month, String amount, String status) {
        this.month = month;
        this.amount = amount;
        this.status = status;
    }

    public String getMonth() {
        return month;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
