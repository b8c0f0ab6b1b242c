/*
 * Exercises the news and guide list screens against the stub server. It covers the first page,
 * load more through the footer, pull-down refresh and sidebar category filtering. It also covers
 * opening a detail, failure handling with the server stopped, and recreation. Each screen holds a
 * PullDownListView, whose child 0 is the refresh header and child 2 the load-more footer, and a
 * sidebar ListFragment in menu_frame. The static helpers read rows by building adapter views
 * directly, so results do not depend on layout or scrolling. Every load is asynchronous, so each
 * check waits with waitFor before reading rows.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import scs.app.ext.PullDownListView;

public class NewsGuideTest extends AppTestBase {

	@Test
	public void newsShowsPagesLoadsMoreRefreshesAndOpensDetail() {
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		PullDownListView pdl = list(a);
		// The stub's first page of news holds seven rows.
		waitFor(() -> rows(pdl) == 7);
		assertEquals("全市开展住宿场所卫生专项检查", title(pdl, 0));
		assertEquals("卫生监督员业务培训举行", title(pdl, 6));

		// The footer click fetches the next page, which adds two rows after the seventh and leaves
		// the old rows in place.
		pdl.getChildAt(2).performClick();
		waitFor(() -> rows(pdl) == 9);
		assertEquals("卫生监督员业务培训举行", title(pdl, 6));
		assertEquals("游泳前后的卫生注意事项", title(pdl, 7));
		assertEquals("关于开展从业人员健康检查的通知", title(pdl, 8));

		// The refresh replaces all nine rows with the first page again, so the count drops back to
		// seven.
		pull(pdl, 300);
		waitFor(() -> rows(pdl) == 7);
		assertEquals("全市开展住宿场所卫生专项检查", title(pdl, 0));

		// The row is built straight from the adapter and clicked. The detail intent carries the
		// HTML content, and CmsDetailActivity built from it shows the title in R.id.tv.
		row(pdl.mListView, 1).performClick();
		Intent detail = nextStarted();
		assertEquals("<p>现将一季度公共场所监督抽检结果予以公布。</p>", detail.getStringExtra("content"));
		CmsDetailActivity d = Robolectric.buildActivity(CmsDetailActivity.class, detail).setup().get();
		assertEquals("关于公布一季度监督抽检结果的通告", text(d, R.id.tv));
	}

	@Test
	public void newsCategoryPickReloadsAndPagingStaysInIt() {
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		PullDownListView pdl = list(a);
		ListView side = sidebar(a);
		waitFor(() -> rows(pdl) == 7 && side.getAdapter() != null);
		// Four sidebar entries, with the "all categories" entry at index 0.
		assertEquals(4, side.getAdapter().getCount());
		assertEquals("全部分类", sideText(side, 0));
		assertEquals("健康常识", sideText(side, 3));

		row(side, 2).performClick(); // 通知公告 (86)
		waitFor(() -> rows(pdl) == 3);
		assertEquals("关于公布一季度监督抽检结果的通告", title(pdl, 0));
		assertEquals("通知公告", text(a, R.id.sidebarTitle));

		// The next page of this category is empty: a toast, and no rows of other categories.
		pdl.getChildAt(2).performClick();
		waitFor(() -> "没有更多的数据!".equals(ShadowToast.getTextOfLatestToast()));
		// The count stays three: the empty page neither clears the list nor mixes in rows of other
		// categories.
		assertEquals(3, rows(pdl));
		// Refresh also stays in the picked category and returns the same three rows.
		pull(pdl, 300);
		waitFor(() -> rows(pdl) == 3);
		assertEquals("关于办理卫生许可证延续的通知", title(pdl, 1));

		// Index 0 goes back to the unfiltered list of seven.
		row(side, 0).performClick(); // 全部分类
		waitFor(() -> rows(pdl) == 7);
		assertEquals("沈河区完成理发店年度量化分级", title(pdl, 2));
	}

	@Test
	public void guideListsContentAndCategoryAndOpensDetail() {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		PullDownListView pdl = list(a);
		ListView side = sidebar(a);
		// The guide's first page has five rows.
		waitFor(() -> rows(pdl) == 5 && side.getAdapter() != null);
		assertEquals("如何投诉公共场所卫生问题", title(pdl, 0));
		assertEquals(4, side.getAdapter().getCount());
		assertEquals("卫生许可", sideText(side, 1));

		row(side, 1).performClick(); // 卫生许可 (70)
		waitFor(() -> rows(pdl) == 2);
		assertEquals("公共场所卫生许可证办理流程", title(pdl, 0));

		// Row 1 of the filtered list opens that item's detail.
		row(pdl.mListView, 1).performClick();
		Intent detail = nextStarted();
		assertEquals("<p>变更法定代表人或名称的，应提交变更申请及相关证明。</p>", detail.getStringExtra("content"));
		CmsDetailActivity d = Robolectric.buildActivity(CmsDetailActivity.class, detail).setup().get();
		assertEquals("卫生许可证变更所需材料", text(d, R.id.tv));
	}

	@Test
	public void failedLoadsEndTheirIndicatorAndALateTipIsDroppedAfterLeaving() throws Exception {
		ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
		PullDownListView pdl = list(news.get());
		waitFor(() -> rows(pdl) == 7);
		TextView header = (TextView) pdl.getChildAt(0), footer = (TextView) pdl.getChildAt(2);
		// Stopping the stub server makes every later request in this test fail; it is not
		// restarted.
		server.stop();
		pull(pdl, 300);
		// The header shows its refreshing text at once, before the failure comes back.
		assertEquals("正在刷新...", header.getText().toString());
		// On failure the header is hidden again and the connection-error toast appears.
		waitFor(() -> header.getVisibility() == View.GONE);
		assertEquals("连接服务器出错!", ShadowToast.getTextOfLatestToast());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		TextView guideFooter = (TextView) list(guide).getChildAt(2);
		// A footer click on a fresh guide screen also fails, and the footer returns to its idle
		// text.
		guideFooter.performClick();
		assertEquals("正在加载...", guideFooter.getText().toString());
		waitFor(() -> "点击加载更多".equals(guideFooter.getText().toString()));

		// The news screen is left while its load-more is out: the failure's tip comes too late.
		int tips = ShadowToast.shownToastCount();
		footer.performClick();
		// Waits up to ten seconds for the failed request to post work to the main looper, so that
		// work is queued before the screen is destroyed.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(10);
		// Destroying the screen before idling the looper makes the queued failure run after the
		// screen is gone, and the toast count must not grow.
		news.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tips, ShadowToast.shownToastCount());
	}

	@Test
	public void newsAndGuideComeBackWhenTheSystemRecreatesThem() {
		ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
		waitFor(() -> rows(list(news.get())) == 7);
		// recreate destroys and rebuilds the activity. The new instance must load its rows again
		// and keep its menu title.
		news.recreate();
		waitFor(() -> rows(list(news.get())) == 7);
		assertEquals(app.getString(R.string.app_menu_xwxc), text(news.get(), R.id.menuTitle));

		ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
		waitFor(() -> rows(list(guide.get())) == 5);
		guide.recreate();
		waitFor(() -> rows(list(guide.get())) == 5);
		assertEquals(app.getString(R.string.app_menu_bszn), text(guide.get(), R.id.menuTitle));
	}

	private static PullDownListView list(FragmentActivity a) {
		return (PullDownListView) a.findViewById(R.id.lvList);
	}

	private static ListView sidebar(FragmentActivity a) {
		return ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
	}

	/**
	 * Counts adapter rows rather than child views, so rows off screen count too.
	 */
	private static int rows(PullDownListView pdl) {
		return pdl.mListView.getAdapter().getCount();
	}

	/**
	 * Builds a fresh, unattached row view from the adapter; clicking it runs the listener the
	 * adapter set on that row.
	 */
	private static android.view.View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String title(PullDownListView pdl, int i) {
		return ((TextView) row(pdl.mListView, i).findViewById(R.id.tv_title)).getText().toString();
	}

	private static String sideText(ListView side, int i) {
		return ((TextView) row(side, i).findViewById(R.id.tv)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
