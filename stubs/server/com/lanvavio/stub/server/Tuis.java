// Part of the stand-in server (see StubServer): posts ("tuis") and what hangs on them: the home feed's lists, search,
// comments, likes and favourites, photo and video uploads, events and their responses, adding a post to one's circle or
// business, likes of users; price units come from seed/price_units.txt.
package com.lanvavio.stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tuis {

	private final StubServer server;
	private final Db db;

	Tuis(StubServer server) {
		this.server = server;
		this.db = server.db;
		server.on("/ws/tui/lst_tuis", this::listTuis);
		server.on("/ws/tui/lst_bizs", this::listBizs);
		server.on("/ws/tui/tui_list", this::searchTuis);
		server.on("/ws/tui/tui", this::showTui);
		server.on("/ws/tui/tui_comments", this::showComments);
		server.on("/ws/tui/lst_pus", this::listPriceUnits);
		server.on("/ws/tui/act_resp", this::showActResps);
		server.on("/ws/tui/c_act_resp", this::showActRespsByCode);
		mine("/ws/tui/like_tui", this::likeTui);
		mine("/ws/tui/fav_tui", this::favTui);
		mine("/ws/tui/tui_favs", this::myFavs);
		mine("/ws/tui/profile_tuis", this::myTuis);
		mine("/ws/tui/del_tui", this::removeTui);
		mine("/ws/tui/po_tui_comment", this::submitComment);
		mine("/ws/tui/remove_tui_comment", this::removeComment);
		mine("/ws/lik_user", (req, reply) -> likeUser(req, reply, true));
		mine("/ws/unlik_user", (req, reply) -> likeUser(req, reply, false));
		mine("/ws/tui/submit_tui", this::submitTui);
		mine("/ws/tui/udp_tui", this::updateTui);
		mine("/ws/tui/udp_tui_photos", (req, reply) -> upload(req, reply, "image/t/"));
		mine("/ws/tui/a_tui_videos", (req, reply) -> upload(req, reply, "video/t/"));
		mine("/ws/tui/ai_to_my_circle", this::addToCircle);
		mine("/ws/prof_bizs", this::myBizs);
		mine("/ws/tui/ptt_biz", this::pushToBiz);
		mine("/ws/tui/pre_act_resp", this::prepareActResp);
		mine("/ws/tui/post_act_resp", this::postActResp);
		mine("/ws/tui/col_act_resp", this::mailActResps);
	}

	/** A path for logged-in users only; without one the reply carries logged_in, the member the app reads. */
	private void mine(String path, StubServer.Endpoint endpoint) {
		server.on(path, (req, reply) -> {
			req.user();
			endpoint.handle(req, reply);
		});
	}

	private static void notFound(Reply reply) {
		reply.fail("404").put("404", "找不到该内容");
	}

	private static void failed(Reply reply, String text) {
		reply.fail("500").put("500", text);
	}

	private Accounts.User user(long id) {
		return server.area(Accounts.class).user(id);
	}

	private static String name(Accounts.User u) {
		return u == null ? "" : u.name;
	}

	private static String time(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** The tags of a text, split at spaces and (full-width) commas. */
	private static List<String> tags(String text) {
		List<String> tags = new ArrayList<>();
		for (String tag : text.split("[，,\\s]+")) {
			if (!tag.isEmpty()) {
				tags.add(tag);
			}
		}
		return tags;
	}

	/**
	 * Whether the viewer may see the post (LesConst VISIBLE_*, TuiVisibleSetActivity): visible 1 the poster alone, 2 also the
	 * poster's friends, 4 also the poster's fans (the users following the poster); any other value everyone.
	 */
	boolean visibleTo(Db.Tui t, long viewer) {
		Accounts.User me = user(viewer);
		return t.posterId == viewer || (t.visible == 2 ? me != null && me.friends.contains(t.posterId)
				: t.visible == 4 ? me != null && me.following.contains(t.posterId) : t.visible != 1);
	}

	/** The post named by the field, when the viewer may see it, else null. */
	private Db.Tui tui(Req req, String field) {
		Db.Tui t = db.tuis.get(req.num(field, 0));
		return t != null && visibleTo(t, req.viewer()) ? t : null;
	}

	/** The posts the viewer may see, newest first. */
	private List<Db.Tui> visibleTuis(long viewer) {
		List<Db.Tui> list = new ArrayList<>();
		for (Db.Tui t : db.tuis.values()) {
			if (visibleTo(t, viewer)) {
				list.add(0, t);
			}
		}
		return list;
	}

	private static boolean matches(Db.Tui t, String keyword) {
		return (t.title + " " + t.text + " " + t.tags).contains(keyword);
	}

	private static String encList(List<String> texts) {
		List<String> encoded = new ArrayList<>();
		for (String text : texts) {
			encoded.add(Reply.enc(text));
		}
		return String.join(",", encoded);
	}

	/** A ","-list of URL-encoded texts, as the app sends web videos, decoded. */
	private static List<String> decList(String list) {
		List<String> texts = new ArrayList<>();
		for (String text : list.split(",")) {
			if (!text.isEmpty()) {
				texts.add(URLDecoder.decode(text, StandardCharsets.UTF_8));
			}
		}
		return texts;
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
	}

	/** The post's body: head photos, the text, the other photos; a tapped photo calls the app's imagelistener. */
	private static String detail(Db.Tui t) {
		int head = Math.min(t.headPhotos, t.photos.size());
		return imgs(t.photos.subList(0, head)) + "<p>" + html(t.text) + "</p>" + imgs(t.photos.subList(head, t.photos.size()));
	}

	private static String imgs(List<String> paths) {
		StringBuilder sb = new StringBuilder();
		for (String path : paths) {
			sb.append("<img src=\"").append(path).append("\" onclick=\"imagelistener.openImage(this.src)\"/>");
		}
		return sb.toString();
	}

	/** A list row (TUI9): id, thumb, tags, time, poster id, poster photo, poster name, feed photo, feed video. */
	private String tuiRow(Db.Tui t) {
		Accounts.User u = user(t.posterId);
		List<String> videos = new ArrayList<>(t.headVideos);
		videos.addAll(t.tailVideos);
		return Reply.row(t.id, Reply.enc(t.title), Reply.enc(t.tags), time(t.time, "yyyy-MM-dd HH:mm"), t.posterId, Accounts.photo(u),
				Reply.enc(name(u)), Reply.enc(t.photos.isEmpty() ? "" : t.photos.get(0)), Reply.enc(videos.isEmpty() ? "" : videos.get(0)));
	}

	/** A home feed row: id, words (the post's text), photo, adder id, name and photo, time, likers, the add time, type. */
	String promoRow(Db.Tui t) {
		Accounts.User u = user(t.posterId);
		List<String> likers = new ArrayList<>();
		for (long id : t.likes) {
			likers.add(Reply.row(id, Reply.enc(name(user(id)))));
		}
		return Reply.row(t.id, Reply.enc(t.text), t.photos.isEmpty() ? "" : t.photos.get(0), t.posterId, Reply.enc(name(u)),
				Accounts.photo(u), Reply.enc(time(t.time, "yyyy-MM-dd HH:mm")), Reply.enc(String.join(",", likers)),
				t.time, t.type);
	}

	private String bizRow(Db.Biz b) {
		Accounts.User o = user(b.ownerId);
		return Reply.row(b.id, Reply.enc(b.name), b.photos.isEmpty() ? "" : b.photos.get(0), b.ownerId, Reply.enc(name(o)), Accounts.photo(o),
				Reply.enc(time(b.time, "yyyy-MM-dd HH:mm")), "", b.time);
	}

	private String commentRow(Db.Comment c) {
		Accounts.User u = user(c.userId);
		return Reply.row(c.id, Reply.enc(html(c.text)), time(c.time, "yyyy-MM-dd HH:mm"), c.userId, "user", Reply.enc(name(u)), Accounts.photo(u));
	}

	/** The post's comments, newest first, the one named first (if any) at the top. */
	private List<String> comments(long tuiId, long first) {
		List<Db.Comment> list = new ArrayList<>();
		for (Db.Comment c : db.comments.values()) {
			if (c.tuiId == tuiId) {
				list.add(0, c);
			}
		}
		list.sort(Comparator.comparing(c -> c.id != first));
		List<String> rows = new ArrayList<>();
		for (Db.Comment c : list) {
			rows.add(commentRow(c));
		}
		return rows;
	}

	private void listTuis(Req req, Reply reply) {
		List<String> rows = new ArrayList<>();
		for (Db.Tui t : visibleTuis(req.viewer())) {
			if ((!req.has("type") || t.type == req.num("type", -1)) && matches(t, req.get("k"))) {
				rows.add(promoRow(t));
			}
		}
		reply.page(rows, req);
	}

	/** seller: "2" verified, "0|1" not verified, none for all. */
	private void listBizs(Req req, Reply reply) {
		List<String> sellers = Arrays.asList(req.get("seller").split("\\|"));
		List<String> rows = new ArrayList<>();
		for (Db.Biz b : db.bizs.values()) {
			if (!req.has("seller") || sellers.contains(String.valueOf(b.seller))) {
				rows.add(0, bizRow(b));
			}
		}
		reply.page(rows, req);
	}

	/** Filters k, type, tag and exp (posts in a channel); d_i first; tui_tags = the tags of the matches before the tag filter. */
	private void searchTuis(Req req, Reply reply) {
		List<Db.Tui> found = new ArrayList<>();
		Set<String> facets = new LinkedHashSet<>();
		for (Db.Tui t : visibleTuis(req.viewer())) {
			if ((req.has("type") && t.type != req.num("type", -1)) || !matches(t, req.get("k")) || (req.has("exp") && t.expressId == 0)) {
				continue;
			}
			facets.addAll(tags(t.tags));
			if (!req.has("tag") || tags(t.tags).contains(req.get("tag"))) {
				found.add(t);
			}
		}
		long first = req.num("d_i", 0);
		found.sort(Comparator.comparing(t -> t.id != first));
		List<String> rows = new ArrayList<>();
		for (Db.Tui t : found) {
			rows.add(tuiRow(t));
		}
		reply.page(rows, req).put("tui_tags", encList(new ArrayList<>(facets)));
	}

	private void showTui(Req req, Reply reply) {
		Db.Tui t = tui(req, "tui_id");
		if (t == null) {
			notFound(reply);
			return;
		}
		t.views++;
		Accounts.User u = user(t.posterId);
		List<String> comments = comments(t.id, req.num("d_i", 0));
		long inCircles = db.circles.values().stream().filter(c -> c.tuis.contains(t.id)).count();
		reply.ok().put("tui_info", Reply.row(t.id, Reply.enc(t.title), time(t.time, "yyyy-MM-dd HH:mm"), t.posterId, "user",
				Reply.enc(name(u)), Reply.enc(detail(t)), Reply.enc(String.join(" ", tags(t.tags))), t.views, t.likes.size(),
				comments.size(), t.favs.size(), inCircles, t.type, Reply.enc(publicAct(t)), Reply.enc(t.prices)))
				.put("head_videos", encList(t.headVideos)).put("tail_videos", encList(t.tailVideos))
				.put("head_app_videos", encList(t.headAppVideos)).put("tail_app_videos", encList(t.tailAppVideos))
				.put("tui_comments", String.join(",", comments.subList(0, (int) Math.min(req.num("cl", 15), comments.size()))));
		if (t.favs.contains(req.viewer())) {
			reply.put("tui_faved", "1");
		}
		Db.Express e = db.expresses.get(t.expressId);
		if (e != null) {
			reply.put("exp_info", Reply.row(e.id, Reply.enc(e.name)));
		}
	}

	private void showComments(Req req, Reply reply) {
		Db.Tui t = tui(req, "tui_id");
		if (t == null) {
			notFound(reply);
			return;
		}
		reply.ok().put("tui_comments", String.join(",", Reply.slice(comments(t.id, 0), req)));
	}

	private void likeTui(Req req, Reply reply) {
		Db.Tui t = tui(req, "tui_id");
		if (t == null) {
			notFound(reply);
			return;
		}
		if (!t.likes.remove(req.user())) {
			t.likes.add(req.user());
		}
		reply.ok().put("like_count", t.likes.size());
	}

	private void favTui(Req req, Reply reply) {
		Db.Tui t = tui(req, "tui_id");
		if (t == null) {
			notFound(reply);
			return;
		}
		if (!t.favs.remove(req.user())) {
			t.favs.add(req.user());
		}
		reply.ok().put("fav_count", t.favs.size()).put("tui_id", t.id);
	}

	private void myFavs(Req req, Reply reply) {
		List<String> rows = new ArrayList<>();
		for (Db.Tui t : visibleTuis(req.user())) {
			if (t.favs.contains(req.user())) {
				rows.add(tuiRow(t));
			}
		}
		reply.page(rows, req);
	}

	private void myTuis(Req req, Reply reply) {
		List<String> rows = new ArrayList<>();
		for (Db.Tui t : visibleTuis(req.user())) {
			if (t.posterId == req.user()) {
				rows.add(tuiRow(t));
			}
		}
		reply.page(rows, req);
	}

	private void removeTui(Req req, Reply reply) {
		Db.Tui t = tui(req, "tui_id");
		if (t == null) {
			notFound(reply);
		} else if (t.posterId != req.user()) {
			failed(reply, "只能删除自己的推广");
		} else {
			db.tuis.remove(t.id);
			db.comments.values().removeIf(c -> c.tuiId == t.id);
			db.actResps.values().removeIf(r -> r.tuiId == t.id);
			db.circles.values().forEach(c -> c.tuis.remove(Long.valueOf(t.id)));
			reply.ok().put("d_d", t.id);
		}
	}

	private void submitComment(Req req, Reply reply) {
		Db.Tui t = tui(req, "tui_id");
		if (t == null) {
			notFound(reply);
		} else if (!req.has("c")) {
			failed(reply, "请输入评论");
		} else {
			Db.Comment c = new Db.Comment();
			c.tuiId = t.id;
			c.userId = req.user();
			c.text = req.get("c");
			reply.ok().put("tui_comment", commentRow(db.add(db.comments, c)));
		}
	}

	/** The comment's writer or the post's poster may remove it. */
	private void removeComment(Req req, Reply reply) {
		Db.Comment c = db.comments.get(req.num("tc_id", 0));
		Db.Tui t = c == null ? null : db.tuis.get(c.tuiId);
		if (c == null) {
			notFound(reply);
		} else if (c.userId != req.user() && (t == null || t.posterId != req.user())) {
			failed(reply, "只能删除自己的评论");
		} else {
			db.comments.remove(c.id);
			reply.ok();
		}
	}

	private void likeUser(Req req, Reply reply, boolean like) {
		Accounts.User u = user(req.num("uid", 0));
		if (u == null) {
			notFound(reply);
			return;
		}
		if (like) {
			u.likedBy.add(req.user());
		} else {
			u.likedBy.remove(req.user());
		}
		reply.ok();
	}

	private static boolean mayPush(Db.Biz b, long user) {
		return b.ownerId == user || b.promoters.contains(user);
	}

	/**
	 * A new post; its photos and app videos follow by upload and udp_tui. A tag naming one of the poster's circles
	 * (own or followed) puts the post there (reply "circle"); one naming a channel, in that channel.
	 */
	private void submitTui(Req req, Reply reply) {
		long me = req.user();
		Db.Biz b = db.bizs.get(req.num("biz_id", 0));
		if (req.has("biz_id") && (b == null || !mayPush(b, me))) {
			failed(reply, "只能发布到自己的商家");
			return;
		}
		if (!req.has("title") || req.get("title").length() > 200 || tags(req.get("tags")).isEmpty()) {
			failed(reply, "请输入标题和标签");
			return;
		}
		Db.Tui t = new Db.Tui();
		t.posterId = me;
		t.bizId = b == null ? 0 : b.id;
		t.type = (int) req.num("type", 0);
		t.title = req.get("title");
		t.tags = String.join(" ", tags(req.get("tags")));
		t.text = req.get("tui");
		t.visible = (int) req.num("visible", 0);
		t.actInfo = req.get("act_info").startsWith("0,") ? "" : req.get("act_info");
		t.prices = req.get("prices");
		t.headVideos = decList(req.get("head_videos"));
		t.tailVideos = decList(req.get("tail_videos"));
		db.add(db.tuis, t);
		reply.ok().put("d_i", t.id);
		List<String> tags = tags(t.tags);
		for (Db.Circle c : db.circles.values()) {
			if (t.circleId == 0 && (c.ownerId == me || c.followers.contains(me)) && tags.contains(c.name)) {
				c.tuis.add(t.id);
				t.circleId = c.id;
				reply.put("circle", c.id);
			}
		}
		for (Db.Express e : db.expresses.values()) {
			if (t.expressId == 0 && tags.contains(e.name)) {
				t.expressId = e.id;
			}
		}
	}

	/** The poster's files of a ","-list of upload ids. */
	private List<String> uploaded(String ids, long me) {
		List<String> paths = new ArrayList<>();
		for (String id : ids.split(",")) {
			Db.Upload u = db.uploads.get(id.matches("\\d+") ? Long.parseLong(id) : 0);
			if (u != null && u.userId == me) {
				paths.add(u.path);
			}
		}
		return paths;
	}

	/** Attaches uploaded photos (h_s of them before the text) and app videos, web videos and a new text. */
	private void updateTui(Req req, Reply reply) {
		long me = req.user();
		Db.Tui t = db.tuis.get(req.num("tui_id", 0));
		if (t == null) {
			notFound(reply);
			return;
		}
		if (t.posterId != me) {
			failed(reply, "只能修改自己的推广");
			return;
		}
		if (req.has("tui")) {
			t.text = req.get("tui");
		}
		if (req.has("tui_photos")) {
			t.photos = uploaded(req.get("tui_photos"), me);
			t.headPhotos = (int) req.num("h_s", 0);
		}
		if (req.has("head_avideos")) {
			t.headAppVideos = uploaded(req.get("head_avideos"), me);
		}
		if (req.has("tail_avideos")) {
			t.tailAppVideos = uploaded(req.get("tail_avideos"), me);
		}
		if (req.has("head_videos")) {
			t.headVideos = decList(req.get("head_videos"));
		}
		if (req.has("tail_videos")) {
			t.tailVideos = decList(req.get("tail_videos"));
		}
		reply.ok();
	}

	/** Keeps the uploaded files under dir of the website root; "ids" = their upload ids, in order. */
	private void upload(Req req, Reply reply, String dir) throws Exception {
		if (req.files.isEmpty()) {
			reply.fail("500").put("err", Reply.enc("没有收到文件"));
			return;
		}
		List<String> ids = new ArrayList<>();
		for (Req.Part part : req.files) {
			Db.Upload u = db.add(db.uploads, new Db.Upload());
			u.userId = req.user();
			u.path = dir + u.id + part.fileName.substring(Math.max(0, part.fileName.lastIndexOf('.')));
			Files.write(server.upload(u.path).toPath(), part.data);
			ids.add(String.valueOf(u.id));
		}
		reply.ok().put("ids", String.join(",", ids));
	}

	private void listPriceUnits(Req req, Reply reply) throws Exception {
		List<String> rows = new ArrayList<>();
		for (String[] unit : server.seed("price_units")) {
			rows.add(Reply.row(unit[0], Reply.enc(unit[1])));
		}
		reply.page(rows, req);
	}

	/** Into the user's circle circle_id, or the one named circle_name (made when missing). */
	private void addToCircle(Req req, Reply reply) {
		long me = req.user();
		Db.Tui t = tui(req, "item_id");
		Db.Circle c = db.circles.get(req.num("circle_id", 0));
		if (!req.has("circle_id") && req.has("circle_name")) {
			c = db.circles.values().stream().filter(o -> o.ownerId == me && o.name.equals(req.get("circle_name"))).findFirst().orElse(null);
			if (c == null) {
				c = db.add(db.circles, new Db.Circle());
				c.ownerId = me;
				c.name = req.get("circle_name");
			}
		}
		if (t == null || c == null) {
			notFound(reply);
		} else if (c.ownerId != me) {
			failed(reply, "只能添加到自己的圈子");
		} else {
			if (!c.tuis.contains(t.id)) {
				c.tuis.add(t.id);
			}
			reply.ok().put("add_to_circle_count", db.circles.values().stream().filter(o -> o.tuis.contains(t.id)).count());
		}
	}

	/** The businesses the user owns, and with promote_biz=1 also those the user promotes. */
	private void myBizs(Req req, Reply reply) {
		List<String> rows = new ArrayList<>();
		for (Db.Biz b : db.bizs.values()) {
			if (b.ownerId == req.user() || (req.num("promote_biz", 0) == 1 && b.promoters.contains(req.user()))) {
				rows.add(Reply.row(b.id, Reply.enc(b.name)));
			}
		}
		reply.page(rows, req);
	}

	private void pushToBiz(Req req, Reply reply) {
		Db.Tui t = tui(req, "tui_id");
		Db.Biz b = db.bizs.get(req.num("biz_id", 0));
		if (t == null || b == null) {
			notFound(reply);
		} else if (!mayPush(b, req.user())) {
			failed(reply, "只能推到自己的商家");
		} else {
			t.bizId = b.id;
			reply.ok();
		}
	}

	/** The post named by tui_id when it holds an event, else null. */
	private Db.Tui act(Req req) {
		Db.Tui t = tui(req, "tui_id");
		return t == null || t.actInfo.isEmpty() ? null : t;
	}

	/** One part of the event: "2" the code, "3" the start, "4" the end. */
	private static String actPart(Db.Tui t, String key) {
		Matcher m = Pattern.compile(" " + key + ":(\\S*)").matcher(t.actInfo);
		return m.find() ? m.group(1) : "";
	}

	/** The event as others may read it: without its code. */
	private static String publicAct(Db.Tui t) {
		return t.actInfo.replaceAll(" 2:\\S*", "");
	}

	private static boolean ended(Db.Tui t) throws ParseException {
		String end = actPart(t, "4").replace('#', ' ').replace('_', ':');
		return !end.isEmpty() && new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(end).before(new Date());
	}

	/** A response row: "key:value" pairs joined by spaces, words and time last. */
	private String respRow(Db.ActResp r) {
		Accounts.User u = user(r.userId);
		return String.join(" ", "uid:" + r.userId, "un:" + Reply.enc(name(u)), "up:" + Accounts.photo(u), "ph:" + Reply.enc(r.phone),
				"qq:" + Reply.enc(r.qq), "wx:" + Reply.enc(r.weixin), "rt:" + r.type, "rw:" + Reply.enc(r.words),
				"at:" + Reply.enc(time(r.time, "yyyy-MM-dd HH:mm:ss")));
	}

	private List<String> respRows(Db.Tui t) {
		List<String> rows = new ArrayList<>();
		for (Db.ActResp r : db.actResps.values()) {
			if (r.tuiId == t.id) {
				rows.add(0, respRow(r));
			}
		}
		return rows;
	}

	/** The responses are listed to the poster, and to others when the event has no code (act_code 1: ask for it). */
	private void showActResps(Req req, Reply reply) {
		Db.Tui t = act(req);
		if (t == null) {
			notFound(reply);
			return;
		}
		boolean owner = t.posterId == req.viewer() && t.posterId != 0;
		boolean locked = !owner && !actPart(t, "2").isEmpty();
		reply.page(locked ? new ArrayList<>() : respRows(t), req).put("act_info", publicAct(t)).put("act_code", locked ? 1 : 0)
				.put("act_export", owner ? 1 : 0);
	}

	private void showActRespsByCode(Req req, Reply reply) {
		Db.Tui t = act(req);
		if (t == null) {
			notFound(reply);
		} else if (!req.get("c").equals(actPart(t, "2"))) {
			reply.fail("404").put("404", "活动码不正确");
		} else {
			reply.page(respRows(t), req);
		}
	}

	/** The event and the contacts the user gave last time. */
	private void prepareActResp(Req req, Reply reply) {
		Db.Tui t = act(req);
		if (t == null) {
			notFound(reply);
			return;
		}
		Db.ActResp last = new Db.ActResp();
		for (Db.ActResp r : db.actResps.values()) {
			if (r.userId == req.user()) {
				last = r;
			}
		}
		reply.ok().put("act_info", publicAct(t)).put("contact_info", Reply.row(Reply.enc(last.phone), Reply.enc(last.qq), Reply.enc(last.weixin)));
	}

	/** The user's response; a second one replaces the first. */
	private void postActResp(Req req, Reply reply) throws ParseException {
		Db.Tui t = act(req);
		if (t == null) {
			notFound(reply);
		} else if (ended(t)) {
			failed(reply, "活动已过期");
		} else if ((req.get("phone") + req.get("qq") + req.get("weixin") + req.get("resp_type") + req.get("resp_words")).isEmpty()) {
			failed(reply, "请输入回复内容");
		} else {
			Db.ActResp r = db.actResps.values().stream().filter(o -> o.tuiId == t.id && o.userId == req.user()).findFirst()
					.orElseGet(() -> db.add(db.actResps, new Db.ActResp()));
			r.tuiId = t.id;
			r.userId = req.user();
			r.time = System.currentTimeMillis();
			r.phone = req.get("phone");
			r.qq = req.get("qq");
			r.weixin = req.get("weixin");
			r.type = req.get("resp_type");
			r.words = req.get("resp_words");
			reply.ok().put("resp_info", respRow(r));
		}
	}

	/** The poster mails the list of responses to email (and semail). */
	private void mailActResps(Req req, Reply reply) {
		Db.Tui t = act(req);
		if (t == null) {
			notFound(reply);
		} else if (t.posterId != req.user()) {
			failed(reply, "只有发布者能导出回复");
		} else if (!req.get("email").contains("@")) {
			failed(reply, "请输入邮箱");
		} else {
			Db.Mail m = new Db.Mail();
			m.userId = req.user();
			m.to = req.get("email");
			m.cc = req.get("semail");
			m.subject = t.title;
			StringBuilder text = new StringBuilder();
			for (Db.ActResp r : db.actResps.values()) {
				if (r.tuiId == t.id) {
					text.append(String.join("\t", name(user(r.userId)), r.phone, r.qq, r.weixin, r.type, r.words,
							time(r.time, "yyyy-MM-dd HH:mm"))).append('\n');
				}
			}
			m.text = text.toString();
			db.add(db.mails, m);
			reply.ok();
		}
	}
}
