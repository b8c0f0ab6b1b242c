/*
 * Checks the complaint form. Blank content or a blank phone is refused with a toast and nothing
 * reaches the stub, while a filled form is stored with the place id the detail screen passed on.
 * Success shows a dialog, and the screen closes only after its positive button. A device without
 * an id still submits, with an empty imei.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ComplaintTest extends AppTestBase {

	@Test
	public void blankFieldsAreRefusedAndSubmitReachesThePlace() throws Exception {
		// Opening the form from place 4's detail screen tests the id as that screen hands it over.
		Intent it = new Intent(app, PlaceViewActivity.class);
		Bundle extras = new Bundle();
		extras.putString("id", "4");
		it.putExtras(extras);
		Robolectric.buildActivity(PlaceViewActivity.class, it).setup().get()
				.findViewById(R.id.btn_ts).performClick();
		ComplaintActivity c = Robolectric.buildActivity(ComplaintActivity.class, nextStarted()).setup().get();
		EditText content = (EditText) c.findViewById(R.id.et_content), tel = (EditText) c.findViewById(R.id.et_tel);

		c.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写投诉内容!", ShadowToast.getTextOfLatestToast());
		content.setText("浴池水质浑浊");
		// A phone of only spaces counts as blank.
		tel.setText("  ");
		c.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写您的联系电话!", ShadowToast.getTextOfLatestToast());
		// Neither refusal sent anything to the stub.
		assertEquals(0, server.complaints().size());

		tel.setText("13800000000");
		((EditText) c.findViewById(R.id.et_name)).setText("王五");
		c.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_place_complaint_success), shadowOf(dialog).getMessage().toString());
		List<JSONObject> held = server.complaints();
		assertEquals(1, held.size());
		// The stub keeps each complaint body it received; placeId arrives as a number.
		assertEquals(4, held.get(0).getLong("placeId"));
		assertEquals("浴池水质浑浊", held.get(0).getString("content"));
		assertEquals("13800000000", held.get(0).getString("telphone"));
		assertFalse(c.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(c::isFinishing);
	}

	@Test
	public void aDeviceWithoutIdStillSubmits() throws Exception {
		Intent it = new Intent(app, ComplaintActivity.class);
		Bundle extras = new Bundle();
		extras.putString("id", "2");
		it.putExtras(extras);
		ComplaintActivity c = Robolectric.buildActivity(ComplaintActivity.class, it).setup().get();
		// The device id is cleared after the screen starts, so only the submission lacks it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		((EditText) c.findViewById(R.id.et_content)).setText("餐具不洁");
		((EditText) c.findViewById(R.id.et_tel)).setText("13900000000");
		c.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// A missing device id is sent as an empty imei string, not left out.
		assertEquals("", server.complaints().get(0).getString("imei"));
	}
}
