/*
 * Drives the login screen against the stub server: a helper fills both fields and clicks the
 * button, and the two tests check a successful login and a failed one. The first test checks the
 * kept session cookie and its reuse on a later start. The second checks the toasts for blank and
 * wrong input. Both tests read and reset the shared Config statics directly, because that is where
 * the screens keep login state.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import scs.app.config.Config;

public class LoginTest extends AppTestBase {

	@Test
	public void loginKeepsCookieAndLaterRequestsAreLoggedIn() {
		Activity login = logIn("jdy01", "jd123456");
		// The login request is asynchronous, and the screen finishes only after the server's
		// answer is handled, so every later check waits on this.
		waitFor(login::isFinishing);
		assertTrue(Config.isLogined());
		assertEquals("张明", Config.loginUsername);
		assertNotNull(Config.getSharedPreferences().getString("JSESSIONID", null));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("张明", shadowOf(login).getResultIntent().getStringExtra("username"));

		// The next start asks priv/test with the kept cookie and finds the user logged in.
		Config.setLogined(false);
		Config.loginUsername = null;
		Config.loginAccount = null;
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitFor(Config::isLogined);
		assertEquals("张明", Config.loginUsername);
		assertEquals("jdy01", Config.loginAccount);
	}

	@Test
	public void blankFieldsAndWrongPasswordShowToasts() {
		// A password of one space counts as blank, so this click fails on the device with a toast.
		Activity login = logIn("jdy01", " ");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请填写用户名和密码!", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.et_password)).setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Config.isLogined());
		// After the server rejects the password, the screen stays open and the button is enabled
		// again for another try.
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
	}

	private Activity logIn(String username, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class))
				.setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(username);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}
}
