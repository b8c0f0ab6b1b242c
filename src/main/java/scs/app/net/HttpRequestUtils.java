/*
 * Sends HTTP GET or POST requests on ThreadPool and reports each outcome through overridable
 * HttpRequest hooks. Callers subclass HttpRequest, add parameters, set the cookie flags and pass
 * it to request. On the worker thread the order is beforeSend, then onSuccess or onFail, or
 * onError if anything throws, and finally onComplete. Cookies are kept in Config's
 * SharedPreferences: saveCookies writes them and the cookie header reads all stored entries back.
 */
package scs.app.net;

import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import scs.app.config.Config;
import scs.app.thread.ThreadPool;

@SuppressWarnings("unchecked")
public class HttpRequestUtils {
	/**
	 * The value is kept as an Object and turned into text with toString or String.valueOf only
	 * when the request is sent.
	 */
	public static class Parameter {
		private String key;
		private Object value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public Parameter(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}

	public static class HttpRequest {

		/**
		 * Only GET is checked for; any other method value, not just POST, is sent as a POST.
		 */
		public static final int GET = 0, POST = 1;

		private ArrayList<Parameter> params;
		private String url;
		private int method;
		private boolean saveCookie;
		private boolean useCookie;

		/**
		 * The list is created on first use, duplicate keys are kept in order, and the return of
		 * this allows chained calls.
		 */
		public HttpRequest addParameter(String key, Object val) {
			if (params == null)
				params = new ArrayList<Parameter>();
			params.add(new Parameter(key, val));
			return this;
		}

		public HttpRequest(String url, int method) {
			this.url = url;
			this.method = method;
		}

		public HttpRequest(String url) {
			this(url, POST);
		}

		public void setMethod(int method) {
			this.method = method;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * Empty hooks meant to be overridden; all of them run on the pool thread, not on the UI
		 * thread.
		 */
		public void beforeSend() {
		}

		public void onComplete(String resp, int status) {
		}

		public void onSuccess(String resp, int status) {
		}

		public void onFail(String resp, int status) {
			Log.i(Config.LOG_TAG, "request fail." + status + "-\n" + resp);
		}

		public void onError(Throwable ex, String resp, int status) {
			Log.e(Config.LOG_TAG, "request error." + status + "-\n" + resp, ex);
		}

		public void setSaveCookie(boolean saveCookie) {
			this.saveCookie = saveCookie;
		}

		public void setUseCookie(boolean useCookie) {
			this.useCookie = useCookie;
		}

		public boolean isSaveCookie() {
			return saveCookie;
		}

		public boolean isUseCookie() {
			return useCookie;
		}
	}

	public static final int HTTP_SUCCESS_CODE = 200;

	/**
	 * 在线程池中发送请求，GET请求的参数拼接在url后，POST请求的参数放在请求体中
	 */
	public static void request(final HttpRequest request) {
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// These pairs form the POST body, and pairs with a null key or null value are
				// dropped here; the GET branch reads request.params directly instead.
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				if (request.params != null)
					for (Parameter param : request.params) {
						Object value = param.getValue();
						String key = param.getKey();
						if (key != null && value != null)
							params.add(new BasicNameValuePair(key, value
									.toString()));
					}
				HttpClient httpClient = new DefaultHttpClient();
				String resp = null;
				// Stays -1 when no response arrives, and that value is what onError and onComplete
				// receive then.
				int status = -1;
				try {
					request.beforeSend();
					HttpUriRequest httpRequest;
					switch (request.method) {
					case HttpRequest.GET:
						ArrayList<Parameter> pList = request.params;
						int ind = 0;
						String tmpUrl = request.url;
						// GET joins raw keys and URL-encoded (UTF-8) values and keeps null keys or
						// values as text. Example: "a?x=1" with p=2, q="a b" gives "a?x=1&p=2&q=a+b".
						if (pList != null && pList.size() > 0)
							for (Parameter param : pList) {
								if (ind == 0) {
									if (tmpUrl.indexOf("?") < 0)
										tmpUrl += "?";
									else
										tmpUrl += "&";
								} else
									tmpUrl += "&";
								tmpUrl += param.getKey() + "="
										+ URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8");
								ind++;
							}
						httpRequest = new HttpGet(tmpUrl);
						break;
					default:
						httpRequest = new HttpPost(request.url);
						((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(
								params, "UTF-8"));
					}
					// Sends every SharedPreferences entry as one header, in map order: {sid="abc",
					// path="/"} becomes "sid=abc;path=/;". This includes attributes stored by
					// saveCookies.
					if (request.isUseCookie()) {
						StringBuilder sb = new StringBuilder();
						for (Map.Entry<String, ?> entry : Config
								.getSharedPreferences().getAll().entrySet()) {
							String key = entry.getKey().toString();
							String val = entry.getValue().toString();
							sb.append(key);
							sb.append("=");
							sb.append(val);
							sb.append(";");
						}
						httpRequest.addHeader("cookie", sb.toString());
					}
					HttpResponse response = httpClient.execute(httpRequest);
					resp = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					status = response.getStatusLine().getStatusCode();
					// Only exactly 200 counts as success; 201 or 204, for example, go to onFail.
					if (status == HTTP_SUCCESS_CODE)
						request.onSuccess(resp, status);
					else
						request.onFail(resp, status);
					// Cookies are saved whatever the status, and only after the success or failure
					// hook has returned.
					if (request.isSaveCookie())
						saveCookies(response);
				} catch (Exception e) {
					// Exceptions thrown inside onSuccess or onFail also land here, because those
					// hooks run inside the try.
					request.onError(e, resp, status);
				} finally {
					// Runs after onSuccess, onFail or onError, including after an error, on the
					// worker thread; the client made for this request is then shut down.
					request.onComplete(resp, status);
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
	}

	/**
	 * Commits only when getHeaders returns non-null, and later Set-Cookie values overwrite earlier
	 * ones with the same key.
	 */
	private static void saveCookies(HttpResponse httpResponse) {
		final SharedPreferences.Editor editor = Config
				.getSharedPreferences().edit();
		Header headers[] = httpResponse.getHeaders("Set-Cookie");
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				// Every attribute of a Set-Cookie header, such as path or expires, is stored as
				// its own key. A part without '=' is stored as an empty string, and a value
				// holding '=' is kept whole.
				String[] cookievalues = headers[i].getValue().split(";");
				for (int j = 0; j < cookievalues.length; j++) {
					// The limit of 2 splits only at the first '=': "sid=a=b; Path=/" stores sid as
					// "a=b" and Path as "/".
					String[] keyPair = cookievalues[j].split("=", 2);
					String key = keyPair[0];
					key = key.trim();
					editor.putString(key, keyPair.length > 1 ? keyPair[1].trim()
							: "");
				}
			}
			editor.commit();
		}
	}

}
