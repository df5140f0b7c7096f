package com.qiniu.android.http;

/** Stand-in for the Qiniu upload SDK: an upload's HTTP status. */
public class ResponseInfo {
	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}
}
