/*
 * Collects a complaint about the place whose numeric id arrives in the intent extra "id", with
 * content, contact name and phone. It posts them to INTF_COMPLAIN_URL with cookies and the device
 * IMEI. Content and phone must be non-blank before a request is built, while the name may be
 * empty. The reply is parsed in onSuccess itself, and only the dialog or toasts are handed to
 * ThreadPool.post; a success opens a dialog whose button closes the activity, and a failure shows
 * the server's msg text.
 */
package scs.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.utils.StringUtils;

/**
 * 投诉反馈界面
 */
public class ComplaintActivity extends Activity {

	String imei = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_complaint);
		 findViewById(R.id.backToIndex).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		// 获得传递的id
		Intent intent = getIntent();
		// Long.valueOf throws NumberFormatException on a non-numeric id, so the caller must put a
		// numeric string under "id".
		final Long id = Long.valueOf(intent.getExtras().getString("id"));
		final EditText contentEt, telEt, nameEt; // 三个编辑框
		contentEt = (EditText) findViewById(R.id.et_content);
		nameEt = (EditText) findViewById(R.id.et_name);
		telEt = (EditText) findViewById(R.id.et_tel);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are read at click time, so their current text is what gets sent.
				final String content = contentEt.getText().toString();
				final String name = nameEt.getText().toString();
				final String tel = telEt.getText().toString();
				// 访问地址增加IMEI
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
	            // 得到设备ID
	             String imei = tm.getDeviceId();
				// Checks run in order, so when both content and phone are blank, only the content
				// prompt shows.
				if (StringUtils.isBlank(content)) {
					Toast.makeText(getApplicationContext(), "请填写投诉内容!",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isBlank(tel)) {
					Toast.makeText(getApplicationContext(), "请填写您的联系电话!",
							Toast.LENGTH_SHORT).show();
				} else {
					HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
							Config.INTF_COMPLAIN_URL, HttpRequestUtils.HttpRequest.POST) {
						@Override
						public void onSuccess(final String resp, int status) {
							try {
								// Parsing happens directly in the callback; a non-object reply or
								// a missing key falls into the catch below.
								JSONTokener jsonParser = new JSONTokener(resp);
								JSONObject result = (JSONObject) jsonParser
										.nextValue();
								boolean success = result.getBoolean("success");
								if (success) {
									ThreadPool.post(new Runnable() {
										@Override
										public void run() {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													ComplaintActivity.this);
											builder.setMessage(R.string.app_place_complaint_success);
											builder.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															ComplaintActivity.this.finish();
														}
													});
											builder.show();

										}
									});
								} else {
									// The server's msg is read here so the posted runnable only
									// needs the final string.
									final String msg = result.getString("msg");
									ThreadPool.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													msg, Toast.LENGTH_SHORT)
													.show();
										}
									});
								}

							} catch (Exception e) {
								ThreadPool.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												"解析服务器返回结果时出错!", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						
						@Override
						public void onFail(String resp, int status) {
							super.onFail(resp, status);
							throw new RuntimeException();
						}
						
						@Override
						public void onError(Throwable ex, String resp, int status) {
							// Calls the base handler first, then posts a generic submit-error
							// toast.
							super.onError(ex, resp, status);
							ThreadPool.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "提交出错!", Toast.LENGTH_SHORT).show();
								}
							});
						}
						
					};
					request.setUseCookie(true);
					// id is sent as the Long parsed in onCreate; the other values are sent as the
					// raw strings read at click time.
					request.addParameter("id", id);
					request.addParameter("imei", imei);
					request.addParameter("telphone", tel);
					request.addParameter("content", content);
					request.addParameter("fullname", name);
					HttpRequestUtils.request(request);

				}
			}
		});

	}

}
