/*
 * Shows the community tab: an auto-scrolling banner of ad images with page dots, a list of
 * sections, and a check for a newer app build. Each time the view is created, a pooled thread
 * fetches version JSON, parses it and posts the result to mHandler. On a differing version name,
 * mHandler opens an update dialog whose buttons either download, signature-check and install a
 * package or close the app. Banner and section data arrive through initData, which needs the views
 * found in onCreateView. mHandler also drives banner paging through repeated delayed LUOBO
 * messages, and onResult reloads the section list in the background.
 */
package com.soldalin.miss.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.activity.SectionActivity;
import com.soldalin.miss.adapter.SectionListAdapter;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.helper.HttpHelper;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.AdBannerModel;
import com.soldalin.miss.model.AppPackageModel;
import com.soldalin.miss.model.SectionModel;
import com.soldalin.miss.settingView.ScreenLoadingView;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.LoadingDialogUtils;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("static-access")
public class CommunityFragment extends Fragment {
	private Activity context;
	private static final int DELAY = 2000;
	private static final int LUOBO = 1;
	private ViewPager banner;
	private LinearLayout dots_ll;
	private List<String> networkImages;
	private List<ImageView> imageViewList;
	/**
	 * Shared by all instances because it is static. It starts at 2^30 so the
	 * Integer.MAX_VALUE-sized pager can scroll both ways; with 3 images, 1073741824 % 3 = 1, so
	 * image 1 is shown first.
	 */
	private static int CURRENTPOSITION = 1073741824;
	private Myadapter myadapter;
	private List<AdBannerModel> adBannerList;
	private List<SectionModel> sectionList = new ArrayList<SectionModel>();
	private SectionListAdapter adapter;
	private View viewRoot = null;
	private List<View> dotList = new ArrayList<View>();
	private ListView lv_section;
	private Button bt_cancle;
	private Button bt_update;
	private Message message;
	private String versionName;
	private String newDes;// 新包更新的内容
	private String newVersionName;
	private String appDataDirectory;
	private String target;
	private LoadingDialogUtils dialogUtils;
	private Dialog showDialog;
	private String repairString;
	private String titleString;
	private String loadUrl;
	/**
	 * 中间加载的view
	 */
	private LinearLayout ll_section_loading;

	protected static final int MES_GEN_NO = 0;

