/*
 * Plain holder for one salary statement: company logo and name, month, and a JSONArray of detail
 * entries, with a getter and setter for each field.
 */
package com.norvovex.app.adapters;

import org.json.JSONArray;

/**
 * 
 * <br>类描述: 工资明细item项
 */
public class ListSalaryDetailsItem {
    private String company_logo;//公司logo
    private String company_name;//单位名称
    private String search_month;//月份
    /**
     * ListSalaryDetailsAdapter reads each element as an object with string keys name and value,
     * and turns it into one detail line.
     */
    private JSONArray search_data;//详细信息
    
    public ListSalaryDetailsItem(String company_logo, String company_name,
			String search_month, JSONArray search_data) {
		this.company_logo = company_logo;
		this.company_name = company_name;
		this.search_month = search_month;
		this.search_data = search_data;
	}
    
    public String getCompany_logo() {
		return company_logo;
	}
	public void setCompany_logo(String company_logo) {
		this.company_logo = company_logo;
	}
	public String getCompany_name() {
		return company_name;
	}
	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}
	public String getSearch_month() {
		return search_month;
	}
	public void setSearch_month(String search_month) {
		this.search_month = search_month;
	}
	public JSONArray getSearch_data() {
		return search_data;
	}
	public void setSearch_data(JSONArray search_data) {
		this.search_data = search_data;
	}
}
