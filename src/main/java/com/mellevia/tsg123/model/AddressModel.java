/*
 * Pairs an area id with its display name; the two-argument constructor builds fixed entries in
 * code, while the empty one leaves both values null.
 */
package com.mellevia.tsg123.model;

/**
 * One area node (or a fixed choice such as an identity) shown in a spinner.
 */
public class AddressModel {
	private String area_id;
	private String area_name;

	public AddressModel() {
	}

	public AddressModel(String area_id, String area_name) {
		this.area_id = area_id;
		this.area_name = area_name;
	}

	public String getArea_id() {
		return area_id;
	}

	public String getArea_name() {
		return area_name;
	}
}
