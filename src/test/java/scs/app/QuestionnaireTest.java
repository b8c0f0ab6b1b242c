/*
 * Checks that QuestionnaireActivity loads into its WebView a questionnaire URL built from the test
 * server's port. It then fetches that same URL with HttpRequestUtils and checks that the reply is
 * an HTML page carrying the survey title.
 */
package scs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

import scs.app.net.HttpRequestUtils;

public class QuestionnaireTest extends AppTestBase {

	@Test
	public void showsTheServersQuestionnairePage() {
		QuestionnaireActivity q = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
		String url = shadowOf((WebView) q.findViewById(R.id.wv)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:" + server.getPort() + "/scs/service/pub/questionnaire", url);

		// The callback may run on another thread, so the page is handed back through an
		// AtomicReference and waited for.
		AtomicReference<String> page = new AtomicReference<>();
		HttpRequestUtils.request(new HttpRequestUtils.HttpRequest(url, HttpRequestUtils.HttpRequest.GET) {
			public void onSuccess(String resp, int status) {
				page.set(resp);
			}
		});
		waitFor(() -> page.get() != null);
		assertTrue(page.get().contains("<html") && page.get().contains("公共场所卫生满意度调查问卷"));
	}
}
