/*
 * Mutable bean for one order: seven string fields, each with a getter and a setter. Nothing is
 * parsed, so the amount and the order time stay text and must be converted by whatever displays or
 * compares them, and any field never set stays null.
 */
package com.norvovex.app.hro.entities;

/*
 * 商家订单entities
 */
public class OrderInfo {

	/* 商家名称 */
	private String merchantName;
	/* 订单状态 */
	private String orderStatus;
	/* 金额 */
	private String amount;
	/* 下单时间 (yyyyMMddHHmmss) */
	private String orderTime;
	/* 订单编号 */
	private String orderCode;
	/* 商家图标URL */
	private String merchantImage;
	/* 订单页面URL */
	private String orderUrl;

	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getOrderTime() {
		return orderTime;
	}
	/**
	 * Stored unchecked, so a value in another format is kept as is.
	 */
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public String getMerchantImage() {
		return merchantImage;
	}
	public void setMerchantImage(String merchantImage) {
		this.merchantImage = merchantImage;
	}
	public String getOrderUrl() {
		return orderUrl;
	}
	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}
}
