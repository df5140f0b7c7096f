package com.umeng.socialize.exception;

/** Stand-in for the Umeng social SDK: the error a sign-in listener is given. */
public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
