package com.lidroid.xutils.exception;

/** Stand-in for xUtils 2: the failure handed to a download callback. */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}
}
