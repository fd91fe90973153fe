/*
 * Holds one salary-list row as strings fixed at construction and read back through getters;
 * ListSalaryAdapter shows month, company name and total from it.
 */
package com.norvovex.app.adapters;

/**
 * 
 * <br>类描述: 工资列表item项
 */
public class ListSalaryItem {
    private String month;//月份
    private String companyName;//所在公司
    private String companyAlias;//公司简称
    private String total;//合计

    /**
     * Values are stored as given, unparsed and unchecked.
     */
    public ListSalaryItem(String month, String companyName, String companyAlias, String total) {
        this.month = month;
        this.companyName = companyName;
        this.companyAlias = companyAlias;
        this.total = total;
    }

    public String getMonth() {
        return month;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getTotal() {
        return total;
    }
}
