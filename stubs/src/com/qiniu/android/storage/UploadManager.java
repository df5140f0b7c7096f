package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Qiniu upload SDK: the served SDK sends to built-in public addresses, so this
 * one posts the file's bytes with its key and token to the stub server's upload endpoint and
 * reports the server's status and JSON on the main thread. A missing file gives status -1.
 */
public class UploadManager {
	public static final String UPLOAD_URL = "http://upload.forum.example/upload";

	public void put(final String filePath, final String key, final String token,
			final UpCompletionHandler handler, UploadOptions options) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				JSONObject res = null;
				try {
					byte[] body = read(new FileInputStream(new File(filePath)));
					HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL + "?key="
							+ URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					status = conn.getResponseCode();
					InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
					res = new JSONObject(new String(read(in), "UTF-8"));
				} catch (Exception e) {
					// status stays as set: -1 when nothing was sent
				}
				final ResponseInfo info = new ResponseInfo(status);
				final JSONObject json = res;
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.complete(key, info, json);
					}
				});
			}
		}, "stub-upload").start();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
