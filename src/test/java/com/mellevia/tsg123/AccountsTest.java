/*
 * These tests drive one user's chat from the outside. A second Smack connection plays the other
 * user: it sends bodies that Gson builds from MsgModel, and the app's own connection receives
 * them. The test checks that a message sent while the user was offline is fetched once and then
 * deleted, and that a later message arrives live once presence is available. A ping after each
 * step makes the server finish handling a packet before the test goes on.
 */
package com.mellevia.tsg123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mellevia.tsg123.xmpp.Msg;
import com.mellevia.tsg123.xmpp.MsgModel;
import com.mellevia.tsg123.xmpp.XmppConnection;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.junit.Test;

public class AccountsTest extends AppTestBase {
	static final String HOST = URI.create(com.mellevia.tsg123.util.Constants.API_URL).getHost();

	/** Another user's chat client (the app holds one connection only), logged in and available. */
	static XMPPConnection chatAs(String name) throws Exception {
		// The chat password is the "chat" value from the account row, not the account password.
		String chat = account(name, "pw" + name).get("chat").getAsString();
		ConnectionConfiguration c = new ConnectionConfiguration(HOST, 5222, HOST);
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection x = new XMPPConnection(c);
		x.connect();
		x.login(name, chat);
		return x;
	}

	/** Sends a text message body as the chat screen does, and waits until the server has routed it. */
	static void send(XMPPConnection from, String to, String text) throws Exception {
		MsgModel m = new MsgModel();
		// The sender's id is the part of the full address before '@'; for example,
		// "acc_a@host/Smack" becomes "acc_a".
		m.setUserid(from.getUser().substring(0, from.getUser().indexOf('@')));
		m.setReceive(to);
		m.setMsg(text);
		m.setType(Msg.TYPE[2]);
		from.getChatManager().createChat(to + "@" + HOST, null).sendMessage(new Gson().toJson(m));
		// The round trip makes sure the server has stored or routed the message before the test
		// continues. Without it, acc_b might log in before the offline message exists.
		ping(from);
	}

	/** Clicks the clickable view that shows text. */
	static void click(Activity a, String text) {
		assertTrue(text, press(a.getWindow().getDecorView(), text));
	}

	static boolean press(View v, String text) {
		// The search is depth-first and only matches a clickable TextView whose text is exactly
		// equal. The first match is clicked, and press returns that click's result.
		if (v instanceof TextView && v.isClickable() && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (press(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void offlineMessageIsFetchedOnceThenLiveMessagesArrive() throws Exception {
		String chat = account("acc_b", "pwacc_b").get("chat").getAsString();
		XMPPConnection a = chatAs("acc_a");
		send(a, "acc_b", "在吗？");
		// The login happens after the message is sent, and this connection sends no presence on
		// login. That is why the message is still waiting offline.
		XmppConnection.getConnection().login("acc_b", chat);
		OfflineMessageManager offline = new OfflineMessageManager(XmppConnection.getConnection());
		List<MsgModel> got = new ArrayList<MsgModel>();
		for (Iterator<Message> it = offline.getMessages(); it.hasNext();)
			got.add(new Gson().fromJson(it.next().getBody(), MsgModel.class));
		offline.deleteMessages();
		assertEquals(1, got.size());
		assertEquals("acc_a", got.get(0).getUserid());
		assertEquals("在吗？", got.get(0).getMsg());
		assertFalse(new OfflineMessageManager(XmppConnection.getConnection()).getMessages().hasNext());

		List<String> live = new CopyOnWriteArrayList<String>();
		// The listener only collects raw bodies into a thread-safe list, because Smack delivers
		// them on its own thread.
		XmppConnection.getConnection().getChatManager().addChatListener((c, local) -> c.addMessageListener((cc, m) -> live.add(m.getBody())));
		// Live delivery starts only once acc_b is available, and the ping makes sure the server
		// handled this presence before the next send.
		XmppConnection.getConnection().sendPacket(new Presence(Presence.Type.available));
		ping(XmppConnection.getConnection());
		send(a, "acc_b", "书还在");
		until(() -> live.size() > 0);
		a.disconnect();
		// Exactly one live message arrives, so the offline message was not delivered a second
		// time.
		assertEquals(1, live.size());
		assertEquals("书还在", new Gson().fromJson(live.get(0), MsgModel.class).getMsg());
	}
}
