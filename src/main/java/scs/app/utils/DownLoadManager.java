/*
 * Downloads a url into the external storage directory, naming the file after the url's last path
 * segment. It streams 1 KB at a time and reports the bytes written so far to the progress dialog.
 * Any network or file error propagates to the caller as an exception.
 */
package scs.app.utils;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件
 */
public class DownLoadManager {

	/**
	 * 把url下载到外部存储目录，文件名取url的最后一段；进度条显示已下载的字节数
	 */
	public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		// 文件大小
		pd.setMax(conn.getContentLength());
		InputStream is = conn.getInputStream();
		// The file name comes from the url path; for example, a path ending in app.apk gives
		// app.apk.
		File file = new File(Environment.getExternalStorageDirectory(),
				Uri.parse(path).getLastPathSegment());
		// Any existing file with the same name is overwritten.
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		// read returns -1 at end of stream; total is the running byte count, for example 3072
		// after three full 1024-byte reads.
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			// 当前下载量
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		conn.disconnect();
		return file;
	}
}
