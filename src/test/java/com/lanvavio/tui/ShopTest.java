/*
 * Tests the shop screens against a stub server started before each test. Builder helpers seed the
 * server's in-memory Db with businesses, products, reviews, cart lines, addresses and orders. Each
 * test then opens a screen through Backend, waits for its load, clicks controls and checks the
 * shown text, the intents started, the toasts and the Db records the server changed. setUp resets
 * the login and session state and seeds one shop with two products; tearDown clears the spinner
 * property and stops the server.
 */
package com.lanvavio.tui;

import static com.lanvavio.tui.Backend.dialog;
import static com.lanvavio.tui.Backend.follow;
import static com.lanvavio.tui.Backend.open;
import static com.lanvavio.tui.Backend.popupRow;
import static com.lanvavio.tui.Backend.started;
import static com.lanvavio.tui.Backend.text;
import static com.lanvavio.tui.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.bizowner.BizOrderActivity;
import com.lanvavio.tui.bizowner.BizOrdersActivity;
import com.lanvavio.tui.bizowner.BizTabsActivity;
import com.lanvavio.tui.checkout.CheckoutStep1Activity;
import com.lanvavio.tui.checkout.CheckoutStep2Activity;
import com.lanvavio.tui.checkout.CheckoutStep3Activity;
import com.lanvavio.tui.product.MoreProductInfoActivity;
import com.lanvavio.tui.product.ProductActivity;
import com.lanvavio.tui.product.ProductPhotoGalleryActivity;
import com.lanvavio.tui.product.ProductReviewActivity;
import com.lanvavio.tui.product.ProductReviewsActivity;
import com.lanvavio.tui.product.SearchActivity;
import com.lanvavio.tui.product.WriteAReviewActivity;
import com.lanvavio.tui.profile.MyBizTabsActivity;
import com.lanvavio.tui.profile.MyOrderActivity;
import com.lanvavio.tui.profile.MyOrdersActivity;
import com.lanvavio.tui.profile.MyProFavsActivity;
import com.lanvavio.tui.profile.MyReviewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop: product search, a product's page, photos, favourites, reviews, the cart, checkout and orders. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Created in setUp and stopped in tearDown, so every test gets a server with only the seeded
	 * records.
	 */
	private StubServer server;
	/**
	 * Builders add records here and assertions read them back, often by id: ids are taken to count
	 * from 1 in order of addition, as db.bizs.get(2L), db.flags.get(1L) and db.orders.get(2L)
	 * show.
	 */
	private Db db;
	private Db.Biz teaHouse;
	/**
	 * Their prices drive the expected totals below: for example 3 × 12.5 = 37.50, and 3 × 12.5 +
	 * 80 = 117.50.
	 */
	private Db.Product greenTea, blackTea;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		db = server.db;
		// Spinners report a selection once laid out, as on a device (the screens skip that first report).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Every test starts logged out with user id 0 and no session id. Tests that need a user
		// call Backend.signIn, and cart tests set their own session id before adding lines.
		AppConst.userState.setLoggedIn(false, 0, "", "");
		AppConst.userState.setSessionId(null);
		// Seller value 2 is what searchFiltersBySellerPriceAndSorts filters on; both teas match it
		// and the second shop's product does not.
		teaHouse = biz("Tea House", 2);
		// Both products share the category 咖啡. The search test expects the second link in the tag
		// box to be "organic", and a click on it to carry this category.
		greenTea = product(teaHouse, "Green tea", 12.5, "绿茶 organic", "咖啡");
		blackTea = product(teaHouse, "Black tea", 80, "红茶", "咖啡");
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

	/**
	 * Returns the record that db.add hands back, so callers can read the id the store assigned.
	 */
	private Db.Biz biz(String name, int seller) {
		Db.Biz b = new Db.Biz();
		b.name = name;
		b.seller = seller;
		return db.add(db.bizs, b);
	}

	/**
	 * Each product gets unit 盒, the single category given and one sample photo, so product pages
	 * and galleries always have a photo to show.
	 */
	private Db.Product product(Db.Biz b, String name, double price, String tags, String cat) {
		Db.Product p = new Db.Product();
		p.bizId = b.id;
		p.name = name;
		p.price = price;
		p.unit = "盒";
		p.tags = tags;
		p.cats.add(cat);
		p.photos.add("image/sample.png");
		return db.add(db.products, p);
	}

	/**
	 * The count must match exactly, not at least, so the wait also confirms that a screen dropped
	 * or added rows.
	 */
	private static LinearLayout rows(Activity a, int id, int count) throws InterruptedException {
		LinearLayout list = a.findViewById(id);
		Backend.waitFor(() -> list.getChildCount() == count);
		return list;
	}

	/**
	 * The product's name appearing in proName marks the end of the page's asynchronous load; tests
	 * click controls only after that.
	 */
	private ProductActivity loaded(Db.Product p) throws InterruptedException {
		ProductActivity a = open(ProductActivity.class, "pro_id", "" + p.id);
		Backend.waitFor(() -> p.name.equals(text(a, R.id.proName)));
		return a;
	}

	/**
	 * Rating is fixed at 4; readsAProductsReviewsAndVotesOne checks for the four-star drawable
	 * because of this.
	 */
	private Db.Review review(Db.Product p, Accounts.User by, String text) {
		Db.Review r = new Db.Review();
		r.productId = p.id;
		r.bizId = p.bizId;
		r.userId = by.id;
		r.rating = 4;
		r.text = text;
		return db.add(db.reviews, r);
	}

	/** Opens the product's settings popup and clicks its row i. */
	private static void settings(ProductActivity a, int i) {
		// Row meanings, as the tests use them: 0 share chooser, 1 copy link, 2 favourite toggle, 3
		// open link, 4 report, 5 email.
		a.findViewById(R.id.settingsBox).performClick();
		popupRow(i);
	}

	@Test
	public void searchesByKeywordAndOpensATagAndAProduct() throws Exception {
		// The coffee has no "tea" in name or tags, so the keyword search below returns only the
		// two teas.
		product(biz("Cafe", 0), "Coffee", 30, "", "咖啡");
		SearchActivity a = open(SearchActivity.class, "k", "tea");
		LinearLayout list = rows(a, R.id.resultListBox, 2);
		// Result names carry a rank prefix, and prices are shown with ￥ and two decimals.
		assertEquals("1. Green tea", text(list.getChildAt(0), R.id.proName));
		assertEquals("￥80.00", text(list.getChildAt(1), R.id.price));
		LinearLayout tags = a.findViewById(R.id.resultListNarrow);
		TextView organic = (TextView) ((LinearLayout) tags.getChildAt(0).findViewById(R.id.vs)).getChildAt(1).findViewById(R.id.linkItem);
		assertEquals("organic", organic.getText().toString());

		organic.performClick();
		Intent byTag = started(SearchActivity.class);
		// The tag link carries the tag, category id 3 and the category name, so the tag search is
		// narrowed to that category.
		assertEquals("organic|3|咖啡", byTag.getStringExtra("tag") + "|" + byTag.getStringExtra("cat_id") + "|" + byTag.getStringExtra("cat_name"));
		SearchActivity tagged = open(SearchActivity.class, byTag);
		// Only the green tea has the tag "organic", so one row comes back, and clicking it opens
		// that product.
		rows(tagged, R.id.resultListBox, 1).getChildAt(0).performClick();
		assertEquals("" + greenTea.id, started(ProductActivity.class).getStringExtra("pro_id"));
	}

	@Test
	public void searchFiltersBySellerPriceAndSorts() throws Exception {
		biz("Unverified", 0);
		// The second business added has id 2; the cheap tea goes under it, so the seller filter
		// excludes it.
		product(db.bizs.get(2L), "Cheap tea", 5, "", "咖啡");
		// With seller 2 and newest first, the black tea, added after the green tea in setUp, ranks
		// first.
		SearchActivity a = open(SearchActivity.class, "seller", "2", "sort", "addtime_desc");
		LinearLayout list = rows(a, R.id.resultListBox, 2);
		assertEquals("1. Black tea", text(list.getChildAt(0), R.id.proName));

		// The price range 0-50 takes the green tea (12.5) and the cheap tea (5) and leaves out the
		// black tea (80).
		a = open(SearchActivity.class, "cat_id", "1", "cat_name", "美食", "price", "0-50");
		list = rows(a, R.id.resultListBox, 2);
		assertEquals("1. Green tea", text(list.getChildAt(0), R.id.proName));
		assertEquals("2. Cheap tea", text(list.getChildAt(1), R.id.proName));

		a = open(SearchActivity.class, "k", "nothing");
		TextView failed = a.findViewById(R.id.loadFailedText);
		// A search that matches nothing shows the DATA_EMPTY text in place of results.
		Backend.waitFor(() -> LesConst.DATA_EMPTY.equals(failed.getText().toString()));
	}

	@Test
	public void showsAProductWithPhotosAndDetails() throws Exception {
		// The product is changed before the page opens, because the screen reads it from the
		// server when it loads.
		greenTea.origPrice = 20;
		greenTea.props.put("产地", "杭州");
		greenTea.photos.add("image/sample2.png");
		ProductActivity a = open(ProductActivity.class, "pro_id", "" + greenTea.id);
		Backend.waitFor(() -> "Green tea".equals(text(a, R.id.proName)));
		assertEquals("Tea House", text(a, R.id.proBiz));
		LinearLayout photos = a.findViewById(R.id.topPhotosWrap);
		// With two photos, the second child of the photo strip opens the gallery.
		photos.getChildAt(1).performClick();
		Intent gallery = started(ProductPhotoGalleryActivity.class);

		// Signing in after the gallery intent is captured but before the gallery opens makes the
		// like count as ann's.
		Accounts.User ann = Backend.signIn(server, "ann");
		ProductPhotoGalleryActivity g = open(ProductPhotoGalleryActivity.class, gallery);
		// The like image gets a tag once the gallery has loaded; clicking earlier would act on a
		// screen without data.
		Backend.waitFor(() -> g.findViewById(R.id.likeImg).getTag() != null);
		g.findViewById(R.id.likeImg).performClick();
		toast(LesConst.VOTE_SUCCEED);
		// The like is stored against the photo whose id the gallery intent carried.
		assertTrue(db.photos.get(Long.parseLong(gallery.getStringExtra("photo_id"))).likes.contains(ann.id));

		a.findViewById(R.id.proInfoWrap).performClick();
		MoreProductInfoActivity info = follow(MoreProductInfoActivity.class);
		LinearLayout props = rows(info, R.id.proInfoList, 1);
		// The single property 产地 → 杭州 produces one row, with the value in its v field.
		assertEquals("杭州", text(props.getChildAt(0), R.id.v));
	}

	@Test
	public void anUnknownProductIsNotFound() throws Exception {
		// Id 99 is never seeded.
		ProductActivity a = open(ProductActivity.class, "pro_id", "99");
		Backend.waitFor(() -> "未找到".equals(text(a, R.id.loadFailedText)));
	}

	@Test
	public void favouritesCopiesOpensReportsMailsAndSharesAProduct() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		ProductActivity a = loaded(greenTea);
		// Row 2 toggles: the first click adds ann to the favourites and the second removes her
		// again.
		settings(a, 2);
		toast(LesConst.FAV_SUCCEED);
		assertTrue(greenTea.favs.contains(ann.id));
		settings(a, 2);
		toast(LesConst.FAV_CANCELED);
		assertTrue(greenTea.favs.isEmpty());

		// The product's public link, which copy, open and email all use.
		String link = LesConst.WEBSITE_ROOT + "lp/" + greenTea.id;
		settings(a, 1);
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getText().toString());
		settings(a, 3);
		assertEquals(link, started(Intent.ACTION_VIEW).getDataString());
		settings(a, 5);
		Intent mail = started(WriteEmailActivity.class);
		// The email takes the product name as title and the link as text.
		assertEquals("Green tea " + link, mail.getStringExtra("title") + " " + mail.getStringExtra("text"));

		settings(a, 4);
		FlagActivity flag = follow(FlagActivity.class);
		((EditText) flag.findViewById(R.id.flagDesc)).setText("fake tea");
		flag.findViewById(R.id.submit).performClick();
		// The report screen finishing marks a completed submit; only then is the stored flag read.
		Backend.waitFor(flag::isFinishing);
		Db.Flag f = db.flags.get(1L);
		assertEquals(greenTea.id + " fake tea", f.itemId + " " + f.text);

		settings(a, 0);
		// Sharing wraps an ACTION_SEND intent in a chooser.
		Intent chooser = started(Intent.ACTION_CHOOSER);
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void readsAProductsReviewsAndVotesOne() throws Exception {
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		review(greenTea, bob, "Fresh and sweet");
		// Bob's second review is kept, because the page's first top review is expected to be this
		// one, the newest.
		Db.Review r = review(greenTea, bob, "Good value");
		Accounts.User ann = Backend.signIn(server, "ann");
		ProductActivity a = loaded(greenTea);
		LinearLayout top = rows(a, R.id.topReviewsWrap, 2);
		a.findViewById(R.id.reviewActionsWrap).performClick();
		ProductReviewsActivity all = follow(ProductReviewsActivity.class);
		// The full review list loads through its adapter; two entries means both reviews arrived.
		Backend.waitFor(() -> all.getListAdapter() != null && all.getListAdapter().getCount() == 2);

		top.getChildAt(0).performClick();
		Intent one = started(ProductReviewActivity.class);
		assertEquals("" + r.id, one.getStringExtra("review_id"));
		ProductReviewActivity review = open(ProductReviewActivity.class, one);
		Backend.waitFor(() -> "Green tea".equals(text(review, R.id.pageTitle)));
		assertEquals("Good value", text(review, R.id.reviewText));
		ImageView stars = review.findViewById(R.id.reviewRating);
		assertEquals(R.drawable.small_stars_4, shadowOf(stars.getDrawable()).getCreatedFromResId());
		review.findViewById(R.id.usefulBox).performClick();
		// The useful count goes from none to "(1)", and the vote is stored under the "useful" key
		// with ann's id.
		Backend.waitFor(() -> (review.getString(R.string.useful) + " (1)").equals(text(review, R.id.usefulCount)));
		assertTrue(r.votes.get("useful").contains(ann.id));
	}

	@Test
	public void writesAReviewThatTheProductShowsFirst() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		ProductActivity a = loaded(greenTea);
		a.findViewById(R.id.writeAReviewBtn).performClick();
		WriteAReviewActivity w = follow(WriteAReviewActivity.class);
		// Validation runs in order: first a missing rating, then text under 10 characters ("short"
		// has 5), and only then the post.
		w.findViewById(R.id.finishBtn).performClick();
		assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.reviewRatingGreyBtn5).performClick();
		((EditText) w.findViewById(R.id.reviewInp)).setText("short");
		w.findViewById(R.id.finishBtn).performClick();
		assertEquals("评论不能少于10个字符", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.reviewInp)).setText("The best green tea I had");
		w.findViewById(R.id.finishBtn).performClick();

		Intent back = started(ProductActivity.class);
		// After a post, the product page is started with the new review's id in the DATA_INSERTED
		// extra.
		Db.Review r = db.reviews.get(Long.parseLong(back.getStringExtra(LesConst.DATA_INSERTED)));
		assertEquals(ann.id + " 5 The best green tea I had", r.userId + " " + r.rating + " " + r.text);
		ProductActivity shown = loaded(greenTea);
		// Reloading the product shows the new review as its only top review.
		assertEquals("The best green tea I had", text(rows(shown, R.id.topReviewsWrap, 1).getChildAt(0), R.id.reviewText));
	}

	@Test
	public void reviewsAndVotesNeedLoginAndAKnownItem() throws Exception {
		WriteAReviewActivity w = open(WriteAReviewActivity.class, "pro_id", "99", "pro_name", "x", "review_type",
				LesConst.REVIEW_TYPE_BIZ_PRODUCT);
		w.findViewById(R.id.reviewRatingGreyBtn3).performClick();
		((EditText) w.findViewById(R.id.reviewInp)).setText("Not bad at all, really");
		// Logged out, finishing brings up the login dialog, which holds loginPopBtn.
		dialog(() -> w.findViewById(R.id.finishBtn).performClick(), R.id.loginPopBtn);

		Backend.signIn(server, "ann");
		w.findViewById(R.id.finishBtn).performClick();
		// Logged in, the post still fails, since product 99 does not exist, and nothing is stored.
		toast(LesConst.POST_FAILED);
		assertTrue(db.reviews.isEmpty());
		ProductReviewActivity review = open(ProductReviewActivity.class, "review_id", "9");
		// Review 9 does not exist, so the single-review screen shows DATA_UNLOADED.
		Backend.waitFor(() -> LesConst.DATA_UNLOADED.equals(text(review, R.id.loadFailedText)));
	}

	@Test
	public void listsAndRemovesMyFavouritesAndMyReviews() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		// The favourite and the review are seeded directly, so the lists show one row each.
		greenTea.favs.add(ann.id);
		review(blackTea, ann, "Too strong for me");
		MyBizTabsActivity tabs = open(MyBizTabsActivity.class);
		tabs.findViewById(R.id.myProFavsWrap).performClick();
		MyProFavsActivity favs = follow(MyProFavsActivity.class);
		LinearLayout list = rows(favs, R.id.resultListBox, 1);
		assertEquals("Green tea", text(list.getChildAt(0), R.id.proName));
		list.getChildAt(0).findViewById(R.id.removeFavItem).performClick();
		// Removal takes effect only after the confirm button in the dialog is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		toast(LesConst.REMOVED);
		assertTrue(greenTea.favs.isEmpty());

		tabs.findViewById(R.id.myReviewsWrap).performClick();
		MyReviewsActivity reviews = follow(MyReviewsActivity.class);
		list = rows(reviews, R.id.resultListBox, 1);
		assertEquals("Black tea", text(list.getChildAt(0), R.id.itemName));
		list.getChildAt(0).findViewById(R.id.removeReviewItem).performClick();
		// Clears the toasts recorded so far, leaving only the one from the second removal for the
		// check below.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		toast(LesConst.REMOVED);
		assertTrue(db.reviews.isEmpty());
	}

	@Test
	public void myFavouritesPageToTheLastAndStepBackWhenItEmpties() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		int pageSize = AppConst.userState.getResultPageSize();
		// Adds 2 × pageSize + 1 favourites, so the pages hold pageSize, pageSize and 1 rows; with
		// pageSize 10 that is 21 items shown as 10, 10, 1.
		for (int i = 0; i <= 2 * pageSize; i++) {
			product(teaHouse, "Tea " + i, 10, "茶", "咖啡").favs.add(ann.id);
		}
		MyProFavsActivity favs = open(MyProFavsActivity.class);
		rows(favs, R.id.resultListBox, pageSize);
		favs.findViewById(R.id.nextBtn).performClick();
		rows(favs, R.id.resultListBox, pageSize);
		favs.findViewById(R.id.nextBtn).performClick();
		LinearLayout last = rows(favs, R.id.resultListBox, 1);
		// The next button is hidden on the last page.
		assertEquals(View.GONE, favs.findViewById(R.id.nextBtn).getVisibility());
		last.getChildAt(0).findViewById(R.id.removeFavItem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		// Removing the only item on the last page leaves 2 × pageSize items, and the list steps
		// back to a full page instead of staying empty.
		rows(favs, R.id.resultListBox, pageSize);
	}

	@Test
	public void myFavouritesNeedLogin() throws Exception {
		// Logged out, the favourites screen sends the user to login.
		open(MyProFavsActivity.class);
		started(LoginActivity.class);
	}

	/** A saved delivery address of the user: 浙江 杭州 西湖区 (seed/regions.txt). */
	private Db.Address address(Accounts.User u) {
		// Fields are set after db.add; this relies on the store keeping this same object, as the
		// tests also do when they change greenTea after setUp.
		Db.Address a = db.add(db.addresses, new Db.Address());
		a.userId = u.id;
		a.province = 3;
		a.city = 301;
		a.county = 30101;
		a.consignee = "Ann Lee";
		a.phone = "13800000000";
		a.address = "1 Lake Road";
		return a;
	}

	private void cart(Db.Product p, int quantity) {
		Db.CartItem c = new Db.CartItem();
		// Reads the session id at call time, so tests set it (for example to "s1") before adding
		// cart lines.
		c.sessionId = AppConst.userState.getSessionId();
		c.productId = p.id;
		c.price = p.price;
		c.unit = p.unit;
		c.quantity = quantity;
		db.add(db.cartItems, c);
	}

	@Test
	public void addsToTheCartFromAProductAndFromTheSearch() throws Exception {
		ProductActivity a = loaded(greenTea);
		// The plus button raises the quantity to 2, which the added-to-cart dialog shows as X2.
		a.findViewById(R.id.plusBtn).performClick();
		Dialog added = dialog(() -> a.findViewById(R.id.addToCart).performClick(), R.id.proQuantity);
		assertEquals("X2", text(added.findViewById(R.id.proQuantity), R.id.proQuantity));
		Db.CartItem line = db.cartItems.get(1L);
		// The cart line is tied to the app's current session id.
		assertEquals(AppConst.userState.getSessionId() + " " + greenTea.id + " 2", line.sessionId + " " + line.productId + " " + line.quantity);

		SearchActivity search = open(SearchActivity.class, "k", "tea");
		View addToCart = rows(search, R.id.resultListBox, 2).getChildAt(0).findViewById(R.id.addToCart);
		// The search's add-to-cart adds 1 to the same line rather than making a new one: quantity
		// 3, total 3 × 12.5 = 37.50.
		Dialog cart = dialog(addToCart::performClick, R.id.cartTA);
		assertTrue(text(cart.findViewById(R.id.cartTA), R.id.cartTA).endsWith("37.50"));
		assertEquals(3, line.quantity);
		cart.findViewById(R.id.checkout).performClick();
		started(CheckoutStep1Activity.class);
	}

	@Test
	public void theCartChangesQuantitiesRemovesClearsAndGoesToDelivery() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		AppConst.userState.setSessionId("s1");
		cart(greenTea, 2);
		cart(blackTea, 1);
		CheckoutStep1Activity a = open(CheckoutStep1Activity.class);
		// Two cart lines produce three rows; the tests act on rows 1 and 2.
		LinearLayout list = rows(a, R.id.resultListBox, 3);
		list.getChildAt(1).findViewById(R.id.plusBtn).performClick();
		// The green tea goes from 2 to 3: 3 × 12.5 + 80 = 117.50.
		assertEquals("117.50", text(a, R.id.cartTA));
		list.getChildAt(1).findViewById(R.id.addToFav).performClick();
		toast(LesConst.FAV_SUCCEED);
		assertTrue(greenTea.favs.contains(ann.id));
		EditText quantity = (EditText) list.getChildAt(1).findViewById(R.id.quantity);
		quantity.requestFocus();
		quantity.setText("0");
		quantity.clearFocus();
		// A quantity of 0 is rejected when the field loses focus, and the total stays the same.
		assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
		assertEquals("117.50", text(a, R.id.cartTA));
		a.findViewById(R.id.confirmOrderBtn).performClick();
		Intent next = started(CheckoutStep2Activity.class);
		// Delivery receives product ids and quantities as comma-joined lists in matching order.
		assertEquals(greenTea.id + "," + blackTea.id + " 3,1", next.getStringExtra("pro_ids") + " " + next.getStringExtra("quantities"));

		list.getChildAt(2).findViewById(R.id.removeItem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		// Removing a line restarts the cart screen, leaving one line in the store.
		started(CheckoutStep1Activity.class);
		assertEquals(1, db.cartItems.size());
		a.findViewById(R.id.clearCart).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		CheckoutStep1Activity empty = follow(CheckoutStep1Activity.class);
		// Clearing the cart reopens the screen, which then shows the empty_cart text.
		Backend.waitFor(() -> text(empty, R.id.loadFailedText).equals(empty.getString(R.string.empty_cart)));
	}

	@Test
	public void deliveryTakesQuantitiesAndPicksRegionsOrASavedAddress() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		AppConst.userState.setSessionId("s1");
		cart(greenTea, 1);
		// 4 × 12.50 = 50.00. The unit goes in UTF-8 encoded, as the screen expects it.
		CheckoutStep2Activity a = open(CheckoutStep2Activity.class, "pro_ids", "" + greenTea.id, "prices", "12.50", "qunits",
				LesDealer.encodeUTF8("盒"), "quantities", "4");
		Backend.waitFor(() -> text(a, R.id.cartTA).endsWith("50.00"));
		a.findViewById(R.id.submitOrderBtn).performClick();
		// Submitting without a consignee is refused with a toast before any other check.
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
		Spinner province = a.findViewById(R.id.deliveryAddrOpts1), city = a.findViewById(R.id.deliveryAddrOpts2),
				county = a.findViewById(R.id.deliveryAddrOpts3);
		// Each spinner's choice reloads the next one: the third province gives two cities, and the
		// second city gives three counties.
		province.setSelection(2);
		Backend.waitFor(() -> city.getCount() == 2);
		city.setSelection(1);
		Backend.waitFor(() -> county.getCount() == 3);
		assertEquals("徐汇区", county.getItemAtPosition(2).toString());

		address(ann);
		CheckoutStep2Activity b = open(CheckoutStep2Activity.class, "pro_ids", "" + greenTea.id, "prices", "12.50", "qunits", "", "quantities", "4");
		// With a saved address, the form fills in the consignee and selects the saved county.
		Backend.waitFor(() -> "Ann Lee".equals(text(b, R.id.receiverName)));
		assertEquals("西湖区", ((Spinner) b.findViewById(R.id.deliveryAddrOpts3)).getSelectedItem().toString());
		b.findViewById(R.id.submitOrderBtn).performClick();
		Intent next = started(CheckoutStep3Activity.class);
		// The next step gets the region codes of the saved address, address id 0, delivery way 1,
		// time 0 and pay way 0.
		assertEquals("3 301 30101 0 1 0 0", next.getStringExtra("province") + " " + next.getStringExtra("city") + " "
				+ next.getStringExtra("county") + " " + next.getStringExtra("delivery_address_id") + " " + next.getStringExtra("deliver_way")
				+ " " + next.getStringExtra("deliver_time") + " " + next.getStringExtra("pay_way"));
	}

	@Test
	public void checkoutNeedsLoginAndACart() throws Exception {
		AppConst.userState.setSessionId("s1");
		// A session without login sends checkout to the login screen.
		open(CheckoutStep2Activity.class);
		started(LoginActivity.class);

		Backend.signIn(server, "ann");
		CheckoutStep3Activity b = open(CheckoutStep3Activity.class, "province", "3", "city", "301", "county", "30101", "consignee", "Ann",
				"phone", "1", "address", "x", "deliver_way", "1", "deliver_time", "0", "pay_way", "0");
		
		// Logged in with an empty cart, the final step shows 购物车是空的.
		Backend.waitFor(() -> "购物车是空的".equals(text(b, R.id.loadError)));
		cart(greenTea, 1);
		CheckoutStep3Activity c = open(CheckoutStep3Activity.class, "province", "3", "city", "201", "county", "20101", "consignee", "Ann",
				"phone", "1", "address", "x", "deliver_way", "1", "deliver_time", "0", "pay_way", "0");
		// With city 201 and county 20101 given against province 3, the step shows 请选择地区, and
		// neither attempt stores an order.
		Backend.waitFor(() -> "请选择地区".equals(text(c, R.id.loadError)));
		assertTrue(db.orders.isEmpty());
	}

	/**
	 * Extras as key/value pairs for the final checkout step; the note "ring" should end up on the
	 * order.
	 */
	private static final String[] DELIVERY = { "province", "3", "city", "301", "county", "30101", "consignee", "Ann Lee", "phone", "13800000000",
			"address", "1 Lake Road", "deliver_way", "1", "deliver_time", "0", "pay_way", "0", "delivery_address_id", "0", "note", "ring" };

	@Test
	public void placesOneOrderPerBusinessFromTheCart() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		AppConst.userState.setSessionId("s1");
		Db.Product coffee = product(biz("Cafe", 0), "Coffee", 30, "", "咖啡");
		cart(greenTea, 2);
		cart(coffee, 1);
		address(ann);
		// A cart spanning two businesses yields two orders: the tea order at 2 × 12.5 = 25 and the
		// coffee order at 30, for 55 in all.
		CheckoutStep3Activity a = open(CheckoutStep3Activity.class, DELIVERY);
		Backend.waitFor(() -> !text(a, R.id.orderNos).isEmpty());
		// The 3 counts items: two teas plus one coffee.
		assertEquals("3", text(a, R.id.orderStats1));
		assertTrue(text(a, R.id.orderStats2).endsWith("55.00") && text(a, R.id.orderPoints).contains("55"));
		Db.Order tea = db.orders.get(1L), cafe = db.orders.get(2L);
		assertEquals(tea.no + " " + cafe.no, text(a, R.id.orderNos));
		assertEquals(teaHouse.id + " " + ann.id + " ring", tea.bizId + " " + tea.userId + " " + tea.note);
		// Placing the orders empties the cart, leaves the one seeded address and stores one item
		// line per order.
		assertTrue(db.cartItems.isEmpty() && db.addresses.size() == 1 && db.orderItems.size() == 2);

		LinearLayout others = rows(a, R.id.resultListBox, 1);
		// The recommended row is the shop's other product, the black tea.
		assertEquals("Black tea", text(others.getChildAt(0), R.id.proName));
		dialog(others.getChildAt(0).findViewById(R.id.addToCart)::performClick, R.id.cartTA);
		assertEquals(1, db.cartItems.size());
		a.findViewById(R.id.seeAllOrders).performClick();
		// The all-orders screen receives the new order ids, joined with commas.
		assertEquals("1,2", started(MyOrdersActivity.class).getStringExtra(LesConst.DATA_INSERTED));
	}

	/** An order of the buyer with the business: the products and quantities given. */
	private Db.Order order(Accounts.User buyer, Db.Biz b, Object... items) {
		// Each order saves a fresh copy of the buyer's address. The number is a fixed prefix plus
		// the id, so numbers stay distinct.
		Db.Order o = db.add(db.orders, new Db.Order());
		o.userId = buyer.id;
		o.bizId = b.id;
		o.no = "2024010100" + o.id;
		o.addressId = address(buyer).id;
		// items alternate product and Integer quantity: an odd count runs past the array's end,
		// and other types fail the casts.
		for (int i = 0; i < items.length; i += 2) {
			Db.OrderItem item = new Db.OrderItem();
			Db.Product p = (Db.Product) items[i];
			item.orderId = o.id;
			item.productId = p.id;
			item.name = p.name;
			item.price = p.price;
			item.quantity = (Integer) items[i + 1];
			db.add(db.orderItems, item);
		}
		return o;
	}

	private MyOrderActivity myOrder() throws InterruptedException {
		MyOrderActivity o = follow(MyOrderActivity.class);
		// The ￥ sign in the total marks a finished load; each action reopens the order screen, so
		// this wait is repeated.
		Backend.waitFor(() -> text(o, R.id.totalAmount).contains("￥"));
		return o;
	}

	@Test
	public void listsMyOrdersRemovesAnItemAndCancels() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		Db.Order o = order(ann, teaHouse, greenTea, 2, blackTea, 1);
		MyBizTabsActivity tabs = open(MyBizTabsActivity.class);
		tabs.findViewById(R.id.myOrdersWrap).performClick();
		MyOrdersActivity orders = follow(MyOrdersActivity.class);
		rows(orders, R.id.resultListBox, 1).getChildAt(0).performClick();
		MyOrderActivity a = myOrder();
		// 2 × 12.5 + 80 = 105.00; the address shows its three region names joined together.
		assertTrue(text(a, R.id.totalAmount).endsWith("￥105.00") && text(a, R.id.deliveryAddr).endsWith("浙江杭州西湖区"));
		LinearLayout items = rows(a, R.id.orderItemListBox, 2);
		items.getChildAt(1).findViewById(R.id.removeItem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		a = myOrder();
		// Removing the black-tea line leaves 2 × 12.5 = 25.00.
		assertTrue(text(a, R.id.totalAmount).endsWith("￥25.00"));

		a.findViewById(R.id.cancelOrder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		a = myOrder();
		// Cancelling sets status 5 and hides the cancel button.
		assertEquals(5, o.status);
		assertEquals(View.GONE, a.findViewById(R.id.cancelOrder).getVisibility());
		orders.findViewById(R.id.settingsBox).performClick();
		popupRow(0);
		// After the cancel, row 0 of the list's settings popup leaves it showing the no-orders
		// text.
		Backend.waitFor(() -> "没有订单或找不到更多订单".equals(text(orders, R.id.loadFailedText)));
	}

	@Test
	public void theOwnerAcceptsAnOrderAndTheBuyerSeesIt() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		Db.Order o = order(ann, teaHouse, greenTea, 1);
		// Signing in the owner makes them the current user; ownerId links them to the shop.
		teaHouse.ownerId = Backend.signIn(server, "owner").id;
		BizTabsActivity tabs = open(BizTabsActivity.class);
		tabs.findViewById(R.id.bizOrdersWrap).performClick();
		BizOrdersActivity orders = follow(BizOrdersActivity.class);
		rows(orders, R.id.resultListBox, 1).getChildAt(0).performClick();
		BizOrderActivity a = follow(BizOrderActivity.class);
		Backend.waitFor(() -> text(a, R.id.orderNo).endsWith(o.no));
		a.findViewById(R.id.udpOrder).performClick();
		popupRow(1);
		toast(LesConst.UPDATE_SUCCEED);
		// Row 1 of the update popup accepts the order, which sets status 1.
		assertEquals(1, o.status);

		server.area(Accounts.class).logIn(ann.id);
		// Switches both the server login and the app's state back to ann, so both sides agree on
		// the current user.
		AppConst.userState.setLoggedIn(true, ann.id, "ann", "");
		MyOrderActivity mine = open(MyOrderActivity.class, "order_id", "" + o.id);
		// The buyer sees the order as 已受理, and cancelling is no longer offered.
		Backend.waitFor(() -> text(mine, R.id.orderStatus).endsWith("已受理"));
		assertEquals(View.GONE, mine.findViewById(R.id.cancelOrder).getVisibility());
	}

	@Test
	public void ordersAreTheBuyersAndTheOwnersOnlyAndAnAcceptedOneStays() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		Db.Order o = order(ann, teaHouse, greenTea, 1);
		MyOrderActivity a = open(MyOrderActivity.class, "order_id", "" + o.id);
		Backend.waitFor(() -> a.findViewById(R.id.cancelOrder).getVisibility() == View.VISIBLE);
		// Status changes to 1 after the page has shown the cancel button, so the server must
		// refuse the cancel itself.
		o.status = 1;
		a.findViewById(R.id.cancelOrder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		toast("订单已受理，不能取消");
		assertEquals(1, o.status);

		// Ann is not the shop's owner, so the owner's order screen finds nothing.
		BizOrderActivity notMine = open(BizOrderActivity.class, "order_id", "" + o.id);
		Backend.waitFor(() -> "未找到".equals(text(notMine, R.id.loadFailedText)));
		Backend.signIn(server, "bob");
		MyOrderActivity other = open(MyOrderActivity.class, "order_id", "" + o.id);
		// Bob is not the buyer, so the buyer's order screen finds nothing either.
		Backend.waitFor(() -> "未找到".equals(text(other, R.id.loadFailedText)));
	}
}
