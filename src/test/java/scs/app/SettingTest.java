/*
 * Checks the settings screen in both login states. Logged out, it shows the version and the login
 * panel, and a login click starts LoginActivity. A faked RESULT_OK reply then switches the screen
 * to the returned user name. Logged in, with the state set through Config and a stored JSESSIONID,
 * a logout click clears the login flag and every shared preference and swaps the panels back.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import scs.app.config.Config;

public class SettingTest extends AppTestBase {

	@Test
	public void showsVersionAndLoginStateAndLoginOpensLoginScreen() {
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(text(setting, R.id.textView1).startsWith("版本 : 1.0"));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_no_login).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.layout_login).getVisibility());

		setting.findViewById(R.id.btn_login).performClick();
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// LoginActivity answers RESULT_OK with the user's name (see LoginTest).
		shadowOf(setting).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("username", "张明"));
		assertEquals("张明", text(setting, R.id.tv_username));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_login).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.layout_no_login).getVisibility());
	}

	@Test
	public void loggedInShowsUsernameAndLogoutClearsSession() {
		Config.setLogined(true);
		Config.loginUsername = "张明";
		// commit writes synchronously, so the value exists before the activity starts, and the
		// later isEmpty check proves that logout removed it.
		Config.getSharedPreferences().edit().putString("JSESSIONID", "ABC").commit();
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("张明", text(setting, R.id.tv_username));
		assertEquals(View.GONE, setting.findViewById(R.id.layout_no_login).getVisibility());

		setting.findViewById(R.id.btn_logout).performClick();
		waitFor(() -> !Config.isLogined());
		assertTrue(Config.getSharedPreferences().getAll().isEmpty());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_no_login).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.layout_login).getVisibility());
		assertFalse(text(setting, R.id.tv_username).contains("张明"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
