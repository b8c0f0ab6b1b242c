/*
 * Collects a user name and password and posts them, with the remember-me checkbox value, to the
 * login endpoint. Blank input is rejected locally with a toast, and no request is sent. Before
 * sending, the button is disabled and given a loading label; every failure path restores it. On
 * success, the server's name and the typed account are stored in Config, logged-in state is set,
 * and the activity returns RESULT_OK with a username extra.
 */
package scs.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.json.JSONTokener;

import scs.app.config.Config;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;
import scs.app.utils.StringUtils;

public class LoginActivity extends Activity {
	private EditText username;
	private EditText password;
	private CheckBox remember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_login);
		username = (EditText) findViewById(R.id.et_username);
		password = (EditText) findViewById(R.id.et_password);
		remember = (CheckBox) findViewById(R.id.cb_remember);
		findViewById(R.id.backToIndex).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The user name is final because the success handler reads it after this method
				// returns. Both values are trimmed, so whitespace-only input counts as blank.
				final String usernameStr = username.getText().toString().trim();
				String passwordStr = password.getText().toString().trim();
				boolean rememberMe = remember.isChecked();
				if (StringUtils.isBlank(usernameStr) || StringUtils.isBlank(passwordStr)) {
					ThreadPool.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "请填写用户名和密码!", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
							Config.INTF_LOGIN_URL, HttpRequestUtils.HttpRequest.POST) {
						@Override
						public void onSuccess(String resp, int status) {
							try {
								JSONTokener jsonParser = new JSONTokener(resp);
								JSONObject result = (JSONObject) jsonParser.nextValue();
								if (result.getBoolean("success")) {
									// The name returned by the server is stored separately from
									// the account the user typed, and the result extra carries the
									// server's name.
									String username = result.getString("username");
									Config.loginUsername = username;
									Config.loginAccount = usernameStr;
									Config.setLogined(true);
									Bundle bundle = new Bundle();
									bundle.putString("username", username);
									// The result is attached to this activity's own launching
									// Intent, so that Intent's existing extras are returned as
									// well.
									LoginActivity.this.setResult(RESULT_OK, LoginActivity.this.getIntent().putExtras(bundle));
									LoginActivity.this.finish();
								} else {
									final String msg = result.getString("msg");
									ThreadPool.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
											loginButton.setText(R.string.setting_btn_login);
											loginButton.setEnabled(true);
										}
									});
								}
							} catch (Exception e) {
								// Any exception lands here. This includes a reply whose top-level
								// value is not a JSON object, so the cast fails, and a reply
								// lacking success, username or msg.
								ThreadPool.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "登陆时发生错误!", Toast.LENGTH_SHORT).show();
										loginButton.setText(R.string.setting_btn_login);
										loginButton.setEnabled(true);
									}
								});
							}
						}

						@Override
						public void beforeSend() {
							ThreadPool.post(new Runnable() {
								@Override
								public void run() {
									loginButton.setText(R.string.setting_btn_loading);
									loginButton.setEnabled(false);
								}
							});
						}

						@Override
						public void onFail(String resp, int status) {
							super.onFail(resp, status);
							ThreadPool.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "登陆失败!", Toast.LENGTH_SHORT).show();
									loginButton.setText(R.string.setting_btn_login);
									loginButton.setEnabled(true);
								}
							});
						}

						@Override
						public void onError(Throwable ex, String resp, int status) {
							super.onError(ex, resp, status);
							ThreadPool.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "登陆时发生错误!", Toast.LENGTH_SHORT).show();
									loginButton.setText(R.string.setting_btn_login);
									loginButton.setEnabled(true);
								}
							});
						}
					};
					// The request is told to save cookies from the response, and the remember-me
					// flag is sent as a boolean parameter alongside the credentials.
					request.setSaveCookie(true);
					request.addParameter("username", usernameStr);
					request.addParameter("password", passwordStr);
					request.addParameter("_spring_security_remember_me", rememberMe);
					HttpRequestUtils.request(request);
				}
			}
		});
	}
}
