/*
 * Read-only holder of one cart line. It has only getters and no constructor, so its private fields
 * can only be filled from outside by reflection. Every value, including price, count and stock, is
 * a string, so callers must parse it before doing arithmetic.
 */
package com.mellevia.tsg123.cart;

/**
 * One goods line in the cart. ischeck "1" means ticked.
 */
public class CartEntity {
	private String cart_id;
	private String goods_id;
	private String goods_name;
	private String goods_img;
	private String shop_price;
	private String goods_number;
	private String goods_type;
	private String stock;
	private String ischeck;
	private String is_pic_trade;

	public String getCart_id() {
		return cart_id;
	}

	public String getGoods_id() {
		return goods_id;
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

	public String getGoods_number() {
		return goods_number;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public String getStock() {
		return stock;
	}

	public String getIscheck() {
		return ischeck;
	}

	public String getIs_pic_trade() {
		return is_pic_trade;
	}
}
