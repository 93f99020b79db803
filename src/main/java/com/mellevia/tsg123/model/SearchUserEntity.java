/*
 * Holds the id, name and avatar URL of one found user as strings with getters only.
 */
package com.mellevia.tsg123.model;

/**
 * One user found by a search.
 */
public class SearchUserEntity {
	private String user_id;
	private String user_name;
	private String user_img;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_img() {
		return user_img;
	}
}
