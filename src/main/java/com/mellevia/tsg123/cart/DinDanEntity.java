/*
 * Read-only strings for one order row: order number, cover image, seller name, amount the buyer
 * paid and order status. Only getters exist, so the values can only be set by reflection.
 */
package com.mellevia.tsg123.cart;

/**
 * One order in the bought lists.
 */
public class DinDanEntity {
	private String order_sn;
	private String goods_img;
	private String seller_name;
	private String buyer_real_outlay;
	private String order_status;

	public String getOrder_sn() {
		return order_sn;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getSeller_name() {
		return seller_name;
	}

	public String getBuyer_real_outlay() {
		return buyer_real_outlay;
	}

	public String getOrder_status() {
		return order_status;
	}
}
