/*
 * Fetches one supervision result by HTTP GET for the map's compNo entry and posts the response
 * text to the handler; both setters must be called before run. run blocks on the network with
 * 30-second timeouts, so it belongs on a worker thread. A non-200 status or any exception still
 * posts the empty string.
 */
package webservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javolution.util.FastMap;
import scs.app.config.Config;

/**
 * 监督结果查询：按场所编号(compNo)查询，结果文本通过 Handler 发回，没有结果时为 ""
 */
public class WebService implements Runnable {

	private FastMap<String, String> map;

	private Handler myHandler;

	public void setMap(FastMap<String, String> map) {
		this.map = map;
	}

	public void setMyHandler(Handler myHandler) {
		this.myHandler = myHandler;
	}

	@Override
	public void run() {
		String result = "";
		try {
			URL url = new URL(Config.INTF_SUPERVISE_RESULT_URL + "?compNo="
					+ URLEncoder.encode(map.get("compNo"), "UTF-8"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				is.close();
				// Decoding once after the whole body is read keeps a multi-byte UTF-8 character
				// intact even when it spans two 1024-byte reads.
				result = out.toString("UTF-8");
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.e(Config.LOG_TAG, "supervise result fail", e);
		}
		Message msg = myHandler.obtainMessage();
		msg.obj = result;
		myHandler.sendMessage(msg);
	}
}
