/*
 * Robolectric tests drive the home screen's mine tab and check what it shows and starts. They
 * cover each row opening its own activity, the unread badge clearing after messages are opened,
 * the toasts for failed WeChat and QQ shares, and profile edits reaching the user center, the
 * server and a later login. Each test builds its own HomeActivity, mostly through HomeTest.home(),
 * and switches tabs with HomeTest.tab.
 */
package com.torlato.health4patient.fragment;

import static com.torlato.health4patient.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.activity.CollectionActivity;
import com.torlato.health4patient.activity.DoctorActivity;
import com.torlato.health4patient.activity.HomeActivity;
import com.torlato.health4patient.activity.HomeTest;
import com.torlato.health4patient.activity.LoginTest;
import com.torlato.health4patient.activity.MedicalRecordActivity;
import com.torlato.health4patient.activity.MyCoupondActivity;
import com.torlato.health4patient.activity.OrderActivity;
import com.torlato.health4patient.activity.SettingActivity;
import com.torlato.health4patient.activity.SystemMsgActivity;
import com.torlato.health4patient.activity.UserInfoActivity;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.sqlite.DatabaseMannger;
import com.torlato.health4patient.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * Runs before every test, so each one starts with LocalServer.url() already called.
	 */
	@Before
	public void server() {
		LocalServer.url();
	}

	/**
	 * Casts the Robolectric application to the app's class, so tests can call clearUser and
	 * getUserBean on it.
	 */
	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void rowsOpenTheirScreens() {
		HomeActivity home = HomeTest.home();
		HomeTest.tab(home, R.id.rb_home_mine);
		assertEquals("测试用户", text(home, R.id.tv_userCenter_name));
		assertEquals("男", text(home, R.id.tv_userCenter_sex));
		// Each row is a clickable view id paired with the activity class it must start; the casts
		// in the loop rely on the Integer coming first and the Class second.
		Object[][] rows = { { R.id.ll_usercenter_userinfo, UserInfoActivity.class },
				{ R.id.itemv_usercenter_order, OrderActivity.class }, { R.id.itemv_mycoupond, MyCoupondActivity.class },
				{ R.id.itemv_usercenter_doctor, DoctorActivity.class },
				{ R.id.itemv_usercenter_medicalRecord, MedicalRecordActivity.class },
				{ R.id.itemv_usercenter_collection, CollectionActivity.class },
				{ R.id.ll_usercenter_msg, SystemMsgActivity.class },
				{ R.id.ll_usercenter_addDoctor, CaptureActivity.class },
				{ R.id.itemv_usercenter_setting, SettingActivity.class } };
		// Every click goes to the same home activity, and Ui.nextStarted checks the started
		// activity right after its click, so each row is checked on its own.
		for (Object[] row : rows) {
			home.findViewById((Integer) row[0]).performClick();
			Ui.nextStarted(home, (Class<?>) row[1]);
		}
	}

	@Test
	public void unreadBadgeShowsUntilMessagesAreOpened() {
		// The message row and the stored unread count of 3 are set up before HomeActivity is
		// built, so the screen finds them when it starts.
		new DatabaseMannger(RuntimeEnvironment.getApplication()).insertSystemMsg("1", "消息提醒", "会议即将开始", "12-17", 0, "", "");
		PreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "unread", 3);
		HomeActivity home = HomeTest.home();
		assertEquals("3", text(home, R.id.tv_unread));
		HomeTest.tab(home, R.id.rb_home_mine);
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_usercenter_unRead).getVisibility());
		assertEquals("3", text(home, R.id.iv_usercenter_unRead));
		home.findViewById(R.id.ll_usercenter_msg).performClick();
		Ui.open(home, SystemMsgActivity.class);
		// Idling the main looper runs the posted work, so the badge change is applied before the
		// GONE check below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.findViewById(R.id.tv_unread).getVisibility());
	}

	@Test
	public void shareShowsFailureOfStandIn() {
		HomeActivity home = HomeTest.home();
		HomeTest.tab(home, R.id.rb_home_mine);
		home.findViewById(R.id.itemv_usercenter_share).performClick();
		Ui.clickPopup(R.id.tv_share_wechat);
		// The WeChat share must end with the not-installed toast, while the QQ share below must
		// end with the general failure toast.
		LocalServer.await(() -> "未安装微信客户端，无法分享".equals(ShadowToast.getTextOfLatestToast()));
		home.findViewById(R.id.itemv_usercenter_share).performClick();
		Ui.clickPopup(R.id.tv_share_qq);
		LocalServer.await(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		// leaving the tab recycles the shared icon; the launcher icon the other screens draw stays whole
		HomeTest.tab(home, R.id.rb_home_health);
		// Casting to BitmapDrawable assumes ic_launcher is a bitmap resource.
		assertFalse(((android.graphics.drawable.BitmapDrawable) home.getDrawable(R.drawable.ic_launcher)).getBitmap().isRecycled());
	}

	@Test
	public void editedProfileShowsInUserCenterAndOnServer() throws Exception {
		UserBean user = NewPatient.login();
		// Two tag ids are stored, so the getMyLable check further down expects exactly 2 entries.
		LocalServer.post("/patient/updateInfo", "id", user.getId(), "artTitleType", "1,3"); // tags chosen earlier
		// A new HomeActivity is built after the login, so it shows the new patient rather than the
		// default test user.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HomeTest.tab(home, R.id.rb_home_mine);
		assertEquals("新患者", text(home, R.id.tv_userCenter_name));
		assertEquals("女", text(home, R.id.tv_userCenter_sex));
		home.findViewById(R.id.ll_usercenter_userinfo).performClick();
		UserInfoActivity info = Ui.open(home, UserInfoActivity.class);
		EditText name = info.findViewById(R.id.et_userinfo_name);
		assertEquals("新患者", name.getText().toString());
		assertEquals("1990-01-01", ((com.torlato.health4patient.widget.ItemView) info.findViewById(R.id.itemv_userinfo_birthday)).getText().toString());
		name.setText("新患者二");
		// Opening the birthday picker and saving it without a change keeps 1990-01-01, which the
		// login check at the end expects.
		info.findViewById(R.id.itemv_userinfo_birthday).performClick();
		Ui.clickPopupSave();
		info.findViewById(R.id.ll_title_right).performClick();
		// The name changes only after the save round trip, so the test waits for the new text
		// instead of reading it at once.
		LocalServer.await(() -> "新患者二".equals(text(home, R.id.tv_userCenter_name)));
		assertEquals("女", text(home, R.id.tv_userCenter_sex));
		// the profile screen sends no tags of its own: the chosen ones stay
		assertEquals(2, LocalServer.post("/patient/getMyLable", "id", user.getId()).getJSONArray("data").length());

		// Clearing the stored user makes the login below load the profile again, which shows that
		// the new name and the birthday were saved.
		app().clearUser();
		Ui.nextStarted(LoginTest.login(user.getMobile(), "123456"), HomeActivity.class);
		assertEquals("新患者二", app().getUserBean().getName());
		assertEquals("1990-01-01", app().getUserBean().getBirthday());
	}
}
