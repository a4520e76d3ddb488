/*
 * Stand-in for xUtils 2's RequestParams (xUtils is served by no registry): parameters that go,
 * URL-encoded, into the query of the URL.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

	private final StringBuilder queryString = new StringBuilder();

	public void addQueryStringParameter(String name, String value) {
		try {
			if (queryString.length() > 0) {
				queryString.append("&");
			}
			queryString.append(name).append("=").append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getQueryString() {
		return queryString.toString();
	}
}
