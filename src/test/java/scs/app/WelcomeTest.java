/*
 * Checks WelcomeActivity's start-up against the test server. Place types are saved to the config
 * and place_type tables of scs_db.db and reread from there while their version is unchanged. A
 * lost server shows 连接服务器出错! and finishes without opening any screen. A newer app version raises
 * an update dialog: accepting downloads the served APK under a progress dialog and starts its
 * install, and declining goes on to the main screen. Losing the server after the dialog ends at
 * the welcome screen for either button.
 */
package scs.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scs.app.utils.Store;

public class WelcomeTest extends AppTestBase {

	/** Starts and leaves with no DB, so that no other test reads this one's rows. */
	@Before
	@After
	public void dropDb() {
		// The helper is closed before its file is deleted, so each test opens the database afresh.
		DBHelper.closeDB();
		app.deleteDatabase("scs_db.db");
	}

	@Test
	public void placeTypesAreStoredAndReadFromTheDbWhileTheirVersionIsUnchanged() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Consuming the first started intent means the tables are read after the first start's
		// work, and the second start's intent is the next one read.
		nextStarted();
		Cursor c = DBHelper.getInstance().rawQuery("SELECT value_ FROM config WHERE key_='placeTypeVersion'", null);
		assertTrue(c.moveToFirst());
		assertEquals("1", c.getString(0));
		c.close();
		c = DBHelper.getInstance().rawQuery("SELECT title_ FROM place_type WHERE id_='1'", null);
		assertTrue(c.moveToFirst());
		assertEquals("旅店", c.getString(0));
		c.close();

		// The server's placeTypeVersion equals the stored one: the next start reads the DB's rows.
		ContentValues cv = new ContentValues();
		cv.put("title_", "库中旅店");
		DBHelper.getInstance().update("place_type", cv, "id_=?", new String[] { "1" });
		// Emptying Store means the ten entries checked below come from the second start, and the
		// renamed title 库中旅店 proves they were read from the database rather than the server.
		Store.setPlaceTypeArray(new scs.app.vo.LSKvVO[0]);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(10, Store.placeTypeArray.length);
		assertEquals("库中旅店", Store.placeTypeArray[0].getText());
	}

	@Test
	public void noServerShowsToastAndFinishes() {
		server.stop();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("连接服务器出错!", ShadowToast.getTextOfLatestToast());
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void newerVersionDownloadsAndInstallsTheApk() throws Exception {
		server.setAppVersion("2.0");
		AlertDialog dialog = updateDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();

		Intent install = nextStarted(); // the download thread waits 3 s before installing
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served = WelcomeTest.class.getResourceAsStream("/lnzswj.apk").readAllBytes();
		// The file the install intent points at must equal the served resource byte for byte. The
		// progress dialog's maximum and final progress must both equal that resource's length.
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(served.length, pd.getMax());
		assertEquals(served.length, pd.getProgress());
	}

	@Test
	public void declinedUpdateCarriesOnToMainScreen() {
		server.setAppVersion("2.0");
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(10, Store.placeTypeArray.length);
	}

	@Test
	public void serverLostAfterTheUpdateDialogEndsAtWelcome() {
		server.setAppVersion("2.0");
		AlertDialog dialog = updateDialog();
		server.stop();
		// 否: the place types can't be loaded, so the main screen is not opened.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "连接服务器出错!".equals(ShadowToast.getTextOfLatestToast()));
		// Running the main looper one more second lets any delayed start happen before the test
		// asserts that none did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedDownloadClosesTheProgressAndEndsAtWelcome() {
		server.setAppVersion("2.0");
		AlertDialog dialog = updateDialog();
		server.stop();
		// 是: the download can't reach the server.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !pd.isShowing());
		waitFor(() -> "连接服务器出错!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private AlertDialog updateDialog() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is identified by its message, so a different dialog coming up fails here
		// rather than later.
		assertEquals("有新版本，是否升级？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}
}
