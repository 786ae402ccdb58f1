/*
 * Covers the settings screen and the screens it leads to. setting reaches SettingActivity the way
 * a user does: through Home, the mine tab and the settings item. The tests check the version label
 * and push switch against stored preferences, the order of the change-password checks, feedback
 * stored on the stub server, the help and about pages, and logout. ctx supplies the application
 * context that preference reads and writes use.
 */
package com.torlato.health4patient.activity;

import static com.torlato.health4patient.Ui.popupText;
import static com.torlato.health4patient.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.HealthBase.widget.progress.XDialog;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.utils.SharePrefenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerData;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Goes through Home and the mine tab so that settings opens with a logged-in user, as it would
	 * in the app.
	 */
	static SettingActivity setting() {
		HomeActivity home = HomeTest.home();
		HomeTest.tab(home, R.id.rb_home_mine);
		home.findViewById(R.id.itemv_usercenter_setting).performClick();
		return Ui.open(home, SettingActivity.class);
	}

	@Test
	public void versionAndPushSwitch() {
		SettingActivity s = setting();
		assertEquals("V1.0", ((TextView) s.findViewById(R.id.tv_version)).getText().toString());
		CheckBox push = s.findViewById(R.id.cb_setting_ispush);
		assertTrue(push.isChecked());
		XDialog.getInstance().dismiss(); // the one process-wide loading dialog, as a fresh process has it
		// Turning push off shows a loading dialog; idling the main looper lets the work finish and
		// close the dialog.
		push.performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
		assertFalse(push.isChecked());
		// The default passed is true, so a false result proves that false was stored.
		assertFalse(PreferencesUtils.getBoolean(ctx(), "IsPush", true));

		// Removing the stored channel makes the test prove that turning push back on stores a new,
		// non-empty ChannelId.
		PreferencesUtils.remove(ctx(), "ChannelId");
		push.performClick();
		loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
		assertTrue(push.isChecked());
		// The default here is false, so true proves that true was stored.
		assertTrue(PreferencesUtils.getBoolean(ctx(), "IsPush", false));
		assertFalse(PreferencesUtils.getString(ctx(), "ChannelId", "").isEmpty());
	}

	@Test
	public void changedPasswordLogsInAndOldOneNoLonger() {
		String mobile = NewPatient.login().getMobile();
		ChangePwdActivity c = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		c.findViewById(R.id.tv_changePwd_query).performClick();
		assertEquals("旧密码不能为空", popupText());
		// The checks run in order: empty old password, a new password outside 6 to 16 characters
		// ("12" is too short), then a mismatched repeat.
		type(c, R.id.etv_changePwd_old, "123456");
		type(c, R.id.etv_changePwd_pwd, "12");
		type(c, R.id.etv_changePwd_repwd, "12");
		c.findViewById(R.id.tv_changePwd_query).performClick();
		assertEquals("新密码输入不正确，请输入6~16位新密码", popupText());
		type(c, R.id.etv_changePwd_pwd, "new456");
		type(c, R.id.etv_changePwd_repwd, "new457");
		c.findViewById(R.id.tv_changePwd_query).performClick();
		assertEquals("重复密码不正确", popupText());
		type(c, R.id.etv_changePwd_repwd, "new456");
		c.findViewById(R.id.tv_changePwd_query).performClick();
		LocalServer.await(c::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		Ui.nextStarted(LoginTest.login(mobile, "new456"), HomeActivity.class);
		// "123456" is the old password; once the change has gone through, the login screen refuses
		// it.
		LoginTest.login(mobile, "123456");
		LocalServer.await(() -> "密码错误，请重新输入".equals(popupText()));
	}

	@Test
	public void feedbackIsStoredOnServer() {
		String mobile = NewPatient.login().getMobile();
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		f.findViewById(R.id.tv_feedback).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		String text = "预约页面希望能显示医生的出诊时间 " + mobile;
		type(f, R.id.etv_feedback, text);
		// The counter label starts with the number of characters typed.
		assertTrue(((TextView) f.findViewById(R.id.tv_feedback_count)).getText().toString().startsWith(text.length() + ""));
		f.findViewById(R.id.tv_feedback).performClick();
		LocalServer.await(f::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		// Looks up the stored record by its content and checks that it is tied to the logged-in
		// mobile.
		JsonObject stored = ServerData.first(LocalServer.server(), "feedback", "content", text);
		assertNotNull(stored);
		assertEquals(mobile, stored.get("account").getAsString());
	}

	@Test
	public void helpAndAboutPagesShowServerText() {
		SettingActivity s = setting();
		s.findViewById(R.id.itemv_setting_help).performClick();
		// Help and about use the same activity class; the title and the served text tell them
		// apart.
		SettingContentActivity help = Ui.open(s, SettingContentActivity.class);
		assertEquals("帮助", ((TextView) help.findViewById(R.id.ll_title_name)).getText().toString());
		WebView wv = help.findViewById(R.id.wv_register_agreement);
		LocalServer.await(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("使用帮助"));

		s.findViewById(R.id.itemv_setting_appinfo).performClick();
		SettingContentActivity about = Ui.open(s, SettingContentActivity.class);
		assertEquals("软件介绍", ((TextView) about.findViewById(R.id.ll_title_name)).getText().toString());
		WebView wv2 = about.findViewById(R.id.wv_register_agreement);
		LocalServer.await(() -> shadowOf(wv2).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wv2).getLastLoadDataWithBaseURL().data.contains("关于我们"));

		s.findViewById(R.id.itemv_setting_changepwd).performClick();
		// Change-password and feedback are only checked as the activities that get started.
		Ui.nextStarted(s, ChangePwdActivity.class);
		s.findViewById(R.id.itemv_setting_feedback).performClick();
		Ui.nextStarted(s, FeedbackActivity.class);
	}

	@Test
	public void logoutLeavesNoUser() {
		SettingActivity s = setting();
		s.findViewById(R.id.tv_setting_loginout).performClick();
		// Logout asks for confirmation first; confirming finishes settings and opens the login
		// screen.
		assertEquals("退出后依然可使用本账号登录", popupText());
		Ui.clickPopup(R.id.tv_alert_query);
		assertTrue(s.isFinishing());
		LoginActivity login = Ui.open(s, LoginActivity.class);
		// After logout the stored mobile and password are empty, and no user bean is left in the
		// application or in the shared preferences.
		assertEquals("", PreferencesUtils.getString(ctx(), "Mobile", ""));
		assertEquals("", PreferencesUtils.getString(ctx(), "Password", ""));
		assertNull(((MyApplication) RuntimeEnvironment.getApplication()).getUserBean());
		assertNull(new SharePrefenceUtil(ctx(), SharePrefenceUtil.userbean).getUserBean());
		assertFalse(login.isFinishing());
	}
}
