package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Stand-in for the Qiniu upload SDK: told when one upload ends. */
public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject res);
}
