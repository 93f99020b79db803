/*
 * Values are fixed at construction and never exposed through getters. Renaming a field changes the
 * key that gets submitted.
 */
package com.mellevia.tsg123.cart;

/**
 * One goods line of an order submission. Only gson reads it: the field names are the keys the
 * server reads.
 */
public class Goods {
	private String goods_id;
	private String goods_number;
	private String goods_name;
	private String cart_id;

	public Goods(String goods_id, String goods_number, String goods_name,
			String cart_id) {
		this.goods_id = goods_id;
		this.goods_number = goods_number;
		this.goods_name = goods_name;
		this.cart_id = cart_id;
	}
}
