/*
 * Holds one stock item with id, name, image URL and price, plus is_check, the only field that can
 * change after the object is built.
 */
package com.mellevia.tsg123.model;

/**
 * One goods item of the stock shelf, read from the raw (not lowercased) reply. is_check is the tick of the row.
 */
public class TempBookEntity {
	private String goods_id;
	private String goods_name;
	private String goods_img;
	private String shop_price;
	/**
	 * Starts as "0", so a row is unticked until setIs_check changes it in place.
	 */
	private String is_check = "0";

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

	public String getIs_check() {
		return is_check;
	}

	public void setIs_check(String is_check) {
		this.is_check = is_check;
	}
}
