/*
 * Mutable bean for one delivery address: six string fields with plain getters and setters and no
 * validation. The default flag is a string, not a boolean, so testing it is a string comparison
 * against the value the field comment gives.
 */
package com.norvovex.app.hro.entities;

/*
 * 收货地址列表entities
 */
public class ShippingAddressListItem {

	/* 地区 */
	private String regin;
	/* 收货人 */
	private String cusName;
	/* 详细地址 */
	private String address;
	/* 是否默认地址 ("1":默认) */
	private String isDefault;
	/* 联系电话 */
	private String phoneNum;
	/* 地址ID */
	private String addressId;

	public String getRegin() {
		return regin;
	}
	public void setRegin(String regin) {
		this.regin = regin;
	}
	public String getCusName() {
		return cusName;
	}
	public void setCusName(String cusName) {
		this.cusName = cusName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getIsDefault() {
		return isDefault;
	}
	/**
	 * Stored without any check, so null or any other string is accepted.
	 */
	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getAddressId() {
		return addressId;
	}
	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
}
