/*
 * Carries two shops in one object, a left one and a right one, each as a String id, a String name
 * and an int image value. Accessors store and return fields as given, so an unset id or name is
 * null and an unset image is 0.
 */
package com.norvovex.app.hro.entities;

public class ShopInfo  {
	
	/* 左边商店ID*/
	private String leftid;
	/* 左边商店名称*/
	private String leftname;
	/* 左边商店图片*/
	private int leftimage;
	/* 右边商店ID*/
	private String rightid;
	/* 右边商店名称*/
	private String rightname;
	/* 右边商店图片*/
	private int rightimage;
	
	public String getLeftid() {
		return leftid;
	}
	public void setLeftid(String leftid) {
		this.leftid = leftid;
	}
	public String getLeftname() {
		return leftname;
	}
	public void setLeftname(String leftname) {
		this.leftname = leftname;
	}
	public int getLeftimage() {
		return leftimage;
	}
	public void setLeftimage(int leftimage) {
		this.leftimage = leftimage;
	}
	public String getRightid() {
		return rightid;
	}
	public void setRightid(String rightid) {
		this.rightid = rightid;
	}
	public String getRightname() {
		return rightname;
	}
	public void setRightname(String rightname) {
		this.rightname = rightname;
	}
	public int getRightimage() {
		return rightimage;
	}
	public void setRightimage(int rightimage) {
		this.rightimage = rightimage;
	}

	
}
