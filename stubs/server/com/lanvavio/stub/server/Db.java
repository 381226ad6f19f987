// Part of the stand-in server (see StubServer): the state every area shares, in memory. Each kind of item is a plain
// class with public fields; an area adds the fields its paths need. Ids come from one counter per kind.
package com.lanvavio.stub.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Db {

	public static class Item {
		public long id;
		public long time = System.currentTimeMillis();
	}

	/** The items, newest (highest id) first. */
	static <T extends Item> List<T> newest(Collection<T> items) {
		List<T> list = new ArrayList<>(items);
		list.sort(Comparator.comparing(i -> -i.id));
		return list;
	}

	public static class Tui extends Item {
		public long posterId, bizId, circleId, expressId;
		public String title = "", text = "", tags = "";
		public int type, visible;
		public List<String> photos = new ArrayList<>();
		public Set<Long> likes = new HashSet<>(), favs = new HashSet<>();
		/** actInfo: the event as the app sends it, "type,1:<resp types> 2:<code> 3:<start> 4:<end>"; "" for none. */
		public String actInfo = "", prices = "";
		public List<String> headVideos = new ArrayList<>(), tailVideos = new ArrayList<>();
		public List<String> headAppVideos = new ArrayList<>(), tailAppVideos = new ArrayList<>();
		/** How many of the photos come before the text; views counts the reads. */
		public int headPhotos, views;
	}

	public static class Comment extends Item {
		public long tuiId, userId;
		public String text = "";
	}

	public static class Circle extends Item {
		public long ownerId;
		public String name = "";
		public Set<Long> followers = new HashSet<>();
		public List<Long> tuis = new ArrayList<>();
	}

	public static class Express extends Item {
		public String name = "";
		public Set<Long> members = new HashSet<>();
	}

	public static class Biz extends Item {
		public long ownerId;
		public String name = "";
		public Set<Long> followers = new HashSet<>(), promoters = new HashSet<>();
		public List<String> photos = new ArrayList<>();
		/** Category names; near: neighbourhood names; seller 0 none, 1 verifying, 2 verified. */
		public List<String> cats = new ArrayList<>(), near = new ArrayList<>();
		public String phone = "", hours = "", website = "", address = "", anno = "";
		public long provId, cityId, countyId;
		public int seller;
		public Set<Long> favs = new HashSet<>(), likes = new HashSet<>();
	}

	public static class Product extends Item {
		public long bizId;
		public String name = "";
		public double price;
		public List<String> photos = new ArrayList<>();
		/** origPrice 0: none; tags: names joined by " "; props: property name to value; shelf 1 on, 0 off. */
		public double origPrice;
		public String unit = "", origUnit = "", title = "", tags = "", desc = "";
		public List<String> cats = new ArrayList<>(), descPhotos = new ArrayList<>();
		public Map<String, String> props = new LinkedHashMap<>();
		public int shelf = 1, sold;
		/** Users who favourited it, users who viewed it. */
		public Set<Long> favs = new HashSet<>(), viewers = new HashSet<>();
	}

	public static class Review extends Item {
		public long userId, bizId, productId;
		public int rating;
		public String text = "";
		/** The voters per vote type (useful, funny, cool). */
		public Map<String, Set<Long>> votes = new HashMap<>();
	}

	public static class Msg extends Item {
		public long fromId, toId;
		public int type, state = 1;
		public String text = "";
	}

	public static class Order extends Item {
		public long userId, bizId;
		public int status;
		/** Order number, delivery address, delivery way/time and pay way codes, note. */
		public String no = "", note = "";
		public long addressId;
		public int deliverWay, deliverTime, payWay;
	}

	/** A photo a user uploaded; it joins the user's gallery once attached. */
	public static class UserPhoto extends Item {
		public long userId;
		public String path = "";
		public boolean attached;
	}

	/** An uploaded photo of a business or a product: its path under the website root. */
	public static class Photo extends Item {
		public long userId;
		public String path = "";
		public Set<Long> likes = new HashSet<>();
	}

	public final Map<Long, Tui> tuis = new LinkedHashMap<>();
	public final Map<Long, Comment> comments = new LinkedHashMap<>();
	public final Map<Long, Circle> circles = new LinkedHashMap<>();
	public final Map<Long, Express> expresses = new LinkedHashMap<>();
	public final Map<Long, Biz> bizs = new LinkedHashMap<>();
	public final Map<Long, Product> products = new LinkedHashMap<>();
	public final Map<Long, Review> reviews = new LinkedHashMap<>();
	public final Map<Long, Msg> msgs = new LinkedHashMap<>();
	public final Map<Long, Order> orders = new LinkedHashMap<>();
	public final Map<Long, UserPhoto> userPhotos = new LinkedHashMap<>();
	public final Map<Long, Photo> photos = new LinkedHashMap<>();

	/** Stores the item under the next id of its kind and returns it. */
	public <T extends Item> T add(Map<Long, T> kind, T item) {
		item.id = kind.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
		kind.put(item.id, item);
		return item;
	}

	public static class Feedback extends Item {
		public long userId;
		public String email = "", title = "", text = "";
	}

	public static class Flag extends Item {
		public long userId, itemId;
		public String type = "", text = "";
	}

	public final Map<Long, Feedback> feedbacks = new LinkedHashMap<>();
	public final Map<Long, Flag> flags = new LinkedHashMap<>();
	/** One response to a post's event. */
	public static class ActResp extends Item {
		public long tuiId, userId;
		public String phone = "", qq = "", weixin = "", type = "", words = "";
	}

	/** A file uploaded by a user, kept under the website root at path. */
	public static class Upload extends Item {
		public long userId;
		public String path = "";
	}

	/** A mail the server has sent. */
	public static class Mail extends Item {
		public long userId;
		public String to = "", cc = "", subject = "", text = "";
	}

	public final Map<Long, ActResp> actResps = new LinkedHashMap<>();
	public final Map<Long, Upload> uploads = new LinkedHashMap<>();
	public final Map<Long, Mail> mails = new LinkedHashMap<>();

	/** A cart line: the cart is keyed by the app's session id. */
	public static class CartItem extends Item {
		public String sessionId = "", unit = "";
		public long userId, productId;
		public double price;
		public int quantity;
	}

	public static class OrderItem extends Item {
		public long orderId, productId;
		public String name = "";
		public double price;
		public int quantity;
	}

	/** A delivery address; province, city and county are region ids. */
	public static class Address extends Item {
		public long userId, province, city, county;
		public String consignee = "", phone = "", address = "";
	}

	public final Map<Long, CartItem> cartItems = new LinkedHashMap<>();
	public final Map<Long, OrderItem> orderItems = new LinkedHashMap<>();
	public final Map<Long, Address> addresses = new LinkedHashMap<>();
}
