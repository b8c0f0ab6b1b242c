/*
 * Checks HttpRequestUtils against the test server using Rec, a request that logs each hook it
 * receives along with its status. send fires a request and waits until one outcome hook and
 * onComplete have both run. The cases cover GET parameters joined onto a URL with or without an
 * existing query, URL-encoding of values, and a UTF-8 POST form. They also cover saving and
 * resending the cookie, non-200 replies reaching onFail, and a stopped server giving onError with
 * status -1.
 */
package scs.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import scs.app.AppTestBase;
import scs.app.config.Config;

public class HttpRequestUtilsTest extends AppTestBase {

	/** Records which hooks ran, in order, with the status they got. */
	private static class Rec extends HttpRequestUtils.HttpRequest {
		/**
		 * A thread-safe list and a volatile field are used because the hooks may run on another
		 * thread while the test thread polls and reads them.
		 */
		final List<String> calls = new CopyOnWriteArrayList<>();
		volatile String resp;

		Rec(String url, int method) {
			super(url, method);
		}

		@Override
		public void onSuccess(String resp, int status) {
			this.resp = resp;
			calls.add("success " + status);
		}

		@Override
		public void onFail(String resp, int status) {
			calls.add("fail " + status);
		}

		@Override
		public void onError(Throwable ex, String resp, int status) {
			this.resp = resp;
			calls.add("error " + status);
		}

		@Override
		public void onComplete(String resp, int status) {
			calls.add("complete " + status);
		}
	}

	private static Rec send(Rec r) {
		HttpRequestUtils.request(r);
		// Two entries are expected: one of success, fail or error, then complete, as every
		// expected list in these tests shows.
		waitFor(() -> r.calls.size() == 2);
		return r;
	}

	private static String contactIds(Rec r) throws Exception {
		JSONArray arr = new JSONObject(r.resp).getJSONArray("result");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < arr.length(); i++)
			ids.append(arr.getJSONObject(i).getInt("id"));
		return ids.toString();
	}

	@Test
	public void getJoinsParametersOntoTheUrl() throws Exception {
		Rec plain = new Rec(Config.INTF_TSJB_LIST_URL, HttpRequestUtils.HttpRequest.GET);
		plain.addParameter("y", "2").addParameter("city", "大连市");
		assertEquals("45", contactIds(send(plain)));

		// Parameters are added after the existing ?x=1 query, and the same record 45 still comes
		// back.
		Rec withQuery = new Rec(Config.INTF_TSJB_LIST_URL + "?x=1", HttpRequestUtils.HttpRequest.GET);
		withQuery.addParameter("city", "大连市");
		assertEquals("45", contactIds(send(withQuery)));

		// Values are URL-encoded: a space reaches the server as it was sent.
		Rec spaced = new Rec(Config.INTF_TSJB_LIST_URL, HttpRequestUtils.HttpRequest.GET);
		spaced.addParameter("city", "大连市 ");
		assertEquals("45", contactIds(send(spaced)));
	}

	@Test
	public void postSendsAUtf8FormBody() {
		Rec r = new Rec(Config.INTF_COMPLAIN_URL, HttpRequestUtils.HttpRequest.POST);
		r.addParameter("id", 1).addParameter("imei", "860").addParameter("telphone", "13800000000")
				.addParameter("content", "卫生间 很脏&乱").addParameter("fullname", "李四");
		assertEquals(List.of("success 200", "complete 200"), send(r).calls);
		assertTrue(r.resp.contains("true"));
		// The server decodes the content exactly as sent, so the space, the & and the Chinese text
		// all survived form encoding.
		assertEquals("卫生间 很脏&乱", server.complaints().get(0).optString("content"));
		assertEquals("李四", server.complaints().get(0).optString("fullname"));
	}

	@Test
	public void cookiesAreSavedAndSentBackAndNon200GoesToOnFail() {
		Rec before = new Rec(Config.INTF_CHECK_LOGIN_URL, HttpRequestUtils.HttpRequest.POST);
		before.setUseCookie(true);
		assertEquals(List.of("fail 401", "complete 401"), send(before).calls);

		Rec login = new Rec(Config.INTF_LOGIN_URL, HttpRequestUtils.HttpRequest.POST);
		login.addParameter("username", "jdy01").addParameter("password", "jd123456");
		login.setSaveCookie(true);
		send(login);
		// setSaveCookie stores the session under JSESSIONID in Config's shared preferences. A
		// request with setUseCookie then succeeds with it.
		assertTrue(Config.getSharedPreferences().getString("JSESSIONID", "").length() > 0);

		Rec after = new Rec(Config.INTF_CHECK_LOGIN_URL, HttpRequestUtils.HttpRequest.POST);
		after.setUseCookie(true);
		assertEquals(List.of("success 200", "complete 200"), send(after).calls);
		assertTrue(after.resp.contains("jdy01"));

		// Without setUseCookie the kept cookie is not sent.
		Rec without = new Rec(Config.INTF_CHECK_LOGIN_URL, HttpRequestUtils.HttpRequest.POST);
		assertEquals(List.of("fail 401", "complete 401"), send(without).calls);
	}

	@Test
	public void connectionErrorGoesToOnErrorWithStatusMinusOne() {
		server.stop();
		Rec r = send(new Rec(Config.INTF_UPDATE_APP_URL, HttpRequestUtils.HttpRequest.GET));
		assertEquals(List.of("error -1", "complete -1"), r.calls);
		// A refused connection leaves no body, so resp stays null in onError.
		assertNull(r.resp);
	}
}
