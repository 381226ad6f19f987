// Part of the stand-in server (see StubServer): users, log-in sessions and the account paths.
package com.lanvavio.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Accounts {

	/** A user as the other areas see it; their own data about a user they keep by its id. */
	public static class User {
		public final long id;
		public String email, pass, name, photo = "";
		/** The absolute URLs of the photos this user keeps as favourites. */
		public List<String> photoFavs = new ArrayList<>();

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
