/*
 * Runs the settings screen, which offers an about link, a manual update check and logout. A click
 * on the update row shows a loading dialog and fetches version JSON on a pool thread. The result
 * goes as a Message to mHandler, which on the main thread either toasts or opens an update dialog
 * wired by initDialogView. Choosing update downloads the APK, compares its signing with the
 * installed app and hands it to the system installer, after which onActivityResult deletes APK
 * files. Logout confirms through ConfirmDlg, revokes WEIXIN authorization, resets a "home"
 * preference and returns to MainActivity.
 */
package com.soldalin.miss.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.dialog.ConfirmDlg;
import com.soldalin.miss.helper.HttpHelper;
import com.soldalin.miss.helper.SharedPreferencesHelper;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.AppPackageModel;
import com.soldalin.miss.utils.LoadingDialogUtils;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.io.File;
import java.util.Arrays;

public class SettingActivity extends BaseActivity {
	private LoadingDialogUtils dialogUtils;
	private RelativeLayout rl_aboutus;
	private TextView tv_logout;
	private RelativeLayout rl_update;
	private SharedPreferencesHelper sp;
	private ThreadPoolUtils threadPoolUtils;
	/**
	 * Values of Message.what sent by the worker in updateListener: 0 means the server version
	 * equals the installed one, and 1 means it differs.
	 */
	protected static final int MES_GEN_NO = 0;
	protected static final int MES_GEN_XIN  = 1;
	private String versionName;
	private String newVersionName;
	private String newDes;
	private Message message;
	private LoadingDialogUtils requestDialog;
	private Dialog showUpdataDialog;
	private Button bt_cancle;
	private Button bt_update;
	private ConfirmDlg dlgConfirmLogout;
	private String target;
	private String loadUrl;
	private String appDataDirectory;
	
