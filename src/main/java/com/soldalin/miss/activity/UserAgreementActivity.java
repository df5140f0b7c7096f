/*
 * Shows the user agreement. init sets the title and finds the views, and initView shows and starts
 * a loading view. getData then fetches the text from HttpProxy on a pool thread.
 */
package com.soldalin.miss.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.R;
import com.soldalin.miss.settingView.ScreenLoadingView;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.ThreadPoolUtils;

public class UserAgreementActivity extends BaseActivity {
	private LinearLayout ll_section_loading;
	private TextView tv_user_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_useragreement);
		init();
	}

	private void init() {
		baseInit();
		setTVTitle("用户协议");
		tv_user_agreement = (TextView) findViewById(R.id.tv_user_agreement);
		ll_section_loading = (LinearLayout) findViewById(R.id.ll_section_loading);
		initView();
	}

	private void initView() {
		ll_section_loading.setVisibility(View.VISIBLE);
	    ScreenLoadingView loadingView = new ScreenLoadingView(ll_section_loading);
	    loadingView.start();
		getData();
	}

	private void getData() {
		
		ThreadPoolUtils threadPoolUtils = new ThreadPoolUtils();
		threadPoolUtils.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				// The request runs off the main thread. Its result is applied through
				// runOnUiThread because views may only be changed on the main thread, and that
				// step also hides the loading section.
				final String userAgreement = HttpProxy.getInstance().requestUserAgreement();
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_user_agreement.setText(userAgreement);
						ll_section_loading.setVisibility(View.GONE);
					}
				});
			}
		});
	}
}
