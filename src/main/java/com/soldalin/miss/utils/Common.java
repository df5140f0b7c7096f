/*
 * Static helpers for screens and photo upload. They build a styled dialog from a layout, end a
 * pull-to-refresh on the UI thread, and load remote images through the Universal Image Loader
 * singleton with one placeholder drawable. They also render text with emoticon spans and shrink a
 * local photo to fit a box that depends on the device's memory class. compressImage takes its box
 * from getTargetBmpSize and its output file name from getTempPhotoName, while showPostingImage
 * hands each view to displayRemoteImageStretched. The ImageLoader singleton has to be initialised
 * before any of the display calls run.
 */
package com.soldalin.miss.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.soldalin.miss.R;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.settingView.SelectableRoundedImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 
 * 公共类
 */
public class Common {
	private static Date begin;
	private static Date end;
	
	/**
	 * 弹出自定义对话框
	 * @param context
	 * @param viewId
	 * @param gravity
	 * @param isMatchParent  是否宽度填充窗体
	 * @return
	 */
	public static Dialog CreateDialog(Activity context, int viewId, int gravity, boolean isMatchParent) {
		// Inflating with a null parent drops the root layout params of the XML, so the window size
		// comes from the CustomDialog style and from the isMatchParent branch below.
		View view  = context.getLayoutInflater().inflate(viewId, null);

		Dialog dlg = new Dialog(context, R.style.CustomDialog);
		dlg.setContentView(view);
		
		Window window = dlg.getWindow();
		// The gravity places the whole dialog window, for example Gravity.BOTTOM for a panel
		// pinned to the bottom edge.
		window.setGravity(gravity);
		
		if(isMatchParent) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			
			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);
			
			// Only the width is changed, set to the default display's full pixel width; the height
			// keeps whatever the style gave it.
			layoutParams.width = metric.widthPixels;
			
