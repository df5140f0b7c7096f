/*
 * Hosts the three bottom tabs of the signed-in app. When the intent carries the logout flag,
 * onCreate sends the user to login. Otherwise it builds the tab bar, passes the unread counts to
 * the messages fragment and shows the first tab. onPostCreate then hands the community fragment
 * the banners and sections that LoginActivity put in the intent. The unread total is kept in
 * newsCount and shown on a badge, and each call to minusNewsCount() lowers it by one.
 */
package com.soldalin.miss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.soldalin.miss.R;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.model.AdBannerModel;
import com.soldalin.miss.model.NewsCountModel;
import com.soldalin.miss.model.SectionModel;
import com.soldalin.miss.fragment.CommunityFragment;
import com.soldalin.miss.fragment.MineFragment;
import com.soldalin.miss.fragment.NewsFragment;

import java.util.List;

/**
 * The main screen: the community, messages and mine tabs, with the unread count on messages.
 */
public class MainActivity extends FragmentActivity {
	private CommunityFragment communityFragment = new CommunityFragment();
	private NewsFragment newsFragment = new NewsFragment();
	private MineFragment mineFragment = new MineFragment();
	/**
	 * Tab index order is 0 community, 1 messages, 2 mine. It must match the order of the tabs
	 * array built in onCreate.
	 */
	private Fragment[] fragments = { communityFragment, newsFragment, mineFragment };
	private TextView[] tabs;
	private TextView tv_news_count;
	private int newsCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are made anew from the intent below, so an earlier instance's fragments, which
		// lack the data it handed them, are not restored.
		super.onCreate(null);
		Intent intent = getIntent();
		// A logout request returns before any layout is set, so onPostCreate must also stop early,
		// which it does by checking isFinishing().
		if (intent.getBooleanExtra("logout", false)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_community),
				(TextView) findViewById(R.id.tv_tab_news), (TextView) findViewById(R.id.tv_tab_mine) };
		tv_news_count = (TextView) findViewById(R.id.tv_news_count);
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}

		NewsCountModel newsCountInfo = (NewsCountModel) intent.getSerializableExtra(Config.EXTRA_KEY_NEWSCOUNT);
		newsFragment.setNewsCountInfo(newsCountInfo);
		// The badge shows replies plus system messages: for example, 3 unread replies and 2 system
		// messages give 5.
		newsCount = newsCountInfo.data.unReadReplyMsgCount + newsCountInfo.data.unReadSystemMsgCount;
		showNewsCount();

		showTab(0);
	}

	/** The community tab's view exists once the activity has started: hands it its data. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		List<AdBannerModel> banners = getIntent().getParcelableArrayListExtra(Config.EXTRA_KEY_ADBANNER);
		List<SectionModel> sections = getIntent().getParcelableArrayListExtra(Config.EXTRA_KEY_SECTION);
		communityFragment.initData(banners, sections);
		communityFragment.getView().setVisibility(View.GONE);
	}

	private void showTab(int index) {
		// Each fragment is added the first time its tab is chosen and is only shown or hidden
		// after that, so it keeps its view and state across tab switches.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				if (fragments[i].isAdded()) {
					ft.show(fragments[i]);
				} else {
					ft.add(R.id.fl_main_content, fragments[i]);
				}
			} else if (fragments[i].isAdded()) {
				ft.hide(fragments[i]);
			}
			tabs[i].setSelected(i == index);
		}
		ft.commit();
	}

	private void showNewsCount() {
		tv_news_count.setText(String.valueOf(newsCount));
		tv_news_count.setVisibility(newsCount > 0 ? View.VISIBLE : View.GONE);
	}

	/** One message was read: lowers the count on the messages tab. */
	public void minusNewsCount() {
		newsCount--;
		showNewsCount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for the community screen's section request are passed on, and they go to
		// the community fragment.
		if (requestCode == Config.REQUEST_CODE_MAIN_2_SECTION) {
			communityFragment.onResult(requestCode, resultCode, data);
		}
	}
}
