/*
 * Keeps the user id, token, avatar, spread and chat values of one login result as strings; the
 * class only exposes them and stores nothing elsewhere.
 */
package com.mellevia.tsg123.model;

/**
 * The user returned by login and register. chat is the chat password.
 */
public class LoginInfo {
	private String user_id;
	private String token;
	private String avatar;
	private String spread;
	private String chat;

	public String getUser_id() {
		return user_id;
	}

	public String getToken() {
		return token;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSpread() {
		return spread;
	}

	public String getChat() {
		return chat;
	}
}
