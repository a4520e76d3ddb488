/*
 * Stand-in for xUtils 2's HttpUtils (xUtils is served by no registry): sends a request on a
 * background thread, with the RequestParams in the URL's query (a POST with only those has an
 * empty body), and calls back onStart, onLoading and onSuccess or onFailure on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.ab.http.AbHttpClient;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		if (params != null) {
			url += (url.contains("?") ? "&" : "?") + params.getQueryString();
		}
		final String requestUrl = url;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					final String body = new String(AbHttpClient.request(method.name(), requestUrl,
							method == HttpRequest.HttpMethod.POST ? "" : null, 15000), "UTF-8");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Called once, with the body's character count as both totals; xUtils
							// calls onLoading repeatedly with byte progress during the transfer.
							callBack.onLoading(body.length(), body.length(), false);
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (final Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
