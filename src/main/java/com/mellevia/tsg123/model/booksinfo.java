/*
 * Holds one seller section of an order: seller id and name, is_free, pay, shop_number, the postage
 * options and the goods lines. pay is the only field with a setter, so it is the one value a
 * screen changes after reading the order.
 */
package com.mellevia.tsg123.model;

import java.util.List;

/**
 * One seller part of the order to confirm: its goods, postage and the delivery fee chosen (pay).
 */
public class booksinfo {
	private String seller_id;
	private String seller_name;
	/**
	 * The only int field of the class, so it reads as 0 when never set, while the String fields
	 * read as null.
	 */
	private int is_free;
	private String pay;
	private String shop_number;
	private List<Postage> postage;
	private List<books> books;

	public String getSeller_id() {
		return seller_id;
	}

	public String getSeller_name() {
		return seller_name;
	}

	public int getIs_free() {
		return is_free;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getShop_number() {
		return shop_number;
	}

	public List<Postage> getPostage() {
		return postage;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller show up in this object.
	 */
	public List<books> getBooks() {
		return books;
	}
}
