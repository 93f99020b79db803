// Stand-in for the app's own backend: one request's fields and uploaded files.
package tsgserver;

import com.google.gson.JsonObject;
import java.io.*;
import java.nio.file.*;
import java.util.*;

public class Req {
	public final TsgServer s;
	final Map<String, String> f = new HashMap<>();
	final Map<String, File> files = new HashMap<>();

	Req(TsgServer s) {
		this.s = s;
	}

	public String p(String name) {
		return f.get(name);
	}

	/** The field, or Fail when it is absent or empty. */
	public String need(String name) throws Fail {
		String v = f.get(name);
		if (v == null || v.isEmpty())
			throw new Fail("参数不完整");
		return v;
	}

	/** An id field with "12.0" read as "12". */
	public String id(String name) {
		return Db.norm(f.get(name));
	}

	public File file(String name) {
		return files.get(name);
	}

	/** Keeps the uploaded part under uploads/subdir with a new lowercase name; its URL path, or null without a file. */
	public String store(String field, String subdir) throws IOException {
		File src = files.get(field);
		if (src == null)
			return null;
		String n = src.getName(), ext = n.contains(".") ? n.substring(n.lastIndexOf('.')).toLowerCase() : "";
		String rel = "uploads/" + (subdir == null || subdir.isEmpty() ? "" : subdir + "/") + TsgServer.hex(8) + ext;
		Path to = s.dir.toPath().resolve(rel);
		Files.createDirectories(to.getParent());
		Files.copy(src.toPath(), to);
		return rel;
	}

	public Db db() {
		return s.db;
	}

	/** The user row for user_id + token, or Fail. */
	public JsonObject user() throws Fail {
		JsonObject u = s.db.find("users", "user_id", id("user_id"));
		if (u == null || !Db.s(u, "token").equals(p("token")))
			throw new Fail("登录已失效，请重新登录");
		return u;
	}
}
