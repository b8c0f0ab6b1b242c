/*
 * Shows the questionnaire web page from Config.INTF_QUESTIONNAIRE_URL inside the layout's WebView,
 * keeps followed links in that view, and closes the screen when the back-to-index image is tapped.
 */
package scs.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import scs.app.config.Config;

/**
 * 问卷调查
 */
public class QuestionnaireActivity extends Activity {

	private WebView wv;
	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_questionnaire);

		wv = (WebView) findViewById(R.id.wv);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 当打开新链接时，使用当前的 WebView，不会使用系统其他浏览器
				view.loadUrl(url);
				// True marks the navigation as handled, because the view.loadUrl call above has
				// already started it.
				return true;
			}
		});

		iv = (ImageView) findViewById(R.id.backToIndex);

		// 设置 WebView 要显示的网页 
		wv.loadUrl(Config.INTF_QUESTIONNAIRE_URL);
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				QuestionnaireActivity.this.finish();
			}
		});
	}

}
