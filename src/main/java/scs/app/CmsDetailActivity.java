/*
 * Shows one content item passed in by the launching intent: the "title" extra is rendered as HTML
 * markup into a text view, and the "content" extra is loaded as an HTML page into a web view. The
 * back image only finishes the activity.
 */
package scs.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class CmsDetailActivity extends Activity {

	private TextView tv;

	private WebView wv;

	private ImageView iv;

	static final String mimeType = "text/html";

	static final String encoding = "utf-8";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_cms_detail);
		final Intent intent = getIntent();
		tv = (TextView) findViewById(R.id.tv);
		wv = (WebView) findViewById(R.id.wv);
		iv = (ImageView) findViewById(R.id.backToIndex);
		// Both extras are read with getSerializableExtra and cast to String, so the caller must
		// put String values under "title" and "content".
		tv.setText(Html.fromHtml((String) intent.getSerializableExtra("title")));
		// The mimeType and encoding fields make the web view treat the content string as UTF-8
		// HTML.
		wv.loadDataWithBaseURL(null,
			(String) intent.getSerializableExtra("content"), mimeType,
			encoding, null);

		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CmsDetailActivity.this.finish();
			}
		});
	}
}
