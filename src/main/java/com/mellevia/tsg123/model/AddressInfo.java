/*
 * Carries one location entry as four string fields with getters only; nothing in the class sets
 * them, so each stays null until filled from outside.
 */
package com.mellevia.tsg123.model;

/**
 * One book location of the user, as get_local_address lists it.
 */
public class AddressInfo {
	private String address_id;
	private String area_id;
	private String area_name;
	private String area_type;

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
}
