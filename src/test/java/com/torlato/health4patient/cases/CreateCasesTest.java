/*
 * Tests creating a medical record in CreateCasesActivity. The first test opens it from
 * MedicalRecordActivity and checks the title length cap and the description counter. It adds one
 * gallery picture and one camera picture, submits, and confirms the new record in the list and on
 * the server with two uploaded paths. The second test replaces, deletes and re-adds pictures,
 * fills the grid to nine, and checks that an empty title is refused with a toast and nothing
 * stored. CasesSupport.pickPicture answers each picker with a fresh PNG, and the grid's count
 * includes an add cell until nine pictures are present.
 */
package com.torlato.health4patient.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.activity.CreateCasesActivity;
import com.torlato.health4patient.activity.MedicalRecordActivity;
import com.torlato.health4patient.bean.CasesImgBean;
import com.torlato.health4patient.widget.EditTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** C4 creating a medical record: fields, pictures from gallery and camera (each uploaded), submit. */
@RunWith(RobolectricTestRunner.class)
public class CreateCasesTest {

	@Test
	public void createdRecordWithTwoPicturesShowsInTheList() throws Exception {
		String user = NewPatient.login().getId();
		MedicalRecordActivity list = Robolectric.buildActivity(MedicalRecordActivity.class).setup().get();
		// The title's right button starts the create screen, and the test builds it from the
		// recorded intent.
		list.findViewById(R.id.ll_title_right).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(CreateCasesActivity.class.getName(), open.getComponent().getClassName());
		CreateCasesActivity create = Robolectric.buildActivity(CreateCasesActivity.class, open).setup().get();

		EditText title = ((EditTextView) create.findViewById(R.id.etv_createCases_title)).getEditText();
		EditText des = ((EditTextView) create.findViewById(R.id.etv_createCases_des)).getEditText();
		// Typing character by character lets the field's limit apply. Of the 24 characters typed,
		// only the first 20 remain.
		CasesSupport.type(title, "一二三四五六七八九十一二三四五六七八九十多余的字");
		assertEquals("一二三四五六七八九十一二三四五六七八九十", title.getText().toString());
		CasesSupport.type(des, "胸口疼");
		// The counter shows the description length over 100. Three characters give "3/100".
		assertEquals("3/100", ((TextView) create.findViewById(R.id.tv_createCases_count)).getText().toString());

		GridView grid = create.findViewById(R.id.gv_createCases_img);
		CasesSupport.pickPicture(create, create.findViewById(R.id.riv_createCases_img), false);
		// A count of 2 means one picture plus the add cell, once the upload has finished.
		LocalServer.await(() -> grid.getAdapter().getCount() == 2);
		// Cell 1 is the add cell, so this adds a second picture from the camera.
		CasesSupport.pickPicture(create, CasesSupport.cell(grid, 1), true);
		LocalServer.await(() -> grid.getAdapter().getCount() == 3);

		create.findViewById(R.id.tv_createCases_submit).performClick();
		// The success toast shows after the server reply, and the screen then finishes.
		LocalServer.await(() -> "创建病历成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(create.isFinishing());
		ListView lv = list.findViewById(R.id.lv_medicalRecord_list);
		// The list reloads after creation, so the test polls until its single row appears.
		LocalServer.await(() -> lv.getChildCount() == 1);
		assertEquals("一二三四五六七八九十一二三四五六七八九十",
				((TextView) lv.getChildAt(0).findViewById(R.id.tv_medicalRecord_name)).getText().toString());

		JSONArray cases = CasesSupport.myCases(user);
		assertEquals(1, cases.length());
		JSONObject stored = CasesSupport.caseDetail(cases.getJSONObject(0).getString("id"));
		// The server returns the description under this key.
		assertEquals("胸口疼", stored.getString("discription"));
		JSONArray imgs = stored.getJSONArray("caseImgs");
		assertEquals(2, imgs.length());
		// Each stored picture path starts with the upload folder, which shows both pictures were
		// uploaded.
		for (int i = 0; i < 2; i++)
			assertTrue(imgs.getJSONObject(i).getString("filePath").startsWith("/upload/"));
	}

	@Test
	public void picturesAreReplacedDeletedAddedAgainUpToNineAndAnEmptyTitleIsRefused() throws Exception {
		String user = NewPatient.login().getId();
		CreateCasesActivity create = Robolectric
				.buildActivity(CreateCasesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						CreateCasesActivity.class))
				.setup().get();
		GridView grid = create.findViewById(R.id.gv_createCases_img);
		CasesSupport.pickPicture(create, create.findViewById(R.id.riv_createCases_img), false);
		LocalServer.await(() -> grid.getAdapter().getCount() == 2);
		// Kept so the test can tell when the tapped picture has been replaced.
		String first = ((CasesImgBean) grid.getAdapter().getItem(0)).getImgUrl();

		// a tapped picture is replaced ...
		CasesSupport.pickPicture(create, CasesSupport.cell(grid, 0).findViewById(R.id.iv_cases_list), false);
		LocalServer.await(() -> !first.equals(((CasesImgBean) grid.getAdapter().getItem(0)).getImgUrl()));
		assertEquals(2, grid.getAdapter().getCount());
		// ... or deleted; then the empty view adds a new one
		CasesSupport.cell(grid, 0).findViewById(R.id.iv_cases_list).performClick();
		// For an existing picture the popup shows a delete option.
		View delete = Ui.popup().getContentView().findViewById(R.id.ll_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// With no pictures the grid is empty: the add cell goes too, and the separate image view
		// adds the next picture.
		assertEquals(0, grid.getAdapter().getCount());
		CasesSupport.pickPicture(create, create.findViewById(R.id.riv_createCases_img), true);
		LocalServer.await(() -> grid.getAdapter().getCount() == 2);

		// nine at most: the add cell goes at nine (eight pictures and the add cell are nine cells too, so wait
		// for the n-th picture itself, not for the cell count)
		for (int n = 2; n <= 9; n++) {
			// Each pass taps the add cell, at index n − 1, and waits for picture n to fill index n
			// − 1. For n = 2 the count becomes 3 (two pictures plus the add cell). For n = 9 it
			// becomes 9, with no add cell.
			final int picture = n - 1;
			CasesSupport.pickPicture(create, CasesSupport.cell(grid, n - 1), false);
			LocalServer.await(() -> grid.getAdapter().getItem(picture) != null);
			assertEquals(n == 9 ? 9 : n + 1, grid.getAdapter().getCount());
		}
		// Position 8 now holds the ninth picture, of view type 0.
		assertEquals(0, grid.getAdapter().getItemViewType(8));

		CasesSupport.type(((EditTextView) create.findViewById(R.id.etv_createCases_des)).getEditText(), "描述");
		// Only the description was typed, so the title is empty and submitting is refused.
		create.findViewById(R.id.tv_createCases_submit).performClick();
		assertEquals("标题或者描述不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		// The server holds no record for this user.
		assertEquals(0, CasesSupport.myCases(user).length());
	}
}
