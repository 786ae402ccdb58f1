/*
 * Tests the login screen against the local server. A correct login opens Home and stores the user,
 * and the saved password must differ from what was typed. Bad input is refused with a popup, and
 * the two links open the register and forgot-password screens. Other tests reuse login() to reach
 * Home. It returns right after the tap, so callers must wait for the reply themselves.
 */
package com.torlato.health4patient.activity;

import static com.torlato.health4patient.Ui.popupText;
import static com.torlato.health4patient.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torlato.HealthBase.utils.PreferencesUtils;
import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.base.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	/** Types the mobile and password on a new login screen and taps 登录. */
	public static LoginActivity login(String mobile, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.etv_login_phone, mobile);
		type(a, R.id.etv_login_pwd, password);
		a.findViewById(R.id.tv_login_btn).performClick();
		return a;
	}

	@Test
	public void registeredUserReachesHome() {
		LoginActivity a = login(LocalServer.USER_MOBILE, LocalServer.USER_PASSWORD);
		Ui.nextStarted(a, HomeActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals("测试用户", app.getUserBean().getName());
		String saved = PreferencesUtils.getString(app, "Password"); // kept for the next start, not in plain text
		assertFalse(saved.isEmpty() || saved.equals(LocalServer.USER_PASSWORD));
	}

	@Test
	public void refusesBadInput() {
		// The first three cases have their popup text read at once, so they are refused before any
		// request. Only the wrong password has to wait for the server's answer.
		login("", "123456");
		assertEquals("手机号码或密码不能为空", popupText());
		login("12345", "123456");
		assertEquals("手机号码输入不正确", popupText());
		login(LocalServer.USER_MOBILE, "123");
		assertEquals("密码输入不正确，请输入6~16位密码", popupText());
		login(LocalServer.USER_MOBILE, "654321");
		LocalServer.await(() -> "密码错误，请重新输入".equals(popupText()));
	}

	@Test
	public void linksOpenRegisterAndForget() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.ll_login_register).performClick();
		Ui.nextStarted(a, RegisterActivity.class);
		a.findViewById(R.id.ll_login_forget).performClick();
		Ui.nextStarted(a, ForgetPassWordActivity.class);
	}
}
