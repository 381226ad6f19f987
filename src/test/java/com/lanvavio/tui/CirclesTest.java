/*
 * Drives the circle and express-channel screens end to end under Robolectric, against a server
 * that Backend.start creates before each test and tearDown stops after it. Each test seeds records
 * straight into server.db, such as circles, tuis and express members, or onto user objects. It
 * then opens a screen with Backend.open, clicks its views, and checks both what the screen shows
 * and what the server's records now hold. Backend.started reads the intent a click asked for, and
 * Backend.follow starts that screen so the test can go on inside it. The list helpers wait until
 * the screen's background load has filled its list, so assertions never run on a half-loaded
 * screen.
 */
package com.lanvavio.tui;

import static com.lanvavio.tui.Backend.dialog;
import static com.lanvavio.tui.Backend.follow;
import static com.lanvavio.tui.Backend.open;
import static com.lanvavio.tui.Backend.started;
import static com.lanvavio.tui.Backend.text;
import static com.lanvavio.tui.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.profile.MyCircleActivity;
import com.lanvavio.tui.profile.MyCirclesActivity;
import com.lanvavio.tui.profile.MyExpressActivity;
import com.lanvavio.tui.user.UserHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Circles (search, view, follow, my circles) and express channels (browse, view, members, posts, subscriptions). */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

	/**
	 * Started anew in setUp and stopped in tearDown for every test.
	 */
	private StubServer server;
	/**
	 * me is the signed-in client user, named Bob. ann only owns data: she owns Hiking and posts
	 * every post made through post.
	 */
	private Accounts.User me, ann;
	private Db.Circle hiking;
	/**
	 * Express record 1, which the server holds without this class adding it. Tests refer to it by
	 * the string "1" in intents.
	 */
	private Db.Express market;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Ann is added through the Accounts area without signing in, so the client stays signed in
		// as Bob.
		ann = server.area(Accounts.class).add("ann@example.com", "secret1", "Ann");
		me = Backend.signIn(server, "Bob");
		// Hiking belongs to Ann, so Bob can follow it but the own-circle screens treat it as not
		// his.
		hiking = circle(ann, "Hiking");
		market = server.db.expresses.get(1L);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Creates the circle through server.db.add and then sets its owner and name on the object that
	 * add returns.
	 */
	private Db.Circle circle(Accounts.User owner, String name) {
		Db.Circle c = server.db.add(server.db.circles, new Db.Circle());
		c.ownerId = owner.id;
		c.name = name;
		return c;
	}

	/**
	 * Ann is always the poster. A circleId or expressId of 0 keeps the post out of any circle or
	 * channel: post(0, 0, 2, ...) below is left out of Hiking's count. type is the post kind that
	 * the circle's tabs filter on.
	 */
	private Db.Tui post(long circleId, long expressId, int type, String text) {
		Db.Tui t = server.db.add(server.db.tuis, new Db.Tui());
		t.posterId = ann.id;
		t.circleId = circleId;
		t.expressId = expressId;
		t.type = type;
		t.text = text;
		return t;
	}

	/** The list screen's list, once it holds n rows. */
	private static ListView rows(Activity a, int n) throws InterruptedException {
		ListView list = a.findViewById(android.R.id.list);
		// The count must be n + 1 because the list holds one extra row after the data, the
		// load-more row. For example, rows(all, 2) waits for an adapter count of 3.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 1);
		return list;
	}

	/** The pager screen's result box, once it holds n rows. */
	private static LinearLayout boxRows(Activity a, int n) throws InterruptedException {
		LinearLayout box = a.findViewById(R.id.resultListBox);
		// The result box has no extra row, unlike the ListView screens, so it waits for exactly n
		// children.
		Backend.waitFor(() -> box.getChildCount() == n);
		return box;
	}

	private static void click(ListView list, int i) {
		// Passes i as both the position and the row id. The row view is a fresh one from getView,
		// not the one on screen.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static void confirm() {
		// Acts on the most recently shown dialog, so it must come right after the click that
		// opened the confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
	}

	private static void failed(Activity a, String text) throws InterruptedException {
		// Screens report both a failed load and an empty one through this label, so tests tell
		// them apart by its exact text.
		Backend.waitFor(() -> text.equals(text(a, R.id.loadFailedText)));
	}

	@Test
	public void searchCirclesAndOpenOne() throws Exception {
		// A second circle makes the unfiltered list hold two rows, so the search is seen to cut it
		// to one.
		circle(ann, "Chess");
		CircleListActivity all = open(CircleListActivity.class);
		rows(all, 2);
		((EditText) all.findViewById(R.id.searchInp)).setText("Hik");
		// Searching starts a new CircleListActivity instead of refreshing this one, and follow
		// opens that new screen.
		all.findViewById(R.id.refreshBtn).performClick();
		CircleListActivity found = follow(CircleListActivity.class);
		ListView list = rows(found, 1);
		assertEquals("Hiking", text(list.getAdapter().getView(0, null, list), R.id.circleName));
		click(list, 0);
		assertEquals(String.valueOf(hiking.id), started(CircleActivity.class).getStringExtra("circle_id"));
	}

	@Test
	public void circleShowsItsPostsByTypeAndKeyword() throws Exception {
		post(hiking.id, 0, 0, "sunny trail");
		Db.Tui want = post(hiking.id, 0, 2, "need boots");
		post(0, 0, 2, "not in the circle");
		CircleActivity circle = open(CircleActivity.class, "circle_id", String.valueOf(hiking.id));
		rows(circle, 2);
		assertEquals("Hiking", text(circle, R.id.circleName));
		// Only the two Hiking posts count; the post with circle id 0 is left out.
		assertEquals("2 条推", text(circle, R.id.itemCount));

		// The wants tab opens a new CircleActivity filtered by post type. Of the two Hiking posts,
		// only "need boots" has type 2, so one row remains.
		circle.findViewById(R.id.wants).performClick();
		CircleActivity wants = follow(CircleActivity.class);
		click(rows(wants, 1), 0);
		assertEquals(String.valueOf(want.id), started(TuiActivity.class).getStringExtra("tui_id"));

		((EditText) circle.findViewById(R.id.searchInp)).setText("sunny");
		circle.findViewById(R.id.searchBtnBox).performClick();
		rows(follow(CircleActivity.class), 1);
	}

	@Test
	public void followCircleThenSeeItsFollowers() throws Exception {
		CircleActivity circle = open(CircleActivity.class, "circle_id", String.valueOf(hiking.id));
		// The follow click is made only after the circle's name has loaded.
		Backend.waitFor(() -> "Hiking".equals(text(circle, R.id.circleName)));
		// The first click on the followers control follows the circle. Once the circle is
		// followed, the same control opens the follower list.
		circle.findViewById(R.id.followers).performClick();
		toast("已关注");
		assertEquals("人关注 (1)", text(circle, R.id.followers));
		// The follow is checked on the server record as well as on the label.
		assertTrue(hiking.followers.contains(me.id));

		circle.findViewById(R.id.followers).performClick();
		ListView followers = rows(follow(CircleFollowersActivity.class), 1);
		assertEquals("Bob", text(followers.getAdapter().getView(0, null, followers), R.id.userName));
	}

	@Test
	public void followNeedsLoginAndAKnownCircle() throws Exception {
		// Circle 99 does not exist, and the screen reports this with the connection-unavailable
		// text.
		failed(open(CircleActivity.class, "circle_id", "99"), LesConst.CONN_NOT_AVAILABLE);

		// Logs out only in the client's AppConst state. The follow click must then raise the login
		// dialog, and Hiking keeps no followers.
		AppConst.userState.setLoggedIn(false, 0, "", "");
		CircleActivity circle = open(CircleActivity.class, "circle_id", String.valueOf(hiking.id));
		Backend.waitFor(() -> "Hiking".equals(text(circle, R.id.circleName)));
		// Backend.dialog runs the click and returns the dialog that holds the given view.
		dialog(circle.findViewById(R.id.followers)::performClick, R.id.loginPopBtn);
		assertTrue(hiking.followers.isEmpty());
	}

	@Test
	public void myCirclesRenameAndDelete() throws Exception {
		Db.Circle mine = circle(me, "Mine");
		post(mine.id, 0, 0, "a post");
		MyCirclesActivity circles = open(MyCirclesActivity.class);
		LinearLayout box = boxRows(circles, 1);
		// The row shows the circle's post count with a plus sign; one post gives "1+".
		assertEquals("1+", text(box.getChildAt(0), R.id.itemCount));
		box.getChildAt(0).findViewById(R.id.editPriCircle).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.nameInp)).setText(" ");
		edit.findViewById(R.id.updateBtn).performClick();
		assertTrue(edit.isShowing());
		((EditText) edit.findViewById(R.id.nameInp)).setText("Walks");
		edit.findViewById(R.id.updateBtn).performClick();
		toast(LesConst.UPDATE_SUCCEED);
		// The renamed row is read from the same box, so the screen must redraw it in place.
		Backend.waitFor(() -> "Walks".equals(text(box.getChildAt(0), R.id.priCircleName)));

		box.getChildAt(0).findViewById(R.id.priCircleName).performClick();
		assertEquals(String.valueOf(mine.id), started(MyCircleActivity.class).getStringExtra("circle_id"));
		// Deleting the only circle leaves the screen showing its empty-data text and removes the
		// circle from server.db.circles.
		box.getChildAt(0).findViewById(R.id.delPriCircle).performClick();
		confirm();
		toast(LesConst.REMOVED);
		failed(circles, LesConst.DATA_EMPTY);
		assertFalse(server.db.circles.containsKey(mine.id));
	}

	@Test
	public void myCircleRemovesAPostThenItself() throws Exception {
		Db.Circle mine = circle(me, "Mine");
		Db.Tui t = post(0, 0, 0, "kept elsewhere");
		// The post's own circleId is 0; it belongs to the circle only through mine.tuis. Removing
		// it from the circle must therefore drop only that link and keep the post itself.
		mine.tuis.add(t.id);
		MyCircleActivity circle = open(MyCircleActivity.class, "circle_id", String.valueOf(mine.id));
		boxRows(circle, 1).getChildAt(0).findViewById(R.id.delBtn).performClick();
		confirm();
		toast(LesConst.REMOVED);
		failed(circle, LesConst.DATA_EMPTY);
		assertTrue(mine.tuis.isEmpty());
		assertTrue(server.db.tuis.containsKey(t.id));

		// Deleting the circle from its own screen leads back to the my-circles list.
		circle.findViewById(R.id.delPriCircleBox).performClick();
		confirm();
		started(MyCirclesActivity.class);
		assertFalse(server.db.circles.containsKey(mine.id));
	}

	@Test
	public void myCirclesNeedLoginAndOwnership() throws Exception {
		// Hiking is Ann's, so Bob's own-circle screen reports it as not found.
		open(MyCircleActivity.class, "circle_id", String.valueOf(hiking.id));
		toast("未找到");

		AppConst.userState.setLoggedIn(false, 0, "", "");
		// When logged out, merely opening the my-circles screen brings up the login dialog.
		dialog(() -> open(MyCirclesActivity.class), R.id.loginPopBtn);
	}

	@Test
	public void browseChannelsSearchThemAndPickOneToPostIn() throws Exception {
		ExpressHomeActivity home = open(ExpressHomeActivity.class);
		// Four channel rows plus the load-more row; the first row is express 1.
		ListView list = rows(home, 4);
		assertEquals("二手交易", text(list.getAdapter().getView(0, null, list), R.id.expName));
		click(list, 1);
		// Row 1 opens express 2, with its id passed as a string in exp_id.
		assertEquals("2", started(ExpressItemActivity.class).getStringExtra("exp_id"));

		((EditText) home.findViewById(R.id.searchInp)).setText("phone");
		home.findViewById(R.id.searchBtnBox).performClick();
		// The home search hands off to TuiSearchActivity with the keyword in k and the channel "1"
		// in exp.
		Intent search = started(TuiSearchActivity.class);
		assertEquals("phone", search.getStringExtra("k"));
		assertEquals("1", search.getStringExtra("exp"));

		// The post button opens a picker with one row per channel. Row 1 starts AddTuiActivity
		// with express 2's id and name.
		LinearLayout picker = dialog(home.findViewById(R.id.addTui)::performClick, R.id.rowsBox).findViewById(R.id.rowsBox);
		assertEquals(4, picker.getChildCount());
		picker.getChildAt(1).performClick();
		Intent add = started(AddTuiActivity.class);
		assertEquals("2", add.getStringExtra("exp_id"));
		assertEquals("同城活动", add.getStringExtra("circle_name"));

		// A post into a channel I haven't joined is listed in that channel.
		AppConst.tuiEditState.clear();
		AddTuiActivity write = open(AddTuiActivity.class, add);
		Backend.type(write, R.id.titleInp, "Picnic");
		Backend.type(write, R.id.tuiInp, "Saturday in the park");
		write.findViewById(R.id.submit).performClick();
		started(TuiListActivity.class);
		// After the submit leads to TuiListActivity, express 2's post list is opened directly and
		// must hold the one new row.
		rows(open(ExpressItemPostsActivity.class, "exp_id", "2", "exp_name", "同城活动"), 1);
	}

	@Test
	public void channelShowsMembersAndJoins() throws Exception {
		// Ann is the only member at first, so the join label shows 1 and the member list holds one
		// row.
		market.members.add(ann.id);
		ExpressItemActivity channel = open(ExpressItemActivity.class, "exp_id", "1");
		ListView members = rows(channel, 1);
		assertEquals("二手交易", text(channel, R.id.expName));
		assertEquals("加入 1", text(channel, R.id.joinBtn));
		// Joining shows a tip dialog and raises the count to 2. Bob's row then comes first in the
		// same list, as its tag holding his id shows, and Ann's row moves to position 1.
		Dialog tip = dialog(channel.findViewById(R.id.joinBtn)::performClick, R.id.tipText);
		assertEquals(LesConst.JOINED, ((TextView) tip.findViewById(R.id.tipText)).getText().toString());
		assertEquals("加入 2", text(channel, R.id.joinBtn));
		assertEquals(String.valueOf(me.id), members.getAdapter().getView(0, null, members).getTag());
		assertTrue(market.members.contains(me.id));

		click(members, 1);
		assertEquals(String.valueOf(ann.id), started(UserHomeActivity.class).getStringExtra("user_id"));
		// The second tab opens the channel's posts with the channel's id and name.
		channel.findViewById(R.id.browseByTab2).performClick();
		Intent posts = started(ExpressItemPostsActivity.class);
		assertEquals("1", posts.getStringExtra("exp_id"));
		assertEquals("二手交易", posts.getStringExtra("exp_name"));
	}

	@Test
	public void channelPostsOpenAPost() throws Exception {
		Db.Tui t = post(0, market.id, 1, "old phone");
		// A post in express 2 must not appear in express 1's list.
		post(0, 2, 1, "other channel");
		ExpressItemPostsActivity posts = open(ExpressItemPostsActivity.class, "exp_id", "1", "exp_name", "二手交易");
		ListView list = rows(posts, 1);
		click(list, 0);
		assertEquals(String.valueOf(t.id), started(TuiActivity.class).getStringExtra("tui_id"));
	}

	@Test
	public void aChannelsMembersAndPostsPageToTheEnd() throws Exception {
		// Twelve members are more than one ten-row page.
		for (int i = 0; i < 12; i++) {
			market.members.add(server.area(Accounts.class).add("m" + i + "@example.com", "secret1", "m" + i).id);
		}
		post(0, market.id, 1, "old phone");
		ExpressItemActivity channel = open(ExpressItemActivity.class, "exp_id", "1");
		rows(channel, 10);
		// The screen ignores the tap on the load-more row, so the list stays at ten until
		// scrollToEnd loads the rest, twelve in all.
		tapTheLoadMoreRow(channel);
		Backend.scrollToEnd(channel, 12);
		// A search keeps its keyword on the next page: the three others stay out.
		for (int i = 0; i < 3; i++) {
			market.members.add(server.area(Accounts.class).add("x" + i + "@example.com", "secret1", "x" + i).id);
		}
		// Key "m" matches the names m0 to m11 but not x0 to x2. The x users' e-mails still hold an
		// m, so the match is not made on e-mail. Twelve rows again, after paging, shows that page
		// two kept the key.
		ExpressItemActivity found = open(ExpressItemActivity.class, "exp_id", "1", "key", "m");
		rows(found, 10);
		Backend.scrollToEnd(found, 12);

		// These eleven posts plus the one above make twelve, so the post list also needs a second
		// page.
		for (int i = 0; i < 11; i++) {
			post(0, market.id, 1, "phone " + i);
		}
		ExpressItemPostsActivity posts = open(ExpressItemPostsActivity.class, "exp_id", "1", "exp_name", "二手交易");
		rows(posts, 10);
		tapTheLoadMoreRow(posts);
		Backend.scrollToEnd(posts, 12);
	}

	/** Taps the list's load-more row, which the screen shows below its rows and ignores. */
	private static void tapTheLoadMoreRow(ListActivity a) {
		ListView list = a.getListView();
		// The load-more row is the adapter's last item, after every data row.
		int footer = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
	}

	@Test
	public void mySubscriptionsAndUnsubscribe() throws Exception {
		// Bob joins express 1 and express 3, so his list shows two rows with express 1 first.
		market.members.add(me.id);
		server.db.expresses.get(3L).members.add(me.id);
		MyExpressActivity mine = open(MyExpressActivity.class);
		LinearLayout box = boxRows(mine, 2);
		box.getChildAt(0).findViewById(R.id.expName).performClick();
		assertEquals("1", started(ExpressItemActivity.class).getStringExtra("exp_id"));
		// Removing the first row must leave express 3 as the only child of the same box.
		box.getChildAt(0).findViewById(R.id.removeExp).performClick();
		confirm();
		toast(LesConst.REMOVED);
		boxRows(mine, 1);
		assertEquals("求职招聘", text(box.getChildAt(0), R.id.expName));
		assertFalse(market.members.contains(me.id));
	}

	@Test
	public void channelsNeedLoginAndAKnownId() throws Exception {
		// As with circles, an unknown express id shows the connection-unavailable text.
		failed(open(ExpressItemActivity.class, "exp_id", "99"), LesConst.CONN_NOT_AVAILABLE);

		AppConst.userState.setLoggedIn(false, 0, "", "");
		dialog(() -> open(MyExpressActivity.class), R.id.loginPopBtn);
		ExpressItemActivity channel = open(ExpressItemActivity.class, "exp_id", "1");
		Backend.waitFor(() -> "二手交易".equals(text(channel, R.id.expName)));
		// Logged out, join-now raises the login dialog, and the channel gains no member.
		dialog(channel.findViewById(R.id.joinNowBtn)::performClick, R.id.loginPopBtn);
		assertTrue(market.members.isEmpty());
	}
}
