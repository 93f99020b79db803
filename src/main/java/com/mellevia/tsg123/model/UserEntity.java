/*
 * Holds a user page header: name, concern_num, concerned_num, avatar URL and flag, all as strings
 * with getters only.
 */
package com.mellevia.tsg123.model;

/**
 * The header of a user page. flag is "1.0" when the current user follows this one.
 */
public class UserEntity {
	private String user_name;
	private String concern_num;
	private String concerned_num;
	private String user_img;
	/**
	 * Kept as a string, so the follow check must match the exact text rather than a numeric value.
	 */
	private String flag;

	public String getUser_name() {
		return user_name;
	}

	public String getConcern_num() {
		return concern_num;
	}

	public String getConcerned_num() {
		return concerned_num;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getFlag() {
		return flag;
	}
}
