/*
 * Checks the start path. WelcomeActivity loads the place types from the test server into Store,
 * starts MainActivity and finishes. The check also confirms that Config's place-type URL points at
 * the local server's port.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import scs.app.config.Config;
import scs.app.utils.Store;

public class StartTest extends AppTestBase {

	@Test
	public void startLoadsPlaceTypesAndOpensMainScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		// Ten is the number of place types the test server serves, and 旅店 comes first.
		assertEquals(10, Store.placeTypeArray.length);
		assertEquals("旅店", Store.placeTypeArray[0].getText());
		assertTrue(Config.INTF_PLACE_TYPE_URL.startsWith("http://127.0.0.1:" + server.getPort()));
	}
}
