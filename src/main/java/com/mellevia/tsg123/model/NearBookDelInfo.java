/*
 * Holds the full details of one goods item: name, both prices, stock count, type, status,
 * catalogue data, location and the seller's remark. Every value except goods_img is a single
 * unparsed string. The getters return the fields directly, so the goods_img list handed out is the
 * same object this instance keeps.
 */
package com.mellevia.tsg123.model;

import java.util.List;

/**
 * Details of one goods item; goods_img holds every picture URL.
 */
public class NearBookDelInfo {
	private String goods_name;
	private String shop_price;
	/**
	 * A list rather than one string, so each picture can be shown in order; it stays null if never
	 * filled.
	 */
	private List<String> goods_img;
	private String goods_number;
	private String goods_type;
	private String goods_status;
	private String author;
	private String isbn;
	private String publish_date;
	private String publisher;
	private String banci;
	private String pages;
	/**
	 * Like shop_price this is text, so comparing the two prices requires parsing both first.
	 */
	private String market_price;
	private String format;
	private String goods_location;
	private String seller_remark;

	public String getGoods_name() {
		return goods_name;
	}

	public String getShop_price() {
		return shop_price;
	}

	public List<String> getGoods_img() {
		return goods_img;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public String getGoods_status() {
		return goods_status;
	}

	public String getAuthor() {
		return author;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getPublish_date() {
		return publish_date;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getBanci() {
		return banci;
	}

	public String getPages() {
		return pages;
	}

	public String getMarket_price() {
		return market_price;
	}

	public String getFormat() {
		return format;
	}

	public String getGoods_location() {
		return goods_location;
	}

	public String getSeller_remark() {
		return seller_remark;
	}
}
