/*
 * Covers registration, the SMS and voice code countdowns, the order of input checks, the agreement
 * page, the service phone and password reset, all against the local server. requestCode types a
 * number, taps the code button inside the composite code field, waits for the success toast and
 * reads the sent code back through Ui.smsCode. register chains requestCode with the two password
 * fields and returns the intent for the profile screen. Other tests use register to create an
 * account before exercising duplicates or reset. Logins that check the result go through
 * LoginTest.login.
 */
package com.torlato.health4patient.activity;

import static com.torlato.health4patient.Ui.popupText;
import static com.torlato.health4patient.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void server() {
		LocalServer.url();
	}

	/** Asks for the SMS code on a register or forget-password screen; returns the code the server sent. */
	static String requestCode(android.app.Activity a, int phoneId, int codeId, String mobile) {
		// The phone number must be typed before the tap, since the code button validates it first.
		type(a, phoneId, mobile);
		a.findViewById(codeId).findViewById(R.id.tv_yzm).performClick();
		// Sending is asynchronous, so the test polls until the latest toast matches the success
		// text exactly.
		LocalServer.await(() -> "验证码已成功发送至您的手机，请查收".equals(ShadowToast.getTextOfLatestToast()));
		return Ui.smsCode(a);
	}

	/** Registers a new user through the register screen; returns the profile screen's intent. */
	static Intent register(String mobile, String password) {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.etv_register_yzm, requestCode(a, R.id.etv_register_phone, R.id.etv_register_yzm, mobile));
		type(a, R.id.etv_register_pwd, password);
		type(a, R.id.etv_register_repwd, password);
		a.findViewById(R.id.tv_register_btn).performClick();
		// Registration ends by starting UserInfoActivity; its intent carries the new account's
		// details.
		return Ui.nextStarted(a, UserInfoActivity.class);
	}

	@Test
	public void newUserRegistersThenLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.ll_login_register).performClick();
		RegisterActivity a = Ui.open(login, RegisterActivity.class);
		String mobile = Ui.newMobile();
		type(a, R.id.etv_register_yzm, requestCode(a, R.id.etv_register_phone, R.id.etv_register_yzm, mobile));
		type(a, R.id.etv_register_pwd, "abc123");
		type(a, R.id.etv_register_repwd, "abc123");
		a.findViewById(R.id.tv_register_btn).performClick();
		Intent info = Ui.nextStarted(a, UserInfoActivity.class);
		// A fresh registration opens the profile with StartType 0, while the later redirect from
		// Home uses 2.
		assertEquals(0, info.getIntExtra("StartType", -1));
		assertEquals(mobile, info.getStringExtra("Mobile"));
		assertEquals("abc123", info.getStringExtra("Password"));
		assertFalse(info.getStringExtra("UserId").isEmpty());
		assertTrue(a.isFinishing());
		// Registering finishes both the register screen and the login screen that opened it.
		assertTrue(login.isFinishing());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				Ui.nextStarted(LoginTest.login(mobile, "abc123"), HomeActivity.class)).setup().get();
		assertEquals("个人信息未完善，请先完善个人信息", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Ui.nextStarted(home, UserInfoActivity.class).getIntExtra("StartType", -1));
	}

	@Test
	public void codeRequestsCountDown() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		TextView yzm = a.findViewById(R.id.etv_register_yzm).findViewById(R.id.tv_yzm);
		requestCode(a, R.id.etv_register_phone, R.id.etv_register_yzm, Ui.newMobile());
		// One second into the countdown the label reads two digits starting with 5 followed by S,
		// e.g. "59S", and the button stays disabled; 60 seconds more restores the default label
		// and re-enables it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(yzm.getText().toString().matches("5\\dS"));
		assertFalse(yzm.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", yzm.getText().toString());
		assertTrue(yzm.isEnabled());

		TextView voice = a.findViewById(R.id.tv_voice_notice);
		CharSequence before = voice.getText();
		voice.performClick();
		LocalServer.await(() -> voice.getText().toString().startsWith("语音验证码已发送"));
		assertFalse(voice.isEnabled());
		assertFalse(Ui.smsCode(a).isEmpty());
		// The voice code has its own countdown; 61 seconds later its label returns to the text
		// captured before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(before.toString(), voice.getText().toString());
	}

	@Test
	public void refusesBadInput() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With no phone typed, the code button is refused at once. The next checks run in order:
		// empty repeat password, mismatched repeat, then the server's code check.
		a.findViewById(R.id.etv_register_yzm).findViewById(R.id.tv_yzm).performClick();
		assertEquals("手机号码不正确", popupText());
		String mobile = Ui.newMobile();
		type(a, R.id.etv_register_phone, mobile);
		type(a, R.id.etv_register_pwd, "abc123");
		a.findViewById(R.id.tv_register_btn).performClick();
		assertEquals("重复密码不能为空", popupText());
		type(a, R.id.etv_register_repwd, "abc124");
		a.findViewById(R.id.tv_register_btn).performClick();
		assertEquals("重复密码不正确", popupText());
		type(a, R.id.etv_register_repwd, "abc123");
		type(a, R.id.etv_register_yzm, "000000");
		a.findViewById(R.id.tv_register_btn).performClick();
		LocalServer.await(() -> "验证码错误，请重新获取".equals(popupText()));
		// Registers the same number through a separate screen, so this screen, still holding its
		// typed fields, next hits the already-registered error.
		register(mobile, "abc123");
		type(a, R.id.etv_register_yzm, "000000");
		a.findViewById(R.id.tv_register_btn).performClick();
		LocalServer.await(() -> "该手机号已注册，请直接登录".equals(popupText()));
	}

	@Test
	public void agreementShowsServerText() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.tv_register_agreement).performClick();
		RegisterAgreementActivity ag = Ui.open(a, RegisterAgreementActivity.class);
		WebView wv = ag.findViewById(R.id.wv_register_agreement);
		// The agreement arrives through loadDataWithBaseURL, which the WebView shadow records; the
		// test waits for that record and then checks the text.
		LocalServer.await(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("用户注册协议"));
	}

	@Test
	public void servicePhoneCalls() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.tv_custom_phone).performClick();
		// The dialing check itself is shared with HomeTest.
		HomeTest.servicePhoneDials(a);
	}

	@Test
	public void forgottenPasswordIsReset() {
		String mobile = Ui.newMobile();
		register(mobile, "abc123");
		ForgetPassWordActivity f = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
		type(f, R.id.etv_forgetPwd_yzm, requestCode(f, R.id.etv_forgetPwd_phone, R.id.etv_forgetPwd_yzm, mobile));
		type(f, R.id.etv_forgetPwd_pwd, "xyz789");
		type(f, R.id.etv_forgetPwd_repwd, "xyz789");
		f.findViewById(R.id.tv_forgetPwd_btn).performClick();
		// A successful reset finishes the screen and toasts; after it, the new password logs in
		// and the old one is refused.
		LocalServer.await(f::isFinishing);
		assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
		Ui.nextStarted(LoginTest.login(mobile, "xyz789"), HomeActivity.class);
		LoginTest.login(mobile, "abc123");
		LocalServer.await(() -> "密码错误，请重新输入".equals(popupText()));
	}
}
