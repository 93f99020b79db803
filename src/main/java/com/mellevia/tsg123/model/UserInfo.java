/*
 * Holds the current user's profile as eleven read-only strings: avatar, name, email, real name,
 * gender, telephone, qq, is_stu and the area id, name and area_desc. Nothing is parsed or
 * validated here, and any field the source leaves out stays null.
 */
package com.mellevia.tsg123.model;

/**
 * The profile of the current user.
 */
public class UserInfo {
	private String user_img;
	private String user_name;
	private String email;
	private String true_name;
	private String gender;
	private String telephone;
	private String qq;
	private String is_stu;
	private String area_name;
	private String area_desc;
	private String area_id;

	public String getUser_img() {
		return user_img;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getEmail() {
		return email;
	}

	public String getTrue_name() {
		return true_name;
	}

	public String getGender() {
		return gender;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getQq() {
		return qq;
	}

	public String getIs_stu() {
		return is_stu;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getArea_desc() {
		return area_desc;
	}

	public String getArea_id() {
		return area_id;
	}
}
