package com.lanvavio.tui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: the stand-in server in-process on a free loopback port, with the app pointed at it. */
public class Backend {

	public static StubServer start() throws Exception {
		StubServer server = new StubServer(0);
		LesConst.WEB_SERVICE_ROOT = "http://127.0.0.1:" + server.port();
		LesConst.WEBSITE_ROOT = LesConst.WEB_SERVICE_ROOT + "/";
		return server;
	}

	/** A new user on the server, logged in there and in the app, as a log-in would leave them. */
	public static Accounts.User signIn(StubServer server, String name) {
		Accounts.User u = server.area(Accounts.class).add(name + "@example.com", "secret1", name);
		logIn(server, u);
		return u;
	}

	/** Logs the user in on the server and in the app. */
	public static void logIn(StubServer server, Accounts.User u) {
		server.area(Accounts.class).logIn(u.id);
		AppConst.userState.setLoggedIn(true, u.id, u.name, "");
	}

	/** Runs the main looper (and its delayed messages) until the condition holds, 10 s at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits for the toast with this text to be the latest one. */
	public static void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Does the action and waits for a dialog that it opens: showing, not the latest one before it, holding the view. */
	public static Dialog dialog(Runnable action, int id) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d != before && d.isShowing() && d.findViewById(id) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the app to start a screen of this class, passing over those started before it, and takes its Intent. */
	public static Intent started(Class<?> screen) throws InterruptedException {
		return started(i -> i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()));
	}

	/** The same for an Intent with this action: a chooser, a link to view, the camera. */
	public static Intent started(String action) throws InterruptedException {
		return started(i -> action.equals(i.getAction()));
	}

	private static Intent started(Predicate<Intent> expected) throws InterruptedException {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				found[0] = expected.test(i) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Starts the screen of this class once the app has started it, with the Intent it was given. */
	public static <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
		return open(screen, started(screen));
	}

	/** Starts a screen as the app does, with these string extras (name, value, name, value...). */
	public static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts a screen with this Intent. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Scrolls the list screen to its load-more row, as its list reports that to it, and waits for count rows. */
	public static void scrollToEnd(ListActivity a, int count) throws InterruptedException {
		ListView list = a.getListView();
		AbsListView.OnScrollListener screen = (AbsListView.OnScrollListener) a;
		int rows = list.getAdapter().getCount();
		screen.onScroll(list, 0, rows, rows);
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> a.getListAdapter().getCount() == count);
	}

	/** Types the text into the screen's text view. */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The text of the view's text view. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of the screen's text view. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen's view, once it is visible. */
	public static View shown(Activity a, int id) throws InterruptedException {
		View v = a.findViewById(id);
		waitFor(() -> v.getVisibility() == View.VISIBLE);
		return v;
	}

	/** The screen's result list box, once it holds count rows. */
	public static ViewGroup rows(Activity a, int count) throws InterruptedException {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.resultListBox);
		waitFor(() -> rows.getChildCount() == count);
		return rows;
	}

	/** A view of the latest popup window. */
	public static View popupOpt(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Clicks row i of the latest popup list. */
	public static void popupRow(int i) {
		ListView rows = (ListView) popupOpt(R.id.popupOptItems);
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
	}

	/** A business of the owner on the server, in the given categories. */
	public static Db.Biz addBiz(StubServer server, long ownerId, String name, String... cats) {
		Db.Biz b = new Db.Biz();
		b.ownerId = ownerId;
		b.name = name;
		b.cats.addAll(Arrays.asList(cats));
		return server.db.add(server.db.bizs, b);
	}
}
