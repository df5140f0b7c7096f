package com.soldalin.miss.helper;

import android.util.Log;

/**
 * 日志处理工具类
 */

public class YLogHelper {


	// 总开关
	public static boolean canlog = true;
	// 确定是否打印该tag
	public static String canlogtag = "all";

	/**
	 * i
	 * 
	 * @param Tag
	 * @param message
	 */
	public static void i(String Tag, String message) {
		if (canlog) {		
			// A null tag is replaced, so the filter and the Log call always get a tag.
			if (Tag == null) {
				Tag = "jylocation tag";
			} 
			
			// Compared by reference. This matches when canlogtag holds the literal "all".
			if (canlogtag == "all") {
				Log.i(Tag, message);
			} else {
				// Any other filter value prints only messages whose tag equals it.
				if (Tag.equals(canlogtag)) {
					Log.i(Tag, message);
				}
			}
		} else {
			// do nothing
		}
	}

	/**
	 * e
	 * 
	 * @param Tag
	 * @param message
	 */
	public static void e(String Tag, String message) {
		// Setting canlog to false silences all three levels.
		if (canlog) {
			if (Tag == null) {
				Tag = "jylocation tag";
			} 
			if (canlogtag == "all") {
				Log.e(Tag, message);
			} else {
				if (Tag.equals(canlogtag)) {
					Log.e(Tag, message);
				}
			}
		} else {
			// do nothing
		}
	}

	/**
	 * d
	 * 
	 * @param Tag
	 * @param message
	 */
	public static void d(String Tag, String message) {
		if (canlog) {
			if (Tag == null) {
				Tag = "jylocation tag";
			} 
			if (canlogtag == "all") {
				Log.d(Tag, message);
			} else {
				if (Tag.equals(canlogtag)) {
					Log.d(Tag, message);
				}
			}
		} else {
			// do nothing
		}
	}


}
