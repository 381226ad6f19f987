package com.lanvavio.tui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanvavio.util.Configuration;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.stub.server.StubServer;

import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the stand-in server on the port the app's settings name, then
 * the launcher screen, MainActivity, in Robolectric, lets it load for a few seconds and prints what
 * its screen shows, or the screen it opened (the guide, on a first start).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// A mail server at the SMTP host and port of the app's settings, so that e-mailing a link (util.MailSender) sends.
		new GreenMail(new ServerSetup(Integer.parseInt(Configuration.getString("smtp_port")),
				Configuration.getString("smtp_host"), ServerSetup.PROTOCOL_SMTP)).start();

		StubServer server = new StubServer(URI.create(LesConst.WEB_SERVICE_ROOT).getPort());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		// On its first start the app opens its guide from the home screen; the guide is then what shows.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null) {
			main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		System.out.println("== " + main.getClass().getSimpleName() + " shows:");
		print(main.getWindow().getDecorView(), "");
		server.stop();
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + (v.getId() == View.NO_ID ? "" : "  "));
			}
		}
	}
}
