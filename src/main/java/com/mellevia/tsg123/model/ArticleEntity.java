/*
 * Holds one article's title, newkey_edit and newkey_origin lines, time and body, plus the ids and
 * titles of the previous and next articles, all as strings with getters only.
 */
package com.mellevia.tsg123.model;

/**
 * One article with its neighbours, read from the raw (not lowercased) reply. time is unix seconds.
 */
public class ArticleEntity {
	private String newkey_title;
	private String newkey_edit;
	private String newkey_origin;
	/**
	 * Seconds kept as text, so callers must parse it and multiply by 1000 before passing it to
	 * millisecond-based date APIs.
	 */
	private String time;
	private String content;
	private String prev_id;
	private String prev_title;
	private String next_id;
	private String next_title;

	public String getNewkey_title() {
		return newkey_title;
	}

	public String getNewkey_edit() {
		return newkey_edit;
	}

	public String getNewkey_origin() {
		return newkey_origin;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getPrev_id() {
		return prev_id;
	}

	public String getPrev_title() {
		return prev_title;
	}

	public String getNext_id() {
		return next_id;
	}

	public String getNext_title() {
		return next_title;
	}
}
