/*
 * MsgModel is a mutable bean that Gson turns into and back from a message body. The sender builds
 * one, serializes it and sends it; the receiver parses the body back into one, as AccountsTest
 * does in both directions. Apart from the two flags, every field starts as null until set.
 */
package com.mellevia.tsg123.xmpp;

/**
 * A chat message: the JSON body sent over XMPP (keys are the field names) and a FinalDb row.
 * userid is the sender, receive the receiver, loginname the account that stored the row.
 */
public class MsgModel {
	/**
	 * The id stays 0 until setId is called. Nothing in the message flow shown here sets it.
	 */
	private int id;
	private String userid;
	private String receive;
	private String msg;
	private String loginname;
	private String date;
	private String type;
	private String filePath;
	/**
	 * A new instance counts as unread until setUnRead(false) is called. Gson builds through the
	 * no-argument constructor, so a body without this key also comes out unread.
	 */
	private boolean isUnRead = true;
	/**
	 * The offline flag defaults to false, and no code shown here sets it.
	 */
	private boolean offline;

	/**
	 * Gson needs this no-argument constructor to rebuild an instance from a message body.
	 */
	public MsgModel() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getReceive() {
		return receive;
	}

	public void setReceive(String receive) {
		this.receive = receive;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isUnRead() {
		return isUnRead;
	}

	public void setUnRead(boolean isUnRead) {
		this.isUnRead = isUnRead;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}
}
