/*
 * Stand-in for AndBase's AbHttpUtil (AndBase is served by no registry): GET and POST on a
 * background thread; onStart, then onSuccess with the body or onFailure, then onFinish, all on
 * the main thread.
 */
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AbHttpUtil {

	private static final int FAILURE_CODE = 600;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mTimeout = 10000;

	public static AbHttpUtil getInstance(Context context) {
		return new AbHttpUtil();
	}

	// the app gives the timeout in seconds
	public void setTimeout(int timeout) {
		mTimeout = timeout * 1000;
	}

	public void get(String url, AbStringHttpResponseListener listener) {
		request("GET", url, null, listener);
	}

	public void get(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		request("GET", url + params.getParamString(), null, listener);
	}

	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		request("POST", url, params.getParamString(), listener);
	}

	private void request(final String method, final String url, final String body,
			final AbStringHttpResponseListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = null;
				Throwable error = null;
				try {
					content = new String(AbHttpClient.request(method, url, body, mTimeout), "UTF-8");
				} catch (Exception e) {
					error = e;
				}
				final String result = content;
				final Throwable failure = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							listener.onSuccess(200, result);
						} else {
							listener.onFailure(FAILURE_CODE, failure.getMessage(), failure);
						}
						listener.onFinish();
					}
				});
			}
		}).start();
	}
}
