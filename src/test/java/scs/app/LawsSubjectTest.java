/*
 * Tests the laws and special-subject screens against the stub. Category grids and a sidebar load
 * from the server and open lists, lists load pages of rows that open detail screens, and server or
 * connection errors show toasts. It also checks that a short page ends loading more, that a
 * pull-down reloads from the start, that a failed refresh still hides its header, and that grids
 * and lists fill again after the system recreates the activity. The private helpers reach views by
 * child index, so they depend on each layout's child order.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import scs.app.ext.PullDownListView;

public class LawsSubjectTest extends AppTestBase {

	@Test
	public void lawsGridShowsImagesAndOpensCategoryListAndDetail() {
		LawsActivity a = Robolectric.buildActivity(LawsActivity.class).setup().get();
		GridView grid = grid(a);
		// The laws grid is counted by laid-out child views, so this waits for three cells on
		// screen.
		waitFor(() -> grid.getChildCount() == 3);
		View cell = grid.getChildAt(1);
		assertEquals("行政法规", ((TextView) cell.findViewById(R.id.textTV)).getText().toString());
		ImageView img = (ImageView) cell.findViewById(R.id.imageContent);
		// The cell's image may arrive after its text, so it gets a separate wait.
		waitFor(() -> img.getDrawable() != null);

		// Cell 1, 行政法规, opens the laws list for category id 29.
		cell.findViewById(R.id.gridMenu).performClick();
		Intent next = nextStarted();
		assertEquals(LawsListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("29", next.getStringExtra("id"));
		LawsListActivity l = Robolectric.buildActivity(LawsListActivity.class, next).setup().get();
		PullDownListView pdl = (PullDownListView) l.findViewById(R.id.lvList);
		waitFor(() -> rows(pdl) == 2);
		assertEquals("行政法规", ((TextView) l.findViewById(R.id.menuTitle)).getText().toString());
		assertEquals("公共场所卫生管理条例", title(pdl, 0));

		// Row 1 opens a detail screen showing that row's title.
		row(pdl.mListView, 1).performClick();
		Intent detail = nextStarted();
		CmsDetailActivity d = Robolectric.buildActivity(CmsDetailActivity.class, detail).setup().get();
		assertEquals("突发公共卫生事件应急条例", ((TextView) d.findViewById(R.id.tv)).getText().toString());
	}

	@Test
	public void lawsSidebarListsCategoriesAndRowOpensItsList() {
		LawsActivity a = Robolectric.buildActivity(LawsActivity.class).setup().get();
		ListView side = sidebar(a);
		// The adapter may still be null while the categories load.
		waitFor(() -> side.getAdapter() != null && side.getAdapter().getCount() == 3);
		// The sidebar's third row opens the subject list screen rather than the laws list, passing
		// id and title as extras.
		row(side, 2).performClick();
		Intent next = nextStarted();
		assertEquals(SpecialSubjectListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("30", next.getStringExtra("id"));
		assertEquals("部门规章", next.getStringExtra("title"));
	}

	@Test
	public void subjectGridOpensSubjectList() {
		SpecialSubjectActivity a = Robolectric.buildActivity(SpecialSubjectActivity.class).setup().get();
		GridView grid = grid(a);
		// Unlike the laws grid, this one is counted through its adapter, and the cell is built by
		// getView, not taken from the screen.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("控烟专题", ((TextView) cell.findViewById(R.id.textTV)).getText().toString());
		cell.findViewById(R.id.gridMenu).performClick();
		Intent next = nextStarted();
		assertEquals(SpecialSubjectListActivity.class.getName(), next.getComponent().getClassName());
		SpecialSubjectListActivity l = Robolectric.buildActivity(SpecialSubjectListActivity.class, next).setup().get();
		PullDownListView pdl = (PullDownListView) l.findViewById(R.id.lvList);
		waitFor(() -> rows(pdl) == 2);
		assertEquals("世界无烟日宣传活动", title(pdl, 0));
		assertEquals("控烟检查结果通报", title(pdl, 1));
	}

	@Test
	public void shortPageEndsLoadMoreAndRefreshReloadsFromStart() {
		Intent i = new Intent(app, LawsListActivity.class).putExtra("id", "28").putExtra("title", "法律");
		LawsListActivity l = Robolectric.buildActivity(LawsListActivity.class, i).setup().get();
		PullDownListView pdl = (PullDownListView) l.findViewById(R.id.lvList);
		// Child 2 of the pull-down list is its footer and child 0 its header.
		TextView footer = (TextView) pdl.getChildAt(2);
		waitFor(() -> rows(pdl) == 2);
		assertEquals("没有更多数据了", footer.getText().toString());
		// Clicking the footer after a short last page leaves it unchanged.
		footer.performClick();
		assertEquals("没有更多数据了", footer.getText().toString());

		// pull presses at y 20 and drags to 320. The rows clear at once, the first page loads
		// again, the footer keeps its end text and no error toast appears.
		pull(pdl, 300);
		assertEquals(0, rows(pdl));
		waitFor(() -> rows(pdl) == 2);
		assertEquals("中华人民共和国传染病防治法", title(pdl, 0));
		assertEquals("没有更多数据了", footer.getText().toString());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverAndConnectionErrorsShowToasts() {
		// For id 999 the app reports a bad server result and lists no rows.
		Intent i = new Intent(app, SpecialSubjectListActivity.class).putExtra("id", "999").putExtra("title", "无");
		SpecialSubjectListActivity l = Robolectric.buildActivity(SpecialSubjectListActivity.class, i).setup().get();
		PullDownListView pdl = (PullDownListView) l.findViewById(R.id.lvList);
		waitFor(() -> "服务器返回结果错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(pdl));

		// With the stub stopped, the refresh fails with a connection error; setUpDevice starts the
		// stub again for the next test.
		server.stop();
		pull(pdl, 300);
		waitFor(() -> "连接服务器出错!".equals(ShadowToast.getTextOfLatestToast()));
		// The failed refresh still ends its indicator.
		TextView header = (TextView) pdl.getChildAt(0);
		waitFor(() -> header.getVisibility() == View.GONE);
	}

	@Test
	public void gridsAndListsComeBackWhenTheSystemRecreatesThem() {
		ActivityController<LawsActivity> laws = Robolectric.buildActivity(LawsActivity.class).setup();
		waitFor(() -> grid(laws.get()).getChildCount() == 3);
		// recreate rebuilds the activity, and the grid has to fill again rather than stay empty.
		laws.recreate();
		waitFor(() -> grid(laws.get()).getChildCount() == 3);

		ActivityController<SpecialSubjectActivity> subjects = Robolectric.buildActivity(SpecialSubjectActivity.class).setup();
		waitFor(() -> grid(subjects.get()).getAdapter().getCount() == 3);
		subjects.recreate();
		waitFor(() -> grid(subjects.get()).getAdapter().getCount() == 3);

		Intent i = new Intent(app, LawsListActivity.class).putExtra("id", "28").putExtra("title", "法律");
		ActivityController<LawsListActivity> list = Robolectric.buildActivity(LawsListActivity.class, i).setup();
		waitFor(() -> rows((PullDownListView) list.get().findViewById(R.id.lvList)) == 2);
		list.recreate();
		waitFor(() -> rows((PullDownListView) list.get().findViewById(R.id.lvList)) == 2);
		// The title extra still reaches the rebuilt list screen.
		assertEquals("法律", ((TextView) list.get().findViewById(R.id.menuTitle)).getText().toString());
	}

	private static GridView grid(FragmentActivity a) {
		// The GridView is child 1 of the gridView container, so a layout change moves it.
		return (GridView) ((android.view.ViewGroup) a.findViewById(R.id.gridView)).getChildAt(1);
	}

	private static ListView sidebar(FragmentActivity a) {
		return ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
	}

	private static int rows(PullDownListView pdl) {
		// mListView holds the data rows, so the count leaves out the header and footer.
		return pdl.mListView.getAdapter().getCount();
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String title(PullDownListView pdl, int i) {
		return ((TextView) row(pdl.mListView, i).findViewById(R.id.tv_title)).getText().toString();
	}
}
