// Part of the stand-in server (see StubServer): businesses and their owners' pages. Categories, regions,
// neighbourhoods and property names come from seed files; follows, promoters, favourites, photos (multipart
// uploads), reviews and votes, promotions, products with their properties and photos, verification and deletion
// are kept in Db.
package com.lanvavio.stub.server;

import java.io.IOException;
import java.nio.file.Files;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class Bizs {

	/** A refused request: answered with what=0 and the code (404 or 500) carrying the text. */
	private static class Refused extends RuntimeException {
		final String code;

		Refused(String code, String text) {
			super(text);
			this.code = code;
		}
	}

	private final StubServer server;
	private final Db db;
	/**
	 * Seed rows split into fields; a cats row is id, parent id ("0" at the top), name and a
	 * popular flag ("1").
	 */
	private final List<String[]> cats, regions, neighbors, properties;

	Bizs(StubServer server) throws IOException {
		this.server = server;
		db = server.db;
		cats = server.seed("categories");
		// regions.txt (shared with Profiles): kind, id, parent, name -> regions: id, parent, name; neighbors: id, city, county, name
		regions = server.seed("regions").stream().filter(r -> !r[0].equals("neighbor")).map(r -> new String[] { r[1], r[2], r[3] })
				.collect(Collectors.toList());
		// A neighbour's city is its county's parent, looked up among the regions; a county missing
		// there makes get() throw, and the constructor fails.
		neighbors = server.seed("regions").stream().filter(r -> r[0].equals("neighbor"))
				.map(r -> new String[] { r[1], regions.stream().filter(c -> c[0].equals(r[2])).findFirst().get()[1], r[2], r[3] })
				.collect(Collectors.toList());
		properties = server.seed("properties");
		// browsing
		on("/ws/tui/blst_biz", this::searchBizs);
		on("/ws/tui/_cats_nav", this::catsNav);
		on("/ws/l_subcats", this::subCats);
		on("/ws/biz", this::showBiz);
		on("/ws/pro_info", this::proInfo);
		// Following and promoting only add, so repeat calls keep the count; favouriting and liking
		// toggle, so a second call undoes the first; each answers the set's new size.
		on("/ws/fol_biz", (req, reply) -> reply.ok().put("follower_count", add(biz(req).followers, req.user())));
		on("/ws/promo_biz", (req, reply) -> reply.ok().put("promoter_count", add(biz(req).promoters, req.user())));
		on("/ws/bm_biz", (req, reply) -> reply.ok().put("fav_count", toggle(biz(req).favs, req.user())));
		on("/ws/lik_biz", (req, reply) -> reply.ok().put("like_count", toggle(biz(req).likes, req.user())));
		on("/ws/bfollowers", (req, reply) -> users(req, reply, biz(req).followers));
		on("/ws/unfol_biz", (req, reply) -> unlink(req, reply, biz(req).followers));
		on("/ws/bpromoters", (req, reply) -> users(req, reply, biz(req).promoters));
		on("/ws/unpromo_biz", (req, reply) -> unlink(req, reply, biz(req).promoters));
		on("/ws/bphotos", this::bizPhotos);
		on("/ws/like_photo", this::likePhoto);
		on("/ws/breviews", this::bizReviews);
		on("/ws/breview", this::bizReview);
		on("/ws/vote_review", this::vote);
		on("/ws/submit_review", this::writeReview);
		on("/ws/bproms", this::bizProms);
		on("/ws/tui/rtf_biz", this::removeProm);
		on("/ws/bpros", this::searchPros);
		// the owner's businesses
		on("/ws/bo_lstbiz", this::ownBizs);
		on("/ws/base_biz", this::baseBiz);
		on("/ws/b_biz_step1", this::bizStep1);
		on("/ws/b_biz_step2", this::bizStep2);
		on("/ws/b_biz_step3", this::bizStep3);
		// Step 4 is answered exactly as step 3.
		on("/ws/b_biz_step4", this::bizStep3);
		// ownBiz runs before the files are stored, so only the owner can upload; files go under
		// image/b/ named by the business id.
		on("/ws/bo_upl_bphotos", (req, reply) -> upload(req, reply, "image/b/", ownBiz(req).id));
		on("/ws/bo_biz", this::ownerBiz);
		on("/ws/app_v_biz", this::verify);
		on("/ws/tdel_biz", this::deleteBiz);
		on("/ws/bo_addbizanno", this::anno);
		// the owner's products
		on("/ws/bo_pro", (req, reply) -> reply.ok().put("pro", proInfoRow(ownPro(req))));
		on("/ws/thumb_product", this::baseProduct);
		on("/ws/bo_pro_step1", this::proStep1);
		on("/ws/bo_pro_step2", this::proStep2);
		on("/ws/bo_upl_pphotos", (req, reply) -> upload(req, reply, "image/p/", ownPro(req).id));
		on("/ws/bo_pro_step3", this::proStep3);
		on("/ws/tedit_ppro", this::editProps);
		on("/ws/tadd_ppro", this::addProp);
		on("/ws/tdel_ppro", this::delProp);
		on("/ws/tshelf_pro", this::shelf);
		on("/ws/tpro_del", (req, reply) -> {
			db.products.remove(ownPro(req).id);
			reply.ok();
		});
	}

	/**
	 * Only Refused is caught here; any other exception leaves the handler unanswered by this
	 * wrapper.
	 */
	private void on(String path, StubServer.Endpoint endpoint) {
		server.on(path, (req, reply) -> {
			try {
				endpoint.handle(req, reply);
			} catch (Refused r) {
				reply.fail(r.code).put(r.code, r.getMessage());
			}
		});
	}

	// ---- browsing businesses

	private void searchBizs(Req req, Reply reply) {
		// The keyword matches, ignoring case, anywhere in the name, categories and address joined
		// by spaces.
		String k = req.get("keyword").toLowerCase();
		// A categories id that names no seed category gives an empty set, which no business
		// matches.
		Set<String> inCats = req.has("categories") ? catNamesBelow(req.get("categories")) : null;
		List<String> sellers = Arrays.asList(req.get("seller").split("\\|"));
		List<Db.Biz> found = db.bizs.values().stream()
				.filter(b -> k.isEmpty() || (b.name + " " + String.join(" ", b.cats) + " " + b.address).toLowerCase().contains(k))
				.filter(b -> inCats == null || b.cats.stream().anyMatch(inCats::contains))
				.filter(b -> !req.has("seller") || sellers.contains(b.seller + ""))
				.collect(Collectors.toList());
		// Without a known sort the order is Db's; rating_desc uses the average of business-only
		// reviews, so unreviewed businesses (average 0) come last.
		if ("rating_desc".equals(req.get("sort"))) {
			found.sort(Comparator.comparingDouble((Db.Biz b) -> avg(reviews(b.id, 0))).reversed());
		} else if ("addtime_desc".equals(req.get("sort"))) {
			found.sort(Comparator.comparingLong((Db.Biz b) -> b.id).reversed());
		}
		// Only category names found in the seed (catId above 0) appear as facets, once each.
		putIfAny(reply, "facet_cats", found.stream().flatMap(b -> b.cats.stream()).filter(c -> catId(c) > 0).distinct()
				.map(c -> Reply.row(catId(c), Reply.enc(c))).collect(Collectors.joining(",")));
		reply.page("result_list", found.stream().map(this::bizRow).collect(Collectors.toList()), req);
	}

	private void catsNav(Req req, Reply reply) {
		reply.ok().put("pop_categories", cats.stream().filter(c -> "1".equals(c[3])).map(c -> Reply.row(c[0], Reply.enc(c[2])))
				.collect(Collectors.joining(","))).put("all_categories", String.join(",", catRows("0")));
	}

	private void subCats(Req req, Reply reply) {
		// cat_rc is the total count of subcategories; categories repeats only the slice of rows
		// that Reply.slice picks for this request.
		List<String> rows = catRows(req.has("cat_id") ? req.get("cat_id") : "0");
		reply.page("result_list", rows, req).put("cat_rc", rows.size());
		putIfAny(reply, "categories", String.join(",", Reply.slice(rows, req)));
	}

	private void showBiz(Req req, Reply reply) {
		Db.Biz b = biz(req);
		long viewer = req.viewer();
		List<Db.Review> rs = reviews(b.id, 0);
		// false sorts before true, so the review whose id equals d_i (as answered by
		// submit_review) moves first; the stable sort keeps the others newest first.
		rs.sort(Comparator.comparing((Db.Review r) -> r.id != req.num("d_i", 0)));
		List<Db.Tui> proms = proms(b.id);
		List<Db.Product> pros = products(b.id);
		reply.ok().put("biz_following", b.followers.contains(viewer) ? 1 : 0).put("biz_promoting", b.promoters.contains(viewer) ? 1 : 0)
				.put("biz_info", Reply.row(b.id, Reply.enc(b.name), rs.size(), sum(rs), Reply.enc(String.join(" ", b.cats)),
						Reply.enc(loc1(b)), Reply.enc(loc2(b)), Reply.enc(b.phone), "", "", b.photos.size(), b.favs.size(), "", proms.size(),
						b.followers.size(), b.promoters.size(), Reply.enc(b.anno), b.seller))
				.put("biz_pro_count", pros.size());
		putIfAny(reply, "biz_hours", Reply.enc(b.hours));
		putIfAny(reply, "biz_website", Reply.enc(b.website));
		// pl (default 25) caps the photos; each is "photo id:path".
		putIfAny(reply, "biz_photos", b.photos.stream().limit(req.num("pl", 25)).map(p -> photoId(p) + ":" + p)
				.collect(Collectors.joining(",")));
		// At most 3 promotions; prl (default 10) caps products and rl (default 3) caps reviews.
		putIfAny(reply, "biz_proms", proms.stream().limit(3).map(this::tuiRow).collect(Collectors.joining(",")));
		putIfAny(reply, "biz_pros", pros.stream().limit(req.num("prl", 10)).map(this::proRow).collect(Collectors.joining(",")));
		putIfAny(reply, "biz_reviews", rs.stream().limit(req.num("rl", 3)).map(this::reviewRow).collect(Collectors.joining(",")));
	}

	/** A product's properties (MoreBizInfo sends a business id here too, and gets the product of that id). */
	private void proInfo(Req req, Reply reply) {
		putIfAny(reply.ok(), "pro_addi_info", pro(req).props.entrySet().stream()
				.map(e -> Reply.row(Reply.enc(e.getKey()), Reply.enc(e.getValue()))).collect(Collectors.joining(",")));
	}

	private void users(Req req, Reply reply, Set<Long> ids) {
		Accounts accounts = server.area(Accounts.class);
		// Ids are sorted and those Accounts does not know are dropped.
		reply.put("biz_name", biz(req).name).page("result_list", ids.stream().sorted().map(accounts::user)
				.filter(Objects::nonNull).map(u -> Reply.row(u.id, Reply.enc(u.name), Accounts.photo(u), "", "", "")).collect(Collectors.toList()), req);
	}

	/** The owner removes anyone, a user only themself. */
	private void unlink(Req req, Reply reply, Set<Long> ids) {
		// E.g. the owner 5 may remove user 9, and user 9 may remove themself; anyone else gets
		// 500, and removing someone not in the set gets 404.
		long uid = req.user(), userId = req.num("user_id", 0);
		if (uid != biz(req).ownerId && uid != userId) {
			throw new Refused("500", "只有品牌主人能移除别人");
		}
		if (!ids.remove(userId)) {
			throw new Refused("404", "找不到这个用户");
		}
		reply.ok();
	}

	private void bizPhotos(Req req, Reply reply) {
		reply.page("biz_photos", biz(req).photos.stream().map(p -> Reply.row(photoId(p), p, db.photos.get(photoId(p)).likes.size(), ""))
				.collect(Collectors.toList()), req);
	}

	private void likePhoto(Req req, Reply reply) {
		Db.Photo p = db.photos.get(req.num("photo_id", 0));
		if (p == null) {
			throw new Refused("404", "找不到这张图片");
		}
		reply.ok().put("like_count", toggle(p.likes, req.user()));
	}

	// ---- reviews

	private void bizReviews(Req req, Reply reply) {
		reply.page("biz_reviews", reviews(biz(req).id, 0).stream().map(this::reviewRow).collect(Collectors.toList()), req);
	}

	private void bizReview(Req req, Reply reply) {
		Db.Review r = review(req);
		Db.Biz b = db.bizs.get(r.bizId);
		// The review row, then "<@>" and the useful, funny and cool vote counts, an empty field,
		// the business id and its name (empty once the business is gone).
		reply.ok().put("biz_review", reviewRow(r) + "<@>" + Reply.row(votes(r, "useful"), votes(r, "funny"), votes(r, "cool"), "",
				r.bizId, Reply.enc(b == null ? "" : b.name)));
	}

	private void vote(Req req, Reply reply) {
		Db.Review r = review(req);
		String type = req.get("vt");
		if (!Arrays.asList("useful", "funny", "cool").contains(type)) {
			throw new Refused("500", "投票类型不对");
		}
		// Votes are sets of user ids, so each user counts once per type, and there is no way to
		// take a vote back.
		r.votes.computeIfAbsent(type, t -> new HashSet<>()).add(req.user());
		reply.ok().put("vote_count", votes(r, type)).put("vote_type", type);
	}

	/** rt BIZ reviews the business ri, BIZ_PRODUCT the product ri. */
	private void writeReview(Req req, Reply reply) {
		long uid = req.user();
		Db.Review r = new Db.Review();
		if ("BIZ_PRODUCT".equals(req.get("rt"))) {
			r.productId = pro(req.num("ri", 0)).id;
			// A product review also carries the product's business id, but reviews(bizId, 0) keeps
			// only reviews with productId 0, so it never counts toward the business's rating.
			r.bizId = db.products.get(r.productId).bizId;
		} else {
			r.bizId = biz(req.get("ri")).id;
		}
		r.rating = (int) req.num("r", 0);
		// The rating must be 1 to 5 and the text at least 10 chars (UTF-16 units).
		if (r.rating < 1 || r.rating > 5 || req.get("d").length() < 10) {
			throw new Refused("500", "请选择评分并写至少10个字");
		}
		r.userId = uid;
		r.text = req.get("d");
		reply.ok().put("d_i", db.add(db.reviews, r).id);
	}

	// ---- promotions and products

	private void bizProms(Req req, Reply reply) {
		Db.Biz b = biz(req);
		reply.put("biz_name", b.name).page("result_list", proms(b.id).stream().map(this::tuiRow).collect(Collectors.toList()), req);
	}

	private void removeProm(Req req, Reply reply) {
		// Short-circuit: ownBiz is checked only for a promotion that exists.
		Db.Tui t = db.tuis.get(req.num("tui_id", 0));
		if (t == null || t.bizId != ownBiz(req).id) {
			throw new Refused("404", "找不到这个推广");
		}
		// The promotion is unlinked, not deleted; with bizId 0 no business's proms() returns it.
		t.bizId = 0;
		reply.ok();
	}

	/** Products by business, keywords, category (cflt), tag, price ranges (p, "a-b|c-") and seller state. */
	private void searchPros(Req req, Reply reply) {
		String k = req.get("k").toLowerCase();
		Set<String> inCats = req.has("cflt") ? catNamesBelow(req.get("cflt")) : null;
		List<String> sellers = Arrays.asList(req.get("seller").split("\\|"));
		// A range list "10-20|50-" matches a price of 15 or 80, not 30; the seller filter also
		// needs the product's business to exist.
		List<Db.Product> found = db.products.values().stream()
				.filter(p -> !req.has("biz_id") || p.bizId == req.num("biz_id", 0))
				.filter(p -> k.isEmpty() || (p.name + " " + p.title + " " + p.tags + " " + p.desc).toLowerCase().contains(k))
				.filter(p -> inCats == null || p.cats.stream().anyMatch(inCats::contains))
				.filter(p -> !req.has("tag") || Arrays.asList(p.tags.split(" ")).contains(req.get("tag")))
				.filter(p -> !req.has("p") || Arrays.stream(req.get("p").split("\\|")).anyMatch(range -> inRange(p.price, range)))
				.filter(p -> !req.has("seller") || db.bizs.containsKey(p.bizId) && sellers.contains(db.bizs.get(p.bizId).seller + ""))
				.collect(Collectors.toList());
		if ("rating_desc".equals(req.get("sort"))) {
			found.sort(Comparator.comparingDouble((Db.Product p) -> avg(reviews(0, p.id))).reversed());
		} else if ("addtime_desc".equals(req.get("sort"))) {
			found.sort(Comparator.comparingLong((Db.Product p) -> p.id).reversed());
		}
		// Unlike proRow, this list gives an absolute URL to the first photo.
		String root = "http://127.0.0.1:" + server.port() + "/";
		reply.page("result_list", found.stream().map(p -> Reply.row(p.id, Reply.enc(p.name), p.photos.isEmpty() ? "" : root + p.photos.get(0),
				money(p.price), Reply.enc(p.unit), p.shelf)).collect(Collectors.toList()), req);
	}

	// ---- the owner's businesses

	private void ownBizs(Req req, Reply reply) {
		long uid = req.user();
		// All of the owner's businesses in one list, not paged.
		putIfAny(reply.ok(), "result_list", db.bizs.values().stream().filter(b -> b.ownerId == uid).map(this::bizRow)
				.collect(Collectors.joining(",")));
	}

	private void baseBiz(Req req, Reply reply) {
		Db.Biz b = ownBiz(req);
		reply.ok().put("biz", Reply.row(b.id, Reply.enc(b.name), "", "", b.provId, Reply.enc(regionName(b.provId)), b.cityId,
				Reply.enc(regionName(b.cityId)), b.countyId, Reply.enc(regionName(b.countyId)), Reply.enc(b.address), "", "",
				Reply.enc(b.phone), "", "", "", "", "", "", Reply.enc(b.hours), Reply.enc(b.website)))
				.put("cat_info", b.cats.stream().map(c -> Reply.row(catId(c), Reply.enc(c))).collect(Collectors.joining(",")));
		// prov_info=1 adds the pickers: provinces (parent 0), the cities of the chosen province
		// and the counties of the chosen city.
		if (req.num("prov_info", 0) == 1) {
			reply.put("prov_info", regionRows(0)).put("city_info", subRegions(b.provId)).put("county_info", subRegions(b.cityId));
			// Neighbourhoods are kept by name, so each is mapped back to its seed id, or "0" when
			// no seed row has that name.
			putIfAny(reply, "neighbor_info", b.near.stream().map(n -> Reply.row(neighbors.stream().filter(r -> r[3].equals(n))
					.map(r -> r[0]).findFirst().orElse("0"), Reply.enc(n))).collect(Collectors.joining(",")));
		}
	}

	/** Creates a business (no biz_id) or edits the owner's: name, up to 3 category names, phone, hours, website. */
	private void bizStep1(Req req, Reply reply) {
		long uid = req.user();
		List<String> names = words(req.get("biz_cat"));
		// words() splits on spaces and commas and drops duplicates, so "a, a" counts as one
		// category.
		if (!req.has("biz_name") || names.isEmpty() || names.size() > 3) {
			throw new Refused("500", "请填写品牌名称并选择1到3个分类");
		}
		// With biz_id, ownBiz refuses another user's business.
		Db.Biz b = req.has("biz_id") ? ownBiz(req) : new Db.Biz();
		b.name = req.get("biz_name");
		b.cats = names;
		b.phone = req.get("biz_phone");
		b.hours = req.get("biz_hours");
		b.website = req.get("biz_website");
		// An id of 0 marks the Biz created above; only then are the owner set and the business
		// stored, so an edit keeps its owner.
		if (b.id == 0) {
			b.ownerId = uid;
			db.add(db.bizs, b);
		}
		reply.ok().put("biz_id", b.id);
	}

	private void bizStep2(Req req, Reply reply) {
		Db.Biz b = ownBiz(req);
		b.provId = req.num("biz_prov", 0);
		b.cityId = req.num("biz_city", 0);
		b.countyId = req.num("biz_county", 0);
		// Province and city must be known region ids; the county may be 0.
		if (regionName(b.provId).isEmpty() || regionName(b.cityId).isEmpty()) {
			throw new Refused("500", "请选择省份和城市");
		}
		b.address = req.get("biz_loc");
		b.near = words(req.get("biz_near"));
		reply.ok();
	}

	/** Attaches the uploaded photos (their ids) to the owner's business. */
	private void bizStep3(Req req, Reply reply) {
		Db.Biz b = ownBiz(req);
		// Only photos the owner uploaded are attached; other ids are dropped without an error.
		b.photos.addAll(uploaded(req.get("biz_photos"), b.ownerId));
		reply.ok();
	}

	private void ownerBiz(Req req, Reply reply) {
		Db.Biz b = ownBiz(req);
		List<Db.Review> rs = reviews(b.id, 0);
		reply.ok().put("biz", Reply.row(b.id, Reply.enc(b.name), rs.size(), sum(rs), b.photos.isEmpty() ? "" : b.photos.get(0),
				Reply.enc(String.join(" ", b.cats)), Reply.enc(loc1(b)), Reply.enc(loc2(b)), Reply.enc(b.phone), b.photos.size(),
				products(b.id).size(), proms(b.id).size(), b.followers.size(), b.promoters.size(), Reply.enc(b.anno), b.seller));
		putIfAny(reply, "biz_hours", Reply.enc(b.hours));
	}

	private void verify(Req req, Reply reply) {
		Db.Biz b = ownBiz(req);
		// Only seller 0 becomes 1; any other value is left as it is and the reply is still ok.
		if (b.seller == 0) {
			b.seller = 1;
		}
		reply.ok();
	}

	private void deleteBiz(Req req, Reply reply) {
		Db.Biz b = ownBiz(req);
		db.bizs.remove(b.id);
		// Products of the business go with it; its reviews and promotions stay in Db.
		db.products.values().removeIf(p -> p.bizId == b.id);
		reply.ok();
	}

	private void anno(Req req, Reply reply) {
		Db.Biz b = ownBiz(req);
		// The announcement must be 1 to 500 chars.
		if (!req.has("anno") || req.get("anno").length() > 500) {
			throw new Refused("500", "商家动态要有1到500个字符");
		}
		b.anno = req.get("anno");
		reply.ok();
	}

	/** Keeps the uploaded files as new photos of the logged-in user and answers their ids. */
	private void upload(Req req, Reply reply, String dir, long itemId) throws IOException {
		long uid = req.user();
		if (req.files.isEmpty()) {
			throw new Refused("500", "没有收到文件");
		}
		List<String> ids = new ArrayList<>();
		for (Req.Part part : req.files) {
			Db.Photo p = db.add(db.photos, new Db.Photo());
			p.userId = uid;
			// E.g. dir image/b/, item 7, photo 12 and "pic.jpg" give "image/b/7_12.jpg"; a name
			// with no '.' is appended whole, so "pic" gives "image/b/7_12pic".
			p.path = dir + itemId + "_" + p.id + part.fileName.substring(Math.max(0, part.fileName.lastIndexOf('.')));
			Files.write(server.upload(p.path).toPath(), part.data);
			ids.add(p.id + "");
		}
		reply.ok().put("ids", String.join(",", ids));
	}

	// ---- the owner's products

	private void baseProduct(Req req, Reply reply) {
		Db.Product p = ownPro(req);
		// A market price of 0 or less is sent as an empty field.
		reply.ok().put("pro", Reply.row(p.id, Reply.enc(p.name), Reply.enc(p.title), Reply.enc(p.desc), "", "", money(p.price),
				Reply.enc(p.unit), p.origPrice > 0 ? money(p.origPrice) : "", Reply.enc(p.origUnit), "", Reply.enc(p.tags)))
				.put("cat_info", p.cats.stream().map(c -> Reply.row(catId(c), Reply.enc(c))).collect(Collectors.joining(",")));
		putIfAny(reply, "pro_photos", p.photos.stream().map(f -> photoId(f) + ":" + f).collect(Collectors.joining(",")));
		putIfAny(reply, "desc_photos", p.descPhotos.stream().map(f -> photoId(f) + ":" + f).collect(Collectors.joining(",")));
	}

	/** Creates a product of the owner's business (no pro_id) or edits one: name, categories, price, market price. */
	private void proStep1(Req req, Reply reply) {
		List<String> names = words(req.get("pro_cat"));
		double price = Req.number(req.get("pro_price"));
		// The price must be above 0; the market price may be 0, meaning none.
		if (!req.has("pro_name") || names.isEmpty() || names.size() > 3 || price <= 0) {
			throw new Refused("500", "请填写商品名称、价格并选择1到3个分类");
		}
		Db.Product p = req.has("pro_id") ? ownPro(req) : new Db.Product();
		p.name = req.get("pro_name");
		p.cats = names;
		p.price = price;
		p.unit = req.get("qunit1");
		p.origPrice = Req.number(req.get("pro_m_price"));
		p.origUnit = req.get("qunit2");
		if (p.id == 0) {
			// A new product needs biz_id naming a business the user owns; this is checked just
			// before storing.
			p.bizId = ownBiz(req).id;
			db.add(db.products, p);
		}
		reply.ok().put("pro_id", p.id);
	}

	private void proStep2(Req req, Reply reply) {
		Db.Product p = ownPro(req);
		p.title = req.get("pro_title");
		p.tags = String.join(" ", words(req.get("pro_tag")));
		p.desc = req.get("pro_desc");
		reply.ok();
	}

	private void proStep3(Req req, Reply reply) {
		Db.Product p = ownPro(req);
		// Photos are filtered by the business owner, who is also the only one ownPro lets through.
		long owner = db.bizs.get(p.bizId).ownerId;
		p.photos.addAll(uploaded(req.get("pro_photos"), owner));
		p.descPhotos.addAll(uploaded(req.get("desc_photos"), owner));
		reply.ok();
	}

	private void editProps(Req req, Reply reply) {
		Db.Product p = ownPro(req);
		reply.ok().put("properties", properties.stream().map(r -> Reply.row(r[0], Reply.enc(r[1]))).collect(Collectors.joining(",")));
		putIfAny(reply, "pro_properties", p.props.entrySet().stream().map(e -> Reply.row(Reply.enc(e.getKey()), Reply.enc(e.getValue())))
				.collect(Collectors.joining(",")));
	}

	private void addProp(Req req, Reply reply) {
		Db.Product p = ownPro(req);
		if (!req.has("name") || !req.has("value")) {
			throw new Refused("500", "请填写标题和描述");
		}
		// A property of the same name is replaced.
		p.props.put(req.get("name"), req.get("value"));
		reply.ok();
	}

	private void delProp(Req req, Reply reply) {
		if (ownPro(req).props.remove(req.get("name")) == null) {
			throw new Refused("404", "找不到这个商品信息");
		}
		reply.ok();
	}

	private void shelf(Req req, Reply reply) {
		Db.Product p = ownPro(req);
		// Any shelf value but 1 takes the product off the shelf (0).
		p.shelf = req.num("shelf", 0) == 1 ? 1 : 0;
		reply.ok().put("shelf", p.shelf);
	}

	// ---- look-ups

	private Db.Biz biz(Req req) {
		return biz(req.get("biz_id"));
	}

	private Db.Biz biz(String id) {
		// The id is cast to long, dropping any fraction.
		Db.Biz b = db.bizs.get((long) Req.number(id));
		if (b == null) {
			throw new Refused("404", "找不到这个品牌");
		}
		return b;
	}

	private Db.Biz ownBiz(Req req) {
		long uid = req.user();
		Db.Biz b = biz(req);
		// A missing business gives 404 before ownership is checked (500).
		if (b.ownerId != uid) {
			throw new Refused("500", "这不是你的品牌");
		}
		return b;
	}

	private Db.Product pro(Req req) {
		return pro(req.num("pro_id", 0));
	}

	private Db.Product pro(long id) {
		Db.Product p = db.products.get(id);
		if (p == null) {
			throw new Refused("404", "找不到这个商品");
		}
		return p;
	}

	private Db.Product ownPro(Req req) {
		long uid = req.user();
		Db.Product p = pro(req);
		// A product whose business is gone counts as not owned.
		if (!db.bizs.containsKey(p.bizId) || db.bizs.get(p.bizId).ownerId != uid) {
			throw new Refused("500", "这不是你的商品");
		}
		return p;
	}

	private Db.Review review(Req req) {
		Db.Review r = db.reviews.get(req.num("r_id", 0));
		if (r == null) {
			throw new Refused("404", "找不到这个评价");
		}
		return r;
	}

	/** The reviews of a business (productId 0) or of a product, newest first. */
	private List<Db.Review> reviews(long bizId, long productId) {
		// Reviews are filtered by productId 0 for the business and by productId otherwise; higher
		// ids come first.
		return db.reviews.values().stream().filter(r -> productId == 0 ? r.bizId == bizId && r.productId == 0 : r.productId == productId)
				.sorted(Comparator.comparingLong((Db.Review r) -> r.id).reversed()).collect(Collectors.toList());
	}

	private List<Db.Tui> proms(long bizId) {
		return db.tuis.values().stream().filter(t -> t.bizId == bizId).sorted(Comparator.comparingLong((Db.Tui t) -> t.id).reversed())
				.collect(Collectors.toList());
	}

	private List<Db.Product> products(long bizId) {
		return db.products.values().stream().filter(p -> p.bizId == bizId).collect(Collectors.toList());
	}

	/** The photos named by ids ("1,2") that the user uploaded, as paths. */
	private List<String> uploaded(String ids, long userId) {
		// E.g. "3,4,9": ids of unknown photos, or of photos the user did not upload, are dropped.
		return Arrays.stream(ids.split(",")).map(id -> db.photos.get((long) Req.number(id))).filter(p -> p != null && p.userId == userId)
				.map(p -> p.path).collect(Collectors.toList());
	}

	private long photoId(String path) {
		// A linear scan by path; 0 when no photo has that path.
		return db.photos.values().stream().filter(p -> p.path.equals(path)).map(p -> p.id).findFirst().orElse(0L);
	}

	private List<String> catRows(String parent) {
		// The first field is 1 for a leaf and 0 for a category with children; e.g. a category with
		// a subcategory gives 0.
		return cats.stream().filter(c -> c[1].equals(parent))
				.map(c -> Reply.row(cats.stream().anyMatch(s -> s[1].equals(c[0])) ? 0 : 1, c[0], Reply.enc(c[2]))).collect(Collectors.toList());
	}

	long catId(String name) {
		// The first seed row with that exact name; 0 when there is none.
		return cats.stream().filter(c -> c[2].equals(name)).map(c -> Long.parseLong(c[0])).findFirst().orElse(0L);
	}

	/** The names of a category and of all categories under it. */
	Set<String> catNamesBelow(String id) {
		Set<String> names = new HashSet<>();
		// Recursive: for category 1 with children 2 and 3, and 4 under 2, it gives the names of 1,
		// 2, 4 and 3; parent links must form a tree, or this recursion never ends.
		cats.stream().filter(c -> c[0].equals(id)).forEach(c -> {
			names.add(c[2]);
			cats.stream().filter(s -> s[1].equals(id)).forEach(s -> names.addAll(catNamesBelow(s[0])));
		});
		return names;
	}

	private String regionRows(long parent) {
		// Parents are compared as text, so parent 0 gives the provinces.
		return regions.stream().filter(r -> r[1].equals(parent + "")).map(r -> Reply.row(r[0], Reply.enc(r[2]))).collect(Collectors.joining(","));
	}

	/** The cities of a province or the counties of a city; none for 0, the "pick one" entry. */
	private String subRegions(long id) {
		return id == 0 ? "" : regionRows(id);
	}

	private String regionName(long id) {
		// "" for an unknown id, which bizStep2 uses to reject a province or city.
		return regions.stream().filter(r -> r[0].equals(id + "")).map(r -> r[2]).findFirst().orElse("");
	}

	// ---- rows

	/** BIZ9: id, name, rating sum, review count, photo, categories, address line, neighbourhoods, phone. */
	String bizRow(Db.Biz b) {
		List<Db.Review> rs = reviews(b.id, 0);
		// Here the rating sum comes before the review count, the other way round from showBiz and
		// ownerBiz.
		return Reply.row(b.id, Reply.enc(b.name), sum(rs), rs.size(), b.photos.isEmpty() ? "" : b.photos.get(0),
				Reply.enc(String.join(" ", b.cats)), Reply.enc(loc1(b)), Reply.enc(loc2(b)), Reply.enc(b.phone));
	}

	private String loc1(Db.Biz b) {
		// Unknown regions give "", and the trim and space collapse remove the gaps: "A", "", ""
		// and "Road 1" give "A Road 1".
		return (regionName(b.provId) + " " + regionName(b.cityId) + " " + regionName(b.countyId) + " " + b.address).trim().replaceAll(" +", " ");
	}

	private String loc2(Db.Biz b) {
		return String.join(" ", b.near);
	}

	/** TUI9: id, text, tags, time, poster id, poster photo, (unused), first photo, (video). */
	private String tuiRow(Db.Tui t) {
		Accounts.User u = server.area(Accounts.class).user(t.posterId);
		// The text, or the title when the text is empty.
		return Reply.row(t.id, Reply.enc(t.text.isEmpty() ? t.title : t.text), Reply.enc(t.tags), Reply.time(t.time), t.posterId,
				Accounts.photo(u), "", Reply.enc(t.photos.isEmpty() ? "" : t.photos.get(0)), "");
	}

	/** PROD6: id, name, rating sum, review count, price, photo. */
	private String proRow(Db.Product p) {
		List<Db.Review> rs = reviews(0, p.id);
		return Reply.row(p.id, Reply.enc(p.name), sum(rs), rs.size(), money(p.price), p.photos.isEmpty() ? "" : p.photos.get(0));
	}

	/** The owner's product: 16 fields, as the shop's pro_info. */
	private String proInfoRow(Db.Product p) {
		List<Db.Review> rs = reviews(0, p.id);
		Db.Biz b = db.bizs.get(p.bizId);
		// The review count comes before the sum here, and the prices are encoded.
		return Reply.row(p.id, Reply.enc(p.name), rs.size(), sum(rs), Reply.enc(money(p.price)), Reply.enc(p.origPrice > 0 ? money(p.origPrice) : ""),
				Reply.enc(p.unit), Reply.enc(String.join(" ", p.cats)), Reply.enc(p.tags), p.photos.size(), p.favs.size(), p.bizId,
				Reply.enc(b == null ? "" : b.name), Reply.enc(p.desc), p.shelf, p.sold);
	}

	/** REV9: id, text, rating, time, reviewer id, name, photo, friend count, review count. */
	private String reviewRow(Db.Review r) {
		Accounts.User u = server.area(Accounts.class).user(r.userId);
		return Reply.row(r.id, Reply.enc(r.text), r.rating, Reply.time(r.time), r.userId, Reply.enc(u.name), Accounts.photo(u), u.friends.size(),
				db.reviews.values().stream().filter(o -> o.userId == r.userId).count());
	}

	// ---- small helpers

	private static Reply putIfAny(Reply reply, String key, String value) {
		// Empty values are left out, so the key is absent rather than empty.
		return value == null || value.isEmpty() ? reply : reply.put(key, value);
	}

	private static int add(Set<Long> set, long id) {
		set.add(id);
		return set.size();
	}

	private static int toggle(Set<Long> set, long id) {
		if (!set.remove(id)) {
			set.add(id);
		}
		return set.size();
	}

	static int votes(Db.Review r, String type) {
		// 0 for a type no one has voted.
		return r.votes.getOrDefault(type, Set.of()).size();
	}

	private static int sum(List<Db.Review> rs) {
		return rs.stream().mapToInt(r -> r.rating).sum();
	}

	private static double avg(List<Db.Review> rs) {
		// 0 with no reviews; otherwise at least 1, since ratings are 1 to 5.
		return rs.isEmpty() ? 0 : (double) sum(rs) / rs.size();
	}

	private static boolean inRange(double price, String range) {
		// The space appended makes "50-" split into "50" and " ", a blank upper bound meaning
		// none; "10-20" includes both ends.
		String[] ab = (range + " ").split("-");
		return price >= Req.number(ab[0]) && (ab.length < 2 || ab[1].isBlank() || price <= Req.number(ab[1]));
	}

	private static List<String> words(String text) {
		// Splits on spaces and on ASCII or full-width commas and keeps the first of any repeat:
		// "a, b，a" gives [a, b].
		return Arrays.stream(text.split("[ ,，]+")).filter(w -> !w.isEmpty()).distinct().collect(Collectors.toList());
	}

	private static String money(double value) {
		// stripTrailingZeros turns 10.0 into 1E+1, and toPlainString prints it as "10"; 12.50
		// gives "12.5".
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}
}
