// Part of the stand-in server (see StubServer): users, log-in sessions and the account paths.
package com.lanvavio.stub.server;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Accounts {

	/** A user as the other areas see it; their own data about a user they keep by its id. */
	public static class User {
		public final long id;
		public String email, pass, name, photo = "";
		/** Favourite photos: absolute URL -> time added, oldest first. */
		public final Map<String, Long> photoFavs = new LinkedHashMap<>();
		/** Ids of this user's friends and of the users this user follows. */
		public Set<Long> friends = new HashSet<>(), following = new HashSet<>();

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
	}

	private final StubServer server;
	final Map<Long, User> users = new LinkedHashMap<>();

	Accounts(StubServer server) {
		this.server = server;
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

	/** Opens a session: requests naming this user in log_ui count as logged in. */
	public void logIn(long id) {
		server.sessions.add(id);
	}
}
