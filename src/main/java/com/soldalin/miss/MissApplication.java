package com.soldalin.miss;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.storage.UploadManager;
import com.soldalin.miss.model.UserModel;
import com.soldalin.miss.utils.EmoticonsUtils;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;

/**
 * The application: the signed-in user, the app-wide services and the app's data folder.
 */
public class MissApplication extends Application {
	public static String userToken;
	public static boolean isShare = false;
	/** The signed-in user; LoginActivity fills it, and it is never null. */
	public UserModel userInfo = new UserModel();
	private UploadManager uploadManager;
	private UMSocialService mController;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		EmoticonsUtils.initEmoticonsDB(this);
	}

	public UploadManager getUploadMgr() {
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}
		return uploadManager;
	}

	/**
	 * A folder on external storage, made when missing. It uses no Context, since callers also ask
	 * a MissApplication that Android never attached.
	 */
	public String getAppDataDirectory() {
		File dir = new File(Environment.getExternalStorageDirectory(), "miss");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public UMSocialService getUMSocialService() {
		if (mController == null) {
			mController = new UMSocialService();
		}
		return mController;
	}

	public String getWXappID() {
		return "WEIXIN_APP_ID_PLACEHOLDER";
	}

	public String getWXAppSecret() {
		return "WEIXIN_APP_SECRET_PLACEHOLDER";
	}
}
