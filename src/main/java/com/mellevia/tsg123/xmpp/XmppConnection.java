/*
 * Holds one static XMPP connection that getConnection creates and connects when it is first
 * needed. closeConnection drops it, so the next call connects again from scratch.
 */
package com.mellevia.tsg123.xmpp;

import java.net.URI;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import com.mellevia.tsg123.util.Constants;

/**
 * The one XMPP connection of the app: connected on first use, logged in by the callers.
 */
public class XmppConnection {

	private static XMPPConnection connection;

	/**
	 * The field is assigned only after connect() succeeds, so a failed connect throws and leaves
	 * it null. The next call then tries again.
	 */
	public static synchronized XMPPConnection getConnection() throws XMPPException {
		if (connection == null) {
			String host = URI.create(Constants.API_URL).getHost();
			ConnectionConfiguration config = new ConnectionConfiguration(host, 5222, host);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			// With automatic presence turned off, logging in does not make the user available.
			// Callers must send presence themselves, as signIn does.
			config.setSendPresence(false);
			XMPPConnection conn = new XMPPConnection(config);
			conn.connect();
			connection = conn;
		}
		return connection;
	}

	public static synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
