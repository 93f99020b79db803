/*
 * Holds a single chat string exposed through its getter; nothing here sets it.
 */
package com.mellevia.tsg123.model;

/**
 * The chat password returned when the mobile code is confirmed.
 */
public class RegChatEntity {
	private String chat;

	public String getChat() {
		return chat;
	}
}
