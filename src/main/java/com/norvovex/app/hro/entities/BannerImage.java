/*
 * Plain bean of two strings with no defaults; both stay null until their setters run.
 */
package com.norvovex.app.hro.entities;

/**
 * 轮播图/引导页图片：图片地址和点击跳转的序号
 */
public class BannerImage {

	/* 图片地址 */
	private String url;
	/* 点击跳转的序号（accessIndex） */
	private String index;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
