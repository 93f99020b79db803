/*
 * Holds the recipient, phone, zip code, street line and area of one delivery address as read-only
 * strings. Every field is a String, so the whole object serializes without extra handling.
 */
package com.mellevia.tsg123.model;

import java.io.Serializable;

/**
 * One delivery address of the user. Serializable so that it can travel as an intent extra.
 */
public class DeliveryAddressModel implements Serializable {
	private String address_id;
	private String area_id;
	private String area_name;
	private String area_type;
	private String address;
	private String true_name;
	private String zipcode;
	private String tel;

	/**
	 * Kept fixed so a serialized instance still reads back while the fields stay compatible;
	 * changing it makes previously serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	public String getAddress_id() {
		return address_id;
	}

	public String getArea_id() {
		return area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getArea_type() {
		return area_type;
	}

	public String getAddress() {
		return address;
	}

	public String getTrue_name() {
		return true_name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getTel() {
		return tel;
	}
}
