/*
 * Plain holder for one product entry: shop name, product number, name, an old and a new price, and
 * two int image values, one marking hot or new. Setters store values as given with no checks, and
 * prices stay strings, so no arithmetic is done here.
 */
package com.norvovex.app.hro.entities;

/*
 * 商品列表entities
 */
public class ProductListItem {
	
	/**
	 * An int, not a String, so it holds a numeric image value rather than a path or URL.
	 */
	private int hotOrNewImg;
	private String shopName;
	private String goodNo;
	private int goodsImage;
	private String goodsName;
	private String newPrice;
	private String oldprice;
	
	public int getHotOrNewImg() {
		return hotOrNewImg;
	}
	public void setHotOrNewImg(int hotOrNewImg) {
		this.hotOrNewImg = hotOrNewImg;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getGoodNo() {
		return goodNo;
	}
	public void setGoodNo(String goodNo) {
		this.goodNo = goodNo;
	}
	public int getGoodsImage() {
		return goodsImage;
	}
	public void setGoodsImage(int goodsImage) {
		this.goodsImage = goodsImage;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getNewPrice() {
		return newPrice;
	}
	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}
	public String getOldprice() {
		return oldprice;
	}
	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	
}
