/*
 * Immutable pair of display strings for one dropdown entry, set in the constructor and read
 * through two getters without formatting.
 */
package com.norvovex.app.hro.entities;

/**
 * 证件类型下拉框的一项：左边是证件类型，右边是用户类型。
 */
public class CardTypeItem {

	/* 证件类型，如"身份证" */
	private String cardType;
	/* 用户类型，如"（签约用户）" */
	private String userType;

	public CardTypeItem(String cardType, String userType) {
		this.cardType = cardType;
		this.userType = userType;
	}

	public String getCardType() {
		return cardType;
	}

	public String getUserType() {
		return userType;
	}
}
