/*
 * Drives the profile, photo and verification screens under Robolectric with a fresh StubServer per
 * test and the user ann signed in. Each test then checks screen text, toasts, launched intents and
 * the Accounts and Db records. setUp also clears AddUserPhotoActivity.userPhotos, a map reached
 * through the class, so picks from one test do not remain in the next. The photo helper seeds an
 * attached user photo, and call wraps a raw web-service reply into a Message through MsgWrapper so
 * its what code and data can be asserted.
 */
package com.lanvavio.tui.profile;

import static com.lanvavio.tui.Backend.follow;
import static com.lanvavio.tui.Backend.open;
import static com.lanvavio.tui.Backend.started;
import static com.lanvavio.tui.Backend.text;
import static com.lanvavio.tui.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.Backend;
import com.lanvavio.tui.BusinessPlanActivity;
import com.lanvavio.tui.EditInterestActivity;
import com.lanvavio.tui.EditProfessionActivity;
import com.lanvavio.tui.EditSkillActivity;
import com.lanvavio.tui.InterestDiscoverActivity;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.VerifyListActivity;
import com.lanvavio.tui.VerifyPlanActivity;
import com.lanvavio.tui.bizowner.BizVerify1Activity;
import com.lanvavio.tui.bizowner.BizVerify2Activity;
import com.lanvavio.tui.bizowner.BizVerify3Activity;
import com.lanvavio.tui.bizowner.BizVerify4Activity;
import com.lanvavio.tui.bizowner.EditBizStep1Activity;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.user.UserPhotoGalleryActivity;
import com.lanvavio.tui.webservice.endpoint.profile.AddUserVerifyWS;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My profile, details, tags, photos and verification through their screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	/**
	 * Fresh for each test; tests change its records directly before opening screens and read them
	 * afterwards.
	 */
	private StubServer server;
	/**
	 * The signed-in account; tests set its fields before opening a screen and compare them with
	 * what the screens saved.
	 */
	private Accounts.User me;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		me = Backend.signIn(server, "ann");
		AddUserPhotoActivity.userPhotos.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Stores an attached photo row for userId with the given path and returns what db.add returns.
	 */
	private Db.UserPhoto photo(long userId, String path) {
		Db.UserPhoto p = new Db.UserPhoto();
		p.userId = userId;
		p.path = path;
		p.attached = true;
		return server.db.add(server.db.userPhotos, p);
	}

	/**
	 * Turns a reply string, here from AddUserVerifyWS.request, into a Message so the test can read
	 * its what code and its SUBMIT data.
	 */
	private static Message call(String reply) {
		Message msg = new Message();
		MsgWrapper.wrap(reply, msg);
		return msg;
	}

	@Test
	public void profileHomeShowsMeAndOffersVerification() throws Exception {
		// Tags in story are dropped for userDesc ("100% <b>fun</b>" shows as "100% fun"), and
		// gender "1" makes the icon visible.
		me.story = "100% <b>fun</b>";
		me.gender = "1";
		ProfileHomeActivity home = open(ProfileHomeActivity.class);
		Backend.waitFor(() -> home.findViewById(R.id.scrollBox).getVisibility() == View.VISIBLE);
		assertEquals("ann", text(home, R.id.userName));
		assertEquals("100% fun", text(home, R.id.userDesc));
		assertEquals(View.VISIBLE, home.findViewById(R.id.genderIcon).getVisibility());
		// An unverified user sees no addBizBtn, and verifyBtn leads to verification step 1.
		assertEquals(View.GONE, home.findViewById(R.id.addBizBtn).getVisibility());
		home.findViewById(R.id.verifyBtn).performClick();
		started(BizVerify1Activity.class);
	}

	@Test
	public void editMyDetails() throws Exception {
		// Province 3 and city 302 preselect the spinners shown as the names below; picking
		// province index 3 and city index 1 later saves province 4 and city 402.
		me.province = 3;
		me.city = 302;
		AccountSettingsActivity settings = open(AccountSettingsActivity.class);
		settings.findViewById(R.id.moreInfoWrap).performClick();
		MoreProfileInfoActivity info = follow(MoreProfileInfoActivity.class);
		Spinner province = info.findViewById(R.id.locProvince), city = info.findViewById(R.id.locCity);
		Backend.waitFor(() -> info.findViewById(R.id.submit).getVisibility() == View.VISIBLE);
		assertEquals("浙江", province.getSelectedItem().toString());
		Backend.waitFor(() -> "宁波".equals(String.valueOf(city.getSelectedItem())));
		province.setSelection(3);
		Backend.waitFor(() -> "广州".equals(String.valueOf(city.getSelectedItem())));
		city.setSelection(1);
		type(info, R.id.realName, "Ann Lee");
		// The double space is collapsed when saved: "chef  baker" is stored as "chef baker".
		type(info, R.id.profession, "chef  baker");
		((RadioButton) info.findViewById(R.id.genderFemale)).setChecked(true);
		info.findViewById(R.id.submit).performClick();
		// Submit goes back to the profile home with the UPDATE_SUCCEED toast.
		started(ProfileHomeActivity.class);
		assertEquals(LesConst.UPDATE_SUCCEED, ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Ann Lee", 4L, 402L, "1", "chef baker"),
				Arrays.asList(me.name, me.province, me.city, me.gender, me.professions));
	}

	@Test
	public void editMyTagsAndDiscoverByOne() throws Exception {
		me.interests = "music";
		me.professions = "chef";
		me.skills = "java";
		CoreTabsActivity tabs = open(CoreTabsActivity.class);
		tabs.findViewById(R.id.myInterestsWrap).performClick();
		EditInterestActivity edit = follow(EditInterestActivity.class);
		LinearLayout rows = edit.findViewById(R.id.interestRows);
		// The editor starts with one row for music.
		Backend.waitFor(() -> rows.getChildCount() == 1);
		type(edit, R.id.interestInp, "travel food");
		edit.findViewById(R.id.addBtn).performClick();
		// "travel food" adds two rows, so the input is split on spaces; deleting row 0 (music)
		// leaves the saved string "travel food".
		Backend.waitFor(() -> rows.getChildCount() == 3);
		rows.getChildAt(0).findViewById(R.id.delItemBox).performClick();
		Backend.waitFor(() -> rows.getChildCount() == 2);
		assertEquals("travel food", me.interests);
		// Tapping a tag's text opens InterestDiscoverActivity with that tag; row 1 is food.
		rows.getChildAt(1).findViewById(R.id.coreTabText).performClick();
		assertEquals("food", started(InterestDiscoverActivity.class).getStringExtra("interest"));
		edit.findViewById(R.id.finishBtn).performClick();
		started(CoreTabsActivity.class);
		// The profession and skill editors each show the single tag set at the top of the test,
		// chef or java, and tapping it opens discovery with that tag.
		for (Class<? extends Activity> screen : Arrays.asList(EditProfessionActivity.class, EditSkillActivity.class)) {
			Activity a = open(screen);
			Backend.waitFor(() -> a.findViewById(R.id.coreTabText) != null);
			a.findViewById(R.id.coreTabText).performClick();
			String tag = started(InterestDiscoverActivity.class).getStringExtra("interest");
			assertTrue(Arrays.asList("chef", "java").contains(tag));
		}
	}

	@Test
	public void uploadMyPhotos() throws Exception {
		// Two 4x4 PNGs go into DCIM so the grid has two photos to tick.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		for (String name : new String[] { "a.png", "b.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		ProfileHomeActivity home = open(ProfileHomeActivity.class);
		home.findViewById(R.id.picUploadBtn).performClick();
		UPhotoUploadDirsActivity dirs = follow(UPhotoUploadDirsActivity.class);
		ListView dirList = dirs.findViewById(R.id.dirList);
		Backend.waitFor(() -> dirList.getAdapter() != null);
		// A null view still passes position 0 to the list's item listener.
		dirList.performItemClick(null, 0, 0);
		UPhotoUploadDirPhotosActivity pick = follow(UPhotoUploadDirPhotosActivity.class);
		GridView grid = pick.findViewById(R.id.child_grid);
		for (int i = 0; i < 2; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_checkbox).performClick();
		}
		pick.findViewById(R.id.finishBtn).performClick();
		AddUserPhotoActivity add = follow(AddUserPhotoActivity.class);
		add.findViewById(R.id.itemPhoto1).performClick();
		EditUserPhotoGalleryActivity gallery = follow(EditUserPhotoGalleryActivity.class);
		// delPicBox then delConfirm removes the photo shown, so one of the two is left to submit.
		gallery.findViewById(R.id.delPicBox).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		add = follow(AddUserPhotoActivity.class);
		add.findViewById(R.id.submit).performClick();
		follow(ProfileHomeActivity.class);
		// follow takes the home screen that submit opened, and started then checks it was launched
		// again after the upload.
		started(ProfileHomeActivity.class);
		// The one upload is stored as image/u/<id>/1.png, and the userPhotos map is emptied after
		// it.
		assertEquals("image/u/" + me.id + "/1.png", me.photo);
		assertEquals(1, server.db.userPhotos.size());
		assertTrue(server.db.userPhotos.get(1L).attached);
		assertTrue(AddUserPhotoActivity.userPhotos.isEmpty());
	}

	@Test
	public void viewMyGalleryAndAnotherUsers() throws Exception {
		photo(me.id, "image/u/1/1.png");
		ProfileHomeActivity home = open(ProfileHomeActivity.class);
		Backend.waitFor(() -> home.findViewById(R.id.scrollBox).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.userPhoto).performClick();
		UserPhotoGalleryActivity mine = follow(UserPhotoGalleryActivity.class);
		// My single photo becomes one child of the ViewFlipper.
		Backend.waitFor(() -> ((ViewFlipper) mine.findViewById(R.id.viewPager)).getChildCount() == 1);
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		photo(bob.id, "image/u/2/2.png");
		photo(bob.id, "image/u/2/3.png");
		// The user_id extra opens bob's gallery instead of mine; his two photos give the title "1
		// / 2".
		UserPhotoGalleryActivity his = open(UserPhotoGalleryActivity.class,
				new Intent(home, UserPhotoGalleryActivity.class).putExtra("user_id", bob.id + ""));
		Backend.waitFor(() -> ((ViewFlipper) his.findViewById(R.id.viewPager)).getChildCount() == 2);
		assertEquals("1 / 2", text(his, R.id.photoTitle));
	}

	@Test
	public void verifyInFourSteps() throws Exception {
		BizVerify1Activity step1 = open(BizVerify1Activity.class);
		Backend.waitFor(() -> step1.findViewById(R.id.nextStepBtn).getVisibility() == View.VISIBLE);
		step1.findViewById(R.id.userPhotoPicker2).performClick();
		// Answers the camera intent that the click started, with a bitmap under the data extra, so
		// step 1 has a photo before next.
		shadowOf(step1).receiveResult(started(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		step1.findViewById(R.id.nextStepBtn).performClick();
		Intent n = started(BizVerify2Activity.class);
		int[] inputs = { R.id.interestInp, R.id.professionInp, R.id.skillInp };
		String[] texts = { "music travel", "chef", "java" };
		List<Class<? extends Activity>> steps = Arrays.asList(BizVerify2Activity.class, BizVerify3Activity.class,
				BizVerify4Activity.class);
		for (int i = 0; i < 3; i++) {
			// Each step opens with the Intent the previous step launched, so the extras it set
			// reach the next step.
			Activity s = open(steps.get(i), n);
			Backend.waitFor(() -> s.findViewById(R.id.nextStepBtn).getVisibility() == View.VISIBLE);
			type(s, inputs[i], texts[i]);
			Runnable next = s.findViewById(R.id.nextStepBtn)::performClick;
			if (i < 2) {
				next.run();
				n = started(steps.get(i + 1));
			} else {
				// The last step confirms in a dialog instead of starting a further step.
				Backend.dialog(next, R.id.confirmDialogBtn).findViewById(R.id.confirmDialogBtn).performClick();
			}
		}
		started(ProfileHomeActivity.class);
		// verified stays 0 after submitting, while photo, interests, professions and skills are
		// saved.
		assertEquals(0, me.verified);
		assertTrue(me.photo.startsWith("image/u/" + me.id + "/"));
		assertEquals(Arrays.asList("music travel", "chef", "java"), Arrays.asList(me.interests, me.professions, me.skills));

		// While that request waits, the server refuses another, and no success is claimed.
		BizVerify4Activity again = open(BizVerify4Activity.class);
		Backend.waitFor(() -> again.findViewById(R.id.nextStepBtn).getVisibility() == View.VISIBLE);
		// A second submit from step 4 is refused while the first request waits.
		again.findViewById(R.id.nextStepBtn).performClick();
		Backend.toast(LesConst.ACTION_FAILED);
	}

	@Test
	public void verificationPagesListVerifiedMembers() throws Exception {
		// bob is the only verified member, so the list has one row, and clicking it opens bob's
		// home with his id.
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		bob.verified = 1;
		BusinessPlanActivity plan = open(BusinessPlanActivity.class);
		plan.findViewById(R.id.verifyPlanWrap).performClick();
		VerifyPlanActivity verifyPlan = follow(VerifyPlanActivity.class);
		// verifyNow on the plan page opens verification step 1.
		verifyPlan.findViewById(R.id.verifyNow).performClick();
		started(BizVerify1Activity.class);
		plan.findViewById(R.id.verifyWrap).performClick();
		VerifyListActivity list = follow(VerifyListActivity.class);
		Backend.waitFor(() -> list.getListAdapter() != null);
		assertEquals(1, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals("bob", ((TextView) row.findViewById(R.id.userName)).getText().toString());
		list.getListView().performItemClick(row, 0, 0);
		assertEquals(bob.id + "", started(UserHomeActivity.class).getStringExtra("user_id"));
	}

	@Test
	public void theVerifiedListPagesToTheEnd() throws Exception {
		// Twelve verified users: the first load shows ten, and scrollToEnd is given 12, the full
		// count.
		for (int i = 0; i < 12; i++) {
			server.area(Accounts.class).add("v" + i + "@example.com", "secret1", "v" + i).verified = 1;
		}
		VerifyListActivity list = open(VerifyListActivity.class);
		Backend.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 10);
		Backend.scrollToEnd(list, 12);
	}

	@Test
	public void aSessionTheServerDoesNotKnowMustLogIn() throws Exception {
		// Marks a login for id 99, which the server does not know.
		AppConst.userState.setLoggedIn(true, 99, "gone", "");
		open(ProfileHomeActivity.class);
		// Profile home and the details screen both send such a session to LoginActivity.
		started(LoginActivity.class);
		open(MoreProfileInfoActivity.class);
		started(LoginActivity.class);
		EditSkillActivity skills = open(EditSkillActivity.class);
		// The skills editor toasts DATA_UNLOADED on load and CONN_NOT_AVAILABLE when a skill is
		// added.
		Backend.waitFor(() -> LesConst.DATA_UNLOADED.equals(ShadowToast.getTextOfLatestToast()));
		type(skills, R.id.skillInp, "java");
		skills.findViewById(R.id.addBtn).performClick();
		Backend.waitFor(() -> LesConst.CONN_NOT_AVAILABLE.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void verificationStatesAndEmptySteps() throws Exception {
		BizVerify1Activity step1 = open(BizVerify1Activity.class);
		Backend.waitFor(() -> step1.findViewById(R.id.nextStepBtn).getVisibility() == View.VISIBLE);
		step1.findViewById(R.id.nextStepBtn).performClick();
		// Step 1 with no photo toasts the upload prompt, and step 2 with no interest toasts its
		// own prompt.
		assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
		BizVerify2Activity step2 = open(BizVerify2Activity.class);
		Backend.waitFor(() -> step2.findViewById(R.id.nextStepBtn).getVisibility() == View.VISIBLE);
		step2.findViewById(R.id.nextStepBtn).performClick();
		assertEquals("请填写兴趣", ShadowToast.getTextOfLatestToast());

		// The first AddUserVerifyWS request replies YES; a second one replies NO with a non-empty
		// SUBMIT message.
		assertEquals(LesConst.YES, call(new AddUserVerifyWS().request(step2, "open")).what);
		Message again = call(new AddUserVerifyWS().request(step2, "open"));
		assertEquals(LesConst.NO, again.what);
		assertTrue(again.getData().getString(LesConst.SUBMIT).length() > 0);
		BizVerify1Activity pending = open(BizVerify1Activity.class);
		// With a request pending, step 1 shows the highlight text and hides nextStepBtn.
		Backend.waitFor(() -> pending.findViewById(R.id.highlightBox).getVisibility() == View.VISIBLE);
		assertEquals("用户认证中，请稍候...", text(pending, R.id.highlightText));
		assertEquals(View.GONE, pending.findViewById(R.id.nextStepBtn).getVisibility());

		// Once verified is 1, home shows the user code, hides verifyBtn and shows addBizBtn, which
		// opens the business editor.
		me.verified = 1;
		ProfileHomeActivity home = open(ProfileHomeActivity.class);
		Backend.waitFor(() -> home.findViewById(R.id.addBizBtn).getVisibility() == View.VISIBLE);
		assertEquals(me.id + "", text(home, R.id.userCode));
		assertEquals(View.GONE, home.findViewById(R.id.verifyBtn).getVisibility());
		home.findViewById(R.id.addBizBtn).performClick();
		started(EditBizStep1Activity.class);
	}

	@Test
	public void photosNeedAFileAndAKnownUser() throws Exception {
		// A userPhotos entry whose file does not exist makes the add_photo upload on home toast
		// PIC_UPLOADING_FAILED and store nothing.
		AddUserPhotoActivity.userPhotos.put("/no/such.png", "/no/such.png");
		open(ProfileHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfileHomeActivity.class)
				.putExtra("add_photo", "1"));
		Backend.waitFor(() -> LesConst.PIC_UPLOADING_FAILED.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.db.userPhotos.isEmpty());
		UserPhotoGalleryActivity gallery = open(UserPhotoGalleryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserPhotoGalleryActivity.class).putExtra("user_id", "42"));
		Backend.waitFor(() -> gallery.findViewById(R.id.loadFailedBox).getVisibility() == View.VISIBLE);
		assertEquals(LesConst.CONN_NOT_AVAILABLE, text(gallery, R.id.loadFailedText));

		// A shot that returns after the screen was made again, as on turning the phone, is lost, and says so.
		AddUserPhotoActivity.userPhotos.clear();
		// buildActivity().setup() returns a controller, so the screen can be recreated between the
		// camera launch and its result.
		ActivityController<AddUserPhotoActivity> add = Robolectric.buildActivity(AddUserPhotoActivity.class).setup();
		Backend.dialog(add.get().findViewById(R.id.picPicker)::performClick, R.id.camera).findViewById(R.id.camera).performClick();
		Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
		// recreate rebuilds the activity, so the result reaches a new instance, which toasts the
		// load failure and adds nothing to userPhotos.
		add.recreate();
		shadowOf(add.get()).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		Backend.toast("照片加载失败.");
		assertTrue(AddUserPhotoActivity.userPhotos.isEmpty());
	}
}
