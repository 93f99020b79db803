/*
 * Holds one book tile of a user page: goods id, is_pic_trade value, name, image URL and price, all
 * strings with getters only.
 */
package com.mellevia.tsg123.model;

/**
 * One book on a user page.
 */
public class UserReadBookEntity {
	private String goods_id;
	private String is_pic_trade;
	private String goods_name;
	private String goods_img;
	private String shop_price;

	public String getGoods_id() {
		return goods_id;
	}

	public String getIs_pic_trade() {
		return is_pic_trade;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getShop_price() {
		return shop_price;
	}
}
