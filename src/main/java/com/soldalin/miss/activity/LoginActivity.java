/*
 * Signs the user in through WeChat and prepares the main screen. A tap starts the social SDK's
 * authorisation. On success the SDK fetches the WeChat profile, and register() then makes the
 * server calls on a pool thread: it registers the account, loads the current user into the
 * application, and fetches the page-limit count, the sections and banners, and the unread counts.
 * Only when all of these succeed are the results handed to MainActivity as intent extras and this
 * screen finished. Any failure, cancel or exception goes to onLoginFailed(), which leaves the
 * screen open for another try.
 */
package com.soldalin.miss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.AdBannerModel;
import com.soldalin.miss.model.NewsCountModel;
import com.soldalin.miss.model.SectionModel;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.LoadingDialogUtils;
import com.soldalin.miss.utils.ThreadPoolUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Sign-in with WeChat: authorises through the social SDK, registers the account, loads what the
 * main screen needs and opens it.
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Made anew on each login attempt and shared by the callbacks, which close its dialog on both
	 * success and failure.
	 */
	private LoadingDialogUtils dialogUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_login);
		baseInit();
		setTVTitle("登录");
		findViewById(R.id.btn_wechat_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, UserAgreementActivity.class));
			}
		});
	}

	private void login() {
		dialogUtils = new LoadingDialogUtils(this);
		dialogUtils.showLoginDialog();
		final UMSocialService mController = ((MissApplication) getApplication()).getUMSocialService();
		// Every outcome of the authorisation, including error and cancel, has to end with the
		// dialog closed; onStart has nothing to do.
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// A status other than 200, or no profile map at all, means the profile
						// fetch failed.
						if (status != 200 || info == null) {
							onLoginFailed();
							return;
						}
						// String.valueOf turns a missing key into the text "null", not into a null
						// reference.
						register(String.valueOf(info.get("unionid")), String.valueOf(info.get("nickname")),
								String.valueOf(info.get("headimgurl")));
					}
				});
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				onLoginFailed();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				onLoginFailed();
			}
		});
	}

	private void register(final String unionId, final String nickname, final String avatar) {
		new ThreadPoolUtils().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpProxy httpProxy = HttpProxy.getInstance();
					if (!httpProxy.registerUser(LoginActivity.this, unionId, nickname, avatar)) {
						onLoginFailed();
						return;
					}
					((MissApplication) getApplication()).userInfo = httpProxy.requestCurUserInfo(LoginActivity.this);
					httpProxy.requestPageLimitCount();
					final ArrayList<SectionModel> sections = new ArrayList<SectionModel>();
					final ArrayList<AdBannerModel> banners = new ArrayList<AdBannerModel>();
					// Both lists are passed in empty for requestSectionInfo to fill; a false
					// result stops the login.
					if (!httpProxy.requestSectionInfo(LoginActivity.this, sections, banners)) {
						onLoginFailed();
						return;
					}
					final NewsCountModel newsCount = httpProxy.requestUnreadNewsCount();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialogUtils.getDialog().dismiss();
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							// The lists travel as parcelable extras and the counts as a single
							// extra; MainActivity reads them back under the same Config keys.
							intent.putParcelableArrayListExtra(Config.EXTRA_KEY_SECTION, sections);
							intent.putParcelableArrayListExtra(Config.EXTRA_KEY_ADBANNER, banners);
							intent.putExtra(Config.EXTRA_KEY_NEWSCOUNT, newsCount);
							startActivity(intent);
							finish();
						}
					});
				} catch (Exception e) {
					onLoginFailed();
				}
			}
		});
	}

	/** Closes the loading dialog and says so; the screen stays open. May run on a pool thread. */
	private void onLoginFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogUtils.getDialog().dismiss();
			}
		});
		UtilityHelper.showToast(this, "登录失败，请重试");
	}
}
