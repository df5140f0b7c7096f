/*
 * Answers HTTP requests from one in-memory state. The constructor loads the seed and turns each
 * post's, comment's and system message's hoursAgo into a time counted back from the server's
 * start. handle() sends each request by its path to one of several places: an upload, the forum
 * API, a resource file, a generated square picture, or a file uploaded earlier. Every forum call
 * except register needs a token whose hash part fits its uid. api() runs under the server's lock,
 * where it reads and changes the seed's lists and the like, report and read sets. It wraps its
 * result as status ok or error.
 */
package com.soldalin.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's servers (the forum API, the static file host, the image host, the
 * version hosts and the Qiniu upload service), which cannot be reached here. One HTTP server on
 * 127.0.0.1 plays them all; stubs/hosts maps their names here. Its state lives in memory, seeded
 * from forum.json, and every answer is computed from that state.
 */
public class StubServer {
	static final String TOKEN_SALT = "-TOKEN_SALT_PLACEHOLDER-";
	static final int POST_POINTS = 5, COMMENT_POINTS = 2, LIKE_POINTS = 1, SHARE_POINTS = 3, SIGN_POINTS = 5;

	private static final ToIntFunction<Post> POST_ID = p -> p.posts_id;
	private static final ToIntFunction<Comment> COMMENT_ID = c -> c.id;

	private final HttpServer http;
	private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private final long started = System.currentTimeMillis();
	private final Seed seed;
	private final Set<String> likes = new HashSet<String>();
	private final Set<String> reports = new HashSet<String>();
	private final Set<Integer> readReplies = new HashSet<Integer>();
	private final Set<String> readSystem = new HashSet<String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

	static class Seed {
		Map<String, Integer> limits;
		List<User> users;
		List<Map<String, Object>> sections;
		List<Map<String, Object>> banners;
		List<Post> posts;
		List<Comment> comments;
		List<SysMsg> systemMessages;
	}

	static class User {
		int uid, points, sign;
		String unionId, nickname, avatar, lastSignDay;
	}

	static class Post {
		int posts_id, forum_id, uid, likes, views, hoursAgo;
		boolean top, highlight, deleted;
		long time;
		String posts_title, post_content;
		List<String> post_img = new ArrayList<String>();
	}

	static class Comment {
		int id, posts_id, uid, beReplyUid, parent, hoursAgo;
		long time;
		String conment_info, img;
	}

	static class SysMsg {
		String message_id, type, dataId, message;
		Map<String, Integer> data;
		int hoursAgo;
		long time;
	}

