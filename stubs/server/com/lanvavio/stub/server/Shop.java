// Part of the stand-in server (see StubServer): the shop. Product search, a product's page, photos, details, favourites
// and reviews (Bizs writes them and takes the votes); the cart (keyed by the app's session id), checkout with delivery
// addresses in the regions of seed/regions.txt (Profiles lists them), orders with numbers and totals computed from the cart,
// the buyer's orders and the business owner's.
package com.lanvavio.stub.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Shop {

	/** Order states, delivery ways, delivery times and pay ways as the app numbers and names them. */
	static final String[] STATUS = { "未受理", "已受理", "备货中", "配送中", "已完成", "已取消" };
	static final String[] WAYS = { "", "送货上门", "自己去取" }, TIMES = { "越快越好", "工作日", "周末", "其它" }, PAYS = { "货到付款" };

	private final StubServer server;
	private final Accounts accounts;
	private final Db db;
	/** Region id -> { parent id, name, kind }. */
	private final Map<Long, String[]> regions = new LinkedHashMap<>();

	Shop(StubServer server) throws IOException {
		this.server = server;
		accounts = server.area(Accounts.class);
		db = server.db;
		for (String[] r : server.seed("regions")) {
			regions.put(Long.parseLong(r[1]), new String[] { r[2], r[3], r[0] });
		}
		server.on("/ws/tui/search", this::search);
		server.on("/ws/product", this::showProduct);
		server.on("/ws/pro_photos", (req, reply) -> {
			Db.Product p = product(req);
			reply.page("pro_photos", p.photos.stream().map(path -> Reply.row(photo(path).id, path, photo(path).likes.size(), Reply.enc(p.name)))
					.collect(Collectors.toList()), req);
		});
		server.on("/ws/fav_pro", (req, reply) -> {
			long me = req.user();
			Db.Product p = product(req);
			if (!p.favs.remove(me)) {
				p.favs.add(me);
			}
			reply.ok().put("fav_count", p.favs.size());
		});
		server.on("/ws/my_favs", (req, reply) -> {
			long me = req.user();
			reply.page("result_list", db.products.values().stream().filter(p -> p.favs.contains(me) && inCats(p, req))
					.map(p -> Reply.row(p.id, Reply.enc(p.name), firstPhoto(p), Reply.enc(p.tags), money(p.price), "", p.unit))
					.collect(Collectors.toList()), req);
		});
		server.on("/ws/remove_fav", (req, reply) -> {
			if (!product(req).favs.remove(req.user())) {
				throw new StubServer.NotFound();
			}
			reply.ok();
		});
		server.on("/ws/pro_reviews", (req, reply) -> reply.page("pro_reviews", Db.newest(reviewsOf(product(req))).stream().map(this::reviewRow)
				.collect(Collectors.toList()), req));
		server.on("/ws/pro_review", (req, reply) -> {
			Db.Review r = known(db.reviews, req.num("r_id", 0));
			Db.Product p = known(db.products, r.productId);
			reply.ok().put("pro_review", Reply.row(reviewRow(r), Bizs.votes(r, "useful"), Bizs.votes(r, "funny"), Bizs.votes(r, "cool"), "", p.id,
					Reply.enc(p.name)));
		});
		server.on("/ws/profile_reviews", (req, reply) -> {
			long me = req.user();
			reply.page("review_info", Db.newest(db.reviews.values().stream().filter(r -> r.userId == me).collect(Collectors.toList())).stream()
					.map(this::myReviewRow).collect(Collectors.toList()), req);
		});
		server.on("/ws/remove_review", (req, reply) -> {
			long me = req.user();
			Db.Review r = known(db.reviews, req.num("rid", 0));
			Db.Biz b = db.bizs.get(r.bizId);
			if (r.userId != me && (b == null || b.ownerId != me)) {
				reply.fail("500");
				return;
			}
			db.reviews.remove(r.id);
			reply.ok();
		});

		server.on("/ws/add_to_cart", this::addToCart);
		server.on("/ws/clear_cart", (req, reply) -> {
			cart(req).forEach(c -> db.cartItems.remove(c.id));
			reply.ok();
		});
		server.on("/ws/chk_step1", this::checkoutStep1);
		server.on("/ws/remove_order_item", (req, reply) -> {
			List<Db.CartItem> lines = cart(req).stream().filter(c -> c.productId == req.num("pro_id", 0)
					&& money(c.price).equals(money(Req.number(req.get("p")))) && c.unit.equals(req.get("qu"))).collect(Collectors.toList());
			if (lines.isEmpty()) {
				throw new StubServer.NotFound();
			}
			lines.forEach(c -> db.cartItems.remove(c.id));
			reply.ok();
		});
		server.on("/ws/chk_step2", this::checkoutStep2);
		server.on("/ws/deliv_addrs", (req, reply) -> {
			String rows = addressList(req.num("user_id", 0));
			reply.ok();
			if (!rows.isEmpty()) {
				reply.put("del_addr_list", rows);
			}
		});
		server.on("/ws/chk_step3", this::placeOrder);

		server.on("/ws/my_orders", (req, reply) -> {
			long me = req.user();
			orders(reply, o -> o.userId == me, req);
		});
		server.on("/ws/order_item", (req, reply) -> showOrder(reply, myOrder(req), req));
		server.on("/ws/my_order_items", (req, reply) -> orderItems(reply, myOrder(req), req));
		server.on("/ws/cancel_order", (req, reply) -> {
			Db.Order o = myOrder(req);
			if (o.status != 0) {
				reply.fail("500", "订单已受理，不能取消");
				return;
			}
			o.status = 5;
			countSold(itemsOf(o).stream().map(i -> i.productId));
			reply.ok();
		});
		server.on("/ws/remove_my_order_item", (req, reply) -> {
			long me = req.user();
			Db.OrderItem item = known(db.orderItems, req.num("item_id", 0));
			Db.Order o = known(db.orders, item.orderId);
			if (o.userId != me) {
				throw new StubServer.NotFound();
			}
			if (o.status != 0) {
				reply.fail("500", "订单已受理，不能修改");
				return;
			}
			db.orderItems.remove(item.id);
			countSold(Stream.of(item.productId));
			reply.ok();
		});
		server.on("/ws/bo_lstorder", (req, reply) -> {
			long me = req.user();
			long bizId = req.num("biz_id", 0);
			if (bizId != 0 && known(db.bizs, bizId).ownerId != me) {
				throw new StubServer.NotFound();
			}
			orders(reply, o -> (bizId == 0 || o.bizId == bizId) && db.bizs.containsKey(o.bizId) && db.bizs.get(o.bizId).ownerId == me, req);
		});
		server.on("/ws/bo_order", (req, reply) -> showOrder(reply, ownedOrder(req), req));
		server.on("/ws/bo_lstoi", (req, reply) -> orderItems(reply, ownedOrder(req), req));
		server.on("/ws/bo_udporder", (req, reply) -> {
			Db.Order o = ownedOrder(req);
			long status = req.num("status", -1);
			if (status < 0 || status >= STATUS.length) {
				reply.fail("500");
				return;
			}
			o.status = (int) status;
			countSold(itemsOf(o).stream().map(i -> i.productId));
			reply.ok();
		});
	}

	private static <T> T known(Map<Long, T> kind, long id) {
		T item = kind.get(id);
		if (item == null) {
			throw new StubServer.NotFound();
		}
		return item;
	}

	private Db.Product product(Req req) {
		return known(db.products, req.num("pro_id", 0));
	}

	static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	private String root() {
		return "http://127.0.0.1:" + server.port() + "/";
	}

	private static String firstPhoto(Db.Product p) {
		return p.photos.isEmpty() ? "" : p.photos.get(0);
	}

	/** The photo kept at this path, given an id on first sight. */
	private Db.Photo photo(String path) {
		for (Db.Photo photo : db.photos.values()) {
			if (photo.path.equals(path)) {
				return photo;
			}
		}
		Db.Photo photo = new Db.Photo();
		photo.path = path;
		return db.add(db.photos, photo);
	}

	private String bizName(long bizId) {
		Db.Biz b = db.bizs.get(bizId);
		return b == null ? "" : b.name;
	}

	private List<Db.Review> reviewsOf(Db.Product p) {
		return db.reviews.values().stream().filter(r -> r.productId == p.id).collect(Collectors.toList());
	}

	/** REV9: the review and its writer. */
	private String reviewRow(Db.Review r) {
		Accounts.User u = accounts.user(r.userId);
		long written = db.reviews.values().stream().filter(o -> o.userId == u.id).count();
		return Reply.row(r.id, Reply.enc(r.text), r.rating, Reply.time(r.time), u.id, Reply.enc(u.name), Accounts.photo(u), u.friends.size(), written);
	}

	/** REV6: the review with the product's or business's name and photo. */
	private String myReviewRow(Db.Review r) {
		Db.Product p = db.products.get(r.productId);
		Db.Biz b = db.bizs.get(r.bizId);
		String name = p != null ? p.name : b != null ? b.name : "";
		String photo = p != null ? firstPhoto(p) : b != null && !b.photos.isEmpty() ? b.photos.get(0) : "";
		return Reply.row(r.id, Reply.enc(name), photo, Reply.enc(r.text), r.rating, Reply.time(r.time));
	}

	/** PROD6: a product in a short list. */
	private String productThumb(Db.Product p) {
		List<Db.Review> reviews = reviewsOf(p);
		return Reply.row(p.id, Reply.enc(p.name), reviews.stream().mapToInt(r -> r.rating).sum(), reviews.size(), money(p.price), firstPhoto(p));
	}

	/** Sets the products' sold counts: the units ordered, canceled orders left out. */
	private void countSold(Stream<Long> productIds) {
		productIds.map(db.products::get).filter(Objects::nonNull).forEach(p -> p.sold = db.orderItems.values().stream()
				.filter(i -> i.productId == p.id && db.orders.containsKey(i.orderId) && db.orders.get(i.orderId).status != 5)
				.mapToInt(i -> i.quantity).sum());
	}

	/** Whether the product is in the category cflt or one under it (any product when none is sent). */
	private boolean inCats(Db.Product p, Req req) {
		return !req.has("cflt") || p.cats.stream().anyMatch(server.area(Bizs.class).catNamesBelow(req.get("cflt"))::contains);
	}

	/** The first category's id and name (a tag's category). */
	private String firstCat(Db.Product p) {
		String cat = p.cats.isEmpty() ? "" : p.cats.get(0);
		return Reply.row(server.area(Bizs.class).catId(cat), Reply.enc(cat));
	}

	/**
	 * Products by keyword (name, title, tags, description), business, category (with those under it), tag (its id is the
	 * encoded tag), price ranges ("a-b|c-"), seller state ("2" or "0|1") and sort (rating_desc, addtime_desc; else the order
	 * they were added). The first page also lists the categories and tags of what was found, unless one is already picked.
	 */
	private void search(Req req, Reply reply) {
		String k = req.get("k").toLowerCase();
		String tag = URLDecoder.decode(req.get("tag"), StandardCharsets.UTF_8);
		List<String> sellers = Arrays.asList(req.get("seller").split("\\|"));
		List<Db.Product> found = new ArrayList<>();
		for (Db.Product p : db.products.values()) {
			Db.Biz b = db.bizs.get(p.bizId);
			boolean ok = (p.name + " " + p.title + " " + p.tags + " " + p.desc).toLowerCase().contains(k)
					&& (!req.has("biz_id") || p.bizId == req.num("biz_id", 0))
					&& inCats(p, req)
					&& (tag.isEmpty() || Arrays.asList(p.tags.split(" ")).contains(tag))
					&& (!req.has("seller") || b != null && sellers.contains("" + b.seller))
					&& (!req.has("p") || Arrays.stream(req.get("p").split("\\|")).anyMatch(range -> inRange(p.price, range)));
			if (ok) {
				found.add(p);
			}
		}
		if ("rating_desc".equals(req.get("sort"))) {
			found.sort(Comparator.comparingDouble((Db.Product p) -> -reviewsOf(p).stream().mapToInt(r -> r.rating).average().orElse(0)));
		} else if ("addtime_desc".equals(req.get("sort"))) {
			found.sort(Comparator.comparingLong((Db.Product p) -> -p.time).thenComparing(p -> -p.id));
		}
		reply.page("result_list", found.stream().map(p -> Reply.row(p.id, Reply.enc(p.name), p.photos.isEmpty() ? "" : root() + firstPhoto(p),
				money(p.price), Reply.enc(p.unit), p.shelf)).collect(Collectors.toList()), req);
		if (req.start() == 0 && !req.has("cflt")) {
			Bizs bizs = server.area(Bizs.class);
			facets(reply, "facet_cats", found.stream().flatMap(p -> p.cats.stream()).filter(c -> bizs.catId(c) != 0)
					.map(c -> Reply.row(bizs.catId(c), Reply.enc(c))));
		}
		if (req.start() == 0 && tag.isEmpty()) {
			facets(reply, "facet_tags", found.stream().flatMap(p -> Arrays.stream(p.tags.split(" ")).filter(t -> !t.isEmpty())
					.map(t -> Reply.row(Reply.enc(t), Reply.enc(t), firstCat(p)))));
		}
	}

	private static boolean inRange(double price, String range) {
		String[] ends = range.split("-", -1);
		return ends.length == 2 && price >= Req.number(ends[0]) && (ends[1].isEmpty() || price <= Req.number(ends[1]));
	}

	private static void facets(Reply reply, String key, Stream<String> rows) {
		String joined = rows.distinct().collect(Collectors.joining(","));
		if (!joined.isEmpty()) {
			reply.put(key, joined);
		}
	}

	/**
	 * A product's page: its 16-field record, whether the viewer favourited it, its first pl photos and rl reviews (the one
	 * just written, d_i, first) and the products that its viewers viewed too.
	 */
	private void showProduct(Req req, Reply reply) {
		Db.Product p = product(req);
		long viewer = req.viewer();
		if (viewer != 0) {
			p.viewers.add(viewer);
		}
		List<Db.Review> reviews = Db.newest(reviewsOf(p));
		reviews.sort(Comparator.comparing(r -> r.id != req.num("d_i", 0)));
		reply.ok().put("pro_info", Reply.row(p.id, Reply.enc(p.name), reviews.size(), reviews.stream().mapToInt(r -> r.rating).sum(),
				Reply.enc(money(p.price)), p.origPrice > 0 ? Reply.enc(money(p.origPrice)) : "", Reply.enc(p.unit), Reply.enc(String.join(" ", p.cats)),
				Reply.enc(p.tags), p.photos.size(), p.favs.size(), p.bizId, Reply.enc(bizName(p.bizId)), Reply.enc(p.desc), p.shelf, p.sold));
		if (p.favs.contains(viewer)) {
			reply.put("pro_faved", "1");
		}
		if (!p.props.isEmpty()) {
			reply.put("more_ppro", "1");
		}
		if (!p.photos.isEmpty()) {
			reply.put("pro_photos", p.photos.stream().limit(req.num("pl", 25)).map(path -> photo(path).id + ":" + path)
					.collect(Collectors.joining(" ")));
		}
		if (!reviews.isEmpty()) {
			reply.put("pro_reviews", reviews.stream().limit(req.num("rl", 3)).map(this::reviewRow).collect(Collectors.joining(",")));
		}
		String also = db.products.values().stream().filter(o -> o.id != p.id && o.viewers.stream().anyMatch(p.viewers::contains))
				.limit(5).map(this::productThumb).collect(Collectors.joining(","));
		if (!also.isEmpty()) {
			reply.put("pros_also_viewed", also);
		}
	}

	/** The cart of the request's session_id; lines of products gone since are left out. */
	private List<Db.CartItem> cart(Req req) {
		String sessionId = req.get("session_id");
		return db.cartItems.values().stream().filter(c -> !sessionId.isEmpty() && c.sessionId.equals(sessionId)
				&& db.products.containsKey(c.productId)).collect(Collectors.toList());
	}

	private static int count(List<Db.CartItem> lines) {
		return lines.stream().mapToInt(c -> c.quantity).sum();
	}

	private static double amount(List<Db.CartItem> lines) {
		return lines.stream().mapToDouble(c -> c.price * c.quantity).sum();
	}

	/** Adds q of the product at its current price and unit to the cart, merging with the same line; replies the totals. */
	private void addToCart(Req req, Reply reply) {
		Db.Product p = known(db.products, req.num("item_id", 0));
		long q = req.num("q", 0);
		if (!req.has("session_id") || p.shelf == 0 || q <= 0) {
			reply.fail("500");
			return;
		}
		Db.CartItem line = cart(req).stream().filter(c -> c.productId == p.id && c.price == p.price && c.unit.equals(p.unit))
				.findFirst().orElse(null);
		if (line == null) {
			line = new Db.CartItem();
			line.sessionId = req.get("session_id");
			line.productId = p.id;
			line.price = p.price;
			line.unit = p.unit;
			db.add(db.cartItems, line);
		}
		line.userId = req.viewer();
		line.quantity += q;
		List<Db.CartItem> lines = cart(req);
		reply.ok().put("i_c", count(lines)).put("t_a", money(amount(lines))).put("pro_p", firstPhoto(p)).put("pro_n", p.name)
				.put("pro_t_p", p.tags).put("p", money(p.price)).put("p_o", p.origPrice > 0 ? money(p.origPrice) : "").put("q", q);
	}

	/** The cart grouped by business: the lines as parallel lists (each entry led by ","), and each business's rows. */
	private void checkoutStep1(Req req, Reply reply) {
		List<Db.CartItem> lines = cart(req);
		lines.sort(Comparator.comparingLong(c -> db.products.get(c.productId).bizId));
		reply.ok().put("i_c", count(lines)).put("t_a", money(amount(lines)));
		if (lines.isEmpty()) {
			return;
		}
		Map<Long, List<String>> bizRows = new LinkedHashMap<>();
		StringBuilder bizIds = new StringBuilder(), bizNames = new StringBuilder(), proIds = new StringBuilder(),
				prices = new StringBuilder(), units = new StringBuilder(), quantities = new StringBuilder();
		for (Db.CartItem c : lines) {
			Db.Product p = db.products.get(c.productId);
			bizIds.append(',').append(p.bizId);
			bizNames.append(',').append(Reply.enc(bizName(p.bizId)));
			proIds.append(',').append(p.id);
			prices.append(',').append(money(c.price));
			units.append(',').append(Reply.enc(c.unit));
			quantities.append(',').append(c.quantity);
			bizRows.computeIfAbsent(p.bizId, id -> new ArrayList<>()).add(Reply.row(p.id, Reply.enc(p.name), firstPhoto(p), money(c.price),
					p.origPrice > 0 ? money(p.origPrice) : "", Reply.enc(c.unit), c.quantity, money(c.price * c.quantity)));
		}
		reply.put("biz_ids", bizIds).put("biz_names", bizNames).put("pro_ids", proIds).put("prices", prices).put("qunits", units)
				.put("quantities", quantities);
		reply.put("bizs_info", bizRows.keySet().stream().map(id -> Reply.row(id, Reply.enc(bizName(id)))).collect(Collectors.joining(",")));
		bizRows.forEach((id, rows) -> reply.put("" + id, String.join(",", rows)));
	}

	private String region(long id) {
		String[] r = regions.get(id);
		return r == null ? "" : r[1];
	}

	/** KV2 rows of the regions under the parent (0: the provinces), neighbourhoods left out. */
	private String regionRows(long parent) {
		return regions.entrySet().stream().filter(r -> r.getValue()[0].equals("" + parent) && !r.getValue()[2].equals("neighbor"))
				.map(r -> Reply.row(r.getKey(), Reply.enc(r.getValue()[1]))).collect(Collectors.joining(","));
	}

	/** The 10-field address: id, consignee, phone, province id and name, city id and name, county id and name, detail. */
	private String addressRow(Db.Address a) {
		return Reply.row(a.id, Reply.enc(a.consignee), Reply.enc(a.phone), a.province, Reply.enc(region(a.province)), a.city,
				Reply.enc(region(a.city)), a.county, Reply.enc(region(a.county)), Reply.enc(a.address));
	}

	/** The user's saved addresses: id, consignee, phone, province, city, county, detail. */
	private String addressList(long userId) {
		return db.addresses.values().stream().filter(a -> a.userId == userId).map(a -> Reply.row(a.id, Reply.enc(a.consignee),
				Reply.enc(a.phone), Reply.enc(region(a.province)), Reply.enc(region(a.city)), Reply.enc(region(a.county)),
				Reply.enc(a.address))).collect(Collectors.joining(","));
	}

	/**
	 * Takes the quantities the buyer set, and answers the delivery form: the address picked (delivery_address_id, else the
	 * buyer's latest), the region lists with that address's regions selected, whether the buyer has saved addresses, the
	 * cart totals.
	 */
	private void checkoutStep2(Req req, Reply reply) {
		long me = req.user();
		String[] proIds = req.get("pro_ids").split(","), prices = req.get("prices").split(","), units = req.get("qunits").split(","),
				quantities = req.get("quantities").split(",");
		List<Db.CartItem> lines = cart(req);
		for (int i = 0; i < proIds.length && i < prices.length && i < quantities.length; i++) {
			String unit = i < units.length ? URLDecoder.decode(units[i], StandardCharsets.UTF_8) : "";
			for (Db.CartItem c : lines) {
				if (("" + c.productId).equals(proIds[i]) && money(c.price).equals(money(Req.number(prices[i]))) && c.unit.equals(unit)
						&& Req.number(quantities[i]) >= 1) {
					c.quantity = (int) Req.number(quantities[i]);
				}
			}
		}
		List<Db.Address> mine = db.addresses.values().stream().filter(a -> a.userId == me).collect(Collectors.toList());
		Db.Address picked = mine.stream().filter(a -> a.id == req.num("delivery_address_id", 0)).findFirst()
				.orElse(mine.isEmpty() ? null : mine.get(mine.size() - 1));
		reply.ok().put("prov_info", regionRows(0)).put("adder_id", me).put("i_c", count(lines)).put("t_a", money(amount(lines)));
		if (picked != null) {
			reply.put("prov_sel", picked.province).put("city_sel", picked.city).put("county_sel", picked.county)
					.put("cities_info", regionRows(picked.province)).put("counties_info", regionRows(picked.city))
					.put("del_addr", addressRow(picked)).put("del_addr_list", addressList(me));
		}
	}

	/**
	 * Places the cart as one order per business, after checking the delivery form (errors under "err"); the address is saved
	 * (the picked one, or the same one saved before, is updated) and the cart emptied. Replies the numbers, ids, totals, points (one a yuan) and other
	 * products of those businesses.
	 */
	private void placeOrder(Req req, Reply reply) {
		long me = req.user();
		List<Db.CartItem> lines = cart(req);
		long province = req.num("province", 0), city = req.num("city", 0), county = req.num("county", 0);
		String error = lines.isEmpty() ? "购物车是空的" : !req.has("consignee") ? "请填写收货人姓名" : !req.has("phone") ? "请填写联系电话"
				: !req.has("address") ? "请填写详细地址"
				: !regions.containsKey(county) || !regions.get(county)[2].equals("county") || !regions.get(county)[0].equals("" + city)
						|| !regions.containsKey(city) || !regions.get(city)[0].equals("" + province) ? "请选择地区"
				: req.num("deliver_way", 0) < 1 || req.num("deliver_way", 0) >= WAYS.length ? "请选择送货方式"
				: req.num("deliver_time", -1) < 0 || req.num("deliver_time", -1) >= TIMES.length ? "请选择送货时间"
				: req.num("pay_way", -1) < 0 || req.num("pay_way", -1) >= PAYS.length ? "请选择付款方式" : null;
		if (error != null) {
			reply.fail("err", error);
			return;
		}
		Db.Address a = db.addresses.get(req.num("delivery_address_id", 0));
		if (a == null || a.userId != me) {
			a = db.addresses.values().stream().filter(o -> o.userId == me && o.county == county && o.consignee.equals(req.get("consignee"))
					&& o.phone.equals(req.get("phone")) && o.address.equals(req.get("address"))).findFirst().orElse(null);
		}
		if (a == null) {
			a = db.add(db.addresses, new Db.Address());
			a.userId = me;
		}
		a.province = province;
		a.city = city;
		a.county = county;
		a.consignee = req.get("consignee");
		a.phone = req.get("phone");
		a.address = req.get("address");
		Map<Long, Db.Order> orders = new LinkedHashMap<>();
		for (Db.CartItem c : lines) {
			Db.Product p = db.products.get(c.productId);
			Db.Order o = orders.get(p.bizId);
			if (o == null) {
				o = db.add(db.orders, new Db.Order());
				o.userId = me;
				o.bizId = p.bizId;
				o.no = new SimpleDateFormat("yyyyMMdd").format(new Date(o.time)) + String.format("%04d", o.id);
				o.addressId = a.id;
				o.deliverWay = (int) req.num("deliver_way", 0);
				o.deliverTime = (int) req.num("deliver_time", 0);
				o.payWay = (int) req.num("pay_way", 0);
				o.note = req.get("note");
				orders.put(p.bizId, o);
			}
			Db.OrderItem item = new Db.OrderItem();
			item.orderId = o.id;
			item.productId = p.id;
			item.name = p.name;
			item.price = c.price;
			item.quantity = c.quantity;
			db.add(db.orderItems, item);
			db.cartItems.remove(c.id);
		}
		countSold(lines.stream().map(c -> c.productId));
		double total = amount(lines);
		reply.ok().put("i_c", count(lines)).put("t_a", money(total)).put("points_get", (long) total)
				.put("order_no", orders.values().stream().map(o -> o.no).collect(Collectors.joining(" ")))
				.put("order_id", orders.values().stream().map(o -> "" + o.id).collect(Collectors.joining(",")));
		String others = db.products.values().stream().filter(p -> orders.containsKey(p.bizId) && p.shelf == 1
				&& lines.stream().noneMatch(c -> c.productId == p.id)).limit(5)
				.map(p -> Reply.row(p.id, Reply.enc(p.name), p.photos.isEmpty() ? "" : root() + firstPhoto(p), "", money(p.price), "",
						Reply.enc(p.unit))).collect(Collectors.joining(","));
		if (!others.isEmpty()) {
			reply.put("result_list", others);
		}
	}

	private List<Db.OrderItem> itemsOf(Db.Order o) {
		return db.orderItems.values().stream().filter(i -> i.orderId == o.id).collect(Collectors.toList());
	}

	private double total(Db.Order o) {
		return itemsOf(o).stream().mapToDouble(i -> i.price * i.quantity).sum();
	}

	/** The logged-in user's order named by order_id. */
	private Db.Order myOrder(Req req) {
		long me = req.user();
		Db.Order o = known(db.orders, req.num("order_id", 0));
		if (o.userId != me) {
			throw new StubServer.NotFound();
		}
		return o;
	}

	/** The order named by order_id, placed with a business of the logged-in user. */
	private Db.Order ownedOrder(Req req) {
		long me = req.user();
		Db.Order o = known(db.orders, req.num("order_id", 0));
		if (known(db.bizs, o.bizId).ownerId != me) {
			throw new StubServer.NotFound();
		}
		return o;
	}

	/** ORDER7 rows of the orders that pass, newest first, filtered by status (type; -1 all). */
	private void orders(Reply reply, Predicate<Db.Order> which, Req req) {
		long type = req.num("type", -1);
		reply.page("result_list", Db.newest(db.orders.values()).stream().filter(o -> which.test(o) && (type == -1 || o.status == type))
				.map(o -> Reply.row(o.id, Reply.enc(o.no), Reply.enc(bizName(o.bizId)), Reply.enc(money(total(o))), o.status,
						Reply.enc(STATUS[o.status]), Reply.time(o.time))).collect(Collectors.toList()), req);
	}

	/** The 15-field order, its delivery address and a page of its items. */
	private void showOrder(Reply reply, Db.Order o, Req req) {
		reply.put("order", Reply.row(o.id, o.no, o.bizId, Reply.enc(bizName(o.bizId)), o.status, Reply.enc(STATUS[o.status]), Reply.time(o.time),
				money(total(o)), o.deliverTime, Reply.enc(TIMES[o.deliverTime]), o.deliverWay, Reply.enc(WAYS[o.deliverWay]), o.payWay,
				Reply.enc(PAYS[o.payWay]), Reply.enc(o.note)));
		Db.Address a = db.addresses.get(o.addressId);
		if (a != null) {
			reply.put("del_addr", addressRow(a));
		}
		orderItems(reply, o, req);
	}

	/** OITEM6 rows of a page of the order's items, and their count. */
	private void orderItems(Reply reply, Db.Order o, Req req) {
		Function<Db.OrderItem, String> row = i -> Reply.row(i.id, i.productId, Reply.enc(i.name), Reply.enc(money(i.price)), i.quantity,
				money(i.price * i.quantity));
		reply.page("order_items", itemsOf(o).stream().map(row).collect(Collectors.toList()), req).put("order_item_count", itemsOf(o).size());
	}
}
