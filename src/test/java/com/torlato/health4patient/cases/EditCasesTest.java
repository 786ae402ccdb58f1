/*
 * Drives record editing under Robolectric, from the list screen to the server's stored copy.
 * openEditor walks the list, the detail screen and the edit button the way a user does, and keeps
 * the list and detail activities in fields so that tests can later check that they refreshed or
 * finished. openPicture and giveBack work as a pair around the picture screen. openPicture builds
 * that screen from the request with code 555 without removing the request. giveBack must follow
 * once that screen has finished: it takes the same request and delivers the screen's result code
 * and intent to the editor. Each test checks both the visible screens and the server's record,
 * read through CasesSupport.
 */
package com.torlato.health4patient.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.Ui;
import com.torlato.health4patient.activity.CasesDetailActivity;
import com.torlato.health4patient.activity.CasesImageActivity;
import com.torlato.health4patient.activity.EditCasesActivity;
import com.torlato.health4patient.activity.MedicalRecordActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** C6–C8 editing a record: title and description, pictures added, described and deleted. */
@RunWith(RobolectricTestRunner.class)
public class EditCasesTest {
	/**
	 * List screen opened by openEditor, kept so a test can check that the list empties after the
	 * record is removed.
	 */
	private MedicalRecordActivity list;
	/**
	 * Detail screen under the editor, kept to check its refreshed title and picture grid, and that
	 * it finishes.
	 */
	private CasesDetailActivity detail;

