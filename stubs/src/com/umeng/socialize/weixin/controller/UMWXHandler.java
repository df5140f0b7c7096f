package com.umeng.socialize.weixin.controller;

import android.content.Context;

/** Stand-in for the Umeng social SDK's WeChat handler: WeChat is not reachable, so adding it changes nothing. */
public class UMWXHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
	}

	public void addToSocialSDK() {
	}
}
