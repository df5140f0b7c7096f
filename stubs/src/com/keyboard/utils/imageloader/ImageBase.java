package com.keyboard.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/** Stand-in for the emoticon keyboard library: picture URIs by scheme, and reading them. */
public class ImageBase {

	public enum Scheme {
		ASSETS("assets://"), DRAWABLE("drawable://");

		private final String prefix;

		Scheme(String prefix) {
			this.prefix = prefix;
		}

		public String toUri(String path) {
			return prefix + path;
		}

		public String crop(String uri) {
			return uri.substring(prefix.length());
		}
	}

	/** Decodes the picture an "assets://" or "drawable://" URI names; null when there is none. */
	public static Bitmap getBitmap(Context context, String uri) {
		try {
			if (uri.startsWith(Scheme.DRAWABLE.prefix)) {
				int id = context.getResources().getIdentifier(Scheme.DRAWABLE.crop(uri), "drawable", context.getPackageName());
				return BitmapFactory.decodeResource(context.getResources(), id);
			}
			InputStream in = context.getAssets().open(Scheme.ASSETS.crop(uri));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
