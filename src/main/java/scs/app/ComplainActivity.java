/*
 * Loads a list of places for the user's current city from INTF_TSJB_LIST_URL and shows them
 * through a ComplainAdapter. The city comes from MyApplication.getMyPosition, and each JSON entry
 * becomes a TempComplainEntity, built with or without coordinates. Parsing and every user message
 * run inside ThreadPool.post runnables, and failures are logged with Config.LOG_TAG and shown as
 * toasts.
 */
package scs.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.adapter.ComplainAdapter;
import scs.app.entity.TempComplainEntity;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.utils.StringUtils;

public class ComplainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_complain);
		MyApplication application = (MyApplication) getApplication();
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Declared final so the anonymous request callback can set the adapter on it.
		final ListView listView = (ListView) findViewById(R.id.list);
		HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
				Config.INTF_TSJB_LIST_URL , Config.INTF_TSJB_LIST_METHOD) {
			@Override
			public void onSuccess(final String resp, int status) {
				ThreadPool.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONTokener jsonParser = new JSONTokener(resp);
							JSONObject result = (JSONObject) jsonParser
									.nextValue();
							boolean isSucc = result.getBoolean("success");
							if (isSucc) { // 如果成功
								JSONArray array;
								// Here result is read as an array directly, not as an object.
								array = result.getJSONArray("result");
								JSONObject obj;
								String id, name, tel, contactTel, address, locationX, locationY;
								int len;
								if (array != null && array.length() > 0) { // 如果有数据
									ComplainAdapter adapter = new ComplainAdapter(
											getApplicationContext());

									len = array.length();
									for (int i = 0; i < len; i++) {
										obj = array.getJSONObject(i);
										id = obj.getString("id");
										name = obj.getString("name");
										tel = obj.getString("tel");
										contactTel = obj.getString("contactTel");
										address = obj.getString("address");

										// With org.json, a JSON null read by getString comes back
										// as the text "null", so that text is turned into a real
										// null before the blank check.
										locationX = obj.getString("locationX");
										if ("null".equals(locationX)) {
											locationX = null;
										}
										locationY = obj.getString("locationY");
										if ("null".equals(locationY)) {
											locationY = null;
										}
										// A point is kept only if both coordinates are non-blank;
										// both are then parsed with Double.parseDouble, and a
										// non-numeric value throws into the catch below, dropping
										// the whole list.
										boolean hasPoint = true;
										if (StringUtils.isBlank(locationX)
												|| StringUtils
														.isBlank(locationY)) {
											hasPoint = false;
										}

										if (hasPoint) {
											adapter.putData(new TempComplainEntity(
													name, contactTel, tel,
													address, hasPoint, Double
															.parseDouble(locationX),
													Double.parseDouble(locationY)));
										} else {

											adapter.putData(new TempComplainEntity(
													name, contactTel, tel,
													address, hasPoint));
										}
									}
									listView.setAdapter(adapter);
									// Returns right after the adapter is set; an empty array falls
									// through with no toast.
									return;
								}
							} else {
								// A false success logs the status and the raw reply before showing
								// the toast.
								Log.e(Config.LOG_TAG, "load fail," + status + "," + "\n" + resp);
								Toast.makeText(getApplicationContext(), "服务器出错!", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Any exception while parsing, including a cast failure when the reply
							// is not a JSON object, ends here with a result-error toast.
							Log.e(Config.LOG_TAG, "load place fail", e);
							Toast.makeText(getApplicationContext(), "服务器返回结果错误!", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
			@Override
			public void onFail(final String resp, int status) {
				// The reply failed without an exception; the status and body are logged, and the
				// toast is shown through ThreadPool.post like the success path.
				Log.e(Config.LOG_TAG, "error when access server,"
						+ status + ",resp  is \n" + resp);
				ThreadPool.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "访问服务器失败!",
								Toast.LENGTH_SHORT).show();
					}
				});
			}			

			@Override
			public void onError(Throwable ex, String resp, int status) {
				// Logs the exception itself, then shows a toast whose text differs from the onFail
				// one.
				Log.e(Config.LOG_TAG, "error when access server", ex);
				ThreadPool.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "访问服务器出错!",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		// The city parameter is added after the callbacks are defined and before the request is
		// sent.
		request.addParameter("city", application.getMyPosition().getCity());
		HttpRequestUtils.request(request);
	}

}
