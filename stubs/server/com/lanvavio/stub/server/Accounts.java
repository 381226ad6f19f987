// Part of the stand-in server (see StubServer): users, log-in sessions and the account paths (sign-up, log-in, silent
// log-in, log-out, find and change password), the unread-message count, and the home data (latest app release and the
// newest tuis).
package com.lanvavio.stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Accounts {

	/** A user as the other areas see it; their own data about a user they keep by its id. */
	public static class User {
		public final long id;
		public String email, pass, name, photo = "";
		/** Favourite photos: absolute URL -> time added, oldest first. */
		public final Map<String, Long> photoFavs = new LinkedHashMap<>();
		/** Ids of this user's friends and of the users this user follows. */
		public Set<Long> friends = new HashSet<>(), following = new HashSet<>();
		/** The users who like this one. */
		public final java.util.Set<Long> likedBy = new java.util.HashSet<>();

		User(long id, String email, String pass, String name) {
			this.id = id;
			this.email = email;
			this.pass = pass;
			this.name = name;
		}

		/** Profile details (Profiles): tag sets are words joined by " "; gender "0" male, "1" female, "" unset;
		 * province and city are region ids (0 unset); verified -1 none, 0 pending, 1 verified. */
		public String gender = "", story = "", hometown = "", favor = "", favMovie = "", findMeIn = "", tags = "",
				phone = "", qq = "", weixin = "", interests = "", professions = "", skills = "";
		public long province, city;
		public int verified = -1;
		/** When the user signed up. */
		public final long joined = System.currentTimeMillis();
	}

	private static final String BLANK_PHOTO = "image/blank_user_small.gif";

	private final StubServer server;
	final Map<Long, User> users = new LinkedHashMap<>();
	/** The password codes sent by mail, by e-mail address (the stand-in's mail is its standard output). */
	public final Map<String, String> passCodes = new HashMap<>();
	/** The latest release of the app (seed/app.txt): version, download path under the website root, notes (HTML),
	 * days before a postponed update is offered again. */
	public final String[] release;
	private final Random random = new Random();

	Accounts(StubServer server) throws IOException {
		this.server = server;
		release = server.seed("app").get(0);
		server.on("/ws/signup", this::signUp);
		server.on("/ws/login", this::logInReply);
		server.on("/ws/slogin", this::logInReply);
		server.on("/ws/logout", (req, reply) -> {
			server.sessions.remove(req.num("log_ui", 0));
			reply.ok();
		});
		server.on("/ws/tui/uconns", this::connections);
		server.on("/ws/tui/finish_signup", this::finishSignUp);
		server.on("/ws/f_pass", this::findPass);
		server.on("/ws/f_pass_code", (req, reply) -> {
			if (checkCode(req, reply)) {
				reply.ok();
			}
		});
		server.on("/ws/f_pass_reset", this::findPassReset);
		server.on("/ws/reset_pass", (req, reply) -> {
			User u = user(req.user());
			String error = passError(req.get("password"), req.get("password"));
			if (error != null) {
				reply.fail("500").put("500", error);
				return;
			}
			u.pass = req.get("password");
			reply.ok();
		});
		server.on("/ws/new_msg_count", (req, reply) -> {
			long id = req.user();
			reply.ok().put("mc", server.db.msgs.values().stream().filter(m -> m.toId == id && m.state == 1).count());
		});
		server.on("/ws/tui/home", this::home);
	}

	public User user(long id) {
		return users.get(id);
	}

	/** Stores a new user; the id is the next free one. */
	public User add(String email, String pass, String name) {
		User u = new User(users.size() + 1, email, pass, name);
		users.put(u.id, u);
		return u;
	}

	/** One row per user, in id order. */
	List<String> users(Collection<Long> ids, Function<User, String> row) {
		return ids.stream().sorted().map(this::user).map(row).collect(Collectors.toList());
	}

	/** Opens a session: requests naming this user in log_ui count as logged in. */
	public void logIn(long id) {
		server.sessions.add(id);
	}

	private User byEmail(String email) {
		return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
	}

	/** The avatar path; a user without one, or no user, has the blank avatar. */
	static String photo(User u) {
		return u == null || u.photo.isEmpty() ? BLANK_PHOTO : u.photo;
	}

	/** Stores a new user from the sign-up form; each field's error goes under the field's name. */
	private void signUp(Req req, Reply reply) {
		String email = req.get("uname");
		Map<String, String> errors = new LinkedHashMap<>();
		if (!req.has("rname")) {
			errors.put("real_name", "请填写真实名字");
		}
		if (!req.has("interest")) {
			errors.put("interest", "请填写兴趣");
		}
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			errors.put("user_name", "邮箱格式错误");
		} else if (byEmail(email) != null) {
			errors.put("user_name", "该邮箱已被注册");
		}
		String passError = passError(req.get("pass"), req.get("pass"));
		if (passError != null) {
			errors.put("pass", passError);
		}
		errors.forEach(reply::put);
		if (errors.isEmpty()) {
			User u = add(email, req.get("pass"), req.get("rname"));
			u.interests = req.get("interest").replaceAll("\\s+", " ");
			reply.ok().put("uid", u.id);
		}
	}

	/** Log-in and silent log-in: checks the e-mail and password and opens a session. */
	private void logInReply(Req req, Reply reply) {
		User u = byEmail(req.get("name"));
		if (u == null || !u.pass.equals(req.get("pass"))) {
			reply.put("signin", "邮箱或密码错误");
			return;
		}
		logIn(u.id);
		reply.ok().put("uid", u.id).put("uname", u.name).put("uphoto", photo(u)).put("im_token", UUID.randomUUID());
	}

	/** Suggestions for a new user: users sharing an interest, and the circles with the most followers. */
	private void connections(Req req, Reply reply) {
		User me = user(req.num("uid", req.viewer()));
		if (me == null) {
			reply.fail("404");
			return;
		}
		int l = req.limit();
		List<String> mine = Arrays.asList(me.interests.split(" "));
		List<String> userRows = users.values().stream()
				.filter(u -> u != me && !me.following.contains(u.id) && !me.interests.isEmpty()
						&& Arrays.stream(u.interests.split(" ")).anyMatch(mine::contains))
				.limit(l).map(u -> Reply.row(u.id, Reply.enc(u.name), photo(u), Reply.enc(u.interests), 0))
				.collect(Collectors.toList());
		List<String> circleRows = server.db.circles.values().stream().filter(c -> !c.followers.contains(me.id))
				.sorted(Comparator.comparingInt(c -> -c.followers.size())).limit(l)
				.map(c -> Reply.row(c.id, Reply.enc(c.name), "", Reply.enc(String.valueOf(c.followers.size())), 0))
				.collect(Collectors.toList());
		reply.ok();
		if (!userRows.isEmpty()) {
			reply.put("user_list", String.join(",", userRows));
		}
		if (!circleRows.isEmpty()) {
			reply.put("circle_list", String.join(",", circleRows));
		}
	}

	private void finishSignUp(Req req, Reply reply) {
		User u = user(req.user());
		u.gender = req.get("gender");
		u.professions = req.get("profession").replaceAll("\\s+", " ");
		for (String id : req.get("ucs").split(",")) {
			if (user(num(id)) != null) {
				u.following.add(num(id));
			}
		}
		for (String id : req.get("ccs").split(",")) {
			if (server.db.circles.containsKey(num(id))) {
				server.db.circles.get(num(id)).followers.add(u.id);
			}
		}
		reply.ok();
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Issues a password code for a known e-mail address and mails it. */
	private void findPass(Req req, Reply reply) {
		User u = byEmail(req.get("user_name"));
		if (u == null) {
			reply.fail("500").put("500", "该邮箱未注册");
			return;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		passCodes.put(u.email, code);
		System.out.println("mail to " + u.email + ": your password code is " + code);
		reply.ok();
	}

	private boolean checkCode(Req req, Reply reply) {
		User u = byEmail(req.get("user_name"));
		if (u == null || !req.get("code").equals(passCodes.get(u.email))) {
			reply.fail("500").put("500", "验证码错误");
			return false;
		}
		return true;
	}

	private void findPassReset(Req req, Reply reply) {
		if (!checkCode(req, reply)) {
			return;
		}
		String error = passError(req.get("password"), req.get("repassword"));
		if (error != null) {
			reply.fail("500").put("500", error);
			return;
		}
		User u = byEmail(req.get("user_name"));
		u.pass = req.get("password");
		passCodes.remove(u.email);
		reply.ok();
	}

	/** The error text for a password the app's rules reject (5-15 letters, digits or '_', typed twice alike), or null. */
	private static String passError(String pass, String repass) {
		if (!pass.matches("\\w{5,15}")) {
			return "密码必须为5-15位的数字、字母或'_'组合";
		}
		return pass.equals(repass) ? null : "两次密码输入不一致";
	}

	/** The home data: the latest app release and the newest tuis, as the home feed's rows (Tuis.promoRow). */
	private void home(Req req, Reply reply) {
		Tuis tuiArea = server.area(Tuis.class);
		List<Db.Tui> tuis = new ArrayList<>(server.db.tuis.values());
		tuis.removeIf(t -> !tuiArea.visibleTo(t, req.viewer()));
		tuis.sort(Comparator.comparingLong(t -> -t.id));
		List<String> rows = new ArrayList<>();
		for (Db.Tui t : tuis.subList(0, Math.min(req.limit(), tuis.size()))) {
			rows.add(tuiArea.promoRow(t));
		}
		reply.ok().put("latest_version", Reply.row(release[0], "http://127.0.0.1:" + server.port() + "/" + release[1],
				release[2], release[3]));
		if (!rows.isEmpty()) {
			reply.put("tuis", String.join(",", rows));
		}
	}
}
