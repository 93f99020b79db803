/*
 * Holds one shared item of a followed user: the goods and user ids, avatar and goods image URLs,
 * name, title, publish date and the is_pic_trade value, all as unparsed strings with getters only.
 */
package com.mellevia.tsg123.model;

/**
 * One goods item shared by a followed user.
 */
public class FollowEntity {
	private String is_pic_trade;
	private String goods_id;
	private String user_id;
	private String headimg;
	private String img_url;
	private String user_name;
	private String title;
	private String pubdate;

	public String getIs_pic_trade() {
		return is_pic_trade;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getTitle() {
		return title;
	}

	public String getPubdate() {
		return pubdate;
	}
}
