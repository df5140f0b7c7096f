/*
 * Runs the launch screen, which checks for a newer app version and then opens LoginActivity.
 * onCreate starts update, which fetches version JSON on a pool thread and passes it to parseData.
 * parseData posts a Message to mHandler, which on the main thread either calls enterLogin or shows
 * an update dialog. From that dialog, cancel leads to login or process exit, while update
 * downloads the APK, checks its signing and opens the system installer. onActivityResult then
 * removes APK files and goes on to login.
 */
package com.soldalin.miss.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.helper.HttpHelper;
import com.soldalin.miss.helper.SharedPreferencesHelper;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.AppPackageModel;
import com.soldalin.miss.utils.LoadingDialogUtils;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.io.File;
import java.util.Arrays;

public class StartupActivity extends Activity {
	protected static final int MES_GEN_NO = 0;
	protected static final int MES_GEN_XIN  = 1;
	private SharedPreferencesHelper sp;
	private ThreadPoolUtils threadPoolUtils;
	private Message message;
	private String versionName;
	private String newVersionName;
	private LoadingDialogUtils dialogUtils;
	private Dialog showDialog;
	private String newDes;
	private long startTime;
	private String repairString;
	private String titleString;
	private String loadUrl;
	private Button bt_cancle;
	private Button bt_update;
	private String target;
	private String appDataDirectory;
	/**
	 * Built on the main thread with the default constructor, so dialog and navigation work happens
	 * there: what 0 goes straight to login, and what 1 shows the update dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MES_GEN_NO:
				enterLogin();
				
				break;
				
			case MES_GEN_XIN:
				// A new LoadingDialogUtils is made for each update message; initDialogView reads
				// its view from this object, so showDialog is called on it first.
				dialogUtils = new LoadingDialogUtils(StartupActivity.this);
				//AppPackageModel读取数据
				final AppPackageModel appPackageModel = (AppPackageModel) msg.obj;
				newDes = appPackageModel.des;
				repairString = appPackageModel.repair;
				titleString = appPackageModel.title;
				loadUrl = appPackageModel.url;
				newVersionName = appPackageModel.versionName;
				showDialog = dialogUtils.showDialog(StartupActivity.this, R.layout.utils_update_dialog, Gravity.CENTER, false);
				showDialog.show();
				initDialogView(newDes, repairString, titleString,appPackageModel);
				break;
				
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		// Runs before the task-root test, so it happens even when the activity finishes at once.
		MobclickAgent.updateOnlineConfig(this);
		// 不是当前任务的根Activity时直接结束
		if (!isTaskRoot()) {
			finish();
		} else {
			setContentView(R.layout.activity_startup);
			initUpdate();
		}
	}
	protected void initDialogView(String newDes, String repairString,
			String titleString, final AppPackageModel appPackageModel) {
		View view = dialogUtils.getView();
		//findviewById
		TextView tv_title_content = (TextView) view.findViewById(R.id.tv_title_content);
		TextView tv_des_content = (TextView) view.findViewById(R.id.tv_des_content);
		TextView tv_repair_content = (TextView) view.findViewById(R.id.tv_repair_content);
		tv_title_content.setText(titleString);
		tv_des_content.setText(newDes);
		tv_repair_content.setText(repairString);
		
		bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		bt_update = (Button) view.findViewById(R.id.bt_update);
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the settings screen, cancel does not look at bugVersionName: select equal
				// to 1 continues to login, and any other value exits the process.
				if (appPackageModel.select == 1) {
					enterLogin();
				} else {
					System.exit(0);
				}
			}
		});
		bt_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downLoad();
			}
		});
		
	}
	protected void downLoad() {
		//获取程序内部路径
		MissApplication missApplication = new MissApplication();
		appDataDirectory = missApplication.getAppDataDirectory();
		target = appDataDirectory+"/miss2.0.apk";
		
		HttpUtils httpUtils = new HttpUtils();
		
		// No progress dialog is shown during this download.
		httpUtils.download(loadUrl, target, new RequestCallBack<File>() {
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// A file whose package name or signatures differ from the installed app is deleted
				// and reported as failed, and no install starts.
				if (!hasSameSignature(target)) {
					new File(target).delete();
					Toast.makeText(StartupActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				install();
				Toast.makeText(StartupActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				Toast.makeText(StartupActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	/**
	 * Same test as in SettingActivity: true only when the archive parses, has signatures, names
	 * this package, and has signatures equal to the installed ones in order.
	 */
	private boolean hasSameSignature(String apkPath) {
		PackageManager packageManager = getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	protected void install() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(Uri.fromFile(new File(target)), "application/vnd.android.package-archive");
		startActivityForResult(intent, 0);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the installer's result, every .apk in the data directory is deleted and the app
		// moves on to login.
		super.onActivityResult(requestCode, resultCode, data);
		File dataDirectory = new File(new MissApplication().getAppDataDirectory());
		File[] listFiles = dataDirectory.listFiles();
		for (int i = 0; listFiles != null && i < listFiles.length; i++) {
			if (listFiles[i].toString().endsWith(".apk")) {
				listFiles[i].delete();
			}
		}
		enterLogin();
	}
	public void initUpdate() {
		
		threadPoolUtils = new ThreadPoolUtils();
		update();
		
	}
	/**
	 * Errors from the request itself are caught here and post nothing to mHandler; parsing errors
	 * are caught inside parseData instead.
	 */
	private void update() {
		threadPoolUtils.getExecutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				startTime = System.currentTimeMillis();
				try {
					String path = "http://version-check.example/Public/android/ver.json";
					HttpHelper httpHelper = new HttpHelper(null, null);
					String result = httpHelper.get(path);
					//解析数据
					parseData(result,startTime);
				} catch (Exception e) {
					UtilityHelper.showToast(StartupActivity.this, "解析异常");
					e.printStackTrace();
				}
				
				
			}
		});
		
	}
	
	/**
	 * Unreadable version data counts as no update, so the app goes on to login.
	 */
	protected void parseData(String result,long startTime) {
		
		try {
			Gson gson = new Gson();
			AppPackageModel appPackageInfo = gson.fromJson(result, AppPackageModel.class);
			newVersionName = appPackageInfo.versionName;						
			message = Message.obtain();
			message.obj = appPackageInfo;
			
			System.out.println("++++++++++++++++++++++++++++++"+newVersionName.equals(getVersionName()));
			// Only exact equality of the version strings skips the dialog; a null from
			// getVersionName makes the test false and so shows the update dialog.
			if (newVersionName.equals(getVersionName())) {
				message.what = MES_GEN_NO;
			} else {
				message.what = MES_GEN_XIN;
			}
			// sendMessage from the pool thread hands the message to the main-thread handler.
			mHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MES_GEN_NO);
		}
		
	}
	/**
	 * finish keeps this screen out of the back stack once login opens. It is reached from
	 * mHandler, the cancel button and onActivityResult.
	 */
	protected void enterLogin() {
		Intent intent = new Intent(StartupActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Looks up the fixed package name rather than getPackageName(); on failure it toasts and
	 * returns null.
	 */
	public String getVersionName() {
		PackageManager packageManager = this.getPackageManager();
		
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo("com.soldalin.miss", 0);
			versionName = packageInfo.versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
			UtilityHelper.showToast(this, "包信息异常");
			e.printStackTrace();
		}
		
		return null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the start and end of this screen's session to MobclickAgent.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
