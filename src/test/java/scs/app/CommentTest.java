/*
 * Drives the comment screen end to end against the stub server, reaching it through a place's
 * detail screen and waiting for the submit button to enable before acting. The tests cover the
 * good and bad option lists and switching between them, a submission and the counts shown when the
 * screen is reopened, and refusal of empty or mixed choices. They also cover a second comment from
 * the same device and a device without an id.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends AppTestBase {

	/** The intent that the detail's comment icon starts. */
	private Intent commentIntent(String placeId) {
		Intent it = new Intent(app, PlaceViewActivity.class);
		Bundle extras = new Bundle();
		extras.putString("id", placeId);
		it.putExtras(extras);
		// setup brings the detail screen to resumed before the click, so the comment screen
		// receives the intent the detail screen really builds.
		Robolectric.buildActivity(PlaceViewActivity.class, it).setup().get()
				.findViewById(R.id.iv_qjqk).performClick();
		return nextStarted();
	}

	private CommentActivity open(Intent it) {
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, it).setup().get();
		// An enabled btnSub is taken as the sign that the screen has finished loading its data.
		waitFor(() -> c.findViewById(R.id.btnSub).isEnabled());
		return c;
	}

	/** A row as the list shows it; tapping its box ticks or unticks that option. */
	private static View row(CommentActivity c, int list, int pos) {
		ListView lv = (ListView) c.findViewById(list);
		// Builds a fresh row view from the adapter rather than using one on screen; the tests rely
		// on a click on it changing that option's ticked state.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static void tick(CommentActivity c, int list, int pos) {
		// Good and bad rows use different checkbox ids, so the list id picks the box.
		row(c, list, pos).findViewById(list == R.id.listGoods ? R.id.good_checkbox : R.id.bad_checkbox)
				.performClick();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void showsBothKindsSwitchesTicksAndSubmits() {
		Intent it = commentIntent("1");
		CommentActivity c = open(it);
		ListView goods = (ListView) c.findViewById(R.id.listGoods), bad = (ListView) c.findViewById(R.id.listBad);
		assertEquals(4, goods.getAdapter().getCount());
		assertEquals(4, bad.getAdapter().getCount());
		assertEquals("环境整洁", text(row(c, R.id.listGoods, 0).findViewById(R.id.good_tv)));
		assertEquals("卫生脏乱", text(row(c, R.id.listBad, 0).findViewById(R.id.bad_tv)));
		assertEquals("+0", text(c.findViewById(R.id.tv_goodnum)));
		assertEquals("+0", text(c.findViewById(R.id.tv_badnum)));

		// l3 shows only the bad list and l2 only the good one.
		c.findViewById(R.id.l3).performClick();
		assertEquals(View.GONE, goods.getVisibility());
		assertEquals(View.VISIBLE, bad.getVisibility());
		c.findViewById(R.id.l2).performClick();
		assertEquals(View.VISIBLE, goods.getVisibility());
		assertEquals(View.GONE, bad.getVisibility());

		tick(c, R.id.listGoods, 0);
		tick(c, R.id.listGoods, 2);
		c.findViewById(R.id.btnSub).performClick();
		waitFor(c::isFinishing);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());

		// Reopening reloads from the stub. Two ticked good options raise the good total by one
		// submission, to +1, while rows 0 and 2 each show 1 and row 1 stays 0.
		CommentActivity again = open(it);
		assertEquals("+1", text(again.findViewById(R.id.tv_goodnum)));
		assertEquals("+0", text(again.findViewById(R.id.tv_badnum)));
		assertEquals("1", text(row(again, R.id.listGoods, 0).findViewById(R.id.good_tv_num)));
		assertEquals("0", text(row(again, R.id.listGoods, 1).findViewById(R.id.good_tv_num)));
		assertEquals("1", text(row(again, R.id.listGoods, 2).findViewById(R.id.good_tv_num)));
	}

	@Test
	public void refusesNoneOrBothKindsThenTakesBadOnlyOncePerDevice() {
		Intent it = commentIntent("2");
		CommentActivity c = open(it);
		c.findViewById(R.id.btnSub).performClick();
		assertEquals("没有选中任何评价记录!", ShadowToast.getTextOfLatestToast());

		tick(c, R.id.listGoods, 1);
		tick(c, R.id.listBad, 3);
		c.findViewById(R.id.btnSub).performClick();
		assertEquals("那么好评要么差评!", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());

		tick(c, R.id.listGoods, 1); // untick: only the bad option is left
		c.findViewById(R.id.btnSub).performClick();
		waitFor(c::isFinishing);
		// The reload counts the bad submission once in the total and once on bad row 3.
		CommentActivity again = open(it);
		assertEquals("+0", text(again.findViewById(R.id.tv_goodnum)));
		assertEquals("+1", text(again.findViewById(R.id.tv_badnum)));
		assertEquals("1", text(row(again, R.id.listBad, 3).findViewById(R.id.bad_tv_num)));

		// The same device commenting on the same place again is turned down, and the screen stays
		// open.
		tick(again, R.id.listGoods, 0);
		again.findViewById(R.id.btnSub).performClick();
		waitFor(() -> "您已经评价,不能再操作!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void aDeviceWithoutIdStillSubmitsAndGetsTheServersAnswer() {
		CommentActivity c = open(commentIntent("3"));
		// The id is cleared only after the screen has loaded, so just the submission runs without
		// one.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		tick(c, R.id.listGoods, 0);
		c.findViewById(R.id.btnSub).performClick();
		// The stub takes one comment per device id, so it refuses a missing one.
		waitFor(() -> "服务器出错!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(c.isFinishing());
	}
}
