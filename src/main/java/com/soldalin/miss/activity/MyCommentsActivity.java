package com.soldalin.miss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.R;
import com.soldalin.miss.adapter.MyCommentsAdapter;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.model.MyCommentModel;
import com.soldalin.miss.settingView.ScreenLoadingView;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * My comments, page by page; a tap opens the post at that comment.
 */
public class MyCommentsActivity extends BaseActivity {
	private PullToRefreshListView lv_my;
	private LinearLayout ll_section_loading;
	private LinearLayout ll_nomore_data;
	private List<MyCommentModel> commentList = new ArrayList<MyCommentModel>();
	private MyCommentsAdapter adapter;
	private ThreadPoolUtils threadPoolUtils = new ThreadPoolUtils();
	private int curRequestPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_my_list);
		baseInit();
		setTVTitle("我的评论");
		lv_my = (PullToRefreshListView) findViewById(R.id.lv_my);
		ll_section_loading = (LinearLayout) findViewById(R.id.ll_section_loading);
		new ScreenLoadingView(ll_section_loading).start();
		ll_nomore_data = (LinearLayout) getLayoutInflater().inflate(R.layout.item_nomore_data, null);
		lv_my.getRefreshableView().addFooterView(ll_nomore_data, null, false);
		adapter = new MyCommentsAdapter(this, commentList);
		lv_my.setAdapter(adapter);
		lv_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头占用了1个位置
				MyCommentModel item = commentList.get(position - 1);
				Intent intent = new Intent(MyCommentsActivity.this, PostingActivity.class);
				intent.putExtra("postingid", item.postData.posts_id);
				intent.putExtra("postingUid", item.postData.uid);
				intent.putExtra("commentid", item.id);
				startActivity(intent);
			}
		});
		lv_my.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPage(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPage(curRequestPage + 1);
			}
		});
		loadPage(1);
	}

	/** Page 1 replaces the list; a later page is added to it. */
	private void loadPage(final int page) {
		threadPoolUtils.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				final List<MyCommentModel> list = new ArrayList<MyCommentModel>();
				try {
					int topId = page == 1 || commentList.isEmpty() ? 0 : commentList.get(0).id;
					HttpProxy.getInstance().requestMyComments(MyCommentsActivity.this, page, topId, list);
				} catch (Exception e) {
					Common.finishRefresh(MyCommentsActivity.this, lv_my);
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (page == 1) {
							commentList.clear();
						}
						if (page == 1 || !list.isEmpty()) {
							curRequestPage = page;
						}
						commentList.addAll(list);
						adapter.notifyDataSetChanged();
						ll_nomore_data.setVisibility(list.size() == Config.SERVER_RESPONSE_FIXED_ITEM_COUNT_COMMENT
								? View.GONE : View.VISIBLE);
						lv_my.onRefreshComplete();
						ll_section_loading.setVisibility(View.GONE);
					}
				});
			}
		});
	}
}
