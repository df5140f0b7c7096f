package com.lidroid.xutils.http;

/** Stand-in for xUtils 2: a finished download's result. */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
