/*
 * Checks that the launcher intent resolves to MainActivity, and which drawables the home screen's
 * bottom tabs and a list screen's back and refresh buttons show. It uses Robolectric activity
 * builders directly, without the Backend server. The first test points the web-service root at a
 * closed local port and waits until the home screen settles into its load-failed state.
 */
package com.lanvavio.tui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lanvavio.app.constant.LesConst;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsTheHomeScreenInItsLoadFailedState() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// MainActivity must be the first activity that answers the launcher intent within the
		// app's own package.
		assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

		// Binds a free local port and closes it at once, so requests to that port are refused and
		// the home screen's load fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			LesConst.WEB_SERVICE_ROOT = "http://127.0.0.1:" + closed.getLocalPort();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		View mainPage = main.findViewById(R.id.mainPage);
		// Polls up to 100 rounds. Each round sleeps 50 ms of real time and idles the main looper
		// for 500 ms, so results posted from background loads get handled. That is about 5 s of
		// real time at most.
		for (int i = 0; i < 100 && mainPage.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertEquals(View.VISIBLE, mainPage.getVisibility());
		// In the failed state the guide box stays invisible and the no-promotes view is visible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.guide0Box).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.noPromotes).getVisibility());
	}

	/** The resource that an image control of the screen shows. */
	private static int art(Activity a, int id) {
		// Reads the resource id that Robolectric recorded when the drawable was created from a
		// resource.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theBottomBarsTabsAndAScreensBackAndRefreshControlsShowTheirArt() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The expected list runs in tab order: home, contacts, messages, me.
		assertEquals(Arrays.asList(R.drawable.cc_red, R.drawable.fl_grey, R.drawable.msmsg, R.drawable.mme),
				Arrays.asList(art(main, R.id.homeBtn), art(main, R.id.myContactsBtn), art(main, R.id.msgBtn), art(main, R.id.meBtn)));
		CircleListActivity circles = Robolectric.buildActivity(CircleListActivity.class).setup().get();
		assertEquals(Arrays.asList(R.drawable.back, R.drawable.refresh), Arrays.asList(art(circles, R.id.backBtn), art(circles, R.id.refreshBtn)));
	}
}
