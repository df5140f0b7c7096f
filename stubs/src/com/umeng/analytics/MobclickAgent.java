package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (no registry serves it): an analytics service, so it records
 * nothing and sends nothing.
 */
public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
