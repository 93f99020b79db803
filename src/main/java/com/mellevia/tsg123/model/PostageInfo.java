/*
 * Holds one seller's postage record: its own id, the seller's id, the self-pickup and free-postage
 * flags, two free-postage rule values and short and long delivery fees. All fields are Strings
 * reached through plain getters and setters, so fees and flags stay as text until a caller
 * converts them. PostageDelBook extends it to add save_info.
 */
package com.mellevia.tsg123.model;

public class PostageInfo {
	/**
	 * The record's own id, kept apart from seller_id below.
	 */
	private String id;
	// 卖家主键id
	private String seller_id;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public String getIs_allow_self() {
		return is_allow_self;
	}

	public void setIs_allow_self(String is_allow_self) {
		this.is_allow_self = is_allow_self;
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
}
