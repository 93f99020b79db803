/*
 * Wraps one goods name; the one-argument constructor builds entries in code, and the empty one
 * leaves the name null.
 */
package com.mellevia.tsg123.model;

/**
 * The name of one book bought from a photo listing.
 */
public class PicRentedEntity {
	private String goods_name;

	public PicRentedEntity() {
	}

	public PicRentedEntity(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_name() {
		return goods_name;
	}
}
