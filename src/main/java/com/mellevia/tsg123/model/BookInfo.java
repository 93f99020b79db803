/*
 * Describes one catalogue match with its id, name, cover URL, publisher, price and author, all
 * strings; price stays text, so any arithmetic needs parsing by the caller.
 */
package com.mellevia.tsg123.model;

/**
 * One catalogue book found for a scanned ISBN.
 */
public class BookInfo {
	private String book_id;
	private String book_name;
	private String img_url;
	private String publisher;
	private String price;
	private String author;

	public String getBook_id() {
		return book_id;
	}

	public String getBook_name() {
		return book_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPrice() {
		return price;
	}

	public String getAuthor() {
		return author;
	}
}
