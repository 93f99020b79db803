/*
 * Read-only string holder for one delivery address: id, area, street address, recipient name,
 * postcode and phone. It has only getters, so its fields can only be set by reflection.
 */
package com.mellevia.tsg123.cart;

/**
 * One delivery address offered for an order.
 */
public class DinDanAddressEntity {
	private String address_id;
	private String area_name;
	private String address;
	private String true_name;
	private String zipcode;
	private String tel;

	public String getAddress_id() {
		return address_id;
	}

	public String getArea_name() {
		return area_name;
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
