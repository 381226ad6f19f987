package com.lanvavio.tui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
		server.area(Accounts.class).logIn(u.id);
		AppConst.userState.setLoggedIn(true, u.id, name, "");
		return u;
	}

	/** Runs the main looper (and its delayed messages) until the condition holds, 10 s at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the screen that the given one started last, with the Intent it was given. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Starts a screen as the app does, with these string extras (name, value, name, value...). */
	public static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i + 1 < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen that the given one started last, with the Intent it was given. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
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
