/*
 * Sends a map of parameters as a UTF-8 url-encoded form POST and returns the response body as
 * text, turning every exception into null.
 */
package com.dortalin.android.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以 UTF-8 表单 POST 参数, 返回响应内容; 任何失败返回 null
 */
public class HttpRequester {
	public String postRequest(String url, Map<String, Object> args) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, Object> e : args.entrySet()) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(e.getValue() == null ? "" : URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds to connect and twenty to read, so a dead server ends as null instead of
			// hanging the calling thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// An HTTP error status makes this throw, so callers get null for those too, never the
			// error body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
