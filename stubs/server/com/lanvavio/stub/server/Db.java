// Part of the stand-in server (see StubServer): the state every area shares, in memory. Each kind of item is a plain
// class with public fields; an area adds the fields its paths need. Ids come from one counter per kind.
package com.lanvavio.stub.server;

import java.util.ArrayList;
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

	public static class Tui extends Item {
		public long posterId, bizId, circleId, expressId;
		public String title = "", text = "", tags = "";
		public int type, visible;
		public List<String> photos = new ArrayList<>();
		public Set<Long> likes = new HashSet<>(), favs = new HashSet<>();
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
		/** Seller verification: 0 none, 1 verifying, 2 verified. */
		public int seller;
	}

	public static class Product extends Item {
		public long bizId;
		public String name = "";
		public double price;
		public List<String> photos = new ArrayList<>();
		/** Original price (0 = none), price unit, tags (space-separated), description, category, on shelf (1) or not (0). */
		public double priceOri;
		public String unit = "", tags = "", desc = "", catName = "";
		public long catId;
		public int shelf = 1;
		/** Users who favourited it, users who viewed it, its properties (name -> value). */
		public Set<Long> favs = new HashSet<>(), viewers = new HashSet<>();
		public Map<String, String> properties = new LinkedHashMap<>();
	}

	public static class Review extends Item {
		public long userId, bizId, productId;
		public int rating;
		public String text = "";
		/** Vote type (useful, funny, cool) -> the users who voted so. */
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

	public final Map<Long, Tui> tuis = new LinkedHashMap<>();
	public final Map<Long, Comment> comments = new LinkedHashMap<>();
	public final Map<Long, Circle> circles = new LinkedHashMap<>();
	public final Map<Long, Express> expresses = new LinkedHashMap<>();
	public final Map<Long, Biz> bizs = new LinkedHashMap<>();
	public final Map<Long, Product> products = new LinkedHashMap<>();
	public final Map<Long, Review> reviews = new LinkedHashMap<>();
	public final Map<Long, Msg> msgs = new LinkedHashMap<>();
	public final Map<Long, Order> orders = new LinkedHashMap<>();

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

	/** A business's or product's photo, known by its path under the website root. */
	public static class Photo extends Item {
		public String path = "";
		public Set<Long> likes = new HashSet<>();
	}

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

	public final Map<Long, Photo> photos = new LinkedHashMap<>();
	public final Map<Long, CartItem> cartItems = new LinkedHashMap<>();
	public final Map<Long, OrderItem> orderItems = new LinkedHashMap<>();
	public final Map<Long, Address> addresses = new LinkedHashMap<>();
}
