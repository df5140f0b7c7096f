package com.soldalin.miss.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;
import com.keyboard.db.DBHelper;
import com.keyboard.utils.imageloader.ImageBase;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows emoticon texts such as "[微笑]" as their pictures.
 */
public class EmoticonsRexgexUtils {
	private static final Pattern EMOTICON = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * Each emoticon text of the stored sets in sb becomes an image span of its picture; width or
	 * height at 0 or below take the text's size. Other text stays as it is.
	 */
	public static void setTextFace(Context context, TextView tv, String content, SpannableStringBuilder sb,
			int width, int height) {
		Matcher matcher = EMOTICON.matcher(content);
		if (!matcher.find()) {
			return;
		}
		DBHelper dbHelper = new DBHelper(context);
		List<EmoticonSetBean> sets = dbHelper.queryAllEmoticonSet();
		dbHelper.cleanup();
		int size = (int) tv.getTextSize();
		do {
			for (EmoticonSetBean set : sets) {
				for (EmoticonBean bean : set.emoticonList) {
					if (bean.getContent().equals(matcher.group())) {
						Bitmap bitmap = ImageBase.getBitmap(context, bean.getIconUri());
						if (bitmap != null) {
							BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
							drawable.setBounds(0, 0, width > 0 ? width : size, height > 0 ? height : size);
							sb.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
		} while (matcher.find());
	}
}
