/*
 * Holds the seller's id, name, avatar, user_score, user_jd, mobille and complaint count as
 * strings. None is parsed here, so scores and counts must be converted by the caller.
 */
package com.mellevia.tsg123.model;

/**
 * The seller of a goods item. The key mobille is spelt as the reply spells it.
 */
public class SellerInfo {
	private String user_id;
	private String user_name;
	private String user_img;
	private String user_score;
	private String user_jd;
	private String mobille;
	private String complaint_count;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getUser_score() {
		return user_score;
	}

	public String getUser_jd() {
		return user_jd;
	}

	public String getMobille() {
		return mobille;
	}

	public String getComplaint_count() {
		return complaint_count;
	}
}
