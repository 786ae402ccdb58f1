/*
 * Logs the seed user in through LoginActivity, then opens each activity the manifest declares, one
 * at a time. A screen fails if it throws, finishes without starting another, shows no content, or
 * leaves one of its own View fields null; each failure is recorded as one line. Activities that
 * need extras are started from HomeActivity through the app's own start methods, and the intent
 * those methods produce is captured and reused. awaitAnswers reads NetTool4Volley's RequestQueue
 * by reflection and idles the main looper until it has no pending requests. All failures are
 * reported in a single assertion.
 */
package com.torlato.health4patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.torlato.HealthBase.net.NetTool4Volley;
import com.torlato.health4patient.activity.AddDoctorActivity;
import com.torlato.health4patient.activity.AddDoctorFromInterface;
import com.torlato.health4patient.activity.CancelReasonActivity;
import com.torlato.health4patient.activity.CasesBigImageActivity;
import com.torlato.health4patient.activity.CasesDetailActivity;
import com.torlato.health4patient.activity.CasesImageActivity;
import com.torlato.health4patient.activity.CityActivity;
import com.torlato.health4patient.activity.CloudDetailActivity;
import com.torlato.health4patient.activity.CouponActivity;
import com.torlato.health4patient.activity.DoctorDataActivity;
import com.torlato.health4patient.activity.EditCasesActivity;
import com.torlato.health4patient.activity.HealthConsultationActivity;
import com.torlato.health4patient.activity.HomeActivity;
import com.torlato.health4patient.activity.InformationActivity;
import com.torlato.health4patient.activity.LoginActivity;
import com.torlato.health4patient.activity.MessageDetailActivity;
import com.torlato.health4patient.activity.MsgBoardActivity;
import com.torlato.health4patient.activity.PaymentActivity;
import com.torlato.health4patient.activity.RecommendDetilActivity;
import com.torlato.health4patient.activity.ReminderTimeActivity;
import com.torlato.health4patient.activity.ServiceReservationActivity;
import com.torlato.health4patient.activity.ServiceReservationActivity2;
import com.torlato.health4patient.activity.SetTagActivity;
import com.torlato.health4patient.activity.SettingContentActivity;
import com.torlato.health4patient.activity.SysMsgAddFinishActivity;
import com.torlato.health4patient.activity.UserInfoActivity;
import com.torlato.health4patient.activity.VideoConferenceActivity;
import com.torlato.health4patient.activity.WebActivity;
import com.torlato.health4patient.bean.CasesDetailBean;
import com.torlato.health4patient.bean.CasesDetailImgBean;
import com.torlato.health4patient.bean.DoctorBean;
import com.torlato.health4patient.bean.DoctorServiceBean;
import com.torlato.health4patient.utils.WebViewBeanAdapter;
import com.torlato.health4patient.widget.EditTextView;
import com.torlato.health4patient.wxapi.WXPayEntryActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Issue 7's done-check: with the seed user logged in, every activity the manifest declares opens
 * (no exception, content shown, each view field the screen looked up found), started with the
 * extras its app caller passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreensTest {

	/** How the app's callers start the activities that need extras (the callers' own start methods). */
	private static Map<Class<?>, Consumer<Activity>> starters() {
		// Keyed by activity class. Each consumer is called with the home screen as its caller and
		// is expected to start one activity, whose intent is then captured.
		Map<Class<?>, Consumer<Activity>> m = new HashMap<>();
		// Sample beans shared by several starters below. Their ids of "1" match the ids passed as
		// plain strings elsewhere.
		DoctorServiceBean service = new DoctorServiceBean();
		service.setId("1");
		service.setName("视频咨询");
		service.setType("0");
		service.setPrice("60");
		service.setDisPrice("50");
		service.setUnit("次");
		DoctorBean doctor = new DoctorBean();
		doctor.setId("1");
		doctor.setName("张明华");
		doctor.setNeedCheck("0");
		CasesDetailImgBean img = new CasesDetailImgBean();
		img.setId("1");
		img.setImgUrl("/pictures/doctor1.png");
		img.setCaseImgDisc("化验单");
		// A single one-image list, used both by the big-image viewer starter and inside the cases
		// bean.
		ArrayList<CasesDetailImgBean> imgs = new ArrayList<>();
		imgs.add(img);
		CasesDetailBean cases = new CasesDetailBean();
		cases.setId("1");
		cases.setTitle("高血压");
		cases.setCaseDisc("血压偏高");
		cases.setImgs(imgs);
		m.put(AddDoctorActivity.class, a -> AddDoctorActivity.startAddDoctorActivity(a, "1"));
		m.put(AddDoctorFromInterface.class, a -> AddDoctorFromInterface.startAddDoctorFromInterface(a, "1"));
		m.put(CancelReasonActivity.class, a -> CancelReasonActivity.startCancelReasonActivity(a, "1", false));
		m.put(CasesBigImageActivity.class, a -> CasesBigImageActivity.startCasesBigImageActivity(a, imgs, 0));
		m.put(CasesDetailActivity.class, a -> CasesDetailActivity.startCasesDetailActivity(a, "1"));
		m.put(CasesImageActivity.class, a -> CasesImageActivity.startCasesImageActivity(a, 1, true, cases, 0));
		// Built by hand with the extra key, where the map uses no start method of the activity's
		// own.
		m.put(CityActivity.class, a -> a.startActivity(new Intent(a, CityActivity.class)
				.putExtra(CityActivity.EXTRA_PROVINCE_ID, "1")));
		m.put(CloudDetailActivity.class, a -> CloudDetailActivity.startCloudDetailActivity(a, "1", "0", "", true));
		m.put(CouponActivity.class, a -> CouponActivity.startCouponActivity(a, "1", "1", "50"));
		m.put(DoctorDataActivity.class, a -> DoctorDataActivity.startDoctorDataActivity(a, "1"));
		m.put(EditCasesActivity.class, a -> EditCasesActivity.startEditCasesActivity(a, cases));
		m.put(HealthConsultationActivity.class,
				a -> HealthConsultationActivity.startHealthConsultationActivity(a, "1"));
		m.put(InformationActivity.class, a -> a.startActivity(new Intent(a, InformationActivity.class)
				.putExtra("zixunbannerList", "[]")));
		m.put(MessageDetailActivity.class, a -> MessageDetailActivity.startMessageDetailActivity(a, "您的预约已确认"));
		m.put(MsgBoardActivity.class, a -> MsgBoardActivity.startMsgBoardActivity(a, "1", "0"));
		m.put(PaymentActivity.class, a -> PaymentActivity.startPaymentActivity(a, "1", "张明华", "2030-01-01 10:00",
				"50", "20300101001", "视频预约", 1));
		m.put(RecommendDetilActivity.class, a -> RecommendDetilActivity.startRecommendDetilActivity(a, "1",
				"高血压患者的日常饮食建议", LocalServer.url() + "/pages/getArticleContent?from=App&articleId=1"));
		m.put(ReminderTimeActivity.class, a -> ReminderTimeActivity.startReminderTimeActivity(a, "1", "张明华",
				"2030-01-01 10:00"));
		m.put(ServiceReservationActivity.class,
				a -> ServiceReservationActivity.startServiceReservationActivity(a, "1", service, doctor));
		m.put(ServiceReservationActivity2.class, a -> ServiceReservationActivity2.startServiceReservationActivity(a,
				"1", service, "张明华", "0"));
		m.put(SetTagActivity.class, a -> SetTagActivity.startSetTagActivity(a, "1,5"));
		m.put(SettingContentActivity.class, a -> SettingContentActivity.startSettingContentActivity(a, "8"));
		m.put(SysMsgAddFinishActivity.class, a -> a.startActivity(new Intent(a, SysMsgAddFinishActivity.class)
				.putExtra("message", "添加完成")));
		m.put(UserInfoActivity.class, a -> UserInfoActivity.startUserInfoActivity(a, UserInfoActivity.type_change));
		m.put(VideoConferenceActivity.class, a -> VideoConferenceActivity.startVideoConferenceActivity(a,
				LocalServer.url() + "/meeting/1", "1234"));
		m.put(WebActivity.class, a -> WebActivity.startWebActivity(a, new WebViewBeanAdapter("1",
				"高血压患者的日常饮食建议", "", "/pictures/article1.png", 1, "0", false, 0, "少盐少油")));
		return m;
	}

	/** Only hands the WeChat SDK's payment answer on as a broadcast: it has no layout. */
	private static final Set<Class<?>> NO_LAYOUT = Set.of(WXPayEntryActivity.class);

	/** View fields a screen fills later (from a popup or a list header) or never looks up. */
	private static final Set<String> LATER_VIEWS = Set.of(
			"AdjustDoctorActivity.gridview", // in the department popup
			"InformationActivity.subject_description", // header of a topic's list (requestType 1)
			"CreateCasesActivity.scrollview", "HealthConsultationActivity.tv_consultation_des",
			"InfoSpecialActivity.tv_info", "InfoSpecialActivity.tv_special"); // never looked up

	@Test
	public void everyDeclaredActivityOpens() throws Exception {
		// Starts the server and sets health.server before any activity opens.
		LocalServer.url();
		Application app = RuntimeEnvironment.getApplication();
		// Must come first: the screens need the logged-in user, and the home screen is the caller
		// every starter uses.
		HomeActivity home = logIn(app);

		Map<Class<?>, Consumer<Activity>> starters = starters();
		// GET_ACTIVITIES returns every declared activity, including LoginActivity and HomeActivity
		// themselves.
		ActivityInfo[] declared = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failures = new ArrayList<>();
		for (ActivityInfo info : declared) {
			Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
			// Activities with no entry in starters get this plain intent with no extras.
			Intent intent = new Intent(app, cls);
			Consumer<Activity> starter = starters.get(cls);
			if (starter != null) {
				// Clears earlier intents so that the intent read back is the one this starter just
				// started.
				shadowOf(app).clearNextStartedActivities();
				starter.accept(home);
				intent = shadowOf(app).getNextStartedActivity();
			}
			// Clears again so that, inside open, a finishing screen's next started activity can
			// only be one it started itself.
			shadowOf(app).clearNextStartedActivities();
			String failure = open(cls, intent);
			if (failure != null) {
				failures.add(cls.getSimpleName() + ": " + failure);
			}
		}
		// One assertion for all screens, so a single run lists every failing activity along with
		// the total count.
		assertTrue(declared.length + " activities, failing:\n" + String.join("\n", failures), failures.isEmpty());
	}

	/** Logs the seed user in through LoginActivity, as a user does, and opens the home screen it starts. */
	private static HomeActivity logIn(Application app) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditTextView) login.findViewById(R.id.etv_login_phone)).getEditText().setText(LocalServer.USER_MOBILE);
		((EditTextView) login.findViewById(R.id.etv_login_pwd)).getEditText().setText(LocalServer.USER_PASSWORD);
		// The tap sends the login request; the home screen is started only after the server
		// answers.
		login.findViewById(R.id.tv_login_btn).performClick();
		Intent[] next = new Intent[1];
		// A one-element array lets the lambda keep the intent it polled. The assignment sits
		// inside the condition so the first non-null intent is kept.
		LocalServer.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
		// Waits for the home screen's first requests so their answers do not arrive while later
		// screens are opening.
		awaitAnswers();
		return home;
	}

	/** Opens one screen and waits for its first server answers; null when it opened, else what went wrong. */
	private static String open(Class<? extends Activity> cls, Intent intent) {
		ActivityController<? extends Activity> controller;
		try {
			// Any throw during setup or while waiting, including an Error, becomes this screen's
			// failure text via stackTop.
			controller = Robolectric.buildActivity(cls, intent).setup();
			awaitAnswers();
		} catch (Throwable t) {
			return stackTop(t);
		}
		Activity activity = controller.get();
		String failure = null;
		// android.R.id.content is the frame that setContentView fills; having no children there
		// means no layout was set.
		ViewGroup content = activity.findViewById(android.R.id.content);
		// R.id.ll_body is optional. It is checked for children only when the screen has it as a
		// ViewGroup.
		View body = activity.findViewById(R.id.ll_body);
		// Finishing during setup is acceptable only when the screen also started another activity.
		if (activity.isFinishing()) {
			// A splash screen opens, then hands over to the next screen.
			if (shadowOf(activity).peekNextStartedActivity() == null) {
				failure = "finished at start";
			}
		} else if (!NO_LAYOUT.contains(cls) && (content == null || content.getChildCount() == 0
				|| body instanceof ViewGroup && ((ViewGroup) body).getChildCount() == 0)) {
			failure = "no content view";
		} else {
			List<String> missing = nullViewFields(activity);
			if (!missing.isEmpty()) {
				failure = "views not found: " + missing;
			}
		}
		try {
			// Tears down in lifecycle order. A throw here is added after any earlier failure,
			// joined with "; ".
			controller.pause().stop().destroy();
		} catch (Throwable t) {
			failure = (failure == null ? "" : failure + "; ") + "on close " + stackTop(t);
		}
		return failure;
	}

	/** The screen's own View fields (not its base classes') still null once it has opened. */
	private static List<String> nullViewFields(Activity activity) {
		List<String> missing = new ArrayList<>();
		// getDeclaredFields covers only this class's own fields, private ones included, and none
		// from its superclasses.
		for (Field f : activity.getClass().getDeclaredFields()) {
			// isAssignableFrom also matches View subclasses such as TextView or ListView.
			if (View.class.isAssignableFrom(f.getType())
					&& !LATER_VIEWS.contains(activity.getClass().getSimpleName() + "." + f.getName())) {
				// Needed because most view fields are private.
				f.setAccessible(true);
				try {
					if (f.get(activity) == null) {
						missing.add(f.getName());
					}
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
		return missing;
	}

	/** Idles the main looper until every request the app has sent through Volley is answered. */
	private static void awaitAnswers() {
		try {
			// Reads the private static singleton. A null value means no request was ever made, so
			// there is nothing to wait for.
			Field instance = NetTool4Volley.class.getDeclaredField("instance");
			instance.setAccessible(true);
			Object tool = instance.get(null);
			if (tool == null) {
				return;
			}
			Field queue = NetTool4Volley.class.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			// Volley's RequestQueue keeps each request in mCurrentRequests from add until it
			// finishes. An empty set means every request sent so far has been answered.
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			Collection<?> requests = (Collection<?>) current.get(queue.get(tool));
			LocalServer.await(() -> {
				// Volley's RequestQueue locks this set itself when it adds and removes requests,
				// so the check holds the same lock.
				synchronized (requests) {
					return requests.isEmpty();
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String stackTop(Throwable t) {
		// Walks to the root cause. The self-reference test stops on a Throwable that names itself
		// as its cause.
		while (t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		StringBuilder s = new StringBuilder(t.toString());
		for (StackTraceElement e : t.getStackTrace()) {
			// Appends only the first frame from the app's own packages, for example a
			// NullPointerException followed by "at" and the app method's onCreate frame.
			if (e.getClassName().startsWith("com.torlato")) {
				s.append(" at ").append(e);
				break;
			}
		}
		return s.toString();
	}
}
