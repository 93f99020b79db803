/*
 * Holds one goods item on sale: id, is_pic_trade value, image URL, name, price and goods_type, all
 * read-only strings that stay null until filled from outside.
 */
package com.mellevia.tsg123.sell;

/**
 * One goods item of the user on sale.
 */
public class SellEntity {
	private String goods_id;
	private String is_pic_trade;
	private String goods_img;
	private String goods_name;
	private String shop_price;
	private String goods_type;

	public String getGoods_id() {
		return goods_id;
	}

	public String getIs_pic_trade() {
		return is_pic_trade;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getShop_price() {
		return shop_price;
	}

	public String getGoods_type() {
		return goods_type;
	}
}
