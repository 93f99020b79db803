// Stand-in for the app's own backend: chat voice upload (action upload; no tables: files under uploads/arm/).
package tsgserver;

class Chat {
	static void register(TsgServer s) {
		s.on("upload", q -> {
			q.user();
			String path = q.store("img", "arm");
			if (path == null)
				throw new Fail("参数不完整");
			return path;
		});
	}
}
