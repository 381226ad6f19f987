package com.lanvavio.tui;

import static com.lanvavio.tui.Backend.follow;
import static com.lanvavio.tui.Backend.open;
import static com.lanvavio.tui.Backend.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.biz.BizActivity;
import com.lanvavio.tui.biz.BizListActivity;
import com.lanvavio.tui.bizowner.BizTabsActivity;
import com.lanvavio.tui.bizowner.EditBizStep1Activity;
import com.lanvavio.tui.product.SearchActivity;
import com.lanvavio.tui.profile.AccountSettingsActivity;
import com.lanvavio.tui.profile.CoreTabsActivity;
import com.lanvavio.tui.profile.MyBizTabsActivity;
import com.lanvavio.tui.profile.MyMsgsActivity;
import com.lanvavio.tui.profile.MySocialNetworkActivity;
import com.lanvavio.tui.profile.ProfileHomeActivity;
import com.lanvavio.tui.profile.TuinFavsActivity;
import com.lanvavio.tui.user.UserHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app on a phone of 360 by 740 dp, drawn with native graphics: from the first start, every way in within three
 * touches, each taken by a touch at the middle of its control, and every control of each screen reached there
 * having a size, lying on the screen (or in a scrolling box) and taking a touch at its middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	private final StubServer server;

	public ScreensTest() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void everyControlWithinThreeTouchesOfTheStartShowsAndTakesATouch() throws Exception {
		AppConst.userState.setLoggedIn(false, 0, "", "");
		Accounts.User gil = server.area(Accounts.class).add("gil@example.com", "secret1", "gil");
		Db.Tui news = new Db.Tui();
		news.posterId = gil.id;
		news.text = "fresh news";
		news.type = 1;
		server.db.add(server.db.tuis, news);
		Backend.addBiz(server, gil.id, "Gil's shop");

		open(MainActivity.class, new Intent());
		Guide0Activity guide = reach(Guide0Activity.class);
		waitFor(() -> guide.findViewById(R.id.start2Now).isShown());
		MainActivity main = go(guide, R.id.start2Now, MainActivity.class);
		waitFor(() -> main.findViewById(R.id.promoteItem) != null);
		go(main, R.id.loginBtn, LoginActivity.class);
		go(main, R.id.signupBtn, SignUpActivity.class);
		go(main, R.id.searchBtnBox, TuiSearchActivity.class);
		go(main, R.id.userPhoto, UserHomeActivity.class);
		go(main, R.id.promoteItem, TuiActivity.class);
		go(main, R.id.morePromotesBtn, TuiListActivity.class);
		touch(main, R.id.optsBtnBox);
		go(popup(), R.id.popupOpt2, FriendSearchHintActivity.class);
		touch(main, R.id.optsBtnBox);
		go(popup(), R.id.popupOpt5, FeedbackActivity.class);
		touch(main, R.id.homeTab4);
		Dialog login = ShadowDialog.getLatestDialog();
		touch(login.getWindow().getDecorView(), R.id.closeLogPopupWrapper);
		assertFalse(login.isShowing());
		touch(main, R.id.mainTab2Box);
		waitFor(() -> main.findViewById(R.id.bizsWrapper).isShown() && ((ViewGroup) main.findViewById(R.id.bizsWrapper)).getChildCount() > 0);
		go(main.findViewById(R.id.bizsWrapper), R.id.promoteItem, BizActivity.class);
		go(main, R.id.moreBizsBtn, BizListActivity.class);

		Db.Msg unread = new Db.Msg();
		unread.toId = gil.id;
		unread.state = 1;
		server.db.add(server.db.msgs, unread);
		Backend.logIn(server, gil);
		MainActivity home = open(MainActivity.class, new Intent());
		waitFor(() -> home.findViewById(R.id.newMsgCount).isShown());
		touch(home, R.id.optsBtnBox);
		go(popup(), R.id.popupOpt3, EditBizStep1Activity.class);
		touch(home, R.id.optsBtnBox);
		go(popup(), R.id.popupOpt4, AddTuiActivity.class);
		go(home, R.id.homeTab2, AddressBookActivity.class);
		DiscoveryActivity discovery = go(home, R.id.homeTab3, DiscoveryActivity.class);
		go(discovery, R.id.discovery1Wrap, MyMsgsActivity.class);
		go(discovery, R.id.discovery2Wrap, InterestDiscoverActivity.class);
		go(discovery, R.id.discovery3Wrap, SearchActivity.class);
		go(discovery, R.id.discovery4Wrap, GamesActivity.class);
		ProfileHomeActivity me = go(home, R.id.homeTab4, ProfileHomeActivity.class);
		waitFor(() -> me.findViewById(R.id.scrollBox).isShown());
		go(me, R.id.myCoreTabsWrap, CoreTabsActivity.class);
		go(me, R.id.bizWrap, BizTabsActivity.class);
		go(me, R.id.feedWrap, MyBizTabsActivity.class);
		go(me, R.id.socialNetworkWrap, MySocialNetworkActivity.class);
		go(me, R.id.tuinFavsWrap, TuinFavsActivity.class);
		go(me, R.id.accountSettingsWrap, AccountSettingsActivity.class);
	}

	/** Touches the control and checks the screen of this class that the app starts for it. */
	private static <T extends Activity> T go(Activity from, int id, Class<T> screen) throws Exception {
		return go(from.getWindow().getDecorView(), id, screen);
	}

	private static <T extends Activity> T go(View from, int id, Class<T> screen) throws Exception {
		touch(from, id);
		return reach(screen);
	}

	/** Waits for the app to start a screen of this class, starts it and checks its controls. */
	private static <T extends Activity> T reach(Class<T> screen) throws Exception {
		T a = follow(screen);
		View window = a.getWindow().getDecorView();
		check(window, window, false);
		return a;
	}

	/** The latest popup window's views. */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
	}

	/** Checks every control of the screen, then touches the middle of one. */
	private static void touch(Activity a, int id) throws Exception {
		touch(a.getWindow().getDecorView(), id);
	}

	/** Checks every control under the root (a window, or a box of one), then touches the middle of one. */
	private static void touch(View root, int id) throws Exception {
		Backend.waitFor(() -> root.findViewById(id) != null && root.findViewById(id).isShown());
		View window = root.getRootView();
		check(window, window, false);
		View v = root.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Fails on a shown control that has no size, lies off the screen outside a scrolling box, or that a touch at its middle misses. */
	private static void check(View window, View v, boolean scrolled) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.hasOnClickListeners() || v instanceof Button || v instanceof EditText) {
			String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
			assertTrue(name + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
			if (!scrolled) {
				int[] at = new int[2];
				v.getLocationOnScreen(at);
				assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= 360 && at[1] + v.getHeight() <= 740);
				v.getLocationInWindow(at);
				View hit = hit(window, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
				if (hit == null || !(within(hit, v) || within(v, hit))) {
					fail(name + " is covered by " + hit);
				}
			}
		}
		if (v instanceof ViewGroup) {
			boolean inner = scrolled || v instanceof ScrollView || v instanceof AbsListView;
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(window, ((ViewGroup) v).getChildAt(i), inner);
			}
		}
	}

	/** The view that a touch at this point of the window goes to: the topmost clickable one. */
	private static View hit(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View hit = hit(((ViewGroup) v).getChildAt(i), x, y);
				if (hit != null) {
					return hit;
				}
			}
		}
		return v.isClickable() ? v : null;
	}

	private static boolean within(View v, View box) {
		for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
			if (p == box) {
				return true;
			}
		}
		return false;
	}
}
