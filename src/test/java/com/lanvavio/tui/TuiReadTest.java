/*
 * Robolectric tests of the app's reading screens (home feed, tag list, search, post page,
 * favourites and my posts) against a StubServer that each test starts fresh, with the user ann
 * signed in. Each test seeds server.db directly through post and comment, builds an activity,
 * waits on asynchronous loads with Backend.waitFor, then clicks views and checks both the screen
 * and the server's stored records. The open, option and dialogView helpers share the steps of
 * loading a post page, tapping a row of its options popup and reaching views in the latest dialog.
 * setUp must start the server before signing in, since signIn takes that server.
 */
package com.lanvavio.tui;

import static com.lanvavio.tui.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvavio.adapter.FriendUserListItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.profile.MyTuiFavsActivity;
import com.lanvavio.tui.profile.MyTuisActivity;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.tui.LikeTuiWS;
import com.lanvavio.tui.webservice.endpoint.tui.RemoveTuiCommentWS;
import com.lanvavio.tui.webservice.endpoint.tui.RemoveTuiWS;
import com.lanvavio.util.JavascriptInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home feed and reading posts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TuiReadTest {
	/**
	 * Started anew for every test; tests read and change its db to set up data and to check what
	 * the app's calls stored.
	 */
	private StubServer server;
	/**
	 * The signed-in reader, whose id the tests look for in likes, favs and likedBy after the app's
	 * calls.
	 */
	private Accounts.User ann;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		ann = Backend.signIn(server, "ann");
	}

	@After
	public void tearDown() {
		// Stops the server each test's setUp started.
		server.stop();
	}

	/**
	 * Stores a post and returns the record held in db.tuis; tests change fields such as photos or
	 * visible on it before opening the post. The body is derived from the title, so "Coffee" gets
	 * "Coffee text", which the feed and page assertions expect.
	 */
	static Db.Tui post(StubServer server, long posterId, String title, String tags, int type) {
		Db.Tui t = new Db.Tui();
		t.posterId = posterId;
		t.title = title;
		t.tags = tags;
		t.type = type;
		t.text = title + " text";
		return server.db.add(server.db.tuis, t);
	}

	/**
	 * Stores a comment on the post tuiId, written by userId, and returns the stored record whose
	 * id the removal test uses.
	 */
	static Db.Comment comment(StubServer server, long tuiId, long userId, String text) {
		Db.Comment c = new Db.Comment();
		c.tuiId = tuiId;
		c.userId = userId;
		c.text = text;
		return server.db.add(server.db.comments, c);
	}

	/** TuiActivity as the lists start it, once its post has loaded. */
	static TuiActivity open(long tuiId) throws Exception {
		// The id travels as a string, so 7 becomes "7", the same form the tests read back with
		// getStringExtra("tui_id").
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuiActivity.class).putExtra("tui_id", tuiId + "");
		TuiActivity tui = Robolectric.buildActivity(TuiActivity.class, intent).setup().get();
		// Returns only once the loading box is gone, so callers see the loaded post or the page
		// left after a not-found toast.
		Backend.waitFor(() -> tui.findViewById(R.id.resultListLoadingBox).getVisibility() == View.GONE);
		return tui;
	}

	/** Taps one row of the post's options popup. */
	static void option(TuiActivity tui, int id) {
		tui.findViewById(R.id.moreOptsBox).performClick();
		// The row is looked up in the latest popup window, so the popup from the click just above
		// must be the last one shown.
		shadowOf(tui.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	static View dialogView(int id) {
		// Reads from whichever dialog was shown last, so callers open the dialog they mean right
		// before calling this.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void homeFeedListsPostsAndBusinessesByTabAndNarrowing() throws Exception {
		post(server, ann.id, "Coffee", "food", 0);
		Db.Tui bike = post(server, ann.id, "Bike", "sport", 1);
		Db.Biz bakery = server.db.add(server.db.bizs, new Db.Biz());
		bakery.name = "Bakery";
		bakery.seller = 2;
		server.db.add(server.db.bizs, new Db.Biz()).name = "Garage";
		// Saves ml.ini with "1" before MainActivity is built, so that value is in place when the
		// activity starts.
		LesDealer.saveFile("ml.ini", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitFor(() -> main.findViewById(R.id.mainPage).getVisibility() == View.VISIBLE);

		((RadioGroup) main.findViewById(R.id.promotesNarrowBox)).check(R.id.provides);
		ViewGroup promotes = main.findViewById(R.id.promotesWrapper);
		// Narrowing to provides leaves only Bike, the one post of type 1, so exactly one row is
		// expected.
		Backend.waitFor(() -> promotes.getChildCount() == 1);
		View row = promotes.getChildAt(0);
		assertEquals("Bike text", text(row, R.id.postWords));
		assertEquals("发布了一个供给", text(row, R.id.postTitle));

		row.findViewById(R.id.likePromoteBtnWrapper).performClick();
		// The row shows the like at once; the call to the server has no reply to show.
		assertEquals(main.getString(R.string.cancel), text(row, R.id.likeBtn));
		// The like reaches the server asynchronously, so the test waits for ann's id to appear in
		// the stored likes.
		Backend.waitFor(() -> bike.likes.contains(ann.id));
		row.performClick();
		// Tapping the row starts the post page, passing the post id as a string.
		assertEquals(bike.id + "", Backend.started(TuiActivity.class).getStringExtra("tui_id"));

		main.findViewById(R.id.mainTab2Box).performClick();
		ViewGroup bizs = main.findViewById(R.id.bizsWrapper);
		// The second tab lists businesses; both stored ones show before any narrowing.
		Backend.waitFor(() -> bizs.getChildCount() == 2);
		((RadioGroup) main.findViewById(R.id.bizNarrowBox)).check(R.id.verified);
		// After checking verified only Bakery stays, the one business whose seller field was set.
		Backend.waitFor(() -> bizs.getChildCount() == 1);
		assertEquals("Bakery", text(bizs.getChildAt(0), R.id.postWords));
	}

	@Test
	public void tagListShowsItsPostsAndOpensOne() throws Exception {
		Db.Tui coffee = post(server, ann.id, "Coffee", "food drink", 0);
		post(server, ann.id, "Bike", "sport", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuiListActivity.class).putExtra("tag", "food");
		TuiListActivity list = Robolectric.buildActivity(TuiListActivity.class, intent).setup().get();
		Backend.waitFor(() -> list.getListAdapter() != null);
		// Only Coffee carries the tag food, since its tags "food drink" hold it and Bike's "sport"
		// does not.
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.bannerContainer).getVisibility());

		ListView rows = list.getListView();
		rows.performItemClick(list.getListAdapter().getView(0, null, rows), 0, 0);
		assertEquals(coffee.id + "", Backend.started(TuiActivity.class).getStringExtra("tui_id"));
		((RadioGroup) list.findViewById(R.id.narrowBox)).check(R.id.wants);
		// Narrowing does not filter in place: checking wants starts a new list carrying type "2"
		// and the same tag.
		Intent narrowed = Backend.started(TuiListActivity.class);
		assertEquals("2", narrowed.getStringExtra("type"));
		assertEquals("food", narrowed.getStringExtra("tag"));
	}

	@Test
	public void searchByKeywordAndTagTabs() throws Exception {
		post(server, ann.id, "Coffee", "food drink", 0);
		post(server, ann.id, "Tea", "food", 0);
		post(server, ann.id, "Bike", "sport", 0);
		TuiSearchActivity search = Robolectric.buildActivity(TuiSearchActivity.class).setup().get();
		Backend.waitFor(() -> search.getListAdapter() != null);
		assertEquals(3, search.getListAdapter().getCount());
		ViewGroup tabs = search.findViewById(R.id.resultListNarrow);
		// The tab row has a fixed first tab plus one per distinct tag across the posts (food,
		// drink, sport), so four in all.
		assertEquals(4, tabs.getChildCount());
		assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());

		for (int i = 0; i < tabs.getChildCount(); i++) {
			if ("food".equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
				tabs.getChildAt(i).performClick();
			}
		}
		// The food tab keeps Coffee and Tea, the two posts tagged food.
		Backend.waitFor(() -> search.getListAdapter().getCount() == 2);
		((EditText) search.findViewById(R.id.searchInp)).setText("Tea");
		search.findViewById(R.id.searchBtnBox).performClick();
		Backend.waitFor(() -> search.getListAdapter().getCount() == 1);
		((EditText) search.findViewById(R.id.searchInp)).setText("nothing");
		search.findViewById(R.id.searchBtnBox).performClick();
		// A keyword with no match shows the DATA_EMPTY toast and leaves the list with no rows.
		Backend.toast(LesConst.DATA_EMPTY);
		assertEquals(0, search.getListAdapter().getCount());
	}

	@Test
	public void readingAPostShowsItsBodyTagsVideosPricesAndPhotos() throws Exception {
		Db.Tui t = post(server, ann.id, "Coffee", "food drink", 0);
		t.photos.add("image/t/1.png");
		t.photos.add("image/t/2.png");
		t.headPhotos = 1;
		t.headVideos.add("http://v.example/1");
		t.tailAppVideos.add("video/t/3.mp4");
		// Prices are stored as JSON; the page joins the p and pu values with a space, as the
		// assertion below expects.
		t.prices = "{\"p\":\"12.00\",\"pu\":\"个\"}";
		TuiActivity tui = open(t.id);
		assertEquals("推广：Coffee", text(tui, R.id.tuiTitle));
		assertEquals("ann", text(tui, R.id.tuiPoster));
		// A single open of the page is expected to show a read count of 1.
		assertEquals("1", text(tui, R.id.tuiReads));
		assertEquals("12.00 个", text(tui, R.id.tuiPricesText));
		WebView body = tui.findViewById(R.id.tuiText);
		String html = shadowOf(body).getLastLoadDataWithBaseURL().data;
		// With headPhotos at 1, the first photo comes before the body text in the loaded HTML
		// while the second photo is still included.
		assertTrue(html.indexOf("image/t/1.png") < html.indexOf("Coffee text") && html.contains("image/t/2.png"));
		// The tags "food drink" give two tag views.
		assertEquals(2, ((ViewGroup) tui.findViewById(R.id.tuiTagsBox)).getChildCount());
		assertEquals(1, ((ViewGroup) tui.findViewById(R.id.tailAppVideosBox)).getChildCount());

		((JavascriptInterface) shadowOf(body).getJavascriptInterface("imagelistener")).openImage(LesConst.WEBSITE_ROOT + "image/t/2.png");
		// Opening the second image through the page's script interface starts the gallery at that
		// image, so its title reads "2 / 2".
		TuiPhotoGalleryActivity gallery = Backend.follow(TuiPhotoGalleryActivity.class);
		assertEquals("2 / 2", text(gallery, R.id.pageTitle));
		ViewFlipper photos = gallery.findViewById(R.id.viewPager);
		// Each gallery view is tagged with its full image URL, which confirms the flipper shows
		// the image that was opened.
		assertEquals(LesConst.WEBSITE_ROOT + "image/t/2.png", photos.getCurrentView().getTag());
		((ViewGroup) tui.findViewById(R.id.tuiTagsBox)).getChildAt(0).findViewById(R.id.linkItem).performClick();
		// A tag link opens the tag list for that tag.
		assertEquals("food", Backend.started(TuiListActivity.class).getStringExtra("tag"));
		((ViewGroup) tui.findViewById(R.id.headVideosBox)).getChildAt(0).findViewById(R.id.newWindowWebBox).performClick();
		// A head video row opens WebVideoActivity with the video URL.
		assertEquals("http://v.example/1", Backend.started(WebVideoActivity.class).getStringExtra("video"));
		tui.findViewById(R.id.tuiPoster).performClick();
		// Tapping the poster's name opens the poster's home page with their id as a string.
		assertEquals(ann.id + "", Backend.follow(UserHomeActivity.class).getIntent().getStringExtra("user_id"));
	}

	@Test
	public void likingAPostOnItsPageTogglesTheCount() throws Exception {
		Db.Tui t = post(server, ann.id, "Coffee", "food", 0);
		TuiActivity tui = open(t.id);
		tui.findViewById(R.id.tuiLikeBtn).performClick();
		// Each tap toggles the like, so the count goes 0 to 1 and back to 0; the test waits for
		// each server reply before the next tap.
		Backend.waitFor(() -> "1".equals(text(tui, R.id.tuiLikes)));
		tui.findViewById(R.id.tuiLikeBtn).performClick();
		Backend.waitFor(() -> "0".equals(text(tui, R.id.tuiLikes)));
		assertTrue(t.likes.isEmpty());
	}

	@Test
	public void commentingMoreCommentsAndDeletingOne() throws Exception {
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		Db.Tui t = post(server, bob.id, "Coffee", "food", 0);
		// Sixteen comments are stored, one more than the page shows at first.
		for (int i = 1; i <= 16; i++) {
			comment(server, t.id, bob.id, "c" + i);
		}
		TuiActivity tui = open(t.id);
		ViewGroup comments = tui.findViewById(R.id.commentListBox);
		assertEquals(15, comments.getChildCount());
		tui.findViewById(R.id.moreComments).performClick();
		// Comments are listed newest first, so the extra one loaded by moreComments is c1, the
		// oldest, placed last.
		Backend.waitFor(() -> comments.getChildCount() == 16);
		assertEquals("c1", text(comments.getChildAt(15), R.id.commentText));

		tui.findViewById(R.id.commentBtnBottom).performClick();
		((EditText) dialogView(R.id.commentInp)).setText("Nice <b>");
		dialogView(R.id.commentConfirm).performClick();
		// The new comment goes on top and the comment count rises to 17; its text is shown
		// literally, markup included.
		Backend.waitFor(() -> comments.getChildCount() == 17);
		assertEquals("Nice <b>", text(comments.getChildAt(0), R.id.commentText));
		assertEquals("17", text(tui, R.id.tuiComments));

		View delete = comments.getChildAt(0).findViewById(R.id.delComment);
		// The delete control shows on ann's own comment even though the post is bob's.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		dialogView(R.id.delConfirm).performClick();
		Backend.waitFor(() -> comments.getChildCount() == 16);
		// Sixteen stored comments remain after the deletion.
		assertEquals(16, server.db.comments.size());
	}

	@Test
	public void favouritingAPostAndRemovingItFromMyFavourites() throws Exception {
		Db.Tui t = post(server, ann.id, "Coffee", "food", 0);
		TuiActivity tui = open(t.id);
		// The third options row favourites the post, confirmed by a toast once the server replies.
		option(tui, R.id.popupOpt2);
		Backend.waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(t.favs.contains(ann.id));

		MyTuiFavsActivity favs = Robolectric.buildActivity(MyTuiFavsActivity.class).setup().get();
		ViewGroup rows = favs.findViewById(R.id.tuiListBox);
		// The favourites list loads asynchronously and should hold the one favourited post.
		Backend.waitFor(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.delBtn).performClick();
		dialogView(R.id.delConfirm).performClick();
		Backend.waitFor(() -> rows.getChildCount() == 0);
		// Deleting the row from favourites also removes ann from the post's stored favs.
		assertTrue(t.favs.isEmpty());
	}

	@Test
	public void sharingCopyingOpeningAndMailingAPost() throws Exception {
		Db.Tui t = post(server, ann.id, "Coffee", "food", 0);
		TuiActivity tui = open(t.id);
		// The post's public link, which the share, copy, open and mail options all use.
		String url = LesConst.WEBSITE_ROOT + "tui/" + t.id;
		option(tui, R.id.popupOpt0);
		Intent chooser = Backend.started(Intent.ACTION_CHOOSER);
		// Sharing wraps a send intent in a chooser; its text is the title, a space and the link.
		assertEquals("Coffee " + url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		option(tui, R.id.popupOpt1);
		assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) tui.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		option(tui, R.id.popupOpt4);
		// The open option starts a view intent on the link itself.
		assertEquals(url, Backend.started(Intent.ACTION_VIEW).getData().toString());
		option(tui, R.id.popupOpt6);
		// The mail option opens the mail writer with the link as its text.
		assertEquals(url, Backend.follow(WriteEmailActivity.class).getIntent().getStringExtra("text"));
	}

	@Test
	public void myPostsListsOnlyMineAndDeletesOne() throws Exception {
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		Db.Tui first = post(server, ann.id, "Coffee", "food", 0);
		post(server, ann.id, "Tea", "food", 0);
		post(server, bob.id, "Bike", "sport", 0);
		MyTuisActivity mine = Robolectric.buildActivity(MyTuisActivity.class).setup().get();
		ViewGroup rows = mine.findViewById(R.id.tuiListBox);
		// Only ann's two posts are listed; bob's is left out.
		Backend.waitFor(() -> rows.getChildCount() == 2);
		// Coffee, posted first, is expected as the second row, with the wait covering its
		// thumbnail text being filled in later.
		Backend.waitFor(() -> "Coffee".equals(Backend.text(rows.getChildAt(1), R.id.tuiThumb)));
		rows.getChildAt(1).findViewById(R.id.delBtn).performClick();
		dialogView(R.id.delConfirm).performClick();
		Backend.waitFor(() -> rows.getChildCount() == 1);
		// Confirming the deletion removes the post from the server's store as well as from the
		// list.
		assertTrue(!server.db.tuis.containsKey(first.id));
	}

	@Test
	public void likingAUserFromAHomeFeedRowTogglesTheLike() throws Exception {
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Main's rows share its one click listener; nothing in Main lists users yet, so a user row is put in as its adapter builds it.
		View.OnClickListener listener = shadowOf((View) main.findViewById(R.id.searchBtnBox)).getOnClickListener();
		// One user row is built from a single <@>-separated record beginning with bob's id and
		// name.
		View row = new FriendUserListItemAdapter(main, listener, new String[] { bob.id + "<@>bob<@> <@> <@> <@> <@> <@> <@>1<@> <@> <@> " })
				.getViews().get(0);
		((ViewGroup) main.findViewById(R.id.promotesWrapper)).addView(row);
		ViewGroup likes = row.findViewById(R.id.likes);
		row.findViewById(R.id.likeUserBtnWrapper).performClick();
		// The row shows the like at once; the call to the server has no reply to show.
		assertEquals("ann", ((TextView) likes.getChildAt(0)).getText().toString());
		Backend.waitFor(() -> bob.likedBy.contains(ann.id));
		row.findViewById(R.id.likeUserBtnWrapper).performClick();
		// A second tap takes ann's name off the row at once, before the server is reached.
		assertEquals(0, likes.getChildCount());
		Backend.waitFor(() -> bob.likedBy.isEmpty());
	}

	@Test
	public void loggedOutReadersGetTheLoginPopupAndTheServerAsksForALogin() throws Exception {
		Db.Tui t = post(server, ann.id, "Coffee", "food", 0);
		// Marks the app as logged out before the page opens, so the page's actions take the
		// logged-out path.
		AppConst.userState.setLoggedIn(false, 0, "", "");
		TuiActivity tui = open(t.id);
		for (int id : new int[] { R.id.tuiLikeBtn, R.id.commentBtnBottom, R.id.addToCircle }) {
			tui.findViewById(id).performClick();
			assertTrue(dialogView(R.id.loginPopBtn).isShown());
			// Dismissed after each check so that the next button's login popup is the latest
			// dialog.
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Calling the like service directly skips the popup; the server's reply asks for a login
		// and stores no like.
		assertTrue(new LikeTuiWS().request(tui, t.id + "").contains("\"logged_in\""));
		assertTrue(t.likes.isEmpty());
	}

	@Test
	public void unknownPrivateAndFriendsOrFansOnlyPostsAreNotFoundByOthers() throws Exception {
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		Db.Tui hidden = post(server, bob.id, "Diary", "me", 0);
		hidden.visible = 1;
		Db.Tui forFriends = post(server, bob.id, "Party", "fun", 0);
		forFriends.visible = 2;
		Db.Tui forFans = post(server, bob.id, "News", "fun", 0);
		forFans.visible = 4;
		// Id 99 matches no post, and the other three have visibility values 1, 2 and 4; ann may
		// see none of them yet.
		for (long id : new long[] { 99, hidden.id, forFriends.id, forFans.id }) {
			// Cleared on each pass so that the toast checked below can only come from this open.
			ShadowToast.reset();
			open(id);
			assertEquals("找不到该内容", ShadowToast.getTextOfLatestToast());
		}
		// Once ann follows bob, the post with visibility 4 opens for her.
		ann.following.add(bob.id);
		assertEquals("推广：News", text(open(forFans.id), R.id.tuiTitle));
		// The post with visibility 2 opens only once bob is also among ann's friends; following
		// alone was not enough.
		ann.friends.add(bob.id);
		assertEquals("推广：Party", text(open(forFriends.id), R.id.tuiTitle));
	}

	@Test
	public void onlyOwnersRemoveAndEmptyCommentsStayUnsent() throws Exception {
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		Db.Tui bobs = post(server, bob.id, "Bike", "sport", 0);
		Db.Comment c = comment(server, bobs.id, bob.id, "mine");
		TuiActivity tui = open(bobs.id);
		// Ann is not the owner, so both removal calls answer with what 0 and nothing is removed
		// from the server.
		assertTrue(new RemoveTuiWS().request(tui, bobs.id + "").contains("\"what\":\"0\""));
		assertTrue(new RemoveTuiCommentWS().request(tui, c.id + "").contains("\"what\":\"0\""));
		assertTrue(server.db.tuis.containsKey(bobs.id) && server.db.comments.containsKey(c.id));

		tui.findViewById(R.id.commentBtnBottom).performClick();
		// Confirming an empty comment keeps the dialog open and sends nothing, so the store still
		// holds its one comment.
		dialogView(R.id.commentConfirm).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, server.db.comments.size());
	}
}
