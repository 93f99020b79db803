/*
 * Extends UserReadBookEntity with one string field, add_time, with a plain getter and setter.
 */
package com.mellevia.tsg123.model;

public class UserSellBookEntity extends UserReadBookEntity {
	private String add_time;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
