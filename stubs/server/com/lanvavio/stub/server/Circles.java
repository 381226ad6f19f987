// Part of the stand-in server (see StubServer): circles and express channels. Users make circles (Db.circles); the
// express channels come from seed/express.txt. The posts in a circle are the tuis that name it (Tui.circleId) or
// were added to it (Circle.tuis); those in a channel name it (Tui.expressId).
package com.lanvavio.stub.server;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Circles {

	private final StubServer server;
	private final Accounts accounts;
	private final Db db;

	Circles(StubServer server) throws IOException {
		this.server = server;
		accounts = server.area(Accounts.class);
		db = server.db;
		for (String[] row : server.seed("express")) {
			db.add(db.expresses, new Db.Express()).name = row[0];
		}
		server.on("/ws/s_a_circles", (req, reply) -> reply.page(rows(Db.newest(db.circles.values()), c -> c.name.contains(req.get("k")),
				c -> Reply.row(c.id, Reply.enc(c.name), "", posts(c).size(), Reply.time(updated(c)))), req));
		server.on("/ws/s_c", (req, reply) -> {
			Db.Circle c = known(db.circles.get(req.num("c", 0)));
			reply.put("following_circle", c.followers.contains(req.viewer()) ? 1 : 0)
					.put("circle", Reply.row(c.id, Reply.enc(c.name), "", posts(c).size(), c.followers.size()));
			reply.page(select(posts(c), req,
					(t, u) -> Reply.row(t.id, Reply.enc(t.text), Reply.enc(t.text), Reply.time(t.time), u.id, Accounts.photo(u), "", pic(t), "")), req);
		});
		server.on("/ws/tui/fol_circle", (req, reply) -> {
			long me = req.user();
			Db.Circle c = known(db.circles.get(req.num("circle_id", 0)));
			c.followers.add(me);
			reply.ok().put("follower_count", c.followers.size());
		});
		server.on("/ws/cir_followers", (req, reply) -> reply.page(accounts.users(known(db.circles.get(req.num("circle_id", 0))).followers,
				u -> Reply.row(u.id, Reply.enc(u.name), Accounts.photo(u), Reply.enc(u.interests), Reply.enc(u.professions),
						Reply.enc(server.area(Profiles.class).place(u)))), req));
		server.on("/ws/my_a_circles", (req, reply) -> {
			long me = req.user();
			reply.page(rows(Db.newest(db.circles.values()), c -> c.ownerId == me,
					c -> Reply.row(c.id, Reply.enc(c.name), "", posts(c).size())), req);
		});
		server.on("/ws/my_c", (req, reply) -> {
			Db.Circle c = mine(req);
			reply.put("circle", Reply.row(c.id, Reply.enc(c.name), "", posts(c).size()));
			reply.page(select(posts(c), req, (t, u) -> Reply.row(t.id, Reply.enc(t.text), Reply.enc(t.tags), Reply.time(t.time), t.visible,
					Accounts.photo(u), Reply.enc(u.name), pic(t), "")), req);
		});
		server.on("/ws/tui/rem_my_circle_item", (req, reply) -> {
			Db.Circle c = mine(req);
			Db.Tui t = known(db.tuis.get(req.num("item_id", 0)));
			if (!posts(c).contains(t)) {
				throw new StubServer.NotFound();
			}
			c.tuis.remove(Long.valueOf(t.id));
			t.circleId = t.circleId == c.id ? 0 : t.circleId;
			reply.ok();
		});
		server.on("/ws/tui/update_circle", (req, reply) -> {
			mine(req).name = req.get("circle_name");
			reply.ok();
		});
		server.on("/ws/tui/del_circle", (req, reply) -> {
			Db.Circle c = mine(req);
			db.circles.remove(c.id);
			db.tuis.values().stream().filter(t -> t.circleId == c.id).forEach(t -> t.circleId = 0);
			reply.ok();
		});

		server.on("/ws/tui/s_list_exp", (req, reply) -> {
			List<String> rows = rows(db.expresses.values(), e -> true, this::expRow);
			reply.ok().put("result_list", String.join(",", rows)).put("result_count", rows.size());
		});
		server.on("/ws/tui/load_exps", (req, reply) -> reply.ok().put("result_list",
				String.join(",", rows(db.expresses.values(), e -> true, e -> Reply.row(e.id, Reply.enc(e.name))))));
		server.on("/ws/tui/det_exp", (req, reply) -> {
			Db.Express e = known(db.expresses.get(req.num("exp_id", 0)));
			reply.put("exp", Reply.row(e.id, Reply.enc(e.name), "", posts(e).size(), e.members.size()));
			reply.page(rows(e.members.stream().sorted().map(accounts::user).collect(Collectors.toList()),
					u -> (u.name + " " + u.interests).contains(req.get("k")), this::userRow), req);
		});
		server.on("/ws/tui/m_exp_users",
				(req, reply) -> reply.page(accounts.users(known(db.expresses.get(req.num("exp_id", 0))).members, this::userRow), req));
		server.on("/ws/tui/exp_posts", (req, reply) -> reply.page(select(posts(known(db.expresses.get(req.num("exp_id", 0)))), req,
				(t, u) -> Reply.row(t.id, Reply.enc(t.text), Reply.enc(t.title), Reply.time(t.time), u.id, Accounts.photo(u), Reply.enc(u.name), pic(t), "")), req));
		server.on("/ws/tui/subs_exp", (req, reply) -> {
			long me = req.user();
			Db.Express e = known(db.expresses.get(req.num("exp_id", 0)));
			if (e.members.add(me)) {
				reply.put("subs_info", userRow(accounts.user(me)));
			}
			reply.ok().put("follower_count", e.members.size());
		});
		server.on("/ws/tui/unsubs_exp", (req, reply) -> {
			long me = req.user();
			known(db.expresses.get(req.num("exp_id", 0))).members.remove(me);
			reply.ok();
		});
		server.on("/ws/tui/my_exp", (req, reply) -> {
			long me = req.user();
			reply.page(rows(db.expresses.values(), e -> e.members.contains(me), this::expRow), req);
		});
	}

	private static <T> T known(T item) {
		if (item == null) {
			throw new StubServer.NotFound();
		}
		return item;
	}

	/** The circle named by circle_id, owned by the logged-in user. */
	private Db.Circle mine(Req req) {
		long me = req.user();
		Db.Circle c = known(db.circles.get(req.num("circle_id", 0)));
		if (c.ownerId != me) {
			throw new StubServer.NotFound();
		}
		return c;
	}

	private List<Db.Tui> posts(Db.Circle c) {
		return db.tuis.values().stream().filter(t -> t.circleId == c.id || c.tuis.contains(t.id)).collect(Collectors.toList());
	}

	private List<Db.Tui> posts(Db.Express e) {
		return db.tuis.values().stream().filter(t -> t.expressId == e.id).collect(Collectors.toList());
	}

	/**
	 * The rows of the posts of the type asked for (all without one) that hold the keyword k and the viewer may see: d_i
	 * (the new one) first, then newest first. The row is made from the post and its poster.
	 */
	private List<String> select(List<Db.Tui> posts, Req req, BiFunction<Db.Tui, Accounts.User, String> row) {
		long type = req.num("type", -1), first = req.num("d_i", 0);
		return posts.stream().filter(t -> (type < 0 || t.type == type) && (t.title + " " + t.text + " " + t.tags).contains(req.get("k"))
				&& server.area(Tuis.class).visibleTo(t, req.viewer()))
				.sorted(Comparator.comparing((Db.Tui t) -> t.id != first).thenComparing(t -> -t.id))
				.map(t -> row.apply(t, accounts.user(t.posterId))).collect(Collectors.toList());
	}

	private long updated(Db.Circle c) {
		return posts(c).stream().mapToLong(t -> t.time).max().orElse(c.time);
	}

	private String expRow(Db.Express e) {
		return Reply.row(e.id, Reply.enc(e.name), "", posts(e).size(), Reply.time(posts(e).stream().mapToLong(t -> t.time).max().orElse(e.time)));
	}

	private String userRow(Accounts.User u) {
		return Reply.row(u.id, Reply.enc(u.name), Accounts.photo(u), Reply.enc(u.interests), Reply.enc(u.professions), Reply.enc(u.skills));
	}

	private static <T> List<String> rows(Collection<T> items, Predicate<T> keep, Function<T, String> row) {
		return items.stream().filter(keep).map(row).collect(Collectors.toList());
	}

	private static String pic(Db.Tui t) {
		return Reply.enc(t.photos.isEmpty() ? "" : t.photos.get(0));
	}
}
