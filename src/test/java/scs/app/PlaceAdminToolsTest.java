/*
 * Covers the place detail's supervisor tools: moving a place on the map and recording a
 * supervision result, each with and without a server session. Helpers log in through the real
 * login screen and open a place detail, waiting until it is loaded. Other helpers start the
 * relocation screen and its GPS service from the detail's button, and read a place back through
 * HttpRequestUtils so saved changes are checked on the stub's side. Calling
 * Config.setLogined(true) without logging in gives a client that believes it has a session the
 * server lacks, which is how the session-failure cases are set up.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import scs.app.config.Config;
import scs.app.net.HttpRequestUtils;
import scs.app.receiver.GpsService;

/** Relocation and supervision: the detail's tools for a logged-in supervisor. */
public class PlaceAdminToolsTest extends AppTestBase {

	/**
	 * Logs in with the stub's supervisor account and waits until Config records the login, which
	 * also leaves the session cookie for later requests.
	 */
	private void login() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("jdy01");
		((EditText) login.findViewById(R.id.et_password)).setText("jd123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor(Config::isLogined);
	}

	private PlaceViewActivity openPlace(String id) {
		Intent it = new Intent(app, PlaceViewActivity.class);
		Bundle extras = new Bundle();
		extras.putString("id", id);
		it.putExtras(extras);
		PlaceViewActivity a = Robolectric.buildActivity(PlaceViewActivity.class, it).setup().get();
		// The supervision field reading its empty text marks the place data as loaded; for a place
		// that already has a result this wait would never match.
		waitFor(() -> text(a, R.id.tvPlaceViewJd).equals("暂无监督结果"));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Starts the screen that the detail's button starts, and the GPS service it asks for. */
	private ActivityController<RelocationActivity> openRelocation(String placeId) {
		openPlace(placeId).findViewById(R.id.btn_cdw).performClick();
		ActivityController<RelocationActivity> r = Robolectric.buildActivity(RelocationActivity.class, nextStarted()).setup();
		// Robolectric records the service start without running it, so the test builds GpsService
		// from that intent and starts it by hand.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GpsService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GpsService.class, service).create().startCommand(0, 0);
		return r;
	}

	/** The place as the stub now holds it, fetched through the app's request helper. */
	private static JSONObject place(String id) {
		// A one-element array lets the anonymous callback hand the result back, and waitFor polls
		// until it is set.
		final JSONObject[] out = new JSONObject[1];
		HttpRequestUtils.request(new HttpRequestUtils.HttpRequest(Config.INTF_PLACE_ITEM_URL + id, 0) {
			@Override
			public void onSuccess(String resp, int status) {
				try {
					// Parse errors are rethrown unchecked because onSuccess cannot declare them.
					out[0] = new JSONObject(resp).getJSONObject("result");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		waitFor(() -> out[0] != null);
		return out[0];
	}

	@Test
	public void relocationMarksConvertedFixSavesItAndLockStopsFixes() throws Exception {
		login();
		RelocationActivity r = openRelocation("13").get();
		BaiduMap map = r.mMapView.getMap();
		gpsFix(41.79, 123.42);
		// One fix gives exactly one marker on the map.
		waitFor(() -> map.getOverlays().size() == 1);
		LatLng marked = ((Marker) map.getOverlays().get(0)).getPosition();
		// BD-09 lies a few hundred metres north-east of WGS-84 here.
		assertTrue(marked.latitude > 41.79 && marked.latitude < 41.80);
		assertTrue(marked.longitude > 123.42 && marked.longitude < 123.44);

		// The lock button stops position updates, so a fix sent after the wait adds no broadcast.
		r.findViewById(R.id.btn_dtsdd).performClick();
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the service's 1 s interval
		gpsFix(41.70, 123.30);
		assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());

		// Saving asks for confirmation. The positive button sends the marked point, and the screen
		// finishes on success.
		r.findViewById(R.id.btn_wdwz).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(r::isFinishing);
		// The marker did not follow the second fix, and the stub now stores the marked point as bx
		// for latitude and by for longitude.
		assertEquals(marked, ((Marker) map.getOverlays().get(0)).getPosition());
		JSONObject moved = place("13");
		assertEquals(marked.latitude, moved.getDouble("bx"), 1e-9);
		assertEquals(marked.longitude, moved.getDouble("by"), 1e-9);
	}

	@Test
	public void relocationWithoutSessionShowsServerMessage() throws Exception {
		Config.setLogined(true); // the app thinks it is logged in, but the server has no session
		ActivityController<RelocationActivity> screen = openRelocation("1");
		RelocationActivity r = screen.get();
		gpsFix(41.79, 123.42);
		waitFor(() -> r.mMapView.getMap().getOverlays().size() == 1);
		r.findViewById(R.id.btn_wdwz).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server refuses with its own message, shown as a toast. The screen stays open and
		// place 1 keeps its earlier latitude.
		waitFor(() -> "没有登陆不能进行操作!!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());
		assertEquals(41.8021, place("1").getDouble("bx"), 1e-9);

		// Leaving while the locate button waits for a fix: the next fix no longer reaches the screen.
		r.findViewById(R.id.bStartLocation).performClick();
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		gpsFix(41.85, 123.43);
		// The application still takes the fix after the screen is gone; the destroyed screen must
		// not be touched by it.
		assertEquals(41.85, ((MyApplication) app).getMyPosition().getLatitude(), 0.01);
	}

	@Test
	public void notQualifiedNeedsOpinionAndDetailShowsNewResult() {
		login();
		PlaceViewActivity view = openPlace("3");
		view.findViewById(R.id.btn_jc).performClick();
		// The starting intent is kept so the supervise result can later be delivered back to the
		// detail.
		Intent started = nextStarted();
		SuperviseActivity s = Robolectric.buildActivity(SuperviseActivity.class, started).setup().get();
		// Not qualified with an empty opinion is rejected on the device with a toast, before any
		// request.
		s.findViewById(R.id.rb_no).performClick();
		s.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写监察意见!", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.et_content)).setText("地面不洁");
		s.findViewById(R.id.btn_submit).performClick();
		waitFor(s::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

		// Meanwhile a visitor's phone praises the place; the reload shows that too.
		final boolean[] commented = new boolean[1];
		// Posts a good comment for place 3 through the request helper, as a visitor's phone would;
		// the flag is set once the stub answers.
		HttpRequestUtils.request(new HttpRequestUtils.HttpRequest(Config.INTF_TJSU_URL
				+ "placeId=3&commentId=1&typeId=1&imei=860000000009999", 1) {
			@Override
			public void onSuccess(String resp, int status) {
				commented[0] = true;
			}
		});
		waitFor(() -> commented[0]);
		// Robolectric does not pass results between activities by itself, so the supervise result
		// is fed to the detail. The detail then reloads and must show both the new result and the
		// comment counts.
		shadowOf(view).receiveResult(started, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		waitFor(() -> text(view, R.id.tvPlaceViewJd).equals("不合格：地面不洁")
				&& text(view, R.id.vi_qjqknone).equals("卫生质量:好评1个;差评0个"));
	}

	@Test
	public void qualifiedNeedsNoOpinionButNeedsSession() {
		Config.setLogined(true); // no session on the server
		PlaceViewActivity view = openPlace("3");
		view.findViewById(R.id.btn_jc).performClick();
		SuperviseActivity s = Robolectric.buildActivity(SuperviseActivity.class, nextStarted()).setup().get();
		// Without an opinion, submit still goes out for a qualified result and fails on the
		// missing session.
		s.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "没有登陆不能进行操作!!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(s.isFinishing());
	}
}