			window.setAttributes(layoutParams);
		}
		
		return dlg;
	}
	
	/**
	 * 结束下拉刷新
	 */
	public static void finishRefresh(Activity context, final PullToRefreshListView pullToRefreshListView) {
		// onRefreshComplete touches views, so it is posted to the UI thread; this lets network
		// callbacks on worker threads call this method directly.
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}
	
	public static BmpSize getTargetBmpSize(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is the per-app heap limit in megabytes. A device reporting 96 or more
		// gets the normal box, and one reporting 64 gets the small box.
		int memoryClass = activityManager.getMemoryClass();
		if(memoryClass >= 96) {
			return new BmpSize(Config.TARGET_BMP_NORMAL_WIDTH, Config.TARGET_BMP_NORMAL_HEIGHT);
		}
		return new BmpSize(Config.TARGET_BMP_SMALL_WIDTH, Config.TARGET_BMP_SMALL_HEIGHT);
	}
	
	/**
	 * 展示摇晒图片
	 * @param ll  父layout
	 * @param list  Imageview列表
	 * @param imgArray  图片地址列表
	 * @param context  上下文
	 */
	public static void showPostingImage(LinearLayout ll, List<ImageView> list, List<String> imgArray, Context context) {
		// One LayoutParams instance, full width with a 10dp top margin, is shared by every image
		// view added below.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int px = UtilityHelper.dp2px(context, 10);
		lp.setMargins(0, px, 0, 0);
		
		// One view is appended to the caller's list for each URL. The second loop then pairs
		// list.get(i) with imgArray.get(i), so the list must be empty on entry for views and URLs
		// to line up.
		for(int i = 0; i < imgArray.size(); i++) {
			SelectableRoundedImageView iv_posting_pic = new SelectableRoundedImageView(context);
		    
		    iv_posting_pic.setCornerRadiiDP(5, 5, 5, 5);
		    iv_posting_pic.setLayoutParams(lp);
		    // With wrap-content height, adjustViewBounds lets each view's height follow the loaded
		    // image's aspect ratio.
		    iv_posting_pic.setAdjustViewBounds(true);
		    
		    list.add(iv_posting_pic);
		}
		
		for(int i = 0; i < list.size(); i++) {
			displayRemoteImageStretched(list.get(i), imgArray.get(i), R.drawable.default_image, context);
			
			ll.addView(list.get(i), lp);
		}
	}
	
	/**
	 * 展示远程图片
	 * @param iv
	 * @param imgUrl
	 * @param defaultImgId
	 */
	public static void displayRemoteImage(ImageView iv, String imgUrl, int defaultImgId) {
		// Images are cached in memory and on disk and fade in over 200 ms. defaultImgId is shown
		// while loading, for an empty URI and on failure.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(defaultImgId)
				.showImageForEmptyUri(defaultImgId)
				.displayer(new FadeInBitmapDisplayer(200))
				.showImageOnFail(defaultImgId)
				.cacheOnDisk(true)
				.build();

		ImageLoader.getInstance().displayImage(imgUrl, iv, displayImageOptions);
	}
	
	/**
	 * 展示远程图片，拉伸
	 * @param iv
	 * @param imgUrl
	 * @param defaultImgId
	 */
	private static void displayRemoteImageStretched(ImageView iv, String imgUrl, int defaultImgId, Context context) {
		// The options match displayRemoteImage except for ImageScaleType.EXACTLY, which decodes
		// the image scaled to the target view size.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnLoading(defaultImgId)
				.showImageForEmptyUri(defaultImgId)
				.displayer(new FadeInBitmapDisplayer(200))
				.showImageOnFail(defaultImgId)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();

		ImageLoader.getInstance().displayImage(imgUrl, iv, displayImageOptions);
	}
	
	/**
	 * 原样返回时间字符串
	 * @param date
	 * @return
	 */
	public static String getTimeString(String date) {
		return date;
	}
	
	/**
	 * 检查字符串中是否有qq表情，然后转化为表情
	 * @param content
	 */
	public static void setFaceRichText(Context context, TextView tv_content, String content, boolean isAppend) {
		SpannableStringBuilder sb = null;
		// Non-null content is copied into a spannable, stripped of spans and passed to
		// EmoticonsRexgexUtils.setTextFace before it is set or appended. Null content skips that
		// step and goes straight to the view.
		if(content != null) {
			sb = new SpannableStringBuilder(content);
			sb.clearSpans();
			
			EmoticonsRexgexUtils.setTextFace(context, tv_content, content, sb, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(isAppend) {
				tv_content.append(sb);
			} else {
				tv_content.setText(sb);
			}
			
			return;
		}
		
		if(isAppend) {
			tv_content.append(content);
		} else {
			tv_content.setText(content);
		}
	}
	
	/**
	 * 获取临时拍照图片文件名称
	 * @return
	 */
	public static String getTempPhotoName() {
		// The name is unique only per millisecond, so two calls within the same millisecond return
		// the same name.
		return "miss_soldalin_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
	}
	
	public static class ImageCompressData {
		public boolean compressed; //是否压缩图片（有时候图片不大，并不需要压缩）
		public String compressedImgPath;
	}
	
	/**
	 * Holds the width and height of the box that compressImage fits photos into.
	 */
	public static class BmpSize {
		public BmpSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
		
		public int width;
		public int height;
	}
	
	/**
	 * 压缩拍照或者拿到的图片
	 * @param context
	 * @param srcImgPath  原图片绝对路径
	 * @param tempDir  临时文件目录
	 * @param delSrcAfterCompress  压缩后删除原文件
	 * @return
	 */
	public static ImageCompressData compressImage(Context context, String srcImgPath, String tempDir, boolean delSrcAfterCompress) {
		ImageCompressData imageCompressData = new ImageCompressData();
		
		imageCompressData.compressed = false;
		imageCompressData.compressedImgPath = srcImgPath.replace("sdcard://", "");
		
		BmpSize bmpSize = getTargetBmpSize(context);
		final int targetPicWidth = bmpSize.width;
		final int targetPicHeight = bmpSize.height;

		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating any pixels.
		bitmapFactoryOptions.inJustDecodeBounds = true;

		String picPath = imageCompressData.compressedImgPath;
		BitmapFactory.decodeFile(picPath, bitmapFactoryOptions);

		int outW = bitmapFactoryOptions.outWidth;
		int outH = bitmapFactoryOptions.outHeight;
		// Images that already fit inside the box in both dimensions are returned untouched, with
		// compressed set to false.
		if (outH > targetPicHeight || outW > targetPicWidth) {
			int sizes = 1;
			// The sample factor comes from the longer side; a square image counts by its width.
			if (outW >= outH && outW > targetPicWidth) {
				sizes = (bitmapFactoryOptions.outWidth / targetPicWidth);
			} else if (outW < outH && outH > targetPicHeight) {
				sizes = (bitmapFactoryOptions.outHeight / targetPicHeight);
			}

			if (sizes <= 0) {
				sizes = 1;
			}
			
			// BitmapFactory rounds inSampleSize down to a power of two. With a 640x480 box, a
			// 2000x1500 photo gives sizes 2000/640 = 3, which is applied as 2 and yields 1000x750.
			bitmapFactoryOptions.inSampleSize = sizes;
			bitmapFactoryOptions.inJustDecodeBounds = false;
			// ARGB_8888 uses 4 bytes per pixel, so the sampled bitmap is the main memory cost of
			// this method.
			bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory
					.decodeFile(picPath, bitmapFactoryOptions);

			int bitmapW = bitmap.getWidth();
			int bitmapH = bitmap.getHeight();

			int quality = 100;

			// Power-of-two sampling can leave the bitmap above the box. This pass fits it inside
			// the box, keeps the aspect ratio, and lowers the JPEG quality to 95. For example,
			// 1000x750 gives widthRatio 1.56 and heightRatio 0.74, so the result is 640x480.
			if (bitmapW > targetPicWidth || bitmapH > targetPicHeight) {
				int fW = 0;
				int fH = 0;
				
				quality = 95;

				float widthRatio = (float) bitmap.getWidth() / targetPicWidth;
				float heightRatio = (float) bitmap.getHeight() / targetPicHeight;

				if (widthRatio >= heightRatio) {
					fW = targetPicWidth;
				}

				// In the else case height is the binding side. With a 640x480 box, 600x900 gives
				// ratios 0.94 and 1.875, so fH = 480 and fW = 480*600/900 = 320.
				if (fW == targetPicWidth) {
					fH = (int) (targetPicWidth * ((float) bitmapH / (float) bitmapW));
				} else {
					fH = targetPicHeight;
					fW = (int) (targetPicHeight * (float) bitmapW / (float) bitmapH);
				}

				bitmap = Bitmap.createScaledBitmap(bitmap, fW, fH, true);
			}
			
			String oldPicPath = picPath;
			// The output goes into tempDir under a timestamp name. If tempDir does not exist,
			// FileOutputStream throws FileNotFoundException, compressed stays false and the source
			// path is returned.
			picPath = tempDir + "/" + getTempPhotoName();
			
			File myCaptureFile = new File(picPath);
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(
						myCaptureFile));
				// Quality stays at 100 unless the resize pass above ran.
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
				bos.flush();
				bos.close();
				// The pixel memory is released once the JPEG is written; the bitmap is not used
				// again.
				bitmap.recycle();
				
				imageCompressData.compressed = true;
				// The result now points at the new temp file, which the caller owns.
				imageCompressData.compressedImgPath = picPath;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// 压缩失败时返回的仍是原图路径，不能删除
			if(delSrcAfterCompress && imageCompressData.compressed) {
				new File(oldPicPath).delete();
			}
		}
		
		return imageCompressData;
	}
}
