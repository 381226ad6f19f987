/*
 * Tests the people and messaging screens against a server from Backend.start, with Ann added as an
 * account and Bob signed in as me. Tests seed friendships, follows, businesses and posts straight
 * onto the user objects and server.db. They drive the screens by clicking, then check toasts,
 * started intents and the changed records. The message tests switch the client's user with logIn,
 * so one test can send as Bob and read the inbox as Ann. The helpers wait for a name or a row to
 * appear, because screens load in the background.
 */
package com.lanvavio.tui;

import static com.lanvavio.tui.Backend.follow;
import static com.lanvavio.tui.Backend.logIn;
import static com.lanvavio.tui.Backend.open;
import static com.lanvavio.tui.Backend.popupRow;
import static com.lanvavio.tui.Backend.started;
import static com.lanvavio.tui.Backend.text;
import static com.lanvavio.tui.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.profile.MyFansActivity;
import com.lanvavio.tui.profile.MyFansOfActivity;
import com.lanvavio.tui.profile.MyFriendsActivity;
import com.lanvavio.tui.profile.MyMsgsActivity;
import com.lanvavio.tui.profile.MySocialNetworkActivity;
import com.lanvavio.tui.user.FollowingBizListActivity;
import com.lanvavio.tui.user.FriendListActivity;
import com.lanvavio.tui.user.FriendThumbActivity;
import com.lanvavio.tui.user.MoreUserInfoActivity;
import com.lanvavio.tui.user.PromotingBizListActivity;
import com.lanvavio.tui.user.TuiListActivity;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.user.UserPhotoGalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** People and messages: friends, fans, friend requests, private messages, discovery and other users' pages. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	private StubServer server;
	private Accounts accounts;
	private Accounts.User me, ann;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		accounts = server.area(Accounts.class);
		ann = accounts.add("ann@example.com", "secret1", "Ann");
		// Ann's interests are what the keyword and interest searches below match.
		ann.interests = "hiking chess";
		// Signed in last, so the client acts as Bob.
		me = Backend.signIn(server, "Bob");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Types into the latest dialog's answer box and sends. */
	private static void answer(String text) {
		// The dialog must already be open; this acts on the latest one shown.
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.answerInp)).setText(text);
		box.findViewById(R.id.sendBtn).performClick();
	}

	/** Clicks row i of the settings popup that the settings button opened. */
	private static void settingsRow(Activity a, int i) {
		a.findViewById(R.id.settingsBtnBox).performClick();
		// Backend.popupRow clicks that row of the popup the button just opened.
		popupRow(i);
	}

	/** Waits until the screen shows Ann's name. */
	private static <T extends Activity> T showingAnn(T a) throws InterruptedException {
		Backend.waitFor(() -> "Ann".equals(((TextView) a.findViewById(R.id.userName)).getText().toString()));
		return a;
	}

	/** The screen's result list, once it holds one row. */
	private static LinearLayout oneRow(Activity a) throws InterruptedException {
		LinearLayout list = a.findViewById(R.id.resultListBox);
		Backend.waitFor(() -> list.getChildCount() == 1);
		return list;
	}

	/** Clicks the button on the list's row, then the confirm button of the dialog it opened. */
	private static void confirm(LinearLayout list, int button) {
		// Only the first row is used; callers pass lists that oneRow has already filled.
		list.getChildAt(0).findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
	}

	private UserHomeActivity annsPage() throws InterruptedException {
		return showingAnn(open(UserHomeActivity.class, "user_id", String.valueOf(ann.id)));
	}

	private Db.Tui annPosts(String tags) {
		// Unlike the other setup, fields are set before the post is added.
		Db.Tui tui = new Db.Tui();
		tui.posterId = ann.id;
		tui.tags = tags;
		return server.db.add(server.db.tuis, tui);
	}

	private void friends() {
		// Friendship is stored on both users, so both sets are filled.
		me.friends.add(ann.id);
		ann.friends.add(me.id);
	}

	@Test
	public void addressBookListsFriendsAndOpensAFriendsCard() throws Exception {
		friends();
		AddressBookActivity book = open(AddressBookActivity.class);
		ListView list = book.getListView();
		// A count of 2 is one more than the single friend, as with the other list screens.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ann", text(row, R.id.userName));
		list.performItemClick(row, 0, 0);
		FriendThumbActivity thumb = showingAnn(follow(FriendThumbActivity.class));
		// The card shows Ann's interests as stored in setUp.
		assertEquals("hiking chess", text(thumb.getWindow().getDecorView(), R.id.interest));
	}

	@Test
	public void findPeopleByKeyword() throws Exception {
		FriendSearchHintActivity hint = open(FriendSearchHintActivity.class);
		((EditText) hint.findViewById(R.id.searchInp)).setText("chess");
		hint.findViewById(R.id.searchRowBox).performClick();
		FriendSearchActivity found = follow(FriendSearchActivity.class);
		// The keyword travels to the results screen as the extra k.
		assertEquals("chess", found.getIntent().getStringExtra("k"));
		ListView list = found.getListView();
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(String.valueOf(ann.id), started(UserHomeActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void discoverByInterestListsPeopleAndPostsAndSendsAFriendRequest() throws Exception {
		annPosts("hiking");
		InterestDiscoverActivity discover = open(InterestDiscoverActivity.class, "interest", "hiking");
		LinearLayout users = discover.findViewById(R.id.resultListUserBox);
		Backend.waitFor(() -> users.getChildCount() == 1);
		// Ann's one post tagged hiking shows up, and the business box is hidden because no
		// business matched.
		assertEquals(1, ((LinearLayout) discover.findViewById(R.id.resultListTuiBox)).getChildCount());
		assertEquals(View.GONE, discover.findViewById(R.id.resultListBizBox).getVisibility());
		// The more-users control opens the people search already holding the interest.
		Activity more = from(discover, R.id.moreUsers, FriendSearchHintActivity.class);
		assertEquals("hiking", text(more.getWindow().getDecorView(), R.id.searchInp));

		// The add-friend button opens the answer dialog. Sending it stores the first message, id
		// 1, as a friend request to Ann.
		users.getChildAt(0).findViewById(R.id.addFriend).performClick();
		answer("Hi Ann");
		toast(LesConst.MSG_POSTED);
		Db.Msg sent = server.db.msgs.get(1L);
		assertEquals(LesConst.USER_TO_USER_FRIEND, sent.type);
		assertEquals(ann.id, sent.toId);
	}

	@Test
	public void userPagesShowTheProfileListsAndPosts() throws Exception {
		friends();
		Db.Biz biz = new Db.Biz();
		biz.name = "Cafe";
		// Ann follows and promotes this one business, so each of those lists holds one row.
		biz.followers.add(ann.id);
		biz.promoters.add(ann.id);
		server.db.add(server.db.bizs, biz);
		annPosts("Trail");
		// This post is visible only to its owner, so Bob sees just the Trail post on her page.
		annPosts("Diary").visible = LesConst.VISIBLE_OWNER;
		ann.city = 301;
		ann.gender = "1";
		ann.professions = "teacher";
		Db.UserPhoto photo = server.db.add(server.db.userPhotos, new Db.UserPhoto());
		photo.userId = ann.id;
		photo.attached = true;
		UserHomeActivity home = annsPage();
		View page = home.findViewById(R.id.scrollBox);
		assertEquals("1", text(page, R.id.friends));
		assertEquals("1", text(page, R.id.promotingBizs));
		assertEquals("杭州", text(page, R.id.loc));
		assertEquals("teacher", text(page, R.id.profession));
		assertEquals(R.drawable.female, shadowOf(((ImageView) home.findViewById(R.id.genderIcon)).getDrawable()).getCreatedFromResId());
		assertEquals(1, ((LinearLayout) home.findViewById(R.id.tuiListBox)).getChildCount());
		home.findViewById(R.id.userPhoto).performClick();
		started(UserPhotoGalleryActivity.class);

		MoreUserInfoActivity info = from(home, R.id.moreInfoWrap, MoreUserInfoActivity.class);
		Backend.waitFor(() -> info.getListView().getAdapter() != null && info.getListView().getAdapter().getCount() == 14);
		oneRow(from(home, R.id.friendsWrap, FriendListActivity.class));
		oneRow(from(home, R.id.followedBizsWrap, FollowingBizListActivity.class));
		oneRow(from(home, R.id.promotingBizsWrap, PromotingBizListActivity.class));
		LinearLayout tuis = from(home, R.id.moreTuisBtn, TuiListActivity.class).findViewById(R.id.tuiListBox);
		Backend.waitFor(() -> tuis.getChildCount() == 1);
	}

	/** Clicks the view and starts the screen it asked for, as the app would. */
	private static <T extends Activity> T from(Activity a, int id, Class<T> screen) throws Exception {
		a.findViewById(id).performClick();
		return follow(screen);
	}

	@Test
	public void followAndUnfollowAUser() throws Exception {
		UserHomeActivity home = annsPage();
		// Row 0 of the settings popup follows the user.
		settingsRow(home, 0);
		toast(LesConst.FOLLOW_SUCCEED);
		assertTrue(me.following.contains(ann.id));

		// Unfollowing is done from the fans-of list by removing that row's link.
		confirm(oneRow(open(MyFansOfActivity.class)), R.id.removeFan);
		toast(LesConst.FAN_OF_REMOVED);
		assertFalse(me.following.contains(ann.id));
	}

	@Test
	public void friendRequestFromAUserPageIsAcceptedInTheInbox() throws Exception {
		UserHomeActivity home = annsPage();
		home.findViewById(R.id.addFriendBtn).performClick();
		answer("Be my friend");
		toast(LesConst.MSG_POSTED);

		// logIn switches the client to Ann, so the inbox shows Bob's request to her.
		logIn(server, ann);
		LinearLayout list = oneRow(open(MyMsgsActivity.class));
		assertEquals("Be my friend", text(list, R.id.msgText));
		// Accepting adds the friendship on both sides. The row stays in the list with its add
		// button hidden.
		list.getChildAt(0).findViewById(R.id.addFriend).performClick();
		toast(LesConst.FRIEND_ADDED);
		assertTrue(ann.friends.contains(me.id) && me.friends.contains(ann.id));
		Backend.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.addFriend).getVisibility() != View.VISIBLE);
	}

	@Test
	public void removeAFriendFromTheCardAndAFanFromMyFans() throws Exception {
		friends();
		FriendThumbActivity thumb = showingAnn(open(FriendThumbActivity.class, "user_id", String.valueOf(ann.id)));
		thumb.findViewById(R.id.settingsBtnBox).performClick();
		// Popup option 2 removes the friend; after the confirm, the screen goes back to the
		// address book.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupOpt2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		toast(LesConst.FRIEND_REMOVED);
		started(AddressBookActivity.class);
		assertTrue(me.friends.isEmpty() && ann.friends.isEmpty());

		// Ann following me makes her my fan, so removing that fan clears her following set.
		ann.following.add(me.id);
		confirm(oneRow(open(MyFansActivity.class)), R.id.removeFan);
		toast(LesConst.FAN_REMOVED);
		assertTrue(ann.following.isEmpty());
	}

	@Test
	public void mySocialListsShowFriendsFansAndFollowing() throws Exception {
		friends();
		ann.following.add(me.id);
		me.following.add(ann.id);
		MySocialNetworkActivity social = open(MySocialNetworkActivity.class);
		// Each of the three links opens a list that holds only Ann.
		assertEquals("Ann", text(oneRow(from(social, R.id.friendsWrap, MyFriendsActivity.class)), R.id.userName));
		assertEquals("Ann", text(oneRow(from(social, R.id.fansWrap, MyFansActivity.class)), R.id.userName));
		assertEquals("Ann", text(oneRow(from(social, R.id.fansOfWrap, MyFansOfActivity.class)), R.id.userName));
	}

	@Test
	public void privateMessageFromMyFriendsIsRepliedToAndSkippedInTheInbox() throws Exception {
		friends();
		// The answer button on a friend's row sends a private message to that friend.
		oneRow(open(MyFriendsActivity.class)).getChildAt(0).findViewById(R.id.answerMsg).performClick();
		answer("Lunch?");
		toast(LesConst.MSG_POSTED);

		logIn(server, ann);
		LinearLayout msgs = oneRow(open(MyMsgsActivity.class));
		// Clears Bob's earlier toast, so the next toast check can only match Ann's reply.
		ShadowToast.reset();
		msgs.getChildAt(0).findViewById(R.id.answerMsg).performClick();
		answer("Sure");
		toast(LesConst.MSG_POSTED);
		Db.Msg asked = server.db.msgs.get(1L), reply = server.db.msgs.get(2L);
		// Replying marks Ann's received message as read; the reply is message 2, addressed to Bob.
		assertEquals(LesConst.READ, asked.state);
		assertEquals(me.id, reply.toId);

		logIn(server, me);
		LinearLayout inbox = oneRow(open(MyMsgsActivity.class));
		// Skipping marks the reply as read and hides the skip button, while the row itself stays.
		inbox.getChildAt(0).findViewById(R.id.skipMsg).performClick();
		Backend.waitFor(() -> inbox.getChildCount() == 1 && inbox.getChildAt(0).findViewById(R.id.skipMsg).getVisibility() != View.VISIBLE);
		assertEquals(LesConst.READ, reply.state);
	}

	@Test
	public void privateChatIsOfferedToLoggedInViewersOnly() throws Exception {
		UserHomeActivity home = annsPage();
		// Logged in, row 2 closes the popup and opens no dialog.
		settingsRow(home, 2);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		AppConst.userState.setLoggedIn(false, 0, "", "");
		// Logged out, the same row raises the login dialog instead.
		settingsRow(home, 2);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.loginPopBtn));
	}

	@Test
	public void logInRequiredUnknownUserAndEmptyMessage() throws Exception {
		UserHomeActivity unknown = open(UserHomeActivity.class, "user_id", "99");
		toast("找不到这个用户或消息");
		// An unknown user id hides the whole page body.
		assertEquals(View.GONE, unknown.findViewById(R.id.scrollBox).getVisibility());

		UserHomeActivity home = annsPage();
		home.findViewById(R.id.sendMsgBtn).performClick();
		// An empty message keeps the dialog open and stores nothing.
		answer("");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(server.db.msgs.isEmpty());

		AppConst.userState.setLoggedIn(false, 0, "", "");
		// Logged out, the inbox sends the user straight to the login screen.
		open(MyMsgsActivity.class);
		started(LoginActivity.class);
	}
}
