/*
 * Drives the profile screen that a freshly registered account opens on, filling it through its
 * real popups and picker screens, then checks after logging out and back in that the server kept
 * every field. The static helpers build on each other: newProfile gives the screen,
 * pickBirthdayAndSex and pickCity fill the wheel and list pickers, and answerCrop plays the crop
 * screen's part so an avatar upload can finish. Each step that waits on the network goes through
 * LocalServer.await before asserting. The user is cleared before logging in again, so the checked
 * values come back from the server rather than from memory.
 */
package com.torlato.health4patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.HealthBase.widget.wheelview.WheelView;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.MediaScanner;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.widget.ItemView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	@Before
	public void server() {
		// Called before each test for its effect; the returned URL is not used here.
		LocalServer.url();
	}

	/**
	 * The running Robolectric application, cast to the app's own class so the tests can read and
	 * clear its user.
	 */
	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** A new account's profile screen, as registering opens it. */
	static UserInfoActivity newProfile(String mobile) {
		// Registers the mobile with the password abc123, which each test later logs in with, and
		// starts the screen with the intent the registration returns.
		return Robolectric.buildActivity(UserInfoActivity.class, RegisterTest.register(mobile, "abc123")).setup().get();
	}

	static String text(Activity a, int itemId) {
		// Reads an ItemView row's shown value; the id must name an ItemView or the cast fails.
		return ((ItemView) a.findViewById(itemId)).getText().toString();
	}

	/** Picks the birthday and sex on their wheels. */
	static void pickBirthdayAndSex(UserInfoActivity a, int year, int month, int day) {
		// Tapping the birthday row opens the wheel popup, which is then reached through
		// Ui.popup().
		a.findViewById(R.id.itemv_userinfo_birthday).performClick();
		// The year wheel is indexed from 100 years back, so the current year is item 100 and a
		// year 35 years earlier is item 65. The month and day wheels are zero-based, so May is
		// item 4 and the 20th is item 19.
		LinearLayout wheels = Ui.popup().getContentView().findViewById(R.id.ll_popup_wheelview);
		((WheelView) wheels.findViewById(R.id.wheel_year)).setCurrentItem(100 - (Calendar.getInstance().get(Calendar.YEAR) - year));
		((WheelView) wheels.findViewById(R.id.wheel_month)).setCurrentItem(month - 1);
		((WheelView) wheels.findViewById(R.id.wheel_day)).setCurrentItem(day - 1);
		// Save writes the choice into the birthday row; the first test reads 1990, 5, 20 back as
		// 1990-05-20.
		Ui.popup().getContentView().findViewById(R.id.ll_popupWheelview_save).performClick();

		a.findViewById(R.id.itemv_userinfo_sex).performClick();
		// The sex choice opens a new popup, so its wheel layout is looked up again; its first
		// child is the one wheel, and item 1 shows as 女 and is saved as gender 2 in the first
		// test.
		wheels = Ui.popup().getContentView().findViewById(R.id.ll_popup_wheelview);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(1);
		Ui.popup().getContentView().findViewById(R.id.ll_popupWheelview_save).performClick();
	}

	static void search(EditText box, String text) {
		box.setText(text);
		// The search runs on an Enter key press, so the text is set first and the key sent after
		// it.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Picks a city through the province and city lists, searching each. */
	static void pickCity(UserInfoActivity a, String provinceSearch, String province, String citySearch, String city) {
		a.findViewById(R.id.itemv_userinfo_city).performClick();
		// Ui.open returns the province screen that the tap started.
		ProvinceListActivity p = Ui.open(a, ProvinceListActivity.class);
		ListView provinces = p.findViewById(R.id.lv_provincial_list);
		// The list fills from the server; more than one row means the full list is in, and its
		// size is kept to check that a cleared search restores it.
		LocalServer.await(() -> provinces.getAdapter().getCount() > 1);
		int all = provinces.getAdapter().getCount();
		search(p.findViewById(R.id.et_province_search), provinceSearch);
		LocalServer.await(() -> provinces.getAdapter().getCount() == 1);
		search(p.findViewById(R.id.et_province_search), ""); // a cleared search shows every province again
		LocalServer.await(() -> provinces.getAdapter().getCount() == all);
		// Searching again leaves the single match whose name is checked and then tapped.
		search(p.findViewById(R.id.et_province_search), provinceSearch);
		LocalServer.await(() -> provinces.getAdapter().getCount() == 1);
		assertEquals(province, ((TextView) provinces.getAdapter().getView(0, null, provinces)
				.findViewById(R.id.tv_cityList_name)).getText().toString());
		provinces.performItemClick(null, 0, 0);
		// The city screen's intent is read from the application's shadow, and the screen is built
		// here from that intent.
		Intent cityIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), cityIntent.getComponent().getClassName());
		CityActivity c = Robolectric.buildActivity(CityActivity.class, cityIntent).setup().get();
		ListView cities = c.findViewById(R.id.ilv_city_list);
		// The city list may have no adapter until the server answers, so null is checked before
		// the count.
		LocalServer.await(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 1);
		search(c.findViewById(R.id.et_city_search), citySearch);
		LocalServer.await(() -> cities.getAdapter().getCount() == 1);
		cities.performItemClick(null, 0, 0);
		// Choosing the city returns through both screens to the profile row, which must show the
		// city name.
		LocalServer.await(() -> city.equals(text(a, R.id.itemv_userinfo_city)));
		assertTrue(c.isFinishing());
		assertTrue(p.isFinishing());
	}

	/** Answers the crop screen the app opened by writing the cropped picture where it asked. */
	static void answerCrop(UserInfoActivity a) throws IOException {
		Intent crop = shadowOf(a).getNextStartedActivity();
		// After a pick or capture the app must ask for the crop action.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The cropped picture is written at the output URI the app supplied, because the result
		// intent carries no data.
		MediaScanner.png(new File(out.getPath()));
		// An empty OK result lets the app read the file it named and go on to upload it.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void newUserCompletesProfileAndLogsInToIt() {
		String mobile = Ui.newMobile();
		UserInfoActivity a = newProfile(mobile);
		a.findViewById(R.id.ll_title_right).performClick();
		// Saving with the required fields empty is refused with the required-fields toast.
		assertEquals("标注*的为必填项", ShadowToast.getTextOfLatestToast().toString());

		((EditText) a.findViewById(R.id.et_userinfo_name)).setText("李华");
		pickBirthdayAndSex(a, 1990, 5, 20);
		assertEquals("1990-05-20", text(a, R.id.itemv_userinfo_birthday));
		assertEquals("女", text(a, R.id.itemv_userinfo_sex));
		// Searches zj for the province and hz for the city, each narrowing its list to one row.
		pickCity(a, "zj", "浙江省", "hz", "杭州市");
		((EditText) a.findViewById(R.id.et_userInfo_addr)).setText("西湖区1号");

		a.findViewById(R.id.rl_tag).performClick();
		SetTagActivity t = Ui.open(a, SetTagActivity.class);
		ListView tags = t.findViewById(R.id.listview);
		// Tags load from the server; more than two are needed because rows 0 and 2 get ticked and
		// row 1 must stay unticked.
		LocalServer.await(() -> tags.getAdapter().getCount() > 2);
		// Running the main looper's pending work lays out the rows and shows any failure toast
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(tags.getChildCount() > 2); // the rows are on screen
		// Each row view is taken from the adapter and tapped on its background, which toggles that
		// tag.
		tags.getAdapter().getView(0, null, tags).findViewById(R.id.rl_bg).performClick();
		tags.getAdapter().getView(2, null, tags).findViewById(R.id.rl_bg).performClick();
		t.findViewById(R.id.ll_title_right).performClick();
		// Lets the tag save and the return to the profile finish before the profile itself is
		// saved.
		shadowOf(Looper.getMainLooper()).idle();

		// With every required field set, save now opens the home screen.
		a.findViewById(R.id.ll_title_right).performClick();
		Ui.nextStarted(a, HomeActivity.class);
		String saved = PreferencesUtils.getString(app(), "Password"); // kept for the next start, not in plain text
		assertFalse(saved.isEmpty() || saved.equals("abc123"));

		// Clearing the stored user and logging in again makes every value below come from the
		// server.
		app().clearUser();
		Ui.nextStarted(LoginTest.login(mobile, "abc123"), HomeActivity.class);
		UserBean u = app().getUserBean();
		assertEquals("李华", u.getName());
		assertEquals("1990-05-20", u.getBirthday());
		assertEquals("2", u.getGender());
		assertEquals("杭州市", u.getCityName());
		assertEquals("西湖区1号", u.getAddress());
		// An empty Taglist extra leaves the screen to load the saved tags; row 0 is awaited as
		// checked because the ticks arrive with the server's answer.
		SetTagActivity again = Robolectric.buildActivity(SetTagActivity.class,
				new Intent().putExtra("Taglist", "")).setup().get();
		ListView tags2 = again.findViewById(R.id.listview);
		LocalServer.await(() -> tags2.getAdapter().getCount() > 2
				&& ((CheckBox) tags2.getAdapter().getView(0, null, tags2).findViewById(R.id.cb_check)).isChecked());
		assertTrue(((CheckBox) tags2.getAdapter().getView(2, null, tags2).findViewById(R.id.cb_check)).isChecked());
		assertFalse(((CheckBox) tags2.getAdapter().getView(1, null, tags2).findViewById(R.id.cb_check)).isChecked());
	}

	@Test
	public void avatarFromGalleryAndCameraIsCroppedUploadedAndSaved() throws IOException {
		String mobile = Ui.newMobile();
		// Called before the screen exists, ahead of the picture intents this test answers.
		MediaScanner.register();
		UserInfoActivity a = newProfile(mobile);
		a.findViewById(R.id.ll_userinfo_head).performClick();
		Ui.popup().getContentView().findViewById(R.id.tv_popupImg_gallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery result points at a PNG written in the cache directory.
		File picked = MediaScanner.png(new File(a.getCacheDir(), "picked.png"));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		answerCrop(a);
		View head = a.findViewById(R.id.riv_userinfo_head);
		// The avatar view's tag starts as an empty string and holds the uploaded picture's URL
		// once the upload answers.
		LocalServer.await(() -> !"".equals(head.getTag()));
		String galleryUrl = (String) head.getTag();
		assertNotNull(((ImageView) head).getDrawable());

		a.findViewById(R.id.ll_userinfo_head).performClick();
		Ui.popup().getContentView().findViewById(R.id.tv_popupImg_takePhoto).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The capture is answered by writing a PNG at the file MediaScanner.cameraOutput takes
		// from the capture intent; the result carries no data, so the app must read that file.
		MediaScanner.png(MediaScanner.cameraOutput(camera));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		answerCrop(a);
		// The second upload gives a new URL, and that is the one the saved profile must keep.
		LocalServer.await(() -> !galleryUrl.equals(head.getTag()));
		String cameraUrl = (String) head.getTag();

		((EditText) a.findViewById(R.id.et_userinfo_name)).setText("王五");
		pickBirthdayAndSex(a, 1980, 1, 2);
		pickCity(a, "sc", "四川省", "cd", "成都市");
		a.findViewById(R.id.ll_title_right).performClick();
		Ui.nextStarted(a, HomeActivity.class);
		app().clearUser();
		Ui.nextStarted(LoginTest.login(mobile, "abc123"), HomeActivity.class);
		String photo = app().getUserBean().getPhoto();
		// The server's photo must end with the camera URL, a relative /upload/ path, so the later
		// avatar replaced the gallery one; on failure the message prints the stored photo.
		assertTrue(photo, cameraUrl.startsWith("/upload/") && photo.endsWith(cameraUrl));
	}
}
