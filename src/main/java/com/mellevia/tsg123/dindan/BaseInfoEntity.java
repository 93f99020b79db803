/*
 * A plain data holder for an order-style record: twelve String fields, each with a getter and a
 * setter, and only the default constructor. Nothing is parsed, checked or converted, so every
 * field stays null until its setter runs and amounts, times and codes are kept exactly as the text
 * supplied.
 */
package com.mellevia.tsg123.dindan;

/**
 * Each setter stores its argument as given, so callers must convert numeric text such as
 * order_status or postage themselves. A null or non-numeric value only fails when that conversion
 * runs, not when it is set here.
 */
public class BaseInfoEntity {

	private String real_outlay;

	private String real_income;

	private String seller_level_percent;

	private String buyer_or_seller;

	private String order_sn;

	private String add_time;

	private String order_status;

	private String postage;

	private String is_self;

	private String user_name;

	private String real_count;

	private String password;

	public String getReal_outlay() {
		return real_outlay;
	}

	public void setReal_outlay(String real_outlay) {
		this.real_outlay = real_outlay;
	}

	public String getReal_income() {
		return real_income;
	}

	public void setReal_income(String real_income) {
		this.real_income = real_income;
	}

	public String getSeller_level_percent() {
		return seller_level_percent;
	}

	public void setSeller_level_percent(String seller_level_percent) {
		this.seller_level_percent = seller_level_percent;
	}

	public String getBuyer_or_seller() {
		return buyer_or_seller;
	}

	public void setBuyer_or_seller(String buyer_or_seller) {
		this.buyer_or_seller = buyer_or_seller;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public String getIs_self() {
		return is_self;
	}

	public void setIs_self(String is_self) {
		this.is_self = is_self;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getReal_count() {
		return real_count;
	}

	public void setReal_count(String real_count) {
		this.real_count = real_count;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
