/*
 * Mutable bean of an amount and a time, both kept as strings; either stays null until set.
 */
package com.norvovex.app.hro.entities;

/**
 * 我的账户充值记录item项
 */
public class MyAccountListViewItem {
	private String number;//金额
	private String date;//时间

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
