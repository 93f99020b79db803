/*
 * Holds the current details of one listing to edit: prices, name, publish data, banci, pages,
 * format, type, stock count, seller note, description and picture URLs. All values except
 * goods_img are unparsed strings with getters only, so an edit screen must convert numbers itself
 * before checking or changing them.
 */
package com.mellevia.tsg123.modify;

import java.util.List;

/**
 * The details of one listing to edit; goods_img holds the picture URLs.
 */
public class GoodsInfoEntity {
	private String market_price;
	private String goods_name;
	private String publish_date;
	private String banci;
	private String pages;
	private String format;
	private String goods_type;
	private String shop_price;
	private String goods_number;
	private String seller_note;
	private String goods_desc;
	/**
	 * The stored list is returned as is, not copied, so an editor that changes it also changes
	 * this object.
	 */
	private List<String> goods_img;

	public String getMarket_price() {
		return market_price;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public String getBanci() {
		return banci;
	}

	public String getPages() {
		return pages;
	}

	public String getFormat() {
		return format;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public String getShop_price() {
		return shop_price;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public String getSeller_note() {
		return seller_note;
	}

	public String getGoods_desc() {
		return goods_desc;
	}

	public List<String> getGoods_img() {
		return goods_img;
	}
}
