/*
 * Holds one goods line of an order as strings. Every field is read-only except xiugai_price, the
 * only one with a setter, which the client can change after the line is filled. Price, count and
 * discount stay strings, so any arithmetic must parse them first.
 */
package com.mellevia.tsg123.dindan;

/**
 * One goods line of an order. xiugai_price is the seller's new discount, kept on the client.
 */
public class DetailInfoEntity {
	private String order_id;
	private String goods_img;
	private String goods_name;
	private String shop_price;
	private String goods_number;
	private String goods_type;
	private String is_pic_trade;
	private String discount;
	private String xiugai_price;

	public String getOrder_id() {
		return order_id;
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

	public String getGoods_number() {
		return goods_number;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public String getIs_pic_trade() {
		return is_pic_trade;
	}

	public String getDiscount() {
		return discount;
	}

	public String getXiugai_price() {
		return xiugai_price;
	}

	/**
	 * The only mutator. A value set here is read back through getXiugai_price; it is not sent
	 * anywhere by this class.
	 */
	public void setXiugai_price(String xiugai_price) {
		this.xiugai_price = xiugai_price;
	}
}
