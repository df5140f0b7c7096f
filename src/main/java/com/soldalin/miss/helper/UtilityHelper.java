/*
 * Static helpers used across the app: an MD5 hex digest, a toast that can be called from any
 * thread, fake-bold text, dp/sp/px conversions, an HTML underline wrapper, drawing text into a
 * rounded-rectangle bitmap sized to an EmoticonsEditText, and decoding a local image file with
 * subsampling. None of them keep state between calls.
 */
package com.soldalin.miss.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.widget.TextView;
import android.widget.Toast;

import com.keyboard.view.EmoticonsEditText;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class UtilityHelper {
	
	/**
	 * 将字符串进行MD5加密
	 * 
	 * @param src
	 * @return
	 * 由于加密错误概率极段，忽略error情况，加密失败返回""字符串
	 */
	public static String getMd5String(String src) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(src.getBytes("UTF-8"));
			byte[] digest = md.digest();
			StringBuffer md5StrBuff = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Bytes below 0x10 give one hex digit, so a "0" is added in front; for example
				// 0x0A becomes "0a", and the 16-byte digest always gives 32 characters.
				if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & digest[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & digest[i]));
				}
			}
			return md5StrBuff.toString();
		} catch (Exception e) {

		}
		// Reached when MD5 or UTF-8 is unavailable or src is null, which throws inside the try.
		return "";
	}
	
	/**
	 * 在工作线程toast
	 * 
	 * @param activity
	 * @param tip
	 */
	public static void showToast(final Activity activity, final String tip) {
		// Posts the toast to the UI thread so callers on worker threads can use it.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/***
	 * 将textview 字体加粗
	 * @param tv
	 */
	public static void setTextBold(TextView tv){
		//加粗textview
		TextPaint tp = tv.getPaint(); 
		tp.setFakeBoldText(true);
		
	}
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param dp
	 *            （DisplayMetrics类中属性density）
	 * @return
	 */
	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; 9 dp at density 1.5 gives 13.5
		// + 0.5 = 14 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * pixels 到 dp 的转换
	 * @param px
	 * @return
	 */
	public static int px2dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse; 45 px at density 1.5 gives 30 + 0.5, which truncates to 30 dp.
		return (int) (px / scale + 0.5f);
	}

	 
	
	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param spValue
	 *            （DisplayMetrics类中属性scaledDensity）
	 * @return
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity includes the user's font-size setting, so text scales with it.
		return (int) (spValue * fontScale + 0.5f);
	}

	
	/***
	 * 获取下划线字体
	 * @param string
	 * @return
	 */
	public static String getUnderlineText(String string){
		// The text is placed between the tags as-is, without escaping.
		return "<u>"+string+"</u>";
	}
	
	/**
	 * 将text转换成bitmap
	 * @param str
	 * @return
	 */
	public static Bitmap createBitmapFromText(Context context,String str,EmoticonsEditText et_comment) {  
        Paint p1 = new Paint();
        
        // 16 sp in pixels is used both as the text size and as the baseline y of the drawn text.
        int sp2px = UtilityHelper.sp2px(context,16);
        //文字大小和背景、字体画笔（边距、颜色等等）
		p1.setTextSize(sp2px);
        // Adds 10 px to the measured text width as right-hand padding.
        int width = (int)p1.measureText(str) + 10;

        //准备背景画布
        et_comment.measure(0, 0);
        int measuredHeight = et_comment.getMeasuredHeight();
        Bitmap bm = Bitmap.createBitmap(width,measuredHeight,
        				Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bm);
        
        //画背景圆角矩形
        Paint p2 = new Paint();
        RectF re = new RectF(0, 0, width, measuredHeight);
        int round = 14;
        p2.setAntiAlias(true);//取消锯齿  
        // The whole bitmap is filled red first, so the corners outside the light rounded rectangle
        // stay red.
        c.drawARGB(255, 255, 0, 0);
        p2.setColor(context.getResources().getColor(android.R.color.background_light));
        c.drawRoundRect(re, round, round, p2);
        
        
        //画圆角矩形上字体
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);  
        p.setColor(Color.LTGRAY);  
        p.setTextSize(UtilityHelper.sp2px(context,16));
        // Drawn from x 0 with the baseline at the text size, so the top of the text sits near the
        // top edge.
        c.drawText(str, 0, sp2px, p);
        c.save(Canvas.ALL_SAVE_FLAG);  
        c.restore(); 
        return bm;  
    } 
	
	/**
	 * 本地上传、快速压缩缩放图片
	 * @param photoPath
	 * @return
	 * @throws Exception 
	 */
	public static Bitmap retriveLocalImage(String photoPath,int targetPicWidth,int targetPicHeight) throws Exception  {
		// The first pass reads only the image dimensions, without allocating pixels.
		final BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(new File(photoPath)));
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; //只解码边缘
		
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		
		int sizes = 0;
		
		
		//压缩，取大的进行压缩
		//一般长宽不都同时大于目标宽高
		if (options.outWidth >= options.outHeight
				&& options.outWidth > targetPicWidth) {
			// The factor comes from the longer side, using integer division. For example, a width
			// of 3000 with a target of 640 gives 4. Square images count by their width.
			sizes = options.outWidth / targetPicWidth;
		} else if (options.outWidth < options.outHeight
				&& options.outHeight > targetPicHeight) {
			// Portrait images are scaled by height; a height of 2000 with a target of 1008 gives
			// 1.
			sizes = options.outHeight / targetPicHeight;
		}
		
		
		
		// Makes sure the factor is at least 1 when the image already fits.
		if (sizes == 0)
			sizes = 1;
		
		// The first stream has been read and closed, so a fresh one is opened for the pixel
		// decode.
		final BufferedInputStream in1 = new BufferedInputStream(
				new FileInputStream(new File(photoPath)));
		
		// The sample size is always at least 2, so even small images are reduced; the decoder
		// rounds it down to a power of two, so a factor of 4 becomes 5 and acts as 4.
		options.inSampleSize = sizes + 1;
		
		options.inJustDecodeBounds = false;// 不解码边缘
		
		Bitmap	bitmap;
		try {
			// decodeStream returns null when the file cannot be decoded, and that null is returned
			// to the caller.
			bitmap =BitmapFactory.decodeStream(in1, null, options);
		} finally {
			in1.close();
		}
		return bitmap;
	}
}
