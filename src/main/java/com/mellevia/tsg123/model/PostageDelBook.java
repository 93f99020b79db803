/*
 * Extends PostageInfo with one extra string field, save_info, read and written through its own
 * getter and setter.
 */
package com.mellevia.tsg123.model;

public class PostageDelBook extends PostageInfo {

	private String save_info;

	public String getSave_info() {
		return save_info;
	}

	public void setSave_info(String save_info) {
		this.save_info = save_info;
	}

}
