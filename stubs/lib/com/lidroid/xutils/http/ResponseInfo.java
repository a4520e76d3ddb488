/*
 * Stand-in for xUtils 2's ResponseInfo (xUtils is served by no registry): the body of an answer.
 */
package com.lidroid.xutils.http;

/**
 * Only the result here; xUtils's ResponseInfo also gives the status code.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
