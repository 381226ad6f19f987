// Part of the stand-in server (see StubServer): profiles. The own profile and its details, the interest, profession
// and skill tags, the regions of seed/regions.txt, user photos (multipart uploads) and member verification.
package com.lanvavio.stub.server;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Profiles {

	/** A region of the seed: a province, city, county or neighbor, under its parent. */
	static class Region {
		final String kind, name;
		final long id, parent;

		Region(String[] row) {
			kind = row[0];
			id = Long.parseLong(row[1]);
			parent = Long.parseLong(row[2]);
			name = row[3];
		}
	}

	private final StubServer server;
	private final Map<Long, Region> regions = new LinkedHashMap<>();

	Profiles(StubServer server) throws IOException {
		this.server = server;
		for (String[] row : server.seed("regions")) {
			Region r = new Region(row);
			regions.put(r.id, r);
		}
		server.on("/ws/profile", this::profile);
		server.on("/ws/mp_info", this::profileInfo);
		server.on("/ws/_upd_uinfo", this::updateInfo);
		server.on("/ws/g_provinces", (req, reply) -> reply.ok().put("provinces", kv("province", 0)));
		server.on("/ws/g_cities", (req, reply) -> below(req, reply, "prov_id", "province", "cities", "city"));
		server.on("/ws/g_counties", (req, reply) -> below(req, reply, "city_id", "city", "counties", "county"));
		server.on("/ws/cc_neighbors", this::neighbors);
		server.on("/ws/tui/profile_core_tags",
				(req, reply) -> reply.ok().put(req.get("type"), tags(tagOwner(req), req.get("type"))));
		for (String type : new String[] { "interest", "prof", "skill" }) {
			String key = type.equals("prof") ? "profession" : type;
			server.on("/ws/tui/plus_" + type, (req, reply) -> plusTags(req, reply, key));
			server.on("/ws/tui/minus_" + type, (req, reply) -> minusTag(req, reply, key));
		}
		server.on("/ws/upl_user_photos", this::uploadPhotos);
		server.on("/ws/upho_info_upd", this::attachPhotos);
		server.on("/ws/upd_user_photo", this::updatePhoto);
		server.on("/ws/uphotos", this::photos);
		server.on("/ws/tui/add_user_verify", this::addVerify);
		server.on("/ws/tui/verify_list", this::verifyList);
	}

	private Accounts.User user(long id) {
		return server.area(Accounts.class).user(id);
	}

	List<Db.UserPhoto> gallery(long userId) {
		List<Db.UserPhoto> list = new ArrayList<>();
		for (Db.UserPhoto p : server.db.userPhotos.values()) {
			if (p.userId == userId && p.attached) {
				list.add(p);
			}
		}
		return list;
	}

	/** The own profile: 19 fields; the story is encoded twice (the app decodes it twice), the code shows once verified. */
	private void profile(Req req, Reply reply) {
		Accounts.User u = user(req.user());
		reply.ok().put("user", Reply.row(u.id, Reply.enc(u.name), "", Accounts.photo(u), Reply.enc(Reply.enc(u.story)), "", "", "",
				"", "", "", Reply.enc(u.professions), Reply.enc(u.skills), "", u.verified == 1 ? u.id : "",
				gallery(u.id).isEmpty() ? 0 : 1, Reply.enc(u.interests), u.verified < 0 ? "" : u.verified, gender(u)));
	}

	/** The gender as the screens read it: 0 male, 1 female, -1 unset (a blank would read as 0). */
	static Object gender(Accounts.User u) {
		return u.gender.isEmpty() ? -1 : u.gender;
	}

	/** Where the user lives: the city's name, else (a municipality, or no city set) the province's; "" when unset. */
	String place(Accounts.User u) {
		Region prov = regions.get(u.province), city = regions.get(u.city);
		return city != null ? city.name : prov != null ? prov.name : "";
	}

	/** The own editable details (18 fields), all provinces and the cities of the user's province. */
	private void profileInfo(Req req, Reply reply) {
		Accounts.User u = user(req.user());
		Region prov = regions.get(u.province);
		reply.ok().put("user", Reply.row(u.id, Reply.enc(u.name), u.province, Reply.enc(prov == null ? "" : prov.name),
				u.city, Reply.enc(place(u)), u.gender, Reply.enc(u.hometown),
				Reply.enc(u.favor), Reply.enc(u.story), Reply.enc(u.favMovie), Reply.enc(u.findMeIn), Reply.enc(u.tags),
				Reply.enc(u.professions), Reply.enc(u.skills), u.phone, u.qq, u.weixin))
				.put("provinces", kv("province", 0)).put("cities", kv("city", u.province));
	}

	/** Stores the details; the province must be known, a city outside it is dropped. */
	private void updateInfo(Req req, Reply reply) {
		Accounts.User u = user(req.user());
		Region prov = regions.get(req.num("pid", 0)), city = regions.get(req.num("cid", 0));
		if (prov == null || !prov.kind.equals("province")) {
			reply.fail("404");
			return;
		}
		u.name = req.get("rn");
		u.story = req.get("s");
		u.province = prov.id;
		u.city = city != null && city.parent == prov.id ? city.id : 0;
		u.gender = req.get("g");
		u.hometown = req.get("h");
		u.favor = req.get("f");
		u.favMovie = req.get("fm");
		u.findMeIn = req.get("fmi");
		u.tags = req.get("tags");
		u.professions = String.join(" ", words(req.get("prof")));
		u.skills = String.join(" ", words(req.get("ski")));
		u.phone = req.get("tel");
		u.qq = req.get("qq");
		u.weixin = req.get("wx");
		reply.ok();
	}

	/** The regions of one kind under a parent (provinces are under 0), as id<@>name rows. */
	private String kv(String kind, long parent) {
		List<String> rows = new ArrayList<>();
		for (Region r : regions.values()) {
			if (r.kind.equals(kind) && r.parent == parent) {
				rows.add(Reply.row(r.id, Reply.enc(r.name)));
			}
		}
		return String.join(",", rows);
	}

	/** The children of the region named by field, which must be of parentKind. */
	private void below(Req req, Reply reply, String field, String parentKind, String key, String kind) {
		Region parent = regions.get(req.num(field, 0));
		if (parent == null || !parent.kind.equals(parentKind)) {
			reply.fail("404");
			return;
		}
		reply.ok().put(key, kv(kind, parent.id));
	}

	/** The neighbors of a city, of one of its counties when county_id names one; paged. */
	private void neighbors(Req req, Reply reply) {
		Region city = regions.get(req.num("city_id", 0));
		if (city == null || !city.kind.equals("city")) {
			reply.fail("404");
			return;
		}
		long county = req.num("county_id", 0);
		List<String> rows = new ArrayList<>();
		for (Region r : regions.values()) {
			if (r.kind.equals("neighbor") && regions.get(r.parent).parent == city.id
					&& (county == 0 || r.parent == county)) {
				rows.add(Reply.row(r.id, Reply.enc(r.name)));
			}
		}
		reply.page(rows, req);
	}

	private static List<String> words(String text) {
		List<String> list = new ArrayList<>();
		for (String w : text.trim().split("\\s+")) {
			if (!w.isEmpty() && !list.contains(w)) {
				list.add(w);
			}
		}
		return list;
	}

	/** The user whose tags a request names: user_id, else log_ui; either must be logged in. */
	private Accounts.User tagOwner(Req req) {
		long id = req.has("user_id") ? req.num("user_id", 0) : req.num("log_ui", 0);
		if (!server.sessions.contains(id)) {
			throw new StubServer.NeedLogin();
		}
		return user(id);
	}

	private static String tags(Accounts.User u, String type) {
		switch (type) {
		case "interest":
			return u.interests;
		case "profession":
			return u.professions;
		case "skill":
			return u.skills;
		default:
			throw new IllegalArgumentException("no tag type " + type);
		}
	}

	private static void setTags(Accounts.User u, String type, List<String> items) {
		String joined = String.join(" ", items);
		if (type.equals("interest")) {
			u.interests = joined;
		} else if (type.equals("profession")) {
			u.professions = joined;
		} else {
			u.skills = joined;
		}
	}

	/** Adds the words sent (update=1: they replace the set) and answers the whole set. */
	private void plusTags(Req req, Reply reply, String type) {
		Accounts.User u = tagOwner(req);
		List<String> items = req.get("update").equals("1") ? new ArrayList<>() : words(tags(u, type));
		for (String w : words(req.get(type))) {
			if (!items.contains(w)) {
				items.add(w);
			}
		}
		setTags(u, type, items);
		reply.ok().put(type, tags(u, type));
	}

	/** Removes one tag and answers it. */
	private void minusTag(Req req, Reply reply, String type) {
		Accounts.User u = tagOwner(req);
		List<String> items = words(tags(u, type));
		if (!items.remove(req.get(type))) {
			reply.fail("404");
			return;
		}
		setTags(u, type, items);
		reply.ok().put(type, req.get(type));
	}

	/** Keeps an uploaded file as the user's photo under image/u/<user>/. */
	private Db.UserPhoto store(long userId, Req.Part file, boolean attached) throws IOException {
		Db.UserPhoto p = new Db.UserPhoto();
		p.userId = userId;
		p.attached = attached;
		server.db.add(server.db.userPhotos, p);
		int dot = file.fileName.lastIndexOf('.');
		p.path = "image/u/" + userId + "/" + p.id + (dot < 0 ? "" : file.fileName.substring(dot));
		Files.write(server.upload(p.path).toPath(), file.data);
		return p;
	}

	/** Stores the files sent; they wait for /ws/upho_info_upd. Answers their ids. */
	private void uploadPhotos(Req req, Reply reply) throws IOException {
		long userId = req.user();
		List<String> ids = new ArrayList<>();
		for (Req.Part file : req.files) {
			ids.add(String.valueOf(store(userId, file, false).id));
		}
		if (ids.isEmpty()) {
			reply.fail("500");
			return;
		}
		reply.ok().put("ids", String.join(",", ids));
	}

	/** Attaches the user's uploaded photos named in user_photos; the first becomes the avatar. */
	private void attachPhotos(Req req, Reply reply) {
		long userId = req.user();
		List<Db.UserPhoto> list = new ArrayList<>();
		for (String id : req.get("user_photos").split(",")) {
			Db.UserPhoto p = server.db.userPhotos.get(Long.valueOf(id.trim()));
			if (p == null || p.userId != userId) {
				reply.fail("404");
				return;
			}
			list.add(p);
		}
		list.forEach(p -> p.attached = true);
		user(userId).photo = list.get(0).path;
		reply.ok();
	}

	/** One file sent as the user's new avatar (verification step 1). */
	private void updatePhoto(Req req, Reply reply) throws IOException {
		long userId = req.user();
		if (req.files.isEmpty()) {
			reply.fail("500");
			return;
		}
		Db.UserPhoto p = store(userId, req.files.get(0), true);
		user(userId).photo = p.path;
		reply.ok().put("ids", p.id);
	}

	/** The gallery of uid (the logged-in user when not sent): id<@>path rows, paged. */
	private void photos(Req req, Reply reply) {
		long userId = req.has("uid") ? req.num("uid", 0) : req.user();
		if (user(userId) == null) {
			reply.fail("404");
			return;
		}
		List<String> rows = new ArrayList<>();
		for (Db.UserPhoto p : gallery(userId)) {
			rows.add(Reply.row(p.id, p.path));
		}
		reply.page(rows, req);
	}

	/** Opens a pending verification, once. */
	private void addVerify(Req req, Reply reply) {
		Accounts.User u = user(req.user());
		if (u.verified >= 0) {
			reply.fail("500").put("submit", u.verified == 0 ? "认证申请已提交，请稍候" : "用户认证已通过");
			return;
		}
		u.verified = 0;
		reply.ok();
	}

	/** The verified members, paged. */
	private void verifyList(Req req, Reply reply) {
		List<String> rows = new ArrayList<>();
		for (Accounts.User u : server.area(Accounts.class).users.values()) {
			if (u.verified == 1) {
				rows.add(Reply.row(u.id, Reply.enc(u.name), Accounts.photo(u)));
			}
		}
		reply.page(rows, req);
	}
}
