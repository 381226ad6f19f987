// Part of the stand-in server (see StubServer): people and messages. Friends, follows (fans), friend requests and
// private messages (Db.msgs), finding people by name or interest, and the pages that show another user.
package com.lanvavio.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class People {

	/** What the app shows for an unknown user or message. */
	private static final String UNKNOWN = "找不到这个用户或消息";

	/** Message types and states as the app numbers them (LesConst). */
	static final int SYS_TO_USER = 3, USER_TO_USER_FRIEND = 5, READ = 2;

	private final StubServer server;
	private final Accounts accounts;
	private final Db db;

	People(StubServer server) {
		this.server = server;
		accounts = server.area(Accounts.class);
		db = server.db;
		server.on("/ws/my_friends", (req, reply) -> reply.page(accounts.users(me(req).friends, u -> Reply.row(u.id, Reply.enc(u.name), Accounts.photo(u))), req));
		server.on("/ws/my_fans", (req, reply) -> reply.page(accounts.users(fans(me(req).id), u -> Reply.row(u.id, Reply.enc(u.name), Accounts.photo(u))), req));
		server.on("/ws/my_fans_of", (req, reply) -> reply.page(accounts.users(me(req).following, u -> Reply.row(u.id, Reply.enc(u.name), Accounts.photo(u))), req));
		server.on("/ws/follow_user", this::follow);
		server.on("/ws/remove_friend", (req, reply) -> {
			Accounts.User me = me(req), friend = known(req.num("f_id", 0));
			me.friends.remove(friend.id);
			friend.friends.remove(me.id);
			reply.ok();
		});
		server.on("/ws/remove_fan", (req, reply) -> {
			Accounts.User me = me(req);
			known(req.num("uid", 0)).following.remove(me.id);
			reply.ok();
		});
		server.on("/ws/answer_msg", this::sendMsg);
		server.on("/ws/my_msgs", this::myMsgs);
		server.on("/ws/skip_msg", (req, reply) -> {
			msgTo(me(req), req).state = READ;
			reply.ok();
		});
		server.on("/ws/add_friend", (req, reply) -> {
			Accounts.User me = me(req);
			Db.Msg msg = msgTo(me, req);
			if (msg.type != USER_TO_USER_FRIEND || msg.fromId != req.num("f_id", 0)) {
				throw new StubServer.NotFound(UNKNOWN);
			}
			Accounts.User from = known(msg.fromId);
			me.friends.add(from.id);
			from.friends.add(me.id);
			msg.state = READ;
			reply.ok();
		});
		server.on("/ws/tui/sch_friends", (req, reply) -> reply.page(accounts.users(match(req.get("k"), 0),
				u -> Reply.row(u.id, Reply.enc(u.name), Accounts.photo(u), Reply.enc(u.interests), Reply.enc(u.professions),
						Reply.enc(place(u)))), req));
		server.on("/ws/tui/dis_by_interest", this::discover);
		server.on("/ws/user", this::showUser);
		server.on("/ws/thumb_user", (req, reply) -> {
			Accounts.User u = known(req.num("uid", 0));
			reply.ok().put("user", Reply.row(head(u), Profiles.gender(u)));
		});
		server.on("/ws/user_info", (req, reply) -> {
			Accounts.User u = known(req.num("uid", 0));
			reply.ok().put("user", String.join(",", info("昵称", u.name),
					info("性别", u.gender.equals("0") ? "男" : u.gender.equals("1") ? "女" : ""), info("所在地", place(u)),
					info("家乡", u.hometown), info("爱好", u.favor), info("喜欢的电影", u.favMovie), info("在哪能找到我", u.findMeIn),
					info("标签", u.tags), info("兴趣", u.interests), info("职业", u.professions), info("技能", u.skills),
					info("好友", u.friends.size()), info("粉丝", fans(u.id).size()), info("关注", u.following.size())));
		});
		server.on("/ws/tui/user_tuis", (req, reply) -> {
			Accounts.User u = known(req.num("uid", 0));
			reply.page(tuisOf(u.id, req.viewer()), req).put("user_name", u.name);
		});
		server.on("/ws/ufriends", (req, reply) -> reply.page(accounts.users(known(req.num("uid", 0)).friends,
				u -> Reply.row(u.id, Reply.enc(u.name), Accounts.photo(u), Reply.enc(place(u)), "", "", Reply.enc(u.interests),
						Reply.enc(u.professions))), req));
		server.on("/ws/u_fbizs", (req, reply) -> {
			long uid = known(req.num("uid", 0)).id;
			reply.page(db.bizs.values().stream().filter(b -> b.followers.contains(uid)).map(server.area(Bizs.class)::bizRow).collect(Collectors.toList()), req);
		});
		server.on("/ws/u_pbizs", (req, reply) -> {
			long uid = known(req.num("uid", 0)).id;
			reply.page(db.bizs.values().stream().filter(b -> b.promoters.contains(uid)).map(server.area(Bizs.class)::bizRow).collect(Collectors.toList()), req);
		});
	}

	private Accounts.User me(Req req) {
		return accounts.user(req.user());
	}

	private Accounts.User known(long id) {
		Accounts.User u = accounts.user(id);
		if (u == null) {
			throw new StubServer.NotFound(UNKNOWN);
		}
		return u;
	}

	/** The message named by msg_id, sent to me. */
	private Db.Msg msgTo(Accounts.User me, Req req) {
		Db.Msg msg = db.msgs.get(req.num("msg_id", 0));
		if (msg == null || msg.toId != me.id) {
			throw new StubServer.NotFound(UNKNOWN);
		}
		return msg;
	}

	private List<Long> fans(long id) {
		return accounts.users.values().stream().filter(u -> u.following.contains(id)).map(u -> u.id).collect(Collectors.toList());
	}

	/** Users whose name or interests hold the word (all when it is blank), other than the one left out. */
	private List<Long> match(String word, long leftOut) {
		return accounts.users.values().stream().filter(u -> u.id != leftOut && (u.name.contains(word) || u.interests.contains(word)))
				.map(u -> u.id).collect(Collectors.toList());
	}

	private String place(Accounts.User u) {
		return server.area(Profiles.class).place(u);
	}

	/** A labelled row of /ws/user_info. */
	private static String info(String label, Object value) {
		return Reply.row(Reply.enc(label), Reply.enc(String.valueOf(value)));
	}

	/**
	 * Fields 0-14 of another user's record (/ws/user, /ws/thumb_user), filled as Profiles fills the own profile: the story
	 * encoded twice, the code once verified, the more-photos flag from the gallery; the level stays blank.
	 */
	private String head(Accounts.User u) {
		return Reply.row(u.id, Reply.enc(u.name), Reply.enc(place(u)), Accounts.photo(u), Reply.enc(Reply.enc(u.story)),
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.joined)), u.friends.size(), "", "", "", Reply.enc(u.interests),
				Reply.enc(u.professions), Reply.enc(u.skills), u.verified == 1 ? u.id : "",
				server.area(Profiles.class).gallery(u.id).isEmpty() ? 0 : 1);
	}

	/** The user's tuis that the viewer may see, newest first, as TUI9 rows. */
	private List<String> tuisOf(long uid, long viewer) {
		Accounts.User u = accounts.user(uid);
		List<String> rows = new ArrayList<>();
		for (Db.Tui t : db.tuis.values()) {
			if (t.posterId == uid && server.area(Tuis.class).visibleTo(t, viewer)) {
				rows.add(0, Reply.row(t.id, Reply.enc(t.text), Reply.enc(t.tags), Reply.time(t.time), t.visible, Accounts.photo(u), Reply.enc(u.name),
						Reply.enc(t.photos.isEmpty() ? "" : t.photos.get(0)), ""));
			}
		}
		return rows;
	}

	private void follow(Req req, Reply reply) {
		Accounts.User me = me(req), u = known(req.num("uid", 0));
		boolean now = !me.following.remove(u.id) && me.following.add(u.id);
		reply.ok().put("follow_type", now).put("fan_count", fans(u.id).size());
	}

	/** A message from me to to_id (type 4, or 5 for a friend request); with msg_id it answers that message. */
	private void sendMsg(Req req, Reply reply) {
		Accounts.User me = me(req), to = known(req.num("to_id", 0));
		if (!req.has("d")) {
			reply.fail("500").put("500", "消息不能为空");
			return;
		}
		if (req.has("msg_id")) {
			msgTo(me, req).state = READ;
		}
		Db.Msg msg = new Db.Msg();
		msg.fromId = me.id;
		msg.toId = to.id;
		msg.type = (int) req.num("mt", 4);
		msg.text = req.get("d");
		db.add(db.msgs, msg);
		reply.ok();
	}

	/** My messages, newest first, filtered by type (mt) and state (ms) unless they are -1. */
	private void myMsgs(Req req, Reply reply) {
		long me = me(req).id, mt = req.num("mt", -1), ms = req.num("ms", -1);
		List<String> rows = new ArrayList<>();
		for (Db.Msg m : db.msgs.values()) {
			if (m.toId == me && (mt == -1 || m.type == mt) && (ms == -1 || m.state == ms)) {
				Accounts.User from = accounts.user(m.fromId);
				rows.add(0, m.type == SYS_TO_USER ? Reply.row(m.id, Reply.time(m.time), m.state, Reply.enc(m.text))
						: Reply.row(m.id, from.id, Reply.enc(from.name), Accounts.photo(from), Reply.time(m.time), m.state, Reply.enc(m.text), m.type));
			}
		}
		reply.page(rows, req);
	}

	/** Users, businesses and tuis that share the interest (the latest ones when none is given). */
	private void discover(Req req, Reply reply) {
		String word = req.get("interest");
		List<String> users = accounts.users(match(word, req.viewer()),
				u -> Reply.row(u.id, Reply.enc(u.name), Accounts.photo(u), Reply.enc(u.interests)));
		List<String> bizs = new ArrayList<>();
		for (Db.Biz b : db.bizs.values()) {
			if (b.name.contains(word)) {
				bizs.add(0, server.area(Bizs.class).bizRow(b));
			}
		}
		List<String> tuis = new ArrayList<>();
		for (Db.Tui t : db.tuis.values()) {
			Accounts.User u = accounts.user(t.posterId);
			if (u != null && server.area(Tuis.class).visibleTo(t, req.viewer())
					&& (t.tags.contains(word) || t.title.contains(word) || t.text.contains(word))) {
				tuis.add(0, Reply.row(t.id, Reply.enc(t.text), Reply.enc(t.text), Reply.time(t.time), u.id, Accounts.photo(u), "",
						Reply.enc(t.photos.isEmpty() ? "" : t.photos.get(0)), ""));
			}
		}
		reply.ok().put("users", String.join(",", Reply.slice(users, req))).put("bizs", String.join(",", Reply.slice(bizs, req)))
				.put("biz_count", bizs.size()).put("tuis", String.join(",", Reply.slice(tuis, req))).put("tui_count", tuis.size());
	}

	/** Another user's page: the 18-field record, whether I follow them or am their friend, and their latest tuis. */
	private void showUser(Req req, Reply reply) {
		Accounts.User u = known(req.num("uid", 0)), viewer = accounts.user(req.viewer());
		long following = db.bizs.values().stream().filter(b -> b.followers.contains(u.id)).count();
		long promoting = db.bizs.values().stream().filter(b -> b.promoters.contains(u.id)).count();
		reply.put("user", Reply.row(head(u), following, promoting, Profiles.gender(u)));
		reply.put("faned", viewer != null && viewer.following.contains(u.id)).put("friended", viewer != null && viewer.friends.contains(u.id));
		reply.page(tuisOf(u.id, req.viewer()), req);
	}
}
