// Stand-in for the app's own backend: the XMPP part (SASL PLAIN, bind, presence, messages, XEP-0013 offline storage).
package tsgserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.xml.stream.*;

class Xmpp {
	static final String OFFLINE = "http://jabber.org/protocol/offline", DISCO = "http://jabber.org/protocol/disco#";
	final TsgServer s;
	final ServerSocket ss = new ServerSocket();
	final Set<Socket> socks = Collections.synchronizedSet(new HashSet<>());
	final Map<String, List<Sess>> online = new HashMap<>();
	final Map<String, Map<String, El>> offline = new HashMap<>();
	final XMLInputFactory xf = XMLInputFactory.newFactory();
	long seq;

	Xmpp(TsgServer s, int port) throws IOException {
		this.s = s;
		xf.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress("127.0.0.1", port));
		new Thread(() -> {
			try {
				while (true) {
					Socket c = ss.accept();
					socks.add(c);
					new Thread(new Sess(c)::run).start();
				}
			} catch (IOException e) {
			}
		}).start();
	}

	void close() {
		try {
			ss.close();
			synchronized (socks) {
				for (Socket c : socks)
					c.close();
			}
		} catch (IOException e) {
		}
	}

	/** One element of the stream, kept to be answered or passed on. */
	static class El {
		String name, ns;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<El> kids = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		El(String name, String ns, Object... kv) {
			this.name = name;
			this.ns = ns;
			for (int i = 0; i < kv.length; i += 2)
				if (kv[i + 1] != null)
					attrs.put((String) kv[i], kv[i + 1].toString());
		}

		El add(El k) {
			kids.add(k);
			return this;
		}

		String a(String n) {
			return attrs.get(n);
		}

		El kid(String local) {
			for (El k : kids)
				if (k.name.replaceAll(".*:", "").equals(local))
					return k;
			return null;
		}

		public String toString() {
			StringBuilder b = new StringBuilder("<").append(name);
			attrs.forEach((k, v) -> b.append(' ').append(k).append("=\"").append(esc(v)).append('"'));
			b.append('>').append(esc(text.toString()));
			kids.forEach(b::append);
			return b.append("</").append(name).append('>').toString();
		}

		static El read(XMLStreamReader r) throws XMLStreamException {
			String p = r.getPrefix();
			El e = new El(p == null || p.isEmpty() ? r.getLocalName() : p + ":" + r.getLocalName(), r.getNamespaceURI());
			for (int i = 0; i < r.getNamespaceCount(); i++) {
				p = r.getNamespacePrefix(i);
				e.attrs.put(p == null || p.isEmpty() ? "xmlns" : "xmlns:" + p, r.getNamespaceURI(i));
			}
			for (int i = 0; i < r.getAttributeCount(); i++) {
				p = r.getAttributePrefix(i);
				e.attrs.put((p == null || p.isEmpty() ? "" : p + ":") + r.getAttributeLocalName(i), r.getAttributeValue(i));
			}
			for (int ev; (ev = r.next()) != XMLStreamConstants.END_ELEMENT;)
				if (ev == XMLStreamConstants.START_ELEMENT)
					e.kids.add(read(r));
				else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA)
					e.text.append(r.getText());
			return e;
		}
	}

	static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	class Sess {
		final Socket c;
		Writer out;
		String domain, node, jid;
		boolean available;

		Sess(Socket c) {
			this.c = c;
		}

		void send(Object x) {
			try {
				synchronized (this) {
					out.write(x.toString());
					out.flush();
				}
			} catch (IOException e) {
			}
		}

		void run() {
			try {
				InputStream in = c.getInputStream();
				out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
				for (boolean restart = true; restart;) {
					XMLStreamReader r = xf.createXMLStreamReader(in, "UTF-8");
					while (r.next() != XMLStreamConstants.START_ELEMENT)
						;
					domain = Optional.ofNullable(r.getAttributeValue(null, "to")).orElse("localhost");
					// The features offer only SASL PLAIN, with no STARTTLS, so the whole session
					// stays unencrypted. Once authenticated, the features offer only bind and
					// session.
					send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
							+ TsgServer.hex(6) + "' from='" + esc(domain) + "' version='1.0'><stream:features>"
							+ (node == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
									: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
							+ "</stream:features>");
					restart = false;
					while (!restart) {
						int ev = r.next();
						if (ev == XMLStreamConstants.END_ELEMENT || ev == XMLStreamConstants.END_DOCUMENT) {
							send("</stream:stream>");
							return;
						}
						if (ev == XMLStreamConstants.START_ELEMENT) {
							El st = El.read(r);
							synchronized (s) {
								restart = stanza(st);
							}
						}
					}
				}
			} catch (Exception e) {
			} finally {
				synchronized (s) {
					if (jid != null)
						online.get(node).remove(this);
				}
				socks.remove(c);
				try {
					c.close();
				} catch (IOException e) {
				}
			}
		}

		/** Handles one stanza; true when the stream restarts (after SASL success). */
		boolean stanza(El st) {
			if (node == null) {
				if (st.name.equals("auth")) {
					// Only the authentication name (a[1]) and the password (a[2]) are checked. The
					// authorization identity in a[0] is ignored, although PLAIN defines it.
					String[] a = new String(Base64.getDecoder().decode(st.text.toString().trim()), StandardCharsets.UTF_8).split("\0", -1);
					var u = a.length == 3 ? Accounts.byName(s.db, a[1]) : null;
					if (u != null && Db.s(u, "chat").equals(a[2])) {
						node = a[1].toLowerCase();
						send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
						return true;
					}
					send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				} else if (st.name.equals("iq"))
					send(error(st, "auth", "not-authorized"));
				return false;
			}
			if (st.name.equals("iq"))
				iq(st);
			else if (st.name.equals("presence") && st.a("to") == null)
				available = st.a("type") == null;
			else if (st.name.equals("message") && jid != null)
				route(st);
			return false;
		}

		void iq(El iq) {
			String type = iq.a("type");
			// An iq of type result or error is dropped silently. It is never routed on, unlike on
			// a standard XMPP server.
			if (!"get".equals(type) && !"set".equals(type))
				return;
			El q = iq.kids.isEmpty() ? null : iq.kids.get(0), res = null;
			String ns = q == null ? "" : q.ns, qn = q == null ? null : q.a("node");
			if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
				El r = q.kid("resource");
				String base = node + "@" + domain + "/" + (r == null || r.text.toString().isBlank() ? TsgServer.hex(4) : r.text.toString().trim());
				jid = base;
				for (Sess o : online.getOrDefault(node, List.of()))
					if (o.jid.equals(jid))
						jid = base + "-" + TsgServer.hex(2);
				online.computeIfAbsent(node, k -> new ArrayList<>()).add(this);
				El j = new El("jid", null);
				j.text.append(jid);
				res = new El("bind", null, "xmlns", ns).add(j);
			} else if (ns.equals("urn:ietf:params:xml:ns:xmpp-session") || ns.equals("urn:xmpp:ping") && jid != null) {
			} else if (jid == null) {
				send(error(iq, "wait", "unexpected-request"));
				return;
			} else if (iq.a("to") != null && iq.a("to").contains("@") && !iq.a("to").startsWith(node + "@")) {
				// An iq addressed to another user is always refused here rather than routed to
				// that user's resource.
				send(error(iq, "cancel", "service-unavailable"));
				return;
			} else if (ns.equals("jabber:iq:roster")) {
				// A roster get always returns an empty list. A roster set gets the same empty
				// result and stores nothing, whereas a standard XMPP server keeps and returns the
				// user's roster.
				res = new El("query", null, "xmlns", ns);
			} else if (ns.equals(OFFLINE)) {
				Map<String, El> box = offline.computeIfAbsent(node, k -> new LinkedHashMap<>());
				if (q.kid("fetch") != null)
					box.forEach((n, m) -> {
						m.attrs.put("to", jid);
						send(m.toString().replaceFirst("</message>$",
								"<offline xmlns='" + OFFLINE + "'><item node='" + n + "'/></offline></message>"));
					});
				if (q.kid("purge") != null)
					box.clear();
			} else if (ns.equals(DISCO + "info")) {
				res = new El("query", null, "xmlns", ns, "node", qn);
				if (OFFLINE.equals(qn))
					res.add(new El("identity", null, "category", "automation", "type", "message-list"));
				else
					res.add(new El("identity", null, "category", "server", "type", "im"))
							.add(new El("feature", null, "var", DISCO + "info")).add(new El("feature", null, "var", DISCO + "items"));
				res.add(new El("feature", null, "var", OFFLINE));
			} else if (ns.equals(DISCO + "items")) {
				res = new El("query", null, "xmlns", ns, "node", qn);
				if (OFFLINE.equals(qn))
					for (Map.Entry<String, El> e : offline.getOrDefault(node, Map.of()).entrySet())
						res.add(new El("item", null, "jid", node + "@" + domain, "node", e.getKey(), "name", e.getValue().a("from")));
			} else {
				send(error(iq, "cancel", "service-unavailable"));
				return;
			}
			El r = new El("iq", null, "type", "result", "id", iq.a("id"), "to", jid, "from", iq.a("to"));
			send(res == null ? r : r.add(res));
		}

		String error(El iq, String type, String cond) {
			El e = new El("iq", null, "type", "error", "id", iq.a("id"), "to", jid, "from", iq.a("to"));
			e.kids.addAll(iq.kids);
			return e.add(new El("error", null, "type", type).add(new El(cond, null, "xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas"))).toString();
		}

		void route(El m) {
			String to = m.a("to");
			if (to == null || !to.contains("@"))
				return;
			String n = to.substring(0, to.indexOf('@')).toLowerCase(), t = m.a("type");
			if (Accounts.byName(s.db, n) == null)
				return;
			m.attrs.put("from", jid);
			List<Sess> live = new ArrayList<>();
			for (Sess o : online.getOrDefault(n, List.of()))
				if (o.available && (o.jid.equalsIgnoreCase(to) || !to.contains("/")))
					live.add(o);
			if (live.isEmpty() && to.contains("/"))
				for (Sess o : online.getOrDefault(n, List.of()))
					if (o.available)
						live.add(o);
			for (Sess o : live)
				o.send(m);
			if (live.isEmpty() && m.kid("body") != null && !"error".equals(t) && !"groupchat".equals(t) && !"headline".equals(t))
				offline.computeIfAbsent(n, k -> new LinkedHashMap<>()).put(String.valueOf(++seq), m);
		}
	}
}
