/*
 * Stand-in for AndBase's AbStringHttpResponseListener (AndBase is served by no registry): what
 * AbHttpUtil calls on the main thread around a request.
 */
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	public abstract void onSuccess(int statusCode, String content);

	public abstract void onFailure(int statusCode, String content, Throwable error);

	public void onStart() {
	}

	public void onFinish() {
	}
}
