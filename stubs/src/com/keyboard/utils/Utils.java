package com.keyboard.utils;

import android.content.Context;

/** Stand-in for the emoticon keyboard library: remembers whether the emoticon store was filled. */
public class Utils {

	public static boolean isInitDb(Context context) {
		return context.getSharedPreferences("emoticons", Context.MODE_PRIVATE).getBoolean("initDb", false);
	}

	public static void setIsInitDb(Context context, boolean isInitDb) {
		context.getSharedPreferences("emoticons", Context.MODE_PRIVATE).edit().putBoolean("initDb", isInitDb).commit();
	}
}
