// Part of the stand-in server (see StubServer): feedback, reports on content, and each user's favourite photos.
package com.lanvavio.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Misc {

	private final StubServer server;

	Misc(StubServer server) {
		this.server = server;
		server.on("/ws/add_contact", this::feedback);
		server.on("/ws/tui/flag", this::flag);
		server.on("/ws/tui/fphoto", this::favPhoto);
		server.on("/ws/tui/my_photo_favs", this::myPhotoFavs);
		server.on("/ws/tui/dfphoto", this::removePhotoFav);
	}

	private Accounts accounts() {
		return server.area(Accounts.class);
	}

	/** Feedback from anyone: a valid e-mail and a title are required; the error text goes under "submit". */
	private void feedback(Req req, Reply reply) {
		if (!req.get("em").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			reply.fail("500").put("submit", "邮箱格式错误");
			return;
		}
		if (!req.has("t")) {
			reply.fail("500").put("submit", "请输入标题");
			return;
		}
		Db.Feedback f = server.db.add(server.db.feedbacks, new Db.Feedback());
		f.userId = req.viewer();
		f.email = req.get("em");
		f.title = req.get("t");
		f.text = req.get("d");
		reply.ok();
	}

	/** A logged-in user's report on a tui, a business or a user (t = tui, biz or user); errors under "submit". */
	private void flag(Req req, Reply reply) {
		long uid = req.viewer();
		String type = req.get("t");
		long itemId = req.num("item_id", 0);
		// A product is reported as a tui (ProductActivity sends type tui with the product's id).
		boolean known = type.equals("tui") ? server.db.tuis.containsKey(itemId) || server.db.products.containsKey(itemId)
				: type.equals("biz") ? server.db.bizs.containsKey(itemId)
				: type.equals("user") && accounts().user(itemId) != null;
		if (uid == 0) {
			reply.fail("logged_in").put("submit", "请先登录你的账户.");
		} else if (!known) {
			reply.fail("404").put("submit", "找不到举报的内容");
		} else if (!req.has("d")) {
			reply.fail("500").put("submit", "请输入举报理由");
		} else {
			Db.Flag f = server.db.add(server.db.flags, new Db.Flag());
			f.userId = uid;
			f.itemId = itemId;
			f.type = type;
			f.text = req.get("d");
			reply.ok();
		}
	}

	private void favPhoto(Req req, Reply reply) {
		Accounts.User u = accounts().user(req.user());
		if (!req.has("photo_url")) {
			reply.fail("500");
			return;
		}
		u.photoFavs.remove(req.get("photo_url"));
		u.photoFavs.put(req.get("photo_url"), System.currentTimeMillis());
		reply.ok();
	}

	/** The user's favourite photos, newest first: rows "url<@>date" joined by " ", and the user's name and photo. */
	private void myPhotoFavs(Req req, Reply reply) {
		Accounts.User u = accounts().user(req.user());
		List<String> rows = new ArrayList<>();
		for (Map.Entry<String, Long> fav : u.photoFavs.entrySet()) {
			rows.add(0, Reply.row(Reply.enc(fav.getKey()), new SimpleDateFormat("yyyy-MM-dd").format(new Date(fav.getValue()))));
		}
		reply.ok().put("result_list", String.join(" ", Reply.slice(rows, req))).put("result_count", rows.size())
				.put("user", Reply.row(u.id, Reply.enc(u.name), "", Accounts.photo(u)));
	}

	/** Replies with the removed URL as sent, which the list's rows are tagged with. */
	private void removePhotoFav(Req req, Reply reply) {
		Accounts.User u = accounts().user(req.user());
		if (u.photoFavs.remove(req.get("photo_url")) == null) {
			reply.fail("404");
			return;
		}
		reply.ok().put("photo_url", req.get("photo_url"));
	}
}
