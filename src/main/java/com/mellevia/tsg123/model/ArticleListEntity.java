/*
 * Holds one article list item, its key id and title, as two strings with plain getters and
 * setters.
 */
package com.mellevia.tsg123.model;

public class ArticleListEntity {
	private String key_id;
	private String newkey_title;
	
	public String getKey_id() {
		return key_id;
	}

	public void setKey_id(String key_id) {
		this.key_id = key_id;
	}

	public String getNewkey_title() {
		return newkey_title;
	}

	public void setNewkey_title(String newkey_title) {
		this.newkey_title = newkey_title;
	}


}
