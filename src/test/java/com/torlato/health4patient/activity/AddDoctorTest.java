/*
 * Drives adding a doctor through the scanner flow against the local server. scan() builds a
 * CaptureActivity, passes it a decoded code, opens the AddDoctorActivity it starts, and waits
 * until the doctor's card has loaded. The test logs in a new patient, adds a doctor, and checks
 * that the server's list of the patient's doctors now holds exactly that one. It then scans the
 * same doctor again and expects the add to be refused.
 */
package com.torlato.health4patient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.bean.UserBean;
import com.torlato.health4patient.zxing.CaptureActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B11: a scanned doctor's card adds him; a second add is answered "already added". */
@RunWith(RobolectricTestRunner.class)
public class AddDoctorTest {

	@Before
	public void server() {
		// The returned URL is discarded; the call only has to be made before any screen is built.
		LocalServer.url();
	}

	/** AddDoctorActivity as the scanner opens it for the doctor's QR code, with his card filled in. */
	private static AddDoctorActivity scan(String code) {
		// create() alone is enough here, because the code is handed straight to handleDecode
		// rather than read by a camera.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).create().get();
		capture.handleDecode(code);
		Intent add = shadowOf(capture).getNextStartedActivity();
		assertEquals(AddDoctorActivity.class.getName(), add.getComponent().getClassName());
		AddDoctorActivity a = Robolectric.buildActivity(AddDoctorActivity.class, add).setup().get();
		// The name view fills only once the server's reply arrives, so callers get a screen that
		// is ready to tap.
		LocalServer.await(() -> ((TextView) a.findViewById(R.id.tv_addDoctor_name)).getText().length() > 0);
		return a;
	}

	@Test
	public void scannedDoctorIsAddedOnceThenAlreadyAdded() throws Exception {
		UserBean user = NewPatient.login();
		// The rescan below passes the bare id "3" instead of a full URL, and both must resolve to
		// the same doctor.
		AddDoctorActivity a = scan(LocalServer.url() + "/doctor/qrcode?docId=3");
		assertEquals("王小燕", ((TextView) a.findViewById(R.id.tv_addDoctor_name)).getText().toString());
		assertEquals("儿科", ((TextView) a.findViewById(R.id.tv_addDoctor_department)).getText().toString());
		a.findViewById(R.id.tv_addDoctor_add).performClick();
		LocalServer.await(() -> Ui.popup() != null && Ui.popup().isShowing());
		assertEquals("等待医生确认",
				((TextView) Ui.popup().getContentView().findViewById(R.id.tv_pop_text)).getText().toString());
		Ui.popup().getContentView().findViewById(R.id.tv_pop_btn).performClick();
		assertTrue(a.isFinishing());
		// Reads the first page of ten straight from the server, to prove the add was stored and
		// not just shown.
		JSONArray mine = LocalServer.post("/hightversion/patient/getMyDocs", "patientId", user.getId(), "curPage", "1",
				"pageNum", "10").getJSONArray("data");
		assertEquals(1, mine.length());
		assertEquals("3", mine.getJSONObject(0).getString("id"));

		AddDoctorActivity again = scan("3");
		again.findViewById(R.id.tv_addDoctor_add).performClick();
		// Waiting on both visibility and the exact text avoids reading the earlier success popup,
		// which is still the latest popup until the new one appears.
		LocalServer.await(() -> Ui.popup().isShowing()
				&& again.getString(R.string.addDotctor_already).equals(
						((TextView) Ui.popup().getContentView().findViewById(R.id.tv_pop_text)).getText().toString()));
		// Dismissing the popup, with no button click, still finishes the screen.
		Ui.popup().dismiss();
		assertTrue(again.isFinishing());
	}
}
