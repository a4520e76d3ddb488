/*
 * Stand-in for AndBase's AbHttpClient (AndBase is served by no registry): one HTTP request with
 * HttpURLConnection, for the AndBase and xUtils stand-ins. Characters a URL may not hold as
 * they are (the app pastes text into its URLs) are sent UTF-8 encoded, as a browser does.
 */
package com.ab.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class AbHttpClient {

	public static byte[] request(String method, String url, String body, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + ": " + url);
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		is.close();
		return bytes.toByteArray();
	}
}
