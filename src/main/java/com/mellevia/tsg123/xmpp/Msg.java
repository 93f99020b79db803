/*
 * Msg is an immutable chat-list row whose constructor stores its six strings. Only froms can be
 * changed after construction.
 */
package com.mellevia.tsg123.xmpp;

/**
 * One row of the chat list. froms is "IN" for a received message, "OUT" for a sent one; date is
 * epoch milliseconds; filePath is the voice file name inside ChatListAdapter.RECORD_ROOT_PATH.
 */
public class Msg {
	// 消息类型：语音、图片、文字
	public static String[] TYPE = { "record", "photo", "normal" };

	private String userid;
	private String msg;
	private String date;
	private String froms;
	private String type;
	private String filePath;

	/**
	 * Arguments are stored exactly as passed, with no checks. Nothing forces type to be one of the
	 * TYPE values or date to be numeric.
	 */
	public Msg(String userid, String msg, String date, String froms,
			String type, String filePath) {
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.froms = froms;
		this.type = type;
		this.filePath = filePath;
	}

	public String getUserid() {
		return userid;
	}

	public String getMsg() {
		return msg;
	}

	public String getDate() {
		return date;
	}

	public String getFroms() {
		return froms;
	}

	/**
	 * This is the only setter, so a row can be relabelled between "IN" and "OUT" after it is
	 * built.
	 */
	public void setFroms(String froms) {
		this.froms = froms;
	}

	public String getType() {
		return type;
	}

	public String getFilePath() {
		return filePath;
	}
}