	/** The record list, its one record's detail, and the editor, each opened as the app opens it. */
	private EditCasesActivity openEditor(String user) throws Exception {
		list = Robolectric.buildActivity(MedicalRecordActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_medicalRecord_list);
		// openEditor needs exactly one record for the user, so each test adds a single case before
		// calling it.
		LocalServer.await(() -> lv.getChildCount() == 1);
		// The click starts the detail activity; that intent is taken from the list's shadow so the
		// detail screen is built with the same extras.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		detail = Robolectric.buildActivity(CasesDetailActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		GridView grid = detail.findViewById(R.id.gv_patient_cases);
		// The edit button is pressed only after the picture grid has loaded, so the editor opens
		// with the case's data in place.
		LocalServer.await(() -> grid.getAdapter().getCount() > 0);
		detail.findViewById(R.id.ll_title_right).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		// Checks that the title bar's right button leads to the editor and not to some other
		// screen.
		assertEquals(EditCasesActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(EditCasesActivity.class, open).setup().get();
	}

	/** Taps a picture in the editor and opens the picture screen it asks for (request 555). */
	private CasesImageActivity openPicture(EditCasesActivity edit, int position) {
		GridView grid = edit.findViewById(R.id.gv_editCases_img);
		CasesSupport.cell(grid, position).findViewById(R.id.iv_cases_list).performClick();
		// peek leaves the request queued so that giveBack can take it later; code 555 is the
		// request code the editor uses for the picture screen.
		ShadowActivity.IntentForResult asked = shadowOf(edit).peekNextStartedActivityForResult();
		assertEquals(555, asked.requestCode);
		return Robolectric.buildActivity(CasesImageActivity.class, asked.intent).setup().get();
	}

	/** Hands the picture screen's result back to the editor. */
	private void giveBack(EditCasesActivity edit, CasesImageActivity image) {
		// Takes the request that openPicture only peeked, so each openPicture needs exactly one
		// giveBack before the next one.
		ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(asked.intent, shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
	}

	@Test
	public void titleAndDescriptionAreSaved() throws Exception {
		String user = NewPatient.login().getId();
		String id = NewPatient.addCase(user, "牙疼", "左边", "/pictures/a.png,");
		EditCasesActivity edit = openEditor(user);
		EditText title = edit.findViewById(R.id.et_editCases_title);
		View submit = edit.findViewById(R.id.tv_editCases_submit);
		assertEquals("牙疼", title.getText().toString());
		// Submit stays hidden until a field changes.
		assertTrue(submit.getVisibility() != View.VISIBLE);
		// Typed text is appended to the stored text: "牙疼" plus "加重" gives the "牙疼加重" asserted
		// below, and the description works the same way.
		CasesSupport.type(title, "加重");
		CasesSupport.type((EditText) edit.findViewById(R.id.et_editCases_des), "上牙");
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
		LocalServer.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Saving finishes the editor, and the detail screen beneath it must show the new title
		// without being reopened.
		assertTrue(edit.isFinishing());
		TextView shown = detail.findViewById(R.id.tv_casesDetail_title);
		LocalServer.await(() -> "牙疼加重".equals(shown.getText().toString()));
		JSONObject stored = CasesSupport.caseDetail(id);
		assertEquals("牙疼加重", stored.getString("title"));
		// The server stores the description under the key spelled "discription".
		assertEquals("左边上牙", stored.getString("discription"));
	}

	@Test
	public void addedPictureIsUploadedStoredAndDescribed() throws Exception {
		String user = NewPatient.login().getId();
		String id = NewPatient.addCase(user, "皮疹", "手臂", "/pictures/a.png,");
		EditCasesActivity edit = openEditor(user);
		GridView grid = edit.findViewById(R.id.gv_editCases_img);
		CasesSupport.pickPicture(edit, CasesSupport.cell(grid, 1), false);
		// Three cells after the upload: two pictures plus the add cell.
		LocalServer.await(() -> grid.getAdapter().getCount() == 3);
		JSONArray imgs = CasesSupport.caseDetail(id).getJSONArray("caseImgs");
		assertEquals(2, imgs.length());
		// The new picture's stored path begins with "/upload/", unlike the seeded
		// "/pictures/a.png", so the file was uploaded rather than referenced by path.
		assertTrue(imgs.getJSONObject(1).getString("filePath").startsWith("/upload/"));
		GridView shown = detail.findViewById(R.id.gv_patient_cases);
		LocalServer.await(() -> shown.getAdapter().getCount() == 2);

		// the new picture gets a description
		CasesImageActivity image = openPicture(edit, 1);
		// The title is the position counted from 1, then the total, so cell 1 of two pictures
		// reads "2/2".
		assertEquals("2/2", CasesSupport.title(image));
		View page = CasesSupport.page((ViewPager) image.findViewById(R.id.vp_cases_viewpager));
		CasesSupport.type((EditText) page.findViewById(R.id.etv_photoViewPager_input), "新起的疹子");
		// The counter shows characters typed out of a limit of 50; the five-character description
		// gives "5/50".
		assertEquals("5/50", ((TextView) page.findViewById(R.id.tv_photoViewPager_count)).getText().toString());
		page.findViewById(R.id.tv_photoViewPager_btn).performClick();
		LocalServer.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(image.isFinishing());
		giveBack(edit, image);
		assertEquals("新起的疹子",
				CasesSupport.caseDetail(id).getJSONArray("caseImgs").getJSONObject(1).getString("caseImgDisc"));

		// typed on and then back to the stored text: the stored text is what is saved
		image = openPicture(edit, 1);
		page = CasesSupport.page((ViewPager) image.findViewById(R.id.vp_cases_viewpager));
		EditText input = page.findViewById(R.id.etv_photoViewPager_input);
		CasesSupport.type(input, "了");
		// Removing the character just typed restores the stored text exactly.
		input.getText().delete(input.length() - 1, input.length());
		// Reset so the await below matches this save's toast and not the earlier one.
		ShadowToast.reset();
		page.findViewById(R.id.tv_photoViewPager_btn).performClick();
		LocalServer.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("新起的疹子",
				CasesSupport.caseDetail(id).getJSONArray("caseImgs").getJSONObject(1).getString("caseImgDisc"));
	}

	@Test
	public void deletingPicturesAndThenTheLastOneDeletesTheRecord() throws Exception {
		String user = NewPatient.login().getId();
		String id = NewPatient.addCase(user, "骨折", "右腿", "/pictures/a.png,/pictures/b.png,");
		EditCasesActivity edit = openEditor(user);
		GridView grid = edit.findViewById(R.id.gv_editCases_img);

		CasesImageActivity image = openPicture(edit, 0);
		// With two pictures, the right title button deletes the shown picture at once, with no
		// confirm, and the title drops to "1/1".
		image.findViewById(R.id.ll_title_right).performClick();
		LocalServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1/1", CasesSupport.title(image));
		image.findViewById(R.id.ll_title_back).performClick();
		giveBack(edit, image);
		// One picture plus the add cell.
		LocalServer.await(() -> grid.getAdapter().getCount() == 2);
		assertEquals(1, CasesSupport.caseDetail(id).getJSONArray("caseImgs").length());

		ShadowToast.reset();
		image = openPicture(edit, 0);
		image.findViewById(R.id.ll_title_right).performClick();
		// With only one picture left, deleting asks for confirmation, and the message says the
		// whole record will go.
		PopupWindow confirm = Ui.popup();
		assertEquals("您将要删除该病历！", ((TextView) confirm.getContentView().findViewById(R.id.tv_pop_text)).getText());
		confirm.getContentView().findViewById(R.id.tv_alert_query).performClick();
		LocalServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(image.isFinishing());
		giveBack(edit, image);
		// Deleting the last picture closes both the editor and the detail screen; the list then
		// reloads empty and the server holds no case for the user.
		LocalServer.await(() -> edit.isFinishing() && detail.isFinishing());
		ListView lv = list.findViewById(R.id.lv_medicalRecord_list);
		LocalServer.await(() -> lv.getChildCount() == 0);
		assertEquals(0, CasesSupport.myCases(user).length());
	}

	/** A record opened with ten pictures, two of them deleted: the grid shows the add cell again. */
	@Test
	public void tenPicturesDeletedToEightShowTheAddCell() throws Exception {
		String user = NewPatient.login().getId();
		// Ten comma-terminated copies of one path give a record with ten pictures.
		NewPatient.addCase(user, "烫伤", "手背", "/pictures/a.png,".repeat(10));
		EditCasesActivity edit = openEditor(user);
		GridView grid = edit.findViewById(R.id.gv_editCases_img);
		CasesImageActivity image = openPicture(edit, 0);
		// Each deletion at position 0 keeps the pager on the first picture, so the title goes from
		// 1/10 to "1/9" and then "1/8".
		for (String left : new String[] { "1/9", "1/8" }) {
			ShadowToast.reset();
			image.findViewById(R.id.ll_title_right).performClick();
			LocalServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(left, CasesSupport.title(image));
		}
		image.findViewById(R.id.ll_title_back).performClick();
		giveBack(edit, image);
		// With eight pictures the grid's ninth cell, index 8, has no item, and it is the add cell
		// again.
		LocalServer.await(() -> grid.getAdapter().getItem(8) == null);
		assertTrue(CasesSupport.cell(grid, 8).findViewById(R.id.fl_createCases_empty) != null);
	}
}
