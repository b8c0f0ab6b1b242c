/*
 * Tests the place search screen and the list screen it starts. Tab 1 searches around the position
 * by type, level and a distance bar, and tab 2 filters by type, level and name without a range.
 * The list pages results ten at a time through its footer. startSearch seeds two place types into
 * Store and drives the application position to the city centre, so every test starts from the same
 * state. Each search click starts an intent that the test turns into a PlaceListActivity. rows
 * reads place names from adapter views in server order.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import scs.app.ext.DropDownListItem;
import scs.app.ext.PullDownListView;
import scs.app.utils.Store;
import scs.app.vo.LSKvVO;
import stubserver.StubServer;

public class PlaceSearchTest extends AppTestBase {

	@Test
	public void tab1ListsNearbyPlacesOfTypeAndLevelAndRowOpensDetail() {
		PlaceSearchActivity search = startSearch();
		// pages holds one view per tab: index 0 is the range search, 1 the type and name search, 2
		// the results list.
		View tab = search.pages[0].page;
		pick(tab, R.id.selLx, R.id.llLx, "饭馆");
		pick(tab, R.id.selDj, R.id.llDj, "A级");
		((SeekBar) tab.findViewById(R.id.skSr)).setProgress(5000);
		// The search starts the list screen, whose intent the next line takes.
		tab.findViewById(R.id.button1).performClick();
		PlaceListActivity list = Robolectric.buildActivity(PlaceListActivity.class, nextStarted()).setup().get();
		// 饭馆 places: 鸿运饭馆 is level B, 老边饭馆 (level A) is 4.7 km away.
		waitFor(() -> rows(list).size() > 0);
		assertEquals(List.of("老边饭馆"), rows(list));

		ListAdapter a = lv(list).mListView.getAdapter();
		// Clicking a fresh row view opens that place's detail, with its id as an extra.
		a.getView(0, null, lv(list).mListView).performClick();
		Intent detail = nextStarted();
		assertEquals(PlaceViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", detail.getStringExtra("id"));
	}

	@Test
	public void tab1RangeIsTheBarsDistanceAroundThePosition() {
		PlaceSearchActivity search = startSearch();
		// 500 m on the bar is sent as 0.5 km: the three places within it.
		((SeekBar) search.pages[0].page.findViewById(R.id.skSr)).setProgress(500);
		// The header search icon searches with the current tab's filters, here only the range.
		search.findViewById(R.id.searchIV).performClick();
		PlaceListActivity list = Robolectric.buildActivity(PlaceListActivity.class, nextStarted()).setup().get();
		waitFor(() -> rows(list).size() > 0);
		List<String> names = rows(list);
		// Sorted because the order within the range is not part of the check.
		Collections.sort(names);
		assertEquals(List.of("和平旅店", "街角咖啡馆", "鸿运饭馆"), names);
	}

	@Test
	public void tab2FiltersByTypeAndLevelWithoutRange() {
		PlaceSearchActivity search = startSearch();
		search.findViewById(R.id.tabTv2).performClick();
		View tab = search.pages[1].page;
		pick(tab, R.id.selLx, R.id.llLx, "旅店");
		pick(tab, R.id.selDj, R.id.llDj, "B级");
		search.findViewById(R.id.searchIV).performClick();
		PlaceListActivity list = Robolectric.buildActivity(PlaceListActivity.class, nextStarted()).setup().get();
		// The only level B 旅店 has no coordinates.
		waitFor(() -> rows(list).size() > 0);
		assertEquals(List.of("城北旅店"), rows(list));
	}

	@Test
	public void loadMoreAppendsNextPageAndShortPageSetsFoot() {
		PlaceSearchActivity search = startSearch();
		search.pages[0].page.findViewById(R.id.button1).performClick();
		PlaceListActivity list = Robolectric.buildActivity(PlaceListActivity.class, nextStarted()).setup().get();
		// 11 places lie within the default 5 km.
		waitFor(() -> rows(list).size() > 0);
		// A page holds ten rows, so the eleventh place arrives only with load more.
		assertEquals(10, rows(list).size());
		TextView foot = (TextView) lv(list).getChildAt(2);
		assertEquals("点击加载更多", foot.getText().toString());
		foot.performClick();
		waitFor(() -> rows(list).size() > 10);
		assertEquals(11, rows(list).size());
		assertEquals("新华书店", rows(list).get(10));
		// A page shorter than ten switches the footer to its no-more text.
		assertEquals("没有更多数据了", foot.getText().toString());
	}

	@Test
	public void failedLoadMoreEndsItsIndicatorAndCanBeRetried() {
		PlaceSearchActivity search = startSearch();
		search.pages[0].page.findViewById(R.id.button1).performClick();
		PlaceListActivity list = Robolectric.buildActivity(PlaceListActivity.class, nextStarted()).setup().get();
		waitFor(() -> rows(list).size() == 10);
		TextView foot = (TextView) lv(list).getChildAt(2);
		// The port is kept so a new stub server can take the same address and the retry reaches
		// it.
		int port = server.getPort();
		server.stop();
		foot.performClick();
		// After the failure the footer returns to its click text, so the same page can be asked
		// for again.
		waitFor(() -> "点击加载更多".equals(foot.getText().toString()));
		assertEquals("连接服务器出错!", ShadowToast.getTextOfLatestToast());
		server = StubServer.start(port);
		foot.performClick();
		waitFor(() -> rows(list).size() == 11);
		assertEquals("没有更多数据了", foot.getText().toString());

		// The results tab (PlaceSearchTab3) ends its pull-down refresh the same way.
		PullDownListView tab3 = (PullDownListView) search.pages[2].page.findViewById(R.id.lvList);
		TextView header = (TextView) tab3.getChildAt(0);
		server.stop();
		pull(tab3, 300);
		assertEquals("正在刷新...", header.getText().toString());
		// The header is hidden once the failed refresh is handled.
		waitFor(() -> header.getVisibility() == View.GONE);
	}

	@Test
	public void nameFilterAndEmptyResult() {
		PlaceSearchActivity search = startSearch();
		search.findViewById(R.id.tabTv2).performClick();
		EditText name = (EditText) search.findViewById(R.id.editText1);
		name.setText("旅店");
		search.findViewById(R.id.searchIV).performClick();
		PlaceListActivity list = Robolectric.buildActivity(PlaceListActivity.class, nextStarted()).setup().get();
		waitFor(() -> rows(list).size() > 0);
		// The name filter keeps server order and returns the three names containing the text.
		assertEquals(List.of("和平旅店", "站前旅店", "城北旅店"), rows(list));

		name.setText("没有这个场所");
		search.findViewById(R.id.searchIV).performClick();
		PlaceListActivity none = Robolectric.buildActivity(PlaceListActivity.class, nextStarted()).setup().get();
		// An empty result shows the no-more toast and leaves the list empty.
		waitFor(() -> "没有更多的数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(none).size());
	}

	/** The place search screen with two of the stub's types loaded, as at start, and a fix at the centre. */
	private PlaceSearchActivity startSearch() {
		// The type drop-downs then offer just these two types.
		Store.setPlaceTypeArray(new LSKvVO[] { new LSKvVO("1", "旅店"), new LSKvVO("3", "饭馆") });
		fixAtCentre();
		return Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
	}

	/** GPS fixes until the application's (BD-09) position is the city centre. */
	private void fixAtCentre() {
		MyApplication.Position p = ((MyApplication) app).getMyPosition();
		double lat = LAT, lon = LON;
		// Each round sends a fix and shifts the next raw fix by the converted position's miss, so
		// three rounds land the converted position on the centre within 1e-5 degrees.
		for (int i = 0; i < 3; i++) {
			gpsFix(lat, lon);
			lat += LAT - p.getLatitude();
			lon += LON - p.getLongitude();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(LAT, p.getLatitude(), 1e-5);
	}

	/**
	 * Opens the drop-down, then clicks the item whose text matches. An unknown text fails the test
	 * rather than keeping the old choice.
	 */
	private static void pick(View tab, int box, int items, String text) {
		tab.findViewById(box).performClick();
		LinearLayout ll = (LinearLayout) tab.findViewById(items);
		for (int i = 0; i < ll.getChildCount(); i++) {
			DropDownListItem it = (DropDownListItem) ll.getChildAt(i);
			if (text.equals(it.getTv().getText().toString())) {
				it.performClick();
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	private static PullDownListView lv(PlaceListActivity list) {
		return (PullDownListView) list.findViewById(R.id.lvList);
	}

	private static List<String> rows(PlaceListActivity list) {
		PullDownListView lv = lv(list);
		ListAdapter a = lv.mListView.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			names.add(((TextView) a.getView(i, null, lv.mListView).findViewById(R.id.tv_mc)).getText().toString());
		return names;
	}
}