	/**
	 * Created with the default constructor while the activity is built, so messages are handled on
	 * the main thread, where dialogs may be touched. requestDialog is assigned in updateListener
	 * before the worker that posts here starts, so it is set by the time a message arrives.
	 */
	private Handler mHandler = new Handler(){
		private String titleString;
		private String repairString;
		private Dialog updataDialog;
		@Override
		public void handleMessage(Message msg) {
			updataDialog = requestDialog.getDialog();
			switch(msg.what){
			case MES_GEN_NO:
				updataDialog.dismiss();
				UtilityHelper.showToast(SettingActivity.this, "已经是最高版本");
				break;
				
			case MES_GEN_XIN:
				updataDialog.dismiss();
				//AppPackageModel读取数据
				final AppPackageModel appPackageModel = (AppPackageModel) msg.obj;
				newDes = appPackageModel.des;
				repairString = appPackageModel.repair;
				titleString = appPackageModel.title;
				loadUrl = appPackageModel.url;
				newVersionName = appPackageModel.versionName;
				// The update dialog is built by the dialogUtils made in onCreate, and
				// initDialogView later reads its widgets through that same object, so showDialog
				// runs before initDialogView.
				showUpdataDialog = dialogUtils.showDialog(SettingActivity.this, R.layout.utils_update_dialog, Gravity.CENTER, false);
				showUpdataDialog.show();
				initDialogView(newDes, repairString, titleString,appPackageModel);
				break;
				
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_setting);
		sp = new SharedPreferencesHelper(this);
		threadPoolUtils = new ThreadPoolUtils();
		dialogUtils = new LoadingDialogUtils(this);
		init();
	}
	private void init() {
		baseInit();
		setTVTitle("系统设置");
		initView();
	}
	private void initView() {
		rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);
		rl_update = (RelativeLayout) findViewById(R.id.rl_update);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		
		rl_aboutus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AboutusActivity.class);
				startActivity(intent);
			}
		});
		rl_update.setOnClickListener(updateListener);
		tv_logout.setOnClickListener(logoutListener);
	}
	
	/**
	 * Each click makes a new loading dialog and keeps it in requestDialog for mHandler to dismiss;
	 * newVersionName and message are then written from the pool thread.
	 */
	View.OnClickListener updateListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			requestDialog = new LoadingDialogUtils(SettingActivity.this);
			requestDialog.showUpdataDialog();
			threadPoolUtils.getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					long startTime = System.currentTimeMillis();
					try {
						String path = "http://app-updates.example/Public/android/ver.json";
						HttpHelper httpHelper = new HttpHelper( null, null);
						String result = httpHelper.get(path);
						Gson gson = new Gson();
						AppPackageModel appPackageInfo = gson.fromJson(result, AppPackageModel.class);
						newVersionName = appPackageInfo.versionName;						
						message = Message.obtain();
						message.obj = appPackageInfo;
						
						sp.getString("versionName");
						
						// Only exact string equality counts as current, so any other value, older
						// or newer, opens the update dialog. If getVersionName returns null the
						// test is false and the dialog appears. A missing versionName in the JSON
						// throws here and lands in the catch.
						if (newVersionName.equals(getVersionName())) {
							message.what = MES_GEN_NO;
						} else {
							message.what = MES_GEN_XIN;
						}
						long endTime = System.currentTimeMillis();
						// 检查过程至少显示2秒加载框
						if ((endTime - startTime) < 2000) {
							SystemClock.sleep((2000));
						}
						mHandler.sendMessage(message);

					} catch (Exception e) {
						requestDialog.getDialog().dismiss();
						e.printStackTrace();
					}
				}
			});
		}
	};
	/**
	 * Fills the update dialog's three text views and sets its two buttons; appPackageModel is
	 * final so the click listeners can read its bugVersionName and select.
	 */
	protected void initDialogView(String newDes, String repairString,
			String titleString,final AppPackageModel appPackageModel) {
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
				// Cancel exits the process when bugVersionName contains the installed version
				// name. Otherwise select equal to 1 just closes the dialog, and any other value
				// exits; with select 0 and a version not listed, for example, cancel exits.
				if (appPackageModel.bugVersionName.contains(getVersionName())) {
					System.exit(0);
				} else {
					if (appPackageModel.select == 1) {
						showUpdataDialog.dismiss();
					} else {
						System.exit(0);
					}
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
	/**
	 * Downloads loadUrl to a fixed file name in the app data directory, the one onActivityResult
	 * later clears.
	 */
	protected void downLoad() {
		final LoadingDialogUtils downloadDialogUtils = new LoadingDialogUtils(SettingActivity.this);
		downloadDialogUtils.showDownloadDialog();
		
		
		//获取程序内部路径
		MissApplication missApplication = new MissApplication();
		appDataDirectory = missApplication.getAppDataDirectory();
		// target is a field because the download callback and install read it after this method
		// has returned.
		target = appDataDirectory+"/miss2.0.apk";
		HttpUtils httpUtils = new HttpUtils();
		
		httpUtils.download(loadUrl, target, new RequestCallBack<File>() {
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				downloadDialogUtils.getDialog().dismiss();
				// A downloaded file that fails the signature check is deleted and reported as a
				// failed download, so install is not started for it.
				if (!hasSameSignature(target)) {
					new File(target).delete();
					Toast.makeText(SettingActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				install();
				Toast.makeText(SettingActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				downloadDialogUtils.getDialog().dismiss();
				Toast.makeText(SettingActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name, and has a signature array equal to the installed one element by element
	 * in the same order. A parse failure, an empty array, another package name or this package not
	 * being found all give false.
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
	private void install() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(Uri.fromFile(new File(target)), "application/vnd.android.package-archive");
		// Request code 0; onActivityResult runs when the installer screen returns, whatever its
		// outcome.
		startActivityForResult(intent, 0);
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Removes every .apk in the data directory, not only the downloaded one, regardless of
		// request and result code. The directory is looked up again, as this screen may have been
		// recreated since downLoad.
		File dataDirectory = new File(new MissApplication().getAppDataDirectory());
		File[] listFiles = dataDirectory.listFiles();
		for (int i = 0; listFiles != null && i < listFiles.length; i++) {
			if (listFiles[i].toString().endsWith(".apk")) {
				listFiles[i].delete();
			}
		}
		
	}
	/**
	 * Queries the fixed package name "com.soldalin.miss", not getPackageName(). Returns null after
	 * a toast when it is not found.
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
	
	View.OnClickListener logoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new dialog is made on each click. OK dismisses it and logs out, while Cancel only
			// hides it.
			dlgConfirmLogout = new ConfirmDlg(SettingActivity.this, "退出当前账号？");
			dlgConfirmLogout.setOnButtonClickListener(new ConfirmDlg.OnButtonClickListener() {
				@Override
				public void onOKBtnClick() {
					dlgConfirmLogout.dismiss();
					logout();
					// Runs after logout() has started MainActivity and called finish; commit
					// stores isSecond as false synchronously before returning.
					SharedPreferences homeSp = SettingActivity.this.getSharedPreferences("home", MODE_PRIVATE);
					homeSp.edit().putBoolean("isSecond", false).commit();
				}
				@Override
				public void onCancelBtnClick() {
					dlgConfirmLogout.hide();
				}
			});
			dlgConfirmLogout.show();
		}
	};
	
	/**
	 * Revokes the WEIXIN authorization through the UMSocialService held by MissApplication. It
	 * then returns to MainActivity without waiting for that result, since the listener does
	 * nothing.
	 */
	private void logout() {
		MissApplication app = (MissApplication) this.getApplication();
    	UMSocialService mController = app.getUMSocialService();
    	// 删除授权
		mController.deleteOauth(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onComplete(int status, SocializeEntity entity) {
				
			}
		});
		
		// 跳转到首页
		Intent intent = new Intent(this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task,
		// and the intent carries true under the "logout" key for MainActivity to read.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("logout", true);
		startActivity(intent);
		this.finish();
	}
	
}
