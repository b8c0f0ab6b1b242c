/*
 * Collects a qualified/unqualified choice and a written opinion, then posts them to the supervise
 * URL with the numeric id extra and the logged-in account. A JSON reply with success true sets
 * RESULT_OK and closes the screen. A false reply shows the server's msg, and a parse or request
 * error shows a fixed message. Those toasts go through ThreadPool.post.
 */
package scs.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.utils.StringUtils;

public class SuperviseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_supervise);
		findViewById(R.id.backToIndex).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SuperviseActivity.this.finish();
			}

		});
		// Long.valueOf throws NumberFormatException when the "id" extra is missing or not numeric,
		// so the screen needs a numeric string id.
		final Long id = Long.valueOf(getIntent().getExtras().getString("id"));
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rb_qualified);
		final EditText editView = (EditText) findViewById(R.id.et_content);

		findViewById(R.id.btn_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean qualified = false;
						// Any other checked button, or none checked (-1), leaves qualified false.
						if (radioGroup.getCheckedRadioButtonId() == R.id.rb_yes) {
							qualified = true;
						}
						String content = editView.getText().toString();

						// An opinion is required only for an unqualified answer. Qualified with
						// empty text is submitted, while unqualified with "  " only shows the
						// reminder.
						if (qualified == false && StringUtils.isBlank(content)) {
							Toast.makeText(getApplicationContext(),
									"请填写监察意见!", Toast.LENGTH_SHORT).show();
						} else {
							HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
									Config.INTF_SUPERVISE_URL,
									HttpRequestUtils.HttpRequest.POST) {
								@Override
								public void onSuccess(String resp, int status) {
									try {
										JSONTokener jsonParser = new JSONTokener(
												resp);
										// The cast assumes the reply's top-level value is a JSON
										// object; an array or bare string throws here and falls
										// into the parse-error toast below.
										JSONObject result = (JSONObject) jsonParser
												.nextValue();
										boolean success = result
												.getBoolean("success");
										if (success) {
											Bundle bundle = new Bundle();
											// Returns the launching intent, with an empty bundle
											// added, as the result so the caller can tell that the
											// submission succeeded.
											setResult(
													RESULT_OK,
													getIntent().putExtras(
															bundle));
											SuperviseActivity.this.finish();
										} else {
											// getString throws if "msg" is absent, and that also
											// ends in the parse-error toast.
											final String msg = result.getString("msg");
											ThreadPool.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(
															getApplicationContext(),
															msg,
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										}
									} catch (Exception e) {
										ThreadPool.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(
														getApplicationContext(),
														"解析服务器返回结果时出错!",
														Toast.LENGTH_SHORT)
														.show();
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
								public void onError(final Throwable ex,
										String resp, int status) {
									super.onError(ex, resp, status);
									ThreadPool.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													"提交出错!",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							};
							request.setUseCookie(true);
							request.addParameter("id", id);
							request.addParameter("qualified", qualified);
							request.addParameter("msg", content);
							// Config.loginAccount is the value WelcomeActivity stored after a
							// successful login check; otherwise it holds whatever Config started
							// with.
							request.addParameter("account", Config.loginAccount);
							HttpRequestUtils.request(request);
						}

					}
				});
	}
}
