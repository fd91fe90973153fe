/*
 * Wraps a single name string, set at construction and read through getName.
 */
package com.norvovex.app.hro.adapter;

import android.content.Context;

/**
 * 商品属性值（颜色/口味）网格的一项
 */
public class ProductDetailsItem {

	private String name;

	public ProductDetailsItem(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
