/*
 * Tests the list of complaint contacts, with a shadowed Geocoder deciding which city the device's
 * position names. A city narrows the list to that city's contacts, and no city shows them all. It
 * checks the call intents from both phone fields, and that a point hidden for a contact without
 * one comes back when the row view is reused. It also checks the map screen a point opens, with
 * its marker, its centre and re-centring on a new GPS fix.
 */
package scs.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = ComplainTest.CityGeocoder.class)
public class ComplainTest extends AppTestBase {

	/** The device's reverse geocoder: every Geocoder the location client makes names this city. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Static and set by each test before the screen starts; null makes the geocoder return no
		 * addresses.
		 */
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			return city == null ? List.of() : List.of(a);
		}
	}

	@Test
	public void listsThePositionsCityContactsWhosePhonesCallAndPointOpensMap() {
		// A Dalian fix with a Dalian locality leaves that city's two contacts.
		CityGeocoder.city = "大连市";
		gpsFix(38.91, 121.61);
		ListView list = startList();
		ListAdapter a = list.getAdapter();
		assertEquals(2, a.getCount());
		View row = a.getView(0, null, list);
		assertEquals("大连市卫生监督所", text(row, R.id.txt_name));
		assertEquals("大连市中山区卫生监督所", text(a.getView(1, null, list), R.id.txt_name));

		// The hotline and the contact's own phone each start ACTION_CALL with a tel: URI of that
		// number.
		row.findViewById(R.id.txt_complain_phone).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:12320", call.getDataString());
		row.findViewById(R.id.txt_phone).performClick();
		assertEquals("tel:0411-82801234", nextStarted().getDataString());

		row.findViewById(R.id.img_point).performClick();
		Intent map = nextStarted();
		assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
		// The map intent carries the contact's stored point, locationX as latitude and locationY
		// as longitude, compared exactly.
		assertEquals(38.9140, map.getDoubleExtra("locationX", 0), 0);
		assertEquals(121.6147, map.getDoubleExtra("locationY", 0), 0);
		assertEquals("大连市卫生监督所", map.getStringExtra("name"));
	}

	@Test
	public void withoutCityAllContactsAndLocationMapMarksThePointAndLocates() {
		CityGeocoder.city = null;
		ListView list = startList();
		ListAdapter a = list.getAdapter();
		assertEquals(5, a.getCount());
		// 沈阳市皇姑区卫生监督所 has no point.
		View noPoint = a.getView(2, null, list);
		assertEquals(View.GONE, noPoint.findViewById(R.id.img_point).getVisibility());
		assertEquals(View.GONE, noPoint.findViewById(R.id.txt_point).getVisibility());
		// The list hands that row's view back for a contact with a point: its point shows again.
		View recycled = a.getView(0, noPoint, list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.img_point).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.txt_point).getVisibility());

		a.getView(0, null, list).findViewById(R.id.txt_point).performClick();
		LocationMapActivity m = Robolectric.buildActivity(LocationMapActivity.class, nextStarted()).setup().get();
		assertEquals("沈阳市卫生监督所", ((TextView) m.findViewById(R.id.title)).getText().toString());
		BaiduMap bm = ((MapView) m.findViewById(R.id.mvMapView)).getMap();
		assertEquals(1, bm.getOverlays().size());
		assertEquals("LatLng(41.8049, 123.4321)", ((Marker) bm.getOverlays().get(0)).getPosition().toString());
		assertEquals("LatLng(41.8049, 123.4321)", bm.getMapStatus().target.toString());

		// After the locate button, a GPS fix moves the map centre onto the app's stored position.
		// That position may differ slightly from the raw WGS-84 fix, so latitude is checked within
		// 0.01 and the centre against the stored position.
		m.findViewById(R.id.bStartLocation).performClick();
		gpsFix(41.83, 123.47);
		MyApplication.Position p = ((MyApplication) app).getMyPosition();
		assertEquals(41.83, p.getLatitude(), 0.01);
		LatLng target = bm.getMapStatus().target;
		assertEquals(p.getLatitude(), target.latitude, 1e-9);
		assertEquals(p.getLongitude(), target.longitude, 1e-9);
	}

	private ListView startList() {
		ComplainActivity c = Robolectric.buildActivity(ComplainActivity.class).setup().get();
		ListView list = (ListView) c.findViewById(R.id.list);
		// A non-null adapter is taken as the sign that the contacts have loaded.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
