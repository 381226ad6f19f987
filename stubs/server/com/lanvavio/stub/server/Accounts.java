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
		/** Ids of this user's friends and of the users this user follows; interests are space-separated. */
		public Set<Long> friends = new HashSet<>(), following = new HashSet<>();
		public String interests = "";

		User(long id, String email, String pass, String name) {
			this.id = id;
			this.email = email;
			this.pass = pass;
			this.name = name;
		}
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
