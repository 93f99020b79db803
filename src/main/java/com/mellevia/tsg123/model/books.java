/*
 * Holds one goods line of an order: goods id, name, price, quantity, type, image URL and cart_id,
 * all strings with getters only.
 */
package com.mellevia.tsg123.model;

/**
 * One goods line of a seller in the order to confirm.
 */
public class books {
	private String goods_id;
	private String goods_name;
	/**
	 * Price and goods_number are both text, so a line total needs both parsed first.
	 */
	private String shop_price;
	private String goods_number;
	private String goods_type;
	private String goods_img;
	private String cart_id;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getShop_price() {
		return shop_price;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getCart_id() {
		return cart_id;
	}
}
