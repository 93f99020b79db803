/*
 * Holds the catalogue record of one book as eleven read-only strings, from cover URL and ISBN to
 * publish date, banci, pages and format. No field is parsed or checked here, so numbers such as
 * price and pages arrive as text and may be null.
 */
package com.mellevia.tsg123.model;

/**
 * Catalogue details of one book.
 */
public class BookInfoDel {
	private String book_id;
	private String img_url;
	private String code;
	private String author;
	private String publisher;
	private String isbn;
	private String price;
	private String publish_date;
	private String banci;
	private String pages;
	private String format;

	public String getBook_id() {
		return book_id;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getCode() {
		return code;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getPrice() {
		return price;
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
}
