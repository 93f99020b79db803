/*
 * Holds a seller's postage settings: the self-pickup and free-postage flags, two values for the
 * free-postage rule, short and long delivery fees, and save_info. Every field, flags and fees
 * included, is a String with a plain getter and setter, so callers parse or compare the text
 * themselves. It carries the same postage fields as PostageInfo but has no id or seller_id, and
 * adds save_info.
 */
package com.mellevia.tsg123.model;

public class Postage {
	// 卖家是否支持自提
	private String is_allow_self;
	// 卖家是否包邮
	private String is_assume_postage;
	// 包邮方式具体数据默认为0
	private String assume_value_1;
	// 包邮方式具体数据默认为0
	private String assume_value_2;
	// 如果不包邮，短邮费
	private String short_delivery;
	// 如果邮费为包邮，长邮费
	private String long_delivery;
	// 为需要包邮的图书存储数据(图书id)
	private String save_info;

	public String getIs_allow_self() {
		return is_allow_self;
	}

	public void setIs_allow_self(String is_allow_self) {
		this.is_allow_self = is_allow_self;
	}

	public String getShort_delivery() {
		return short_delivery;
	}

	public void setShort_delivery(String short_delivery) {
		this.short_delivery = short_delivery;
	}

	public String getLong_delivery() {
		return long_delivery;
	}

	public void setLong_delivery(String long_delivery) {
		this.long_delivery = long_delivery;
	}

	public String getSave_info() {
		return save_info;
	}

	public void setSave_info(String save_info) {
		this.save_info = save_info;
	}

	public String getIs_assume_postage() {
		return is_assume_postage;
	}

	public void setIs_assume_postage(String is_assume_postage) {
		this.is_assume_postage = is_assume_postage;
	}

	public String getAssume_value_1() {
		return assume_value_1;
	}

	public void setAssume_value_1(String assume_value_1) {
		this.assume_value_1 = assume_value_1;
	}

	public String getAssume_value_2() {
		return assume_value_2;
	}

	public void setAssume_value_2(String assume_value_2) {
		this.assume_value_2 = assume_value_2;
	}

}
