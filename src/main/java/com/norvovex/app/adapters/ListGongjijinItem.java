/*
 * Immutable holder for one row of a monthly housing-fund list: the five values are strings set
 * once in the constructor and only read back through getters, so any formatting of amounts, month
 * or status happens before construction.
 */
package com.norvovex.app.adapters;

/**
 * 
 * <br>类描述: 公积金列表item项
 */
public class ListGongjijinItem {
    private String month;//月份
    private String amountPerson;//基本
    private String amountCompany;//补充
    private String total;//合计
    private String status;//缴纳状态

    /**
     * Stores the values exactly as given, with no parsing or null checks.
     */
    public ListGongjijinItem(String month, String amountPerson, String amountCompany, String total, String status) {
        this.month = month;
        this.amountPerson = amountPerson;
        this.amountCompany = amountCompany;
        this.total = total;
        this.status = status;
    }

    public String getMonth() {
        return month;
    }

    public String getAmountPerson() {
        return amountPerson;
    }

    public String getAmountCompany() {
        return amountCompany;
    }

    public String getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }
}
