/*
 * Mutable bean for one account transaction: five string fields with getters and setters. Amount
 * and balance stay text rather than numbers, the type is a string code, no field is validated, and
 * any field never set is null.
 */
package com.norvovex.app.hro.entities;

/*
 * 交易记录entities
 */
public class TradeInfo {

	/* 交易日期 */
	private String transDate;
	/* 金额 */
	private String amount;
	/* 余额 */
	private String balance;
	/* 类型 ("1":收入) */
	private String type;
	/* 摘要 */
	private String memo;

	public String getTransDate() {
		return transDate;
	}
	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
