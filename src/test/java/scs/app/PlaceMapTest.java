/*
 * Tests the place map screen. A nearby search, a sidebar type and a typed name each replace the
 * map's markers. A marker's info window leads to the detail or to the map app, and the locate
 * button centres on the next fix. Searches are made around the application position, so tests
 * first drive it to the city centre with repeated fixes. Queries are awaited by watching the map
 * centre change. Markers are compared as sorted LatLng strings, so their order of adding does not
 * matter.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import scs.app.frag.SampleListSidebarForBMFragment;

public class PlaceMapTest extends AppTestBase {

	@Test
	public void searchShowsNearbyMarkersAndInfoWindowButtonsOpenDetailOrNavigation() {
		fixAtCentre();
		PlaceMapActivity map = Robolectric.buildActivity(PlaceMapActivity.class).setup().get();
		BaiduMap bm = baiduMap(map);
		clickAndWaitForCentre(map.findViewById(R.id.bSearch), bm);
		// The stub's places within 1 km: 和平旅店, 鸿运饭馆, 时尚理发店, 街角咖啡馆, 丽人美容店.
		assertEquals(List.of("LatLng(41.7951, 123.4352)", "LatLng(41.7986, 123.4276)", "LatLng(41.8012, 123.4331)",
				"LatLng(41.8021, 123.4312)", "LatLng(41.8052, 123.4381)"), positions(bm));

		// Exact double equality works because marker positions are the very coordinates the stub
		// returned, as the list above shows.
		Marker marker = markerAt(bm, 41.8021, 123.4312);
		bm.clickMarker(marker);
		View info = bm.getInfoWindow().getView();
		List<View> found = new ArrayList<>();
		collect(info, found);
		List<String> texts = new ArrayList<>();
		List<ImageView> buttons = new ArrayList<>();
		// Walks the whole info-window tree. Text views give name and address, and clickable image
		// views are its buttons in view order: detail first, navigation second.
		for (View v : found) {
			if (v instanceof TextView)
				texts.add(((TextView) v).getText().toString());
			if (v instanceof ImageView && v.hasOnClickListeners())
				buttons.add((ImageView) v);
		}
		assertEquals(List.of("和平旅店", "地址：沈阳市和平区南京北街12号"), texts);
		assertEquals(2, buttons.size());
		buttons.get(0).performClick();
		Intent detail = nextStarted();
		assertEquals(PlaceViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		// Without the map app the navigation button only shows a toast. Once installMapApp
		// registers the app, the same click starts an intent for that package.
		buttons.get(1).performClick();
		assertEquals("请安装百度导航", ShadowToast.getTextOfLatestToast());
		PlaceViewTest.installMapApp(app);
		buttons.get(1).performClick();
		assertEquals("com.baidu.BaiduMap", nextStarted().getPackage());
	}

	@Test
	public void sidebarTypeAndTypedNameEachShowTheirPlaces() {
		fixAtCentre();
		PlaceMapActivity map = Robolectric.buildActivity(PlaceMapActivity.class).setup().get();
		BaiduMap bm = baiduMap(map);
		SampleListSidebarForBMFragment sidebar = (SampleListSidebarForBMFragment) map.getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame);
		// Waits for the sidebar to load its type list.
		waitFor(() -> sidebar.adapter.getCount() > 0);
		ListView rows = (ListView) sidebar.getView().findViewById(android.R.id.list);
		int row = 0;
		// Finds the row by its text, so the test does not depend on the order of types.
		while (!"饭馆".equals(sidebar.adapter.getItem(row).getText()))
			row++;
		// 饭馆: 鸿运饭馆 is within 1 km, 老边饭馆 is not.
		clickAndWaitForCentre(sidebar.adapter.getView(row, null, rows), bm);
		assertEquals("饭馆", ((TextView) map.findViewById(R.id.cataTV)).getText().toString());
		assertEquals(List.of("LatLng(41.7986, 123.4276)"), positions(bm));

		// 旅店 within 10 km: 和平旅店 and 站前旅店; 城北旅店 has no point.
		((EditText) map.findViewById(R.id.etplace)).setText("旅店");
		clickAndWaitForCentre(map.findViewById(R.id.ivserach), bm);
		assertEquals(List.of("LatLng(41.8021, 123.4312)", "LatLng(41.8598, 123.4998)"), positions(bm));
	}

	@Test
	public void locateButtonCentresOnTheNextFix() {
		ActivityController<PlaceMapActivity> screen = Robolectric.buildActivity(PlaceMapActivity.class).setup();
		PlaceMapActivity map = screen.get();
		BaiduMap bm = baiduMap(map);
		// The screen centres on its first fix by itself; after that only the button makes a fix centre it.
		gpsFix(41.79, 123.42);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The button arms a centring on the next fix. The map target then equals the application's
		// converted position exactly.
		map.findViewById(R.id.bStartLocation).performClick();
		gpsFix(41.83, 123.47);
		MyApplication.Position p = ((MyApplication) app).getMyPosition();
		assertEquals(41.83, p.getLatitude(), 0.01);
		LatLng target = bm.getMapStatus().target;
		assertEquals(p.getLatitude(), target.latitude, 1e-9);
		assertEquals(p.getLongitude(), target.longitude, 1e-9);
		// After that fix the button is enabled again.
		assertTrue(map.findViewById(R.id.bStartLocation).isEnabled());

		// Leaving while the button waits for a fix: the next fix no longer reaches the screen.
		map.findViewById(R.id.bStartLocation).performClick();
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		gpsFix(41.75, 123.43);
		// p is the application's live position object, so it shows the new fix although the screen
		// is gone.
		assertEquals(41.75, p.getLatitude(), 0.01);
	}

	private static BaiduMap baiduMap(PlaceMapActivity map) {
		return ((MapView) map.findViewById(R.id.mvMapView)).getMap();
	}

	/** A query ends by centring the map on its first result (a new point), after adding all its markers. */
	private static void clickAndWaitForCentre(View v, BaiduMap bm) {
		LatLng before = bm.getMapStatus().target;
		v.performClick();
		// Compares references, so any new target object counts, even one with the same
		// coordinates.
		waitFor(() -> bm.getMapStatus().target != before);
	}

	private static List<String> positions(BaiduMap bm) {
		List<String> out = new ArrayList<>();
		for (Overlay o : bm.getOverlays())
			out.add(((Marker) o).getPosition().toString());
		// Sorted so that the order in which markers were added does not matter.
		Collections.sort(out);
		return out;
	}

	private static Marker markerAt(BaiduMap bm, double lat, double lon) {
		for (Overlay o : bm.getOverlays()) {
			LatLng ll = ((Marker) o).getPosition();
			if (ll.latitude == lat && ll.longitude == lon)
				return (Marker) o;
		}
		throw new AssertionError("no marker at " + lat + "," + lon);
	}

	/**
	 * Depth first, parent before children, so the list follows the layout's own order.
	 */
	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** GPS fixes until the application's (BD-09) position is the city centre. */
	private void fixAtCentre() {
		MyApplication.Position p = ((MyApplication) app).getMyPosition();
		double lat = LAT, lon = LON;
		// Each round sends a fix, then shifts the next raw fix by how far the converted position
		// missed the centre. For example, if a fix at the centre lands 0.006 north, the next is
		// sent 0.006 south. The offset barely changes over such a short move, so three rounds
		// bring the position within 1e-5 degrees.
		for (int i = 0; i < 3; i++) {
			gpsFix(lat, lon);
			lat += LAT - p.getLatitude();
			lon += LON - p.getLongitude();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(LAT, p.getLatitude(), 1e-5);
	}
}
