/*
 * Holds one list row of a nearby goods item: id, image URL, name, seller, price, add time, type
 * and is_assume_postage, all as strings with getters only.
 */
package com.mellevia.tsg123.model;

/**
 * One goods item near the user. add_time is unix seconds.
 */
public class NearBookInfo {
	private String goods_id;
	private String goods_img;
	private String goods_name;
	private String seller_name;
	private String shop_price;
	/**
	 * Seconds, not milliseconds: multiply by 1000 before handing the parsed value to
	 * java.util.Date or similar APIs.
	 */
	private String add_time;
	private String goods_type;
	private String is_assume_postage;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getSeller_name() {
		return seller_name;
	}

	public String getShop_price() {
		return shop_price;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public String getIs_assume_postage() {
		return is_assume_postage;
	}
}
