package scs.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scs.app.config.Config;
import scs.app.utils.Store;
import scs.app.vo.LSKvVO;
import stubserver.StubServer;

/**
 * Runs each test as a phone would: the stub server on loopback stands for the app's server, the
 * device has an IMEI, the GPS provider is on and the app's permissions are granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The city centre that the stub's places are around (BD-09). */
	protected static final double LAT = 41.80, LON = 123.43;

	protected static StubServer server;

	protected Application app;

	/** Config reads the addresses once, so the port is chosen before the first screen starts. */
	@BeforeClass
	public static void startServer() {
		// Only the first test class starts the stub and sets the properties. Later classes must
		// keep that port, since Config has already read it.
		if (server == null) {
			server = StubServer.start(0);
			String base = "http://127.0.0.1:" + server.getPort();
			System.setProperty("scs.host", base + "/scs");
			System.setProperty("scs.geoconv", base + "/geoconv/v1/?");
		}
	}

	@Before
	public void setUpDevice() {
		// Each test starts from the stub's data file, on the same port.
		int port = server.getPort();
		// Restarting on the old port keeps the address that Config holds valid.
		server.stop();
		server = StubServer.start(port);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("86000000000" + System.nanoTime() % 10000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// WelcomeActivity hands the application to Config; screens started on their own need it too.
		Config.setApplication(app);
		// Login state and stored preferences from an earlier test must not leak in.
		Config.getSharedPreferences().edit().clear().commit();
		Config.setLogined(false);
		Config.loginUsername = null;
		Config.loginAccount = null;
		Store.setPlaceTypeArray(new LSKvVO[0]);
		server.setAppVersion(WelcomeActivity.getAppVersionName(app));
	}

	/** Lets the requests reach the stub and their answers reach the screen, until cond holds. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs what worker threads posted to the main thread, such as handler messages
			// carrying server answers.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			SystemClock.sleep(0);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the app starts another screen, and returns its intent. */
	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		// The array carries the intent out of the lambda, which cannot assign a local.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A GPS fix, as the device's GPS provider reports it (WGS-84). */
	protected void gpsFix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Accuracy and both timestamps make the fix complete, as a location provider requires.
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulling the view down (dy > 0) or up (dy < 0), then letting go. */
	protected static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Pulls up start lower so the finger ends at 20: dy = -300 goes from 320 through 170 to
		// 20.
		int y = dy > 0 ? 20 : 20 - dy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}
}
