/*
 * Holds one sold order: order_sn, goods image URL, user name, seller_real_income and order_status,
 * all strings; income and status are not parsed here.
 */
package com.mellevia.tsg123.sell;

/**
 * One sold order of the user.
 */
public class SellBookEntity {
	private String order_sn;
	private String goods_img;
	private String user_name;
	private String seller_real_income;
	private String order_status;

	public String getOrder_sn() {
		return order_sn;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getSeller_real_income() {
		return seller_real_income;
	}

	public String getOrder_status() {
		return order_status;
	}
}
