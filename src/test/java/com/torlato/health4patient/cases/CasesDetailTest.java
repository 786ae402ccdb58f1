/*
 * Checks a medical record's detail and its full-screen picture pager. A case with two picture
 * paths is created on the local server, and only its second picture gets a description. The detail
 * must show the title, the description and a two-cell grid. Tapping the second cell opens the
 * pager at "2/2" with that description. The left arrow then moves to "1/2", which shows the
 * placeholder text, and a second press stays on item 0.
 */
package com.torlato.health4patient.cases;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torlato.health4patient.LocalServer;
import com.torlato.health4patient.NewPatient;
import com.torlato.health4patient.R;
import com.torlato.health4patient.activity.CasesBigImageActivity;
import com.torlato.health4patient.activity.CasesDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C3 a record's detail with its pictures, C5 the full-screen pager. */
@RunWith(RobolectricTestRunner.class)
public class CasesDetailTest {

	@Test
	public void detailShowsPicturesAndThePagerShowsPositionAndDescription() throws Exception {
		String user = NewPatient.login().getId();
		// The comma-separated path list ends in a comma, and the grid later shows exactly two
		// pictures.
		String id = NewPatient.addCase(user, "胃痛", "饭后痛", "/pictures/a.png,/pictures/b.png,");
		JSONArray imgs = CasesSupport.caseDetail(id).getJSONArray("caseImgs");
		// Index 1 is the second picture, the only one given a description.
		LocalServer.post("/patient/modifyCaseImg", "id", imgs.getJSONObject(1).getString("id"), "caseImgDisc", "胃镜");

		CasesDetailActivity detail = Robolectric.buildActivity(CasesDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CasesDetailActivity.class).putExtra("CasesId", id))
				.setup().get();
		TextView title = detail.findViewById(R.id.tv_casesDetail_title);
		// The detail loads the case from the server, so the test polls until the title is bound.
		LocalServer.await(() -> "胃痛".equals(title.getText().toString()));
		assertEquals("饭后痛", ((TextView) detail.findViewById(R.id.tv_casesDetail_des)).getText().toString());
		assertEquals("编辑", ((TextView) detail.findViewById(R.id.tv_title_right)).getText().toString());
		GridView grid = detail.findViewById(R.id.gv_patient_cases);
		assertEquals(2, grid.getAdapter().getCount());

		// cell() idles the looper so the grid is laid out before it returns the child view for
		// adapter position 1.
		grid.performItemClick(CasesSupport.cell(grid, 1), 1, 1);
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(CasesBigImageActivity.class.getName(), open.getComponent().getClassName());
		CasesBigImageActivity pager = Robolectric.buildActivity(CasesBigImageActivity.class, open).setup().get();
		ViewPager vp = pager.findViewById(R.id.vp_cases_viewpager);
		// The title shows the 1-based position over the picture count.
		assertEquals("2/2", CasesSupport.title(pager));
		// page() waits for the scroll to settle, then picks the child whose left edge equals the
		// current item × the pager's width.
		assertEquals("胃镜", des(CasesSupport.page(vp)));
		pager.findViewById(R.id.ll_photoViewPager_left).performClick();
		assertEquals("1/2", CasesSupport.title(pager));
		// A picture with no description shows this placeholder.
		assertEquals("暂无描述", des(CasesSupport.page(vp)));
		pager.findViewById(R.id.ll_photoViewPager_left).performClick();
		// At the first picture, pressing left keeps the pager on item 0.
		assertEquals(0, vp.getCurrentItem());
	}

	private static String des(View page) {
		return ((TextView) page.findViewById(R.id.tv_photoViewPager_des)).getText().toString();
	}
}