	public StubServer(int port) throws Exception {
		InputStream in = StubServer.class.getResourceAsStream("/forum.json");
		seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		for (Post p : seed.posts) {
			p.time = started - p.hoursAgo * 3600000L;
		}
		for (Comment c : seed.comments) {
			c.time = started - c.hoursAgo * 3600000L;
		}
		for (SysMsg m : seed.systemMessages) {
			m.time = started - m.hoursAgo * 3600000L;
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new StubServer(port);
		System.out.println("stub server listening on 127.0.0.1:" + port);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/{2,}", "/");
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		if (path.equals("/upload")) {
			upload(ex, q, body);
			return;
		}
		if ("POST".equals(ex.getRequestMethod())) {
			q.putAll(params(new String(body, StandardCharsets.UTF_8)));
		}
		if (path.startsWith("/index/api/")) {
			Object answer;
			synchronized (this) {
				answer = api(path.substring("/index/api/".length()), q);
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/Public/android/ver.json")) {
			sendFile(ex, System.getProperty("stub.ver", "ver.json"), "application/json; charset=utf-8");
		} else if (path.startsWith("/Public/android/")) {
			sendFile(ex, path.substring("/Public/android/".length()), "text/plain; charset=utf-8");
		} else if (path.startsWith("/seed/")) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
			g.fillRect(0, 0, 64, 64);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(ex, 200, "image/png", png.toByteArray());
		} else {
			byte[] file;
			synchronized (this) {
				file = uploads.get(path.substring(1));
			}
			send(ex, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
		}
	}

	private void upload(HttpExchange ex, Map<String, String> q, byte[] body) throws Exception {
		String key = q.get("key");
		// Any non-empty token is accepted here, unlike Qiniu's upload service, which checks the
		// upload token's signature and refuses a bad one.
		if (key == null || q.get("token") == null || q.get("token").isEmpty() || body.length == 0) {
			send(ex, 401, "application/json; charset=utf-8", "{\"error\":\"bad upload\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (this) {
			uploads.put(key, body);
		}
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("key", key);
		res.put("hash", hex(MessageDigest.getInstance("SHA-1").digest(body)));
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
	}

	private void sendFile(HttpExchange ex, String name, String type) throws Exception {
		InputStream in = name.contains("..") ? null : StubServer.class.getResourceAsStream("/" + name);
		send(ex, in == null ? 404 : 200, type, in == null ? new byte[0] : readAll(in));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		try (in) {
			return in.readAllBytes();
		}
	}

	private static Map<String, String> params(String raw) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String hex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// ---- the forum API ----

	private Object api(String name, Map<String, String> q) throws Exception {
		if (name.equals("register")) {
			return register(q);
		}
		User me = userByToken(q.get("token"));
		if (me == null) {
			return error("token error");
		}
		switch (name) {
		case "getIndexData": {
			List<Map<String, Object>> plates = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> section : seed.sections) {
				Map<String, Object> plate = new LinkedHashMap<String, Object>(section);
				int today = 0;
				for (Post p : livePosts()) {
					if (((Number) section.get("forum_id")).intValue() == p.forum_id && day(p.time).equals(day(now()))) {
						today++;
					}
				}
				plate.put("todaycount", today);
				plates.add(plate);
			}
			return ok(map("plateList", plates, "banner", seed.banners));
		}
		case "getUserData":
			return ok(userData(me));
		case "getLimitCount":
			return ok(seed.limits);
		case "getPlateData": {
			int id = num(q, "id");
			List<Object> tops = new ArrayList<Object>();
			int count = 0;
			for (Post p : livePosts()) {
				if (p.forum_id == id) {
					count++;
					if (p.top) {
						tops.add(map("forum_id", p.forum_id, "posts_id", p.posts_id, "posts_title", p.posts_title, "uid", String.valueOf(p.uid)));
					}
				}
			}
			return ok(map("count", count, "top_posts", tops, "no_top_posts", postItems(page(sectionPosts(id, q.get("type")), 0, 1, POST_ID, "postLimitCount"))));
		}
		case "getPlatePostList":
			return ok(postItems(page(sectionPosts(num(q, "id"), q.get("type")), num(q, "postId"), num(q, "page"), POST_ID, "postLimitCount")));
		case "getUserPostList": {
			List<Post> mine = new ArrayList<Post>();
			for (Post p : newestFirst(livePosts())) {
				if (p.uid == me.uid) {
					mine.add(p);
				}
			}
			return ok(postItems(page(mine, num(q, "postId"), num(q, "page"), POST_ID, "postLimitCount")));
		}
		case "getUserCommentList": {
			List<Object> items = new ArrayList<Object>();
			for (Comment c : page(commentsWhere(me.uid, -1, false), num(q, "commentId"), num(q, "page"), COMMENT_ID, "commentLimitCount")) {
				Post p = post(c.posts_id);
				items.add(map("id", c.id, "conment_info", c.conment_info, "conment_date", date(c.time),
						"postData", map("posts_title", p.posts_title, "posts_id", p.posts_id, "uid", p.uid)));
			}
			return ok(items);
		}
		case "getCommentList":
			return ok(commentItems(me, page(commentsWhere(-1, num(q, "postId"), true), num(q, "commentId"), num(q, "page"), COMMENT_ID, "commentLimitCount")));
		case "getPost":
			return getPost(me, q);
		case "addPost": {
			String title = q.get("title"), content = q.get("content");
			if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
				return error("title or content empty");
			}
			Post p = new Post();
			p.posts_id = nextPostId();
			p.forum_id = num(q, "plateId");
			p.uid = me.uid;
			p.time = now();
			p.posts_title = title;
			p.post_content = content;
			seed.posts.add(p);
			return ok(map("id", p.posts_id, "addPoint", award(me, POST_POINTS)));
		}
		case "savePost": {
			Post p = post(num(q, "postId"));
			if (p == null || p.uid != me.uid) {
				return error(p == null ? "no find" : "no permission");
			}
			JsonArray keys = JsonParser.parseString(q.get("postImg")).getAsJsonArray();
			for (int i = 0; i < keys.size(); i++) {
				p.post_img.add("http://images.forum.example" + keys.get(i).getAsString());
			}
			return ok(map("id", p.posts_id));
		}
		case "delPost": {
			Post p = post(num(q, "postId"));
			if (p == null || p.uid != me.uid) {
				return error(p == null ? "no find" : "no permission");
			}
			p.deleted = true;
			return ok(map("id", p.posts_id));
		}
		case "addComment":
			return addComment(me, q);
		case "delComment": {
			Comment c = comment(num(q, "id"));
			if (c == null || c.uid != me.uid) {
				return error(c == null ? "no find" : "no permission");
			}
			int removed = 0;
			for (Comment other : new ArrayList<Comment>(seed.comments)) {
				if (other == c || other.parent == c.id) {
					seed.comments.remove(other);
					removed++;
				}
			}
			return ok(map("delCount", removed));
		}
		case "setLike": {
			Post p = post(num(q, "postId"));
			if (p == null) {
				return error("no find");
			}
			if (!likes.add(me.uid + ":" + p.posts_id)) {
				return error("have liked");
			}
			p.likes++;
			return ok(map("addPoint", award(me, LIKE_POINTS)));
		}
		case "sign": {
			String today = day(now());
			if (today.equals(me.lastSignDay)) {
				return error("have signed");
			}
			me.sign = day(now() - 86400000L).equals(me.lastSignDay) ? me.sign + 1 : 1;
			me.lastSignDay = today;
			int added = award(me, SIGN_POINTS);
			return ok(map("sign", me.sign, "point", me.points, "level", level(me), "addPoint", added));
		}
		case "addShare":
			return ok(map("addPoint", award(me, SHARE_POINTS)));
		case "report": {
			Post p = post(num(q, "postId"));
			if (p == null) {
				return error("no find");
			}
			Map<String, Object> answer = ok(null);
			answer.put("data", reports.add(me.uid + ":" + p.posts_id) ? 1 : 0);
			return answer;
		}
		case "getMsgData": {
			List<Comment> replies = repliesTo(me.uid);
			int unreadReplies = 0;
			for (Comment c : replies) {
				if (!readReplies.contains(c.id)) {
					unreadReplies++;
				}
			}
			int unreadSystem = 0;
			for (SysMsg m : seed.systemMessages) {
				if (!readSystem.contains(me.uid + ":" + m.message_id)) {
					unreadSystem++;
				}
			}
			return ok(map("unReadSystemMsgCount", unreadSystem, "unReadReplyMsgCount", unreadReplies,
					"unReadList", replyItems(page(replies, 0, 1, COMMENT_ID, "msgLimitCount"))));
		}
		case "getRelyMsgList":
			return ok(map("unReadList", replyItems(page(repliesTo(me.uid), num(q, "commentId"), num(q, "page"), COMMENT_ID, "msgLimitCount"))));
		case "getSysMsgList": {
			List<SysMsg> messages = new ArrayList<SysMsg>(seed.systemMessages);
			Collections.sort(messages, new Comparator<SysMsg>() {
				@Override
				public int compare(SysMsg a, SysMsg b) {
					return Long.compare(b.time, a.time);
				}
			});
			long anchor = num(q, "time_stamp");
			List<SysMsg> shown = new ArrayList<SysMsg>();
			for (SysMsg m : messages) {
				if (anchor == 0 || m.time / 1000 <= anchor) {
					shown.add(m);
				}
			}
			int size = seed.limits.get("msgLimitCount");
			List<Object> items = new ArrayList<Object>();
			for (SysMsg m : slice(shown, num(q, "page"), "msgLimitCount")) {
				Map<String, Object> item = map("time_stamp", String.valueOf(m.time / 1000), "message_id", m.message_id,
						"type", m.type, "message", m.message, "read_flag", readSystem.contains(me.uid + ":" + m.message_id) ? "1" : "0");
				if (m.data != null) {
					item.put("data", m.data);
				} else {
					item.put("dataId", m.dataId);
				}
				items.add(item);
			}
			Map<String, Object> answer = ok(map("unReadList", items));
			answer.put("pageCount", (shown.size() + size - 1) / size);
			return answer;
		}
		case "addReadSysMsg":
			readSystem.add(me.uid + ":" + q.get("message_id"));
			return ok(null);
		case "feedback": {
			String content = q.get("content");
			if (content == null || content.trim().isEmpty()) {
				return error("content empty");
			}
			feedback.add(map("uid", String.valueOf(me.uid), "content", content, "qq", q.get("qq"), "tel", q.get("tel")));
			return ok(null);
		}
		default:
			return error("unknown api");
		}
	}

	private Object register(Map<String, String> q) {
		String unionId = q.get("unionId");
		if (unionId == null || unionId.isEmpty()) {
			return error("unionId empty");
		}
		User user = null;
		for (User u : seed.users) {
			if (u.unionId.equals(unionId)) {
				user = u;
			}
		}
		if (user == null) {
			user = new User();
			user.uid = seed.users.get(seed.users.size() - 1).uid + 1;
			user.unionId = unionId;
			user.nickname = q.get("nickname");
			user.avatar = q.get("avatar");
			seed.users.add(user);
		}
		Map<String, Object> answer = ok(null);
		answer.put("uid", String.valueOf(user.uid));
		return answer;
	}

	private Object getPost(User me, Map<String, String> q) {
		Post p = post(num(q, "postId"));
		if (p == null) {
			return error("no find");
		}
		if (q.containsKey("commentId")) {
			readReplies.add(num(q, "commentId"));
		}
		p.views++;
		User author = user(p.uid);
		Map<String, Object> data = map("uid", p.uid, "nickname", author.nickname, "avatar", author.avatar, "level", level(author),
				"posts_id", p.posts_id, "forum_id", p.forum_id, "posts_title", p.posts_title, "post_content", p.post_content,
				"post_img", p.post_img, "view_count", p.views, "favorite_count", p.likes, "comments_count", commentCount(p),
				"time_stamp", date(p.time), "share_url", "http://static.forum.example/share/" + p.posts_id,
				"praise_flag", likes.contains(me.uid + ":" + p.posts_id) ? 1 : 0);
		data.put("commentList", commentItems(me, page(commentsWhere(-1, p.posts_id, true), 0, 1, COMMENT_ID, "commentLimitCount")));
		return ok(data);
	}

	private Object addComment(User me, Map<String, String> q) {
		Post p = post(num(q, "postId"));
		if (p == null) {
			return error("no find");
		}
		String content = q.get("content");
		if (content == null || content.isEmpty()) {
			return error("content empty");
		}
		Comment c = new Comment();
		c.id = 1;
		for (Comment other : seed.comments) {
			c.id = Math.max(c.id, other.id + 1);
		}
		c.posts_id = p.posts_id;
		c.uid = me.uid;
		c.beReplyUid = q.containsKey("beReplyUid") ? num(q, "beReplyUid") : p.uid;
		c.parent = num(q, "commentId");
		if (c.parent != 0 && comment(c.parent) == null) {
			return error("no find");
		}
		c.conment_info = content;
		c.img = q.containsKey("commentImg") ? "http://images.forum.example" + q.get("commentImg") : null;
		c.time = now();
		seed.comments.add(c);
		return ok(map("commentId", c.id, "addPoint", award(me, COMMENT_POINTS)));
	}

	// ---- queries ----

	private User userByToken(String token) throws Exception {
		if (token == null || !token.contains("-")) {
			return null;
		}
		String uid = token.substring(0, token.indexOf('-'));
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		String expected = uid + "-" + hex(md5.digest((uid + TOKEN_SALT + uid).getBytes(StandardCharsets.UTF_8)));
		for (User u : seed.users) {
			if (String.valueOf(u.uid).equals(uid) && expected.equals(token)) {
				return u;
			}
		}
		return null;
	}

	private User user(int uid) {
		for (User u : seed.users) {
			if (u.uid == uid) {
				return u;
			}
		}
		return null;
	}

	private Post post(int id) {
		for (Post p : livePosts()) {
			if (p.posts_id == id) {
				return p;
			}
		}
		return null;
	}

	private Comment comment(int id) {
		for (Comment c : seed.comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	private List<Post> livePosts() {
		List<Post> live = new ArrayList<Post>();
		for (Post p : seed.posts) {
			if (!p.deleted) {
				live.add(p);
			}
		}
		return live;
	}

	private int nextPostId() {
		int id = 1;
		for (Post p : seed.posts) {
			id = Math.max(id, p.posts_id + 1);
		}
		return id;
	}

	private List<Post> newestFirst(List<Post> posts) {
		Collections.sort(posts, new Comparator<Post>() {
			@Override
			public int compare(Post a, Post b) {
				return b.posts_id - a.posts_id;
			}
		});
		return posts;
	}

	/** A section's posts that are not pinned, in the order the type names. */
	private List<Post> sectionPosts(int forumId, String type) {
		List<Post> posts = new ArrayList<Post>();
		for (Post p : newestFirst(livePosts())) {
			if (p.forum_id == forumId && !p.top && (!"essence".equals(type) || p.highlight)) {
				posts.add(p);
			}
		}
		if ("recommend".equals(type) || type == null) {
			Collections.sort(posts, new Comparator<Post>() {
				@Override
				public int compare(Post a, Post b) {
					return (b.likes + commentCount(b)) - (a.likes + commentCount(a));
				}
			});
		}
		return posts;
	}

	/** Comments by a writer (uid) or on a post (postId), newest first; topLevel leaves replies out. */
	private List<Comment> commentsWhere(int uid, int postId, boolean topLevel) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : seed.comments) {
			if ((uid < 0 || c.uid == uid) && (postId < 0 || c.posts_id == postId) && (!topLevel || c.parent == 0)
					&& post(c.posts_id) != null) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				return b.id - a.id;
			}
		});
		return list;
	}

	/** The comments and replies that answer this user by someone else, newest first. */
	private List<Comment> repliesTo(int uid) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : commentsWhere(-1, -1, false)) {
			if (c.beReplyUid == uid && c.uid != uid) {
				list.add(c);
			}
		}
		return list;
	}

	private int commentCount(Post p) {
		return commentsWhere(-1, p.posts_id, false).size();
	}

	/**
	 * Page n (from 1) of list. With an anchor (the first item the app already shows), the items
	 * before it, which came after the app's first page, are left out, so they don't shift pages.
	 */
	private <T> List<T> page(List<T> list, int anchor, int n, ToIntFunction<T> id, String limit) {
		if (anchor != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (id.applyAsInt(list.get(i)) == anchor) {
					list = list.subList(i, list.size());
					break;
				}
			}
		}
		return slice(list, n, limit);
	}

	private <T> List<T> slice(List<T> list, int n, String limit) {
		int size = seed.limits.get(limit);
		int from = Math.max(0, (n - 1) * size);
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private List<Object> postItems(List<Post> posts) {
		List<Object> items = new ArrayList<Object>();
		for (Post p : posts) {
			items.add(map("posts_id", p.posts_id, "forum_id", p.forum_id, "uid", p.uid, "nickname", user(p.uid).nickname,
					"posts_title", p.posts_title, "post_content", p.post_content, "img_count", p.post_img.size(),
					"post_img", p.post_img.isEmpty() ? null : p.post_img.get(0), "view_count", p.views,
					"favorite_count", p.likes, "comments_count", commentCount(p), "is_highlight", p.highlight ? 1 : 0));
		}
		return items;
	}

	private List<Object> commentItems(User me, List<Comment> comments) {
		List<Object> items = new ArrayList<Object>();
		for (Comment c : comments) {
			List<Object> subs = new ArrayList<Object>();
			List<Comment> replies = new ArrayList<Comment>();
			for (Comment r : seed.comments) {
				if (r.parent == c.id) {
					replies.add(r);
				}
			}
			for (Comment r : replies) {
				subs.add(map("id", r.id, "conment_info", r.conment_info, "conment_date", date(r.time),
						"read_flag", readReplies.contains(r.id) ? 1 : 0, "userData", userData(user(r.uid)),
						"beReplyUserData", userData(user(r.beReplyUid))));
			}
			items.add(map("id", c.id, "conment_info", c.conment_info, "conment_date", date(c.time), "img", c.img,
					"read_flag", readReplies.contains(c.id) ? 1 : 0, "userData", userData(user(c.uid)), "subComms", subs));
		}
		return items;
	}

	private List<Object> replyItems(List<Comment> replies) {
		List<Object> items = new ArrayList<Object>();
		for (Comment c : replies) {
			Post p = post(c.posts_id);
			User writer = user(c.uid);
			items.add(map("id", c.id, "conment_date", date(c.time), "conment_info", c.conment_info,
					"read_flag", readReplies.contains(c.id) ? "1" : "0",
					"userData", map("nickname", writer.nickname, "avatar", writer.avatar, "uid", writer.uid),
					"postData", map("posts_id", p.posts_id, "posts_title", p.posts_title, "uid", String.valueOf(p.uid))));
		}
		return items;
	}

	private Map<String, Object> userData(User u) {
		return map("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "level", level(u), "points", u.points,
				"sign", u.sign, "canSignin", !day(now()).equals(u.lastSignDay));
	}

	private int award(User u, int points) {
		u.points += points;
		return points;
	}

	/** Level 1 from 0 points, one more for every 50. */
	static int level(User u) {
		return 1 + u.points / 50;
	}

	// ---- helpers ----

	private static long now() {
		return System.currentTimeMillis();
	}

	private static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	private static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	private static int num(Map<String, String> q, String key) {
		String value = q.get(key);
		return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", "ok");
		if (data != null) {
			answer.put("data", data);
		}
		return answer;
	}

	private static Map<String, Object> error(String reason) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", "error");
		answer.put("reason", reason);
		return answer;
	}

	@SuppressWarnings("unchecked")
	private static <V> Map<String, V> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return (Map<String, V>) m;
	}
}