	protected static final int MES_GEN_XIN = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root and its child views are kept across view recreations; only the first
		// call inflates.
		if (viewRoot == null) {
			viewRoot = inflater.inflate(R.layout.fragment_community, null);
			dots_ll = (LinearLayout) viewRoot.findViewById(R.id.dots_ll);
			banner = (ViewPager) viewRoot.findViewById(R.id.banner_viewpager);
			lv_section = (ListView) viewRoot.findViewById(R.id.lv_section);
			ll_section_loading = (LinearLayout) viewRoot.findViewById(R.id.ll_section_loading);
		}
		// Runs on every onCreateView, so each recreation of the view repeats the version check and
		// may show the dialog again.
		initUpdate();
		return viewRoot;
	}

	protected void initDialogView(String newDes, String repairString, String titleString,
			final AppPackageModel appPackageModel) {
		View view = dialogUtils.getView();
		TextView tv_title_content = (TextView) view.findViewById(R.id.tv_title_content);
		TextView tv_des_content = (TextView) view.findViewById(R.id.tv_des_content);
		TextView tv_repair_content = (TextView) view.findViewById(R.id.tv_repair_content);
		tv_title_content.setText(titleString);
		tv_des_content.setText(newDes);
		tv_repair_content.setText(repairString);
		bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		bt_update = (Button) view.findViewById(R.id.bt_update);
		bt_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel ends the whole process when the installed version name appears inside
				// bugVersionName, or when select is anything but 1. Only select == 1 on a version
				// not listed there just dismisses the dialog.
				if (appPackageModel.bugVersionName.contains(getVersionName())) {
					System.exit(0);
				} else {
					if (appPackageModel.select == 1) {
						showDialog.dismiss();
					} else {
						System.exit(0);
					}
				}
			}
		});

		bt_update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 自定义下载
				downLoad();
				Toast.makeText(context, "正在下载，请稍后", Toast.LENGTH_LONG).show();
			}
		});
	}

	protected void downLoad() {
		MissApplication missApplication = new MissApplication();
		appDataDirectory = missApplication.getAppDataDirectory();
		// install() reads this same field, so it must be set before install runs.
		target = appDataDirectory + "/miss2.0.apk";

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(loadUrl, target, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// A downloaded archive is installed only if it passes the signature check;
				// otherwise the file is deleted and the failure toast is shown.
				if (!isSignedAsThisApp(target)) {
					new File(target).delete();
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				install();
				Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private boolean isSignedAsThisApp(String apkPath) {
		PackageManager pm = context.getPackageManager();
		// Reads the package name and signing certificates straight from the archive file without
		// installing it; null means the file could not be parsed as a package.
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		// Rejects archives with no signatures or with a package name other than this app's, so
		// only a build of this same app can proceed.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo current = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so the
			// archive must carry exactly the same certificates as the installed app.
			return current.signatures != null && Arrays.equals(current.signatures, archive.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	protected void install() {
		// 打开下载好的安装包
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		// The package-archive MIME type on a file URI makes the system route this VIEW intent to
		// its package installer.
		intent.setDataAndType(Uri.fromFile(new File(target)), "application/vnd.android.package-archive");
		startActivityForResult(intent, 0);
	}

	/**
	 * 初始化自动更新数据
	 */
	private void initUpdate() {

		// The network request stays off the UI thread; its result reaches the UI only through
		// mHandler.
		new ThreadPoolUtils().getExecutorService().execute(new Runnable() {
			private long startTime;

			@Override
			public void run() {
				startTime = System.currentTimeMillis();
				try {
					// 联网请求
					// 1.URL
					String path = "http://update.example/Public/android/ver.json";
					// 2.网络请求HttpHelper-请求json
					String result;
					HttpHelper httpHelper = new HttpHelper(null, null);
					result = httpHelper.get(path);
					// 解析版本信息
					parseData(result, startTime);
				} catch (Exception e) {
					UtilityHelper.showToast(context, "解析异常");
					e.printStackTrace();
				}
			}

		});
	}

	private void parseData(String result, long start) {
		try {
			Gson gson = new Gson();
			AppPackageModel appPackageInfo = gson.fromJson(result, AppPackageModel.class);
			newVersionName = appPackageInfo.versionName;
			message = Message.obtain();
			message.obj = appPackageInfo;
			System.out.println("++++++++++++++++++++++++++++++" + newVersionName.equals(getVersionName()));
			// Any difference between the version strings counts as an update, not only a higher
			// version: server 2.0 against installed 2.1 still yields MES_GEN_XIN. A missing
			// versionName throws inside the try, and then no message is sent.
			if (newVersionName.equals(getVersionName())) {
				message.what = MES_GEN_NO;
			} else {
				message.what = MES_GEN_XIN;
			}
			// MES_GEN_NO has no case in mHandler, so an equal version posts a message that nothing
			// acts on.
			mHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getVersionName() {
		// 管理者
		PackageManager pm = context.getPackageManager();
		// packageName包名，flags代表int类型的0
		PackageInfo packageInfo;
		try {
			// Looks the package up by a fixed name rather than context.getPackageName(). If that
			// name is not installed, it shows a toast and returns null.
			packageInfo = pm.getPackageInfo("com.soldalin.miss", 0);
			versionName = packageInfo.versionName;
			return versionName;
		} catch (NameNotFoundException e) {
			UtilityHelper.showToast(context, "包信息异常");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * With no explicit Looper, the handler binds to the looper of the thread that constructs the
	 * fragment. It both advances the banner and opens the update dialog, so both run on that
	 * thread.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LUOBO:
				// Moves one page right and schedules the next move, a loop that stops only when
				// LUOBO messages are removed, as in initBanner and onDestroy.
				CURRENTPOSITION = CURRENTPOSITION + 1;
				banner.setCurrentItem(CURRENTPOSITION);
				mHandler.sendEmptyMessageDelayed(LUOBO, DELAY);
				break;
			case MES_GEN_XIN:
				dialogUtils = new LoadingDialogUtils(context);
				AppPackageModel appPackageModel = (AppPackageModel) msg.obj;
				newDes = appPackageModel.des;
				repairString = appPackageModel.repair;
				titleString = appPackageModel.title;
				loadUrl = appPackageModel.url;
				newVersionName = appPackageModel.versionName;
				showDialog = dialogUtils.showDialog(context, R.layout.utils_update_dialog, Gravity.CENTER,
						false);
				showDialog.show();
				// initDialogView reads from dialogUtils, which was replaced just above, so each
				// new-version message gets a fresh dialog and fresh listeners.
				initDialogView(newDes, repairString, titleString, appPackageModel);
			default:
				break;
			}

			return false;
		}

	});

	private void refresh() {
		new ThreadPoolUtils().getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Sections load into a temporary list so that the shared list changes only on
					// the UI thread, where the adapter reads it.
					final List<SectionModel> tempList = new ArrayList<SectionModel>();
					// A false result or any exception leaves the current list untouched. adapter
					// must already exist, which is true only after initData.
					boolean ret = HttpProxy.getInstance().requestSectionInfo(context, tempList, null);
					if (ret) {
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								sectionList.clear();
								sectionList.addAll(tempList);
								adapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
				}
			}
		});
	}

	// 返回中间加载的view
	@Override
	public View getView() {
		// Callers asking this fragment for its view receive the loading container rather than
		// viewRoot.
		return ll_section_loading;
	}

	/**
	 * The call order matters. initBannerData fills networkImages and imageViewList, which
	 * initBanner, initDot and the page listener read, and initDot fills dotList, which the
	 * listener indexes. The sectionList reference is replaced by the caller's list, so refresh
	 * later clears and refills that same list object.
	 */
	public void initData(List<AdBannerModel> adBannerList, List<SectionModel> sectionList) {
		this.adBannerList = adBannerList;
		this.sectionList = sectionList;
		initLoadVisible();
		initBannerData();
		initBanner();
		initDot();
		initListener();
		initSectionList();
	}

	/**
	 * 显示中间加载的view并开始加载动画
	 */
	private void initLoadVisible() {
		ll_section_loading.setVisibility(View.VISIBLE);
		ScreenLoadingView loadingView = new ScreenLoadingView(ll_section_loading);
		loadingView.start();
	}

	/**
	 * 初始化网络图片
	 */
	private void initBannerData() {
		networkImages = new ArrayList<String>();
		for (AdBannerModel temp : adBannerList) {
			networkImages.add(temp.banner_img_url);
		}
		imageViewList = new ArrayList<ImageView>();
		// 初始化imageview控件
		for (int i = 0; i < networkImages.size(); i++) {
			ImageView mImageView = new ImageView(context);
			imageViewList.add(mImageView);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			Common.displayRemoteImage(mImageView, networkImages.get(i), R.drawable.default_image);
		}
	}

	/**
	 * 初始化banner
	 */
	public void initBanner() {
		if (myadapter == null) {
			myadapter = new Myadapter();
			banner.setAdapter(myadapter);
		} else {
			myadapter.notifyDataSetChanged();
		}
		// Auto-paging starts only with two or more images. Removing pending LUOBO messages first
		// keeps repeated initData calls from running several timers at once.
		if (networkImages.size() > 1) {
			banner.setCurrentItem(CURRENTPOSITION);
			mHandler.removeMessages(LUOBO);
			mHandler.sendEmptyMessageDelayed(LUOBO, DELAY);
		}
	}

	/**
	 * 初始化标记的位置
	 */
	private void initDot() {
		// With one image or none, the old dots are left in place and no new ones are made.
		if (networkImages.size() > 1) {
			dots_ll.removeAllViews();
			dotList.clear();
			for (int i = 0; i < networkImages.size(); i++) {

				View view = new View(context);

				if (i == 0) {
					// 没有景具体宽高，需指定它具体的宽高
					view.setBackgroundResource(R.drawable.dot_focus);
				} else {
					view.setBackgroundResource(R.drawable.dot_normal);
				}

				// Each dot is 8 by 8 with a right margin of 10, all passed through dp2px.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						UtilityHelper.dp2px(context, 8), UtilityHelper.dp2px(context, 8));
				layoutParams.setMargins(0, 0, UtilityHelper.dp2px(context, 10), 0);

				dots_ll.addView(view, layoutParams);
				dotList.add(view);
			}

		}
	}

	/**
	 * 设置viewpager监听事件
	 */
	private void initListener() {
		banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				CURRENTPOSITION = position;
				for (int i = 0; i < networkImages.size(); i++) {
					View view = dotList.get(i);
					// Maps the virtual page to a dot index: with 3 images, page 1073741826 gives
					// 1073741826 % 3 = 0, so the first dot is focused.
					if (i == position % networkImages.size()) {
						view.setBackgroundResource(R.drawable.dot_focus);
					} else {
						view.setBackgroundResource(R.drawable.dot_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	class Myadapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One image or none gives a plain count; more gives Integer.MAX_VALUE virtual pages,
			// so the banner appears to wrap endlessly.
			return networkImages.size() <= 1 ? networkImages.size() : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		private int getCurPosition(int position) {
			// Java's remainder keeps the sign of the dividend, so a negative result is shifted up:
			// -1 % 3 = -1, plus 3 gives 2.
			int i = position % imageViewList.size();
			if (i < 0) {
				i = i + imageViewList.size();
			}
			return i;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int curPosition = getCurPosition(position);
			ImageView imageView = imageViewList.get(curPosition);

			// Several virtual pages share one ImageView, and a view can have only one parent, so
			// it is detached before it is added to this container.
			ViewParent parent = imageView.getParent();
			if (parent != null) {
				ViewGroup vpGroup = (ViewGroup) parent;
				vpGroup.removeView(imageView);
			}
			container.addView(imageView);
			final int count = curPosition;
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PostingActivity.class);
					// count is the real image index, which matches the banner index because both
					// lists were built from adBannerList in the same order.
					intent.putExtra("postingid", adBannerList.get(count).data.postId);
					intent.putExtra("postingUid", adBannerList.get(count).data.postUid);
					context.startActivity(intent);
				}
			});

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached root must be detached from its old parent before onCreateView can return it
		// again.
		if (viewRoot != null) {
			((ViewGroup) viewRoot.getParent()).removeView(viewRoot);
		}
	}

	private void initSectionList() {
		adapter = new SectionListAdapter(getActivity(), sectionList);
		lv_section.setAdapter(adapter);
		lv_section.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, SectionActivity.class);
				intent.putExtra("section", sectionList.get(position));
				// Started from the activity, so the activity's onActivityResult receives the
				// result, not this fragment's.
				context.startActivityForResult(intent, Config.REQUEST_CODE_MAIN_2_SECTION);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Clearing every pending message stops the banner loop and drops any update message that
		// arrives after the fragment is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void onResult(int requestCode, int resultCode, Intent data) {
		// Ignores the request and result codes and always reloads the section list.
		refresh();
	}
}
