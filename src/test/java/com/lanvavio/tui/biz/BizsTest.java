/*
 * Exercises the business screens under Robolectric against a StubServer that setUp seeds with two
 * businesses of one owner: "Hot Pot", kept in pot, and "Bean Cafe" with seller 2. The app starts
 * logged out. Each test opens a screen with string extras through Backend.open and waits for
 * asynchronous loads. It then clicks through and checks both the text on screen and the Db records
 * those clicks changed. Tests that need a user sign one in first, and confirm presses the confirm
 * button of the latest dialog, which following and promoting ask for.
 */
package com.lanvavio.tui.biz;

import static com.lanvavio.tui.Backend.addBiz;
import static com.lanvavio.tui.Backend.follow;
import static com.lanvavio.tui.Backend.open;
import static com.lanvavio.tui.Backend.popupOpt;
import static com.lanvavio.tui.Backend.rows;
import static com.lanvavio.tui.Backend.shown;
import static com.lanvavio.tui.Backend.started;
import static com.lanvavio.tui.Backend.text;
import static com.lanvavio.tui.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.util.MessageHelper;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.Backend;
import com.lanvavio.tui.FlagActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.WriteEmailActivity;
import com.lanvavio.tui.product.SearchActivity;
import com.lanvavio.tui.product.SearchHintActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing, following, promoting, favouring, photos, reviews, promotions and products of a business. */
@RunWith(RobolectricTestRunner.class)
public class BizsTest {
	private StubServer server;
	private Db.Biz pot;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Starting logged out makes guest taps bring up the login popup until a test signs someone
		// in.
		AppConst.userState.setLoggedIn(false, 0, "", "");
		Accounts.User owner = server.area(Accounts.class).add("o@example.com", "secret1", "Owner");
		pot = addBiz(server, owner.id, "Hot Pot", "火锅");
		// seller 2 is what the seller filter in the search test matches, so it finds only Bean
		// Cafe.
		addBiz(server, owner.id, "Bean Cafe", "咖啡").seller = 2;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Assumes the latest dialog is the confirm prompt just opened by a tap.
	 */
	private static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.actConfirm).performClick();
	}

	@Test
	public void searchByKeywordSellerAndCategory() throws Exception {
		// Keyword "pot" matches one business, and tapping it opens BizActivity with that id as a
		// string extra.
		BizListActivity list = open(BizListActivity.class, "k", "pot");
		ViewGroup rows = rows(list, 1);
		assertEquals("Hot Pot", ((TextView) rows.getChildAt(0).findViewById(R.id.bizName)).getText().toString());
		rows.getChildAt(0).performClick();
		assertEquals(pot.id + "", started(BizActivity.class).getStringExtra("biz_id"));

		BizListActivity verified = open(BizListActivity.class, "seller", "2");
		assertEquals("Bean Cafe", ((TextView) rows(verified, 1).getChildAt(0).findViewById(R.id.bizName)).getText().toString());

		// Category 1 takes in both seeded businesses, so two rows load.
		BizListActivity food = open(BizListActivity.class, "cat_id", "1", "cat_name", "美食");
		rows(food, 2);

		// A keyword matching nothing shows the load-failed box with the no-results text.
		BizListActivity none = open(BizListActivity.class, "k", "noodles");
		shown(none, R.id.loadFailedBox);
		assertEquals("找不到或没有更多符合搜索条件的品牌.", text(none, R.id.loadFailedText));
	}

	@Test
	public void categoriesLeadToTheProductSearch() throws Exception {
		CategoryNavActivity nav = open(CategoryNavActivity.class);
		ViewGroup all = (ViewGroup) shown(nav, R.id.allCatList);
		// Three top categories; the first opens a list of three subcategories, and row 1 starts
		// the product search with cat_id "2".
		assertEquals(3, all.getChildCount());
		all.getChildAt(0).performClick();
		CategoryListActivity food = follow(CategoryListActivity.class);
		waitFor(() -> food.getListAdapter() != null);
		assertEquals(3, food.getListAdapter().getCount());
		View hotPot = food.getListAdapter().getView(1, null, food.getListView());
		food.getListView().performItemClick(hotPot, 1, 1);
		assertEquals("2", started(SearchActivity.class).getStringExtra("cat_id"));
	}

	@Test
	public void showsTheBusinessAndItsMoreInfo() throws Exception {
		pot.phone = "010-1234";
		// One follower id makes the fan count read "1".
		pot.followers.add(9L);
		BizActivity page = open(BizActivity.class, "biz_id", pot.id + "");
		shown(page, R.id.scrollBox);
		assertEquals("Hot Pot", text(page, R.id.bizName));
		assertEquals("010-1234", text(page, R.id.bizPhone));
		assertEquals("1", text(page, R.id.bizFans));
		page.findViewById(R.id.moreInfoWrap).performClick();
		MoreBizInfoActivity more = follow(MoreBizInfoActivity.class);
		more.findViewById(R.id.goToWeb).performClick();
		assertTrue(started(Intent.ACTION_VIEW).getDataString().endsWith("/lp/" + pot.id));

		// An unknown id shows a not-found message with the refresh button gone.
		BizActivity gone = open(BizActivity.class, "biz_id", "99");
		shown(gone, R.id.loadFailedBox);
		assertEquals("找不到这个品牌", text(gone, R.id.loadFailedText));
		assertEquals(View.GONE, gone.findViewById(R.id.refreshBtn).getVisibility());
	}

	@Test
	public void followAndPromoteThenListPeople() throws Exception {
		BizActivity guest = open(BizActivity.class, "biz_id", pot.id + "");
		shown(guest, R.id.scrollBox);
		// As a guest, tapping the fans box only brings up the login popup.
		guest.findViewById(R.id.bizFansWrap).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.loginPopBtn));

		Accounts.User ann = Backend.signIn(server, "Ann");
		BizActivity page = open(BizActivity.class, "biz_id", pot.id + "");
		shown(page, R.id.scrollBox);
		page.findViewById(R.id.bizFansWrap).performClick();
		// Following and promoting each need a confirm, and each ends with its own toast before the
		// next tap.
		confirm();
		waitFor(() -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
		page.findViewById(R.id.bizPromotersWrap).performClick();
		confirm();
		waitFor(() -> "已加入".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pot.followers.contains(ann.id) && pot.promoters.contains(ann.id));
		assertEquals("1", text(page, R.id.bizPromoters));

		// Once ann follows, the same tap opens the follower list instead of a prompt, and the list
		// holds her alone.
		page.findViewById(R.id.bizFansWrap).performClick();
		BizFollowersActivity fans = follow(BizFollowersActivity.class);
		waitFor(() -> fans.getListAdapter() != null);
		assertEquals("Hot Pot的粉丝", text(fans, R.id.pageTitle));
		assertEquals(1, fans.getListAdapter().getCount());
		page.findViewById(R.id.bizPromotersWrap).performClick();
		BizPromotersActivity promoters = follow(BizPromotersActivity.class);
		waitFor(() -> promoters.getListAdapter() != null);
		assertEquals(1, promoters.getListAdapter().getCount());
	}

	@Test
	public void favouriteCopyReportAndEmail() throws Exception {
		Accounts.User ann = Backend.signIn(server, "Ann");
		// Ann starts as a favourer, so the first toggle removes her and the second adds her back,
		// in the order of the toasts listed.
		pot.favs.add(ann.id);
		BizActivity page = open(BizActivity.class, "biz_id", pot.id + "");
		shown(page, R.id.scrollBox);
		for (String toast : new String[] { "已取消收藏", "已收藏" }) {
			page.findViewById(R.id.favBox).performClick();
			popupOpt(R.id.popupOpt2).performClick();
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(pot.favs.contains(ann.id));
		page.findViewById(R.id.favBox).performClick();
		popupOpt(R.id.popupOpt1).performClick();
		assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.favBox).performClick();
		popupOpt(R.id.popupOpt4).performClick();
		assertEquals("biz", started(FlagActivity.class).getStringExtra("type"));
		page.findViewById(R.id.favBox).performClick();
		popupOpt(R.id.popupOpt5).performClick();
		// The shared text carries the name with its space turned into a hyphen.
		assertTrue(started(WriteEmailActivity.class).getStringExtra("text").contains("biz/Hot-Pot"));
	}

	@Test
	public void writeAReviewAfterTheScreensChecks() throws Exception {
		Accounts.User ann = Backend.signIn(server, "Ann");
		WriteAReviewActivity write = open(WriteAReviewActivity.class, "biz_id", pot.id + "", "biz_name", "Hot Pot",
				"review_type", "BIZ");
		// Checks run in order: rating first, then a body of at least 10 characters ("too short" is
		// 9).
		write.findViewById(R.id.finishBtn).performClick();
		assertEquals("请选择评分", ShadowToast.getTextOfLatestToast());
		write.findViewById(R.id.reviewRatingGreyBtn4).performClick();
		((EditText) write.findViewById(R.id.reviewInp)).setText("too short");
		write.findViewById(R.id.finishBtn).performClick();
		assertEquals("评论不能少于10个字符", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.reviewInp)).setText("Spicy and warm, worth a visit.");
		write.findViewById(R.id.finishBtn).performClick();
		waitFor(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The only review, stored under id 1, carries the rating of button 4 and ann's id.
		Db.Review r = server.db.reviews.get(1L);
		assertEquals(4, r.rating);
		assertEquals(ann.id, r.userId);
		BizActivity page = follow(BizActivity.class);
		assertEquals("1", page.getIntent().getStringExtra("d_i"));
		shown(page, R.id.scrollBox);
		assertEquals(1, ((ViewGroup) page.findViewById(R.id.topReviewsWrap)).getChildCount());
	}

	@Test
	public void photosGalleryLikeAndFavourite() throws Exception {
		Backend.signIn(server, "Ann");
		File png = File.createTempFile("dish", ".png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		List<String> ids = new ArrayList<>();
		Map<String, String> fields = new HashMap<>();
		// The photo is uploaded as the owner through MessageHelper, which fills ids with the new
		// photo's id.
		fields.put("log_ui", pot.ownerId + "");
		fields.put("biz_id", pot.id + "");
		server.area(Accounts.class).logIn(pot.ownerId);
		new MessageHelper(RuntimeEnvironment.getApplication()).sendParamsPosts(LesConst.WEB_SERVICE_ROOT + "/ws/bo_upl_bphotos",
				Arrays.asList(png), fields, ids);
		Db.Photo photo = server.db.photos.get(Long.valueOf(ids.get(0)));
		// The first photo's file is gone, so only the second one downloads.
		pot.photos.add(server.db.add(server.db.photos, new Db.Photo()).path = "image/b/gone.png");
		pot.photos.add(photo.path);

		BizPhotosActivity photos = open(BizPhotosActivity.class, "biz_id", pot.id + "", "biz_name", "Hot Pot");
		ViewGroup grid = (ViewGroup) photos.findViewById(R.id.bizPhotosBox);
		// The record whose file is missing yields no cell, so the grid settles at one child.
		waitFor(() -> grid.getChildCount() == 1);
		((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
		BizPhotoGalleryActivity gallery = follow(BizPhotoGalleryActivity.class);
		shown(gallery, R.id.photoGallery);
		gallery.findViewById(R.id.likeImg).performClick();
		waitFor(() -> "投票已成功".equals(ShadowToast.getTextOfLatestToast()));
		// The like is stored on the photo record that was uploaded.
		assertEquals(1, photo.likes.size());
		gallery.findViewById(R.id.opPicOptsBox).performClick();
		ListView opts = (ListView) popupOpt(R.id.popupOptItems);
		// Entry 2 of the photo options saves the photo as a favourite.
		opts.performItemClick(opts.getAdapter().getView(2, null, opts), 2, 2);
		waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		// Account 2 is ann, added after the owner; her favourite is keyed by the full URL,
		// WEBSITE_ROOT plus the path.
		assertEquals(LesConst.WEBSITE_ROOT + photo.path, server.area(Accounts.class).user(2).photoFavs.keySet().iterator().next());
	}

	@Test
	public void readReviewsAndVote() throws Exception {
		Db.Review r = new Db.Review();
		r.bizId = pot.id;
		r.userId = pot.ownerId;
		r.rating = 5;
		r.text = "Best broth in town";
		server.db.add(server.db.reviews, r);
		BizReviewsActivity reviews = open(BizReviewsActivity.class, "biz_id", pot.id + "", "biz_name", "Hot Pot");
		waitFor(() -> reviews.getListAdapter() != null);
		View row = reviews.getListAdapter().getView(0, null, reviews.getListView());
		reviews.getListView().performItemClick(row, 0, 0);
		BizReviewActivity review = follow(BizReviewActivity.class);
		shown(review, R.id.scrollBox);
		assertEquals("Hot Pot", text(review, R.id.pageTitle));
		review.findViewById(R.id.usefulBox).performClick();
		// A guest's vote brings up the login popup; after signing in, the same tap counts one
		// useful vote by ann.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.loginPopBtn));

		Accounts.User ann = Backend.signIn(server, "Ann");
		review.findViewById(R.id.usefulBox).performClick();
		waitFor(() -> (review.getString(R.string.useful) + " (1)").equals(text(review, R.id.usefulCount)));
		assertTrue(r.votes.get("useful").contains(ann.id));
	}

	@Test
	public void promotionsAndProductsOfTheBusiness() throws Exception {
		// One post tied to the business and one product at price 38, both seeded straight into the
		// db.
		Db.Tui t = new Db.Tui();
		t.bizId = pot.id;
		t.posterId = pot.ownerId;
		t.text = "Half price on Mondays";
		server.db.add(server.db.tuis, t);
		Db.Product p = new Db.Product();
		p.bizId = pot.id;
		p.name = "Lamb slices";
		p.price = 38;
		p.unit = "份";
		server.db.add(server.db.products, p);

		BizPromotionsActivity proms = open(BizPromotionsActivity.class, "biz_id", pot.id + "");
		waitFor(() -> proms.getListAdapter() != null);
		assertEquals(1, proms.getListAdapter().getCount());
		assertEquals("Hot Pot的推广", text(proms, R.id.pageTitle));

		SearchHintActivity hint = open(SearchHintActivity.class, "biz_id", pot.id + "", "biz_name", "Hot Pot");
		((EditText) hint.findViewById(R.id.searchInp)).setText("lamb");
		hint.findViewById(R.id.searchBtnBox).performClick();
		BizProsActivity pros = follow(BizProsActivity.class);
		rows(pros, 1);
		assertTrue(text(pros, R.id.proName).endsWith("Lamb slices"));
		// The whole-number price shows with no decimals.
		assertEquals("￥38", text(pros, R.id.price));
	}
}
