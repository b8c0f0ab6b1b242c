/*
 * Feeds simulated GPS fixes to the application's location client. The test checks that the stored
 * position is converted from the raw fix. It also checks that a registered callback gets each fix
 * until it is removed.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MyApplicationTest extends AppTestBase {

	@Test
	public void fixesUpdatePositionAndReachRegisteredCallbacks() {
		MyApplication my = (MyApplication) app;
		if (!my.isLCStarted())
			my.startLC(); // onCreate ran before the permissions were granted
		List<BDLocation> got = new ArrayList<>();
		MyApplication.OnReceiveLocationCallback callback = got::add;
		my.addOnReceiveLocationCallback(callback);

		gpsFix(41.79, 123.42);
		double lat = my.getMyPosition().getLatitude(), lon = my.getMyPosition().getLongitude();
		// A tolerance of 0.02 degrees allows for the conversion offset, while the 1e-4
		// inequalities below prove a conversion happened rather than the raw fix being stored.
		assertEquals(41.79, lat, 0.02); // BD-09, as Config asks: near the WGS-84 fix, not equal
		assertEquals(123.42, lon, 0.02);
		assertNotEquals(41.79, lat, 1e-4);
		assertNotEquals(123.42, lon, 1e-4);
		assertEquals(1, got.size());
		assertEquals(lat, got.get(0).getLatitude(), 0);

		my.removeOnReceiveLocationCallback(callback);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the scan span
		// The wait keeps this fix apart from the first by more than the scan span, so the position
		// check below sees it.
		gpsFix(41.70, 123.30);
		assertEquals(41.70, my.getMyPosition().getLatitude(), 0.02);
		// Still one entry: the removed callback got nothing, although the position itself moved.
		assertEquals(1, got.size());
	}
}
