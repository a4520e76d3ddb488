/*
 * Static helpers shared by the app: MD5 hex digests, a network check, blocking HTTP calls, date
 * reformatting, dp-to-pixel conversion, a digit check and full-width to half-width conversion. GET
 * and POST both go through Request, which writes a UTF-8 form body only for POST, reads the reply
 * as UTF-8 and turns any failure or non-200 status into an empty string.
 */
package com.dorsalia.newicis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Common {

	// MD5摘要,32位小写十六进制
	public static String GetMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads, so
				// each byte gives exactly two digits; -1 gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// 判断网络是否可用
	public static boolean detect(Context context) {
		ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivitymanager == null) {
			return false;
		}
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isAvailable();
	}

	// 同步GET请求,失败时返回空字符串
	public static String GetHttpRequest(String url, String param) {
		return Request(url + "?" + param, null);
	}

	// 同步POST请求,失败时返回空字符串
	public static String GetHttpPost(String url, String param) {
		return Request(url, param);
	}

	private static String Request(String url, String body) {
		try {
			// toASCIIString percent-encodes non-ASCII text such as Chinese; a URL that URI.create
			// rejects, such as one with a space, ends in the empty-string return below.
			HttpURLConnection conn = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// getResponseCode sends the request, so the body has to be written before it; any
			// status but 200 returns without reading the reply.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			try (InputStream is = conn.getInputStream()) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					content.write(buffer, 0, len);
				}
				return content.toString("UTF-8");
			}
		} catch (Exception e) {
			Log.e("Common", url + ": " + e);
			return "";
		}
	}

	// 服务器时间(yyyy-MM-dd HH:mm:ss)转为显示格式
	public static String ConvertDate(String date, String format) {
		try {
			// DateFormat.parse reads only the leading part of the text, so a time with seconds
			// appended still parses and the seconds are dropped; unparsable text comes back
			// unchanged.
			return new SimpleDateFormat(format).format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	public static String ConvertDate(String date) {
		return ConvertDate(date, "yyyy-MM-dd HH:mm");
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean isNumeric(String str) {
		return str.matches("[0-9]+");
	}

	// 全角字符转半角
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 becomes a plain space, and 65281 to 65374 shift down by 65248 to 33 to 126, so
			// 65313 becomes 65, 'A'.
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	public static int generateViewId() {
		return View.generateViewId();
	}
}
