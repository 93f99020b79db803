/*
 * Holds one listed seller as id, name, avatar URL and two numbers kept as text; callers must parse
 * distance and share_num before comparing or formatting them.
 */
package com.mellevia.tsg123.model;

/**
 * One recommended seller near the user: distance is in metres, share_num counts the goods on sale.
 */
public class FindFriendEntity {
	private String user_id;
	private String user_name;
	private String user_img;
	private String distance;
	private String share_num;

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getDistance() {
		return distance;
	}

	public String getShare_num() {
		return share_num;
	}
}
