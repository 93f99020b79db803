/*
 * Holds a category id and name as strings behind getters; nothing here sets them.
 */
package com.mellevia.tsg123.model;

/**
 * One article category, read from the raw (not lowercased) reply.
 */
public class ArticleClassifyEntity {
	private String class_id;
	private String class_name;

	public String getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}
}
