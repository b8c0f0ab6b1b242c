/*
 * Checks the place detail screen against the test server's data. open builds PlaceViewActivity
 * with an "id" extra and waits until the detail has loaded. The tests then read the views through
 * text. The logged-out test checks every field, the level badge, the visitor tools and both
 * outcomes of the map icon. The logged-in test sets the flag through Config and checks that admin
 * tools replace the visitor tools and that place 13 hides the map icon.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import scs.app.config.Config;

public class PlaceViewTest extends AppTestBase {

	/** Opens the detail as PlaceListAdapter and PlaceMapActivity do, and waits for its data. */
	private PlaceViewActivity open(String id) {
		Intent it = new Intent(app, PlaceViewActivity.class);
		Bundle extras = new Bundle();
		extras.putString("id", id);
		it.putExtras(extras);
		PlaceViewActivity a = Robolectric.buildActivity(PlaceViewActivity.class, it).setup().get();
		// The wait covers three separate views because the tests assert all three. The result line
		// is compared against its loading text, 正在获取..., rather than emptiness, since that text is
		// what it shows before the reply.
		waitFor(() -> text(a, R.id.tvPlaceViewMc).length() > 0 && text(a, R.id.vi_qjqknone).length() > 0
				&& !text(a, R.id.tvPlaceViewJd).equals("正在获取..."));
		return a;
	}

	private static String text(PlaceViewActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsPlaceCountsResultAndVisitorTools() {
		PlaceViewActivity a = open("2");
		assertEquals("鸿运饭馆", text(a, R.id.title));
		assertEquals("鸿运饭馆", text(a, R.id.tvPlaceViewMc));
		assertEquals("沈阳市和平区太原街45号", text(a, R.id.tvPlaceViewDz));
		assertEquals("饭馆", text(a, R.id.tvPlaceViewLx));
		assertEquals("024-23110002", text(a, R.id.tvPlaceViewDh));
		assertEquals("B级", text(a, R.id.tvPlaceViewDj));
		ImageView level = (ImageView) a.findViewById(R.id.iv_dj);
		// The badge is compared by the resource its drawable was created from, read through the
		// Robolectric shadow, so B级 must map to level_b.
		assertEquals(R.drawable.level_b, shadowOf(level.getDrawable()).getCreatedFromResId());
		assertEquals("和平区卫生监督所", text(a, R.id.tvPlaceViewzrdw));
		assertEquals("沈卫公字[2023]第0002号", text(a, R.id.tvPlaceViewXkzSj));
		assertEquals("卫生质量:好评0个;差评0个", text(a, R.id.vi_qjqknone));
		assertEquals("暂无监督结果", text(a, R.id.tvPlaceViewJd));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_dz).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.user_tools).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.admin_tools).getVisibility());

		// The map icon asks for the map app: a toast without it, its route with it.
		a.findViewById(R.id.iv_dz).performClick();
		// Before installMapApp the package manager has no com.baidu.BaiduMap, so the click only
		// shows a toast. The same click after the install starts the route intent.
		assertEquals("请安装百度导航", ShadowToast.getTextOfLatestToast());
		installMapApp(app);
		a.findViewById(R.id.iv_dz).performClick();
		Intent route = nextStarted();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		// The address is matched in its Uri.encode form because the Chinese text appears
		// percent-encoded in the data string.
		assertTrue(route.getDataString().contains("destination=" + Uri.encode("沈阳市和平区太原街45号")));
	}

	/** The device gets the map app that navigation hands the route to. */
	static void installMapApp(Application app) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.baidu.BaiduMap";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		// Registering the package with the shadow package manager makes the app's lookup of
		// com.baidu.BaiduMap find it.
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	@Test
	public void loggedInShowsAdminToolsAndNoCoordinatesHidesMapIcon() {
		// The flag is set before the activity is built, so the first display already reflects the
		// logged-in state.
		Config.setLogined(true);
		PlaceViewActivity a = open("13");
		assertEquals("城北旅店", text(a, R.id.tvPlaceViewMc));
		assertEquals(View.GONE, a.findViewById(R.id.user_tools).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.admin_tools).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.iv_dz).getVisibility());
	}
}
