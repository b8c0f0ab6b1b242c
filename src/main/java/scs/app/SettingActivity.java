/*
 * A settings screen that shows the installed app version. It switches between a logged-out panel
 * with a login button and a logged-in panel with the username and a logout button. On creation the
 * panel is chosen from Config.isLogined(). It switches to logged-in when LoginActivity returns
 * RESULT_OK for request code 0, and back after the logout request succeeds, which also clears the
 * Config login state and the shared preferences.
 */
package scs.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import scs.app.config.Config;
import scs.app.net.HttpRequestUtils;
import scs.app.thread.ThreadPool;

public class SettingActivity extends Activity {

	private LinearLayout layoutNologin;
	private LinearLayout layoutlogin;

	private TextView usernameView;

	private Button loginButton;
	private Button logoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_activity_setting);

		layoutNologin = (LinearLayout) this.findViewById(R.id.layout_no_login);
		layoutlogin = (LinearLayout) this.findViewById(R.id.layout_login);

		usernameView = (TextView) this.findViewById(R.id.tv_username);

		loginButton = (Button) this.findViewById(R.id.btn_login);
		logoutButton = (Button) this.findViewById(R.id.btn_logout);

		// 获取 apk 版本号
		TextView vTV = (TextView) this.findViewById(R.id.textView1);

		PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
			// Flags 0 asks for no extra package data; only versionName is read.
			pi = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String versionName = pi.versionName;
		vTV.setText("版本 : " + versionName + "  ");

		// 返回
		this.findViewById(R.id.backToIndex).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SettingActivity.this.finish();
			}
		});

		if (Config.isLogined()) {
			// 用户已登录
			layoutNologin.setVisibility(View.GONE);
			layoutlogin.setVisibility(View.VISIBLE);
			usernameView.setText(Config.loginUsername);
		} else {
			// 用户未登录
			layoutNologin.setVisibility(View.VISIBLE);
			layoutlogin.setVisibility(View.GONE);
		}

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转至登录页面
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				// Request code 0 is matched in onActivityResult, which reads the username from the
				// returned extras.
				startActivityForResult(intent, 0);
			}
		});

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出登录
				HttpRequestUtils.HttpRequest request = new HttpRequestUtils.HttpRequest(
						Config.INTF_LOGOUT_URL, HttpRequestUtils.HttpRequest.GET) {

					@Override
					public void onSuccess(String resp, int status) {
						// The response body is not inspected; reaching onSuccess counts as logged
						// out. commit() writes the cleared preferences synchronously.
						ThreadPool.post(new Runnable() {
							@Override
							public void run() {
								// 成功退出登录
								Config.loginUsername = null;
								Config.setLogined(false);

								layoutNologin.setVisibility(View.VISIBLE);
								layoutlogin.setVisibility(View.GONE);
								usernameView.setText("");

								Config.getSharedPreferences().edit().clear()
										.commit();
							}
						});
					}

				};

				HttpRequestUtils.request(request);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// Expects a non-null extras bundle carrying "username". Only the panels and the label
			// change here.
			String username = data.getExtras().getString("username");

			layoutNologin.setVisibility(View.GONE);
			layoutlogin.setVisibility(View.VISIBLE);
			usernameView.setText(username);
		}
	}

}
