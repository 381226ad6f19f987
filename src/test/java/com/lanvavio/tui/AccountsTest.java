/*
 * Robolectric tests that drive the app's account screens against a StubServer that Backend.start
 * creates for each test. Each test puts data into the server's Accounts area or Db, opens a
 * screen, types and clicks, then waits through Backend for a started Intent, a toast or a view
 * change. It then checks both AppConst.userState and the server's records. AppConst.userState is
 * static, so setUp resets the login and the chat token that earlier tests may leave behind, and
 * tearDown stops the server. The later tests cover field errors, wrong credentials, bad codes and
 * requests made after a logout.
 */
package com.lanvavio.tui;

import static com.lanvavio.tui.Backend.follow;
import static com.lanvavio.tui.Backend.open;
import static com.lanvavio.tui.Backend.started;
import static com.lanvavio.tui.Backend.toast;
import static com.lanvavio.tui.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.profile.PassActivity;
import com.lanvavio.tui.profile.ProfileHomeActivity;
import com.lanvavio.tui.webservice.endpoint.SignUpWS;
import com.lanvavio.tui.webservice.endpoint.profile.LogoutWS;
import com.lanvavio.tui.webservice.endpoint.profile.MyNewMsgCountWS;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, log-in, passwords, the home screen, updates and the unread badge, through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private StubServer server;
	private Accounts accounts;

	@Before
	public void setUp() throws Exception {
		// Backend.start points LesConst's roots at this server's port, so every app request in the
		// test reaches it.
		server = Backend.start();
		accounts = server.area(Accounts.class);
		AppConst.userState.setLoggedIn(false, 0, "", "");
		AppConst.userState.setImToken("");
	}

	@After
	public void tearDown() {
		// Stopping the server lets the next test start a new one with empty data.
		server.stop();
	}

	@Test
	public void signUpStoresTheUserAndGoesOnToFinishSignup() throws Exception {
		SignUpActivity a = open(SignUpActivity.class, new Intent());
		type(a, R.id.realNameInp, "Ann");
		type(a, R.id.interestsInp, "旅游 摄影");
		type(a, R.id.userNameInp, "ann@example.com");
		type(a, R.id.passInp, "secret1");
		a.findViewById(R.id.submitBtn).performClick();
		// Waits until the app starts FinishSignupActivity, passing over earlier starts. The
		// user_id extra holds the new server id as a string.
		Intent finish = started(FinishSignupActivity.class);
		Accounts.User ann = accounts.user(Long.parseLong(finish.getStringExtra("user_id")));
		assertEquals("ann@example.com", ann.email);
		assertEquals("旅游 摄影", ann.interests);
		// The app sets its user id after the reply arrives, so the test waits instead of asserting
		// once.
		Backend.waitFor(() -> AppConst.userState.getUserId() == ann.id);
	}

	@Test
	public void finishSignupSetsDetailsAndFollowsThePicks() throws Exception {
		Accounts.User bob = Backend.signIn(server, "bob");
		bob.interests = "旅游";
		// The second user shares an interest word with the signed-in user, so the server can
		// suggest them.
		Accounts.User cy = accounts.add("cy@example.com", "secret1", "Cy");
		cy.interests = "摄影 旅游";
		Db.Circle circle = new Db.Circle();
		circle.name = "Hikers";
		server.db.add(server.db.circles, circle);
		FinishSignupActivity a = open(FinishSignupActivity.class, new Intent().putExtra("user_id", bob.id + ""));
		// Exactly one suggested user row must be shown before finishing. The test later expects
		// that user to be followed and the circle to be joined.
		Backend.waitFor(() -> ((ViewGroup) a.findViewById(R.id.usersWrapper)).getChildCount() == 1);
		a.findViewById(R.id.genderFemale).performClick();
		type(a, R.id.professionsInp, "设计师");
		a.findViewById(R.id.finishBtn).performClick();
		started(ProfileHomeActivity.class);
		// On the server record the female choice is stored as "1".
		assertEquals("1", bob.gender);
		assertEquals("设计师", bob.professions);
		assertTrue(bob.following.contains(cy.id));
		assertTrue(circle.followers.contains(bob.id));
	}

	@Test
	public void logInOpensTheHomeScreen() throws Exception {
		// This user exists only on the server; the app must log in through the form.
		Accounts.User dan = accounts.add("dan@example.com", "secret1", "Dan");
		LoginActivity a = open(LoginActivity.class, new Intent());
		type(a, R.id.userNameInp, "dan@example.com");
		type(a, R.id.passInp, "secret1");
		a.findViewById(R.id.submitBtn).performClick();
		started(MainActivity.class);
		assertTrue(ShadowToast.showedToast("登录成功!"));
		assertEquals(dan.id, AppConst.userState.getUserId());
		// A form login leaves no log_ui.ini credentials file on external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "tui/log_ui.ini").exists());
	}

	@Test
	public void theLoginPopupOfABaseScreenLogsIn() throws Exception {
		Accounts.User eve = accounts.add("eve@example.com", "secret1", "Eve");
		MainActivity a = open(MainActivity.class, new Intent());
		// While logged out, this tab opens the login popup as the latest dialog.
		a.findViewById(R.id.homeTab4).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		((TextView) popup.findViewById(R.id.userNameInp)).setText("eve@example.com");
		((TextView) popup.findViewById(R.id.passInp)).setText("secret1");
		popup.findViewById(R.id.loginPopBtn).performClick();
		// The login finishes after the click returns, so the test waits for the toast.
		toast("登录成功!");
		assertEquals(eve.id, AppConst.userState.getUserId());
		assertFalse(popup.isShowing());
	}

	@Test
	public void theHomeScreenLogsInSilentlyWithAChatToken() throws Exception {
		Accounts.User fay = accounts.add("fay@example.com", "secret1", "Fay");
		// The saved credentials are the URL-encoded email, a comma and the password. The home
		// screen uses them to log in without a form, and the chat token becoming non-empty shows
		// that this login finished.
		LesDealer.saveFile("log_ui.ini", "fay%40example.com,secret1");
		open(MainActivity.class, new Intent());
		Backend.waitFor(() -> !AppConst.userState.getImToken().isEmpty());
		assertEquals(fay.id, AppConst.userState.getUserId());
	}

	@Test
	public void theHomeScreenShowsTheNewestTuisWithTheirLikers() throws Exception {
		Accounts.User gil = Backend.signIn(server, "gil");
		// Both posts get the same time, so the newest-first order checked below cannot come from
		// time; the one added later is listed first.
		for (String text : new String[] {"old news", "fresh news"}) {
			Db.Tui t = new Db.Tui();
			t.posterId = gil.id;
			t.text = text;
			t.type = 1;
			t.time = 1000;
			server.db.add(server.db.tuis, t).likes.add(gil.id);
		}
		// The first home screen starts Guide0Activity. The guide's start button then starts
		// MainActivity again, and the test opens that with the Intent the app gave.
		open(MainActivity.class, new Intent());
		Guide0Activity guide = open(Guide0Activity.class, started(Guide0Activity.class));
		guide.findViewById(R.id.start2Now).performClick();
		MainActivity a = open(MainActivity.class, started(MainActivity.class));
		ViewGroup rows = a.findViewById(R.id.promotesWrapper);
		Backend.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("fresh news", ((TextView) rows.getChildAt(0).findViewById(R.id.postWords)).getText().toString());
		assertEquals("old news", ((TextView) rows.getChildAt(1).findViewById(R.id.postWords)).getText().toString());
		assertEquals("发布了一个供给", ((TextView) rows.getChildAt(0).findViewById(R.id.postTitle)).getText().toString());
		// The like button shows the cancel text because the signed-in user liked the post.
		assertEquals(a.getString(R.string.cancel), ((TextView) rows.getChildAt(1).findViewById(R.id.likeBtn)).getText().toString());
	}

	@Test
	public void qqAndWeiboLeadToTheAppsOwnSignUp() throws Exception {
		LoginActivity a = open(LoginActivity.class, new Intent());
		a.findViewById(R.id.qqBtn).performClick();
		// Each third-party button starts SignUpActivity with an empty real_name extra and leaves
		// the user logged out.
		assertEquals("", started(SignUpActivity.class).getStringExtra("real_name"));
		a.findViewById(R.id.weiboBtn).performClick();
		assertEquals("", started(SignUpActivity.class).getStringExtra("real_name"));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.weibosdk_toast_auth_success)));
		SignUpActivity s = open(SignUpActivity.class, new Intent());
		s.findViewById(R.id.qqBtn).performClick();
		started(SignUpActivity.class);
		s.findViewById(R.id.weiboBtn).performClick();
		started(SignUpActivity.class);
		assertFalse(AppConst.userState.isLoggedIn());
	}

	@Test
	public void findPasswordInThreeSteps() throws Exception {
		Accounts.User gus = accounts.add("gus@example.com", "secret1", "Gus");
		FindPassActivity find = open(FindPassActivity.class, new Intent());
		type(find, R.id.userNameInp, "gus@example.com");
		find.findViewById(R.id.submitBtn).performClick();
		// The result row appears once the server has issued a code.
		Backend.waitFor(() -> find.findViewById(R.id.findResultRow).getVisibility() == View.VISIBLE);
		find.findViewById(R.id.codeInpBtn).performClick();
		FindPassCodeActivity code = follow(FindPassCodeActivity.class);
		// The issued code is read from the server's passCodes map, which is keyed by email.
		type(code, R.id.codeInp, accounts.passCodes.get("gus@example.com"));
		code.findViewById(R.id.submitBtn).performClick();
		FindPassResetActivity reset = follow(FindPassResetActivity.class);
		type(reset, R.id.newPassInp, "newpass1");
		type(reset, R.id.newPassInpConfirm, "newpass1");
		reset.findViewById(R.id.submitBtn).performClick();
		started(LoginActivity.class);
		assertTrue(ShadowToast.showedToast(LesConst.PASS_RESETED));
		assertEquals("newpass1", gus.pass);
	}

	@Test
	public void changePassword() throws Exception {
		Accounts.User hal = Backend.signIn(server, "hal");
		PassActivity a = open(PassActivity.class, new Intent());
		// The password is made only of word characters and is 8 long, inside the app's 5 to 15
		// rule.
		type(a, R.id.passInp, "better_1");
		type(a, R.id.repassInp, "better_1");
		a.findViewById(R.id.submit).performClick();
		started(ProfileHomeActivity.class);
		assertTrue(ShadowToast.showedToast("密码修改成功."));
		assertEquals("better_1", hal.pass);
	}

	@Test
	public void logOutEndsTheSessionAndGoesHome() throws Exception {
		Backend.signIn(server, "ivy");
		LesDealer.saveFile("log_ui.ini", "ivy%40example.com,secret1");
		ProfileHomeActivity a = open(ProfileHomeActivity.class, new Intent());
		// Waiting for the chat token makes sure the silent login has finished before the logout.
		Backend.waitFor(() -> !AppConst.userState.getImToken().isEmpty());
		a.findViewById(R.id.logoutWrap).performClick();
		started(MainActivity.class);
		assertFalse(AppConst.userState.isLoggedIn());
		// Logging out empties the saved credentials file.
		assertEquals("", LesDealer.readTxtFile("log_ui.ini"));
	}

	@Test
	public void updateDownloadsTheNewReleaseAndOpensTheInstaller() throws Exception {
		// The server reports a newer release, so the home screen offers an update dialog;
		// Backend.dialog waits for that dialog, holding actConfirm.
		accounts.release[0] = "1.1";
		// Mounted external storage is needed for the download to go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Backend.dialog(() -> open(MainActivity.class, new Intent()), R.id.actConfirm).findViewById(R.id.actConfirm).performClick();
		Intent install = started(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer must receive exactly the file that the server serves.
		assertEquals(Files.readString(new File("stubs/server/www/download/Tui.apk").toPath()),
				Files.readString(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void backOnHomeExitsAndOtherScreensFinishOnRestart() throws Exception {
		MainActivity main = open(MainActivity.class, new Intent());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// The login screen is paused and stopped, so restart later runs its onRestart.
		login.pause().stop();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// Back on the home screen finishes it, and restarting the stopped screen finishes that one
		// too.
		login.restart();
		assertTrue(login.get().isFinishing());
	}

	@Test
	public void theBadgeShowsWhenUnreadMessagesWait() throws Exception {
		Accounts.User jo = Backend.signIn(server, "jo");
		// Two messages have state 1 and one has state 0. The count of "2" shows that only state 1
		// counts as unread.
		for (int state : new int[] {1, 1, 0}) {
			Db.Msg m = new Db.Msg();
			m.toId = jo.id;
			m.state = state;
			server.db.add(server.db.msgs, m);
		}
		MainActivity a = open(MainActivity.class, new Intent());
		Backend.waitFor(() -> a.findViewById(R.id.discoveryCount).getVisibility() == View.VISIBLE);
		Message msg = new Message();
		MsgWrapper.wrap(new MyNewMsgCountWS().request(a), msg);
		assertEquals("2", msg.getData().getString("mc"));
	}

	// Rules and error paths

	@Test
	public void signUpShowsEachFieldError() throws Exception {
		// An existing account for the duplicate-email check.
		accounts.add("kim@example.com", "secret1", "Kim");
		SignUpActivity a = open(SignUpActivity.class, new Intent());
		// On an empty form the first error reported is the real name.
		a.findViewById(R.id.submitBtn).performClick();
		assertTrue(ShadowToast.showedToast("请填写真实名字"));
		type(a, R.id.realNameInp, "Kim");
		type(a, R.id.interestsInp, "旅游");
		// An upper-case copy of the registered email is still rejected, so the server compares
		// emails without regard to case.
		type(a, R.id.userNameInp, "KIM@example.com");
		type(a, R.id.passInp, "secret1");
		a.findViewById(R.id.submitBtn).performClick();
		// The expected text starts with a space and must match exactly.
		toast(" 该邮箱已被注册");
		Message msg = new Message();
		// Sent straight to the server with bad values, the request carries an error under each
		// field key.
		MsgWrapper.wrap(new SignUpWS().request(a, "x", "", "1", "", "1"), msg);
		assertEquals(LesConst.NO, msg.what);
		for (String field : new String[] {"real_name", "interest", "user_name", "pass"}) {
			assertFalse(field, msg.getData().getString(field, "").isEmpty());
		}
		// Only the first added account exists; no second user was created.
		assertNull(accounts.user(2));
	}

	@Test
	public void logInRejectsAWrongPasswordAndAnUnknownEmail() throws Exception {
		accounts.add("lee@example.com", "secret1", "Lee");
		LoginActivity a = open(LoginActivity.class, new Intent());
		for (String email : new String[] {"lee@example.com", "nobody@example.com"}) {
			// Clearing the toasts stops the second round from passing on the first round's toast.
			ShadowToast.reset();
			type(a, R.id.userNameInp, email);
			type(a, R.id.passInp, "wrong11");
			a.findViewById(R.id.submitBtn).performClick();
			// A known email and an unknown email get the same message.
			toast("邮箱或密码错误");
		}
		assertFalse(AppConst.userState.isLoggedIn());
	}

	@Test
	public void findPasswordRejectsAnUnknownEmailAndABadCode() throws Exception {
		accounts.add("max@example.com", "secret1", "Max");
		FindPassActivity find = open(FindPassActivity.class, new Intent());
		type(find, R.id.userNameInp, "nobody@example.com");
		find.findViewById(R.id.submitBtn).performClick();
		toast("该邮箱未注册");
		type(find, R.id.userNameInp, "max@example.com");
		find.findViewById(R.id.submitBtn).performClick();
		Backend.waitFor(() -> find.findViewById(R.id.findResultRow).getVisibility() == View.VISIBLE);
		// Picks a code that is sure to differ from the one issued.
		String wrong = accounts.passCodes.get("max@example.com").equals("000000") ? "000001" : "000000";
		FindPassCodeActivity code = open(FindPassCodeActivity.class, new Intent().putExtra("user_name", "max@example.com"));
		type(code, R.id.codeInp, wrong);
		code.findViewById(R.id.submitBtn).performClick();
		toast("验证码错误");
		// The reset screen gets the wrong code, and the server rejects it again at this step.
		FindPassResetActivity reset = open(FindPassResetActivity.class,
				new Intent().putExtra("user_name", "max@example.com").putExtra("code", wrong));
		type(reset, R.id.newPassInp, "newpass1");
		type(reset, R.id.newPassInpConfirm, "newpass1");
		ShadowToast.reset();
		reset.findViewById(R.id.submitBtn).performClick();
		toast("验证码错误");
		// User 1 is the only account added, and its password is unchanged.
		assertEquals("secret1", accounts.user(1).pass);
	}

	@Test
	public void loggedOutRequestsAskForALogIn() throws Exception {
		Accounts.User ned = Backend.signIn(server, "ned");
		// Ends the session on the server through LogoutWS.
		new LogoutWS().request();
		PassActivity a = open(PassActivity.class, new Intent());
		type(a, R.id.passInp, "better_1");
		type(a, R.id.repassInp, "better_1");
		a.findViewById(R.id.submit).performClick();
		// The change-password submit leads to the login screen and leaves the password unchanged.
		started(LoginActivity.class);
		assertEquals("secret1", ned.pass);
		Message msg = new Message();
		MsgWrapper.wrap(new MyNewMsgCountWS().request(a), msg);
		assertEquals(LesConst.NO, msg.what);
		// The server's reply carries the log-in message under LesConst.LOGGED_IN.
		assertEquals("请先登录你的账户.", msg.getData().getString(LesConst.LOGGED_IN));
	}
}
