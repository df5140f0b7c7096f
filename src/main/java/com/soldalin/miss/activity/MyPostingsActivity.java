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
import com.soldalin.miss.adapter.PostingListAdapter;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.model.PostingItemModel;
import com.soldalin.miss.settingView.ScreenLoadingView;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.LoadingDialogUtils;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * My posts, page by page; a post opens on a tap, and the adapter's delete button removes one.
 */
public class MyPostingsActivity extends BaseActivity {
	private PullToRefreshListView lv_my;
	private LinearLayout ll_section_loading;
	private LinearLayout ll_nomore_data;
	private List<PostingItemModel> postingList = new ArrayList<PostingItemModel>();
	private PostingListAdapter adapter;
	private ThreadPoolUtils threadPoolUtils = new ThreadPoolUtils();
	private int curRequestPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_my_list);
		baseInit();
		setTVTitle("我的帖子");
		lv_my = (PullToRefreshListView) findViewById(R.id.lv_my);
		ll_section_loading = (LinearLayout) findViewById(R.id.ll_section_loading);
		new ScreenLoadingView(ll_section_loading).start();
		ll_nomore_data = (LinearLayout) getLayoutInflater().inflate(R.layout.item_nomore_data, null);
		lv_my.getRefreshableView().addFooterView(ll_nomore_data, null, false);
		adapter = new PostingListAdapter(this, true, postingList);
		lv_my.setAdapter(adapter);
		lv_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头占用了1个位置
				PostingItemModel item = postingList.get(position - 1);
				Intent intent = new Intent(MyPostingsActivity.this, PostingActivity.class);
				intent.putExtra("postingid", item.posts_id);
				intent.putExtra("postingUid", item.uid);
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
				final List<PostingItemModel> list = new ArrayList<PostingItemModel>();
				try {
					int topId = page == 1 || postingList.isEmpty() ? 0 : postingList.get(0).posts_id;
					HttpProxy.getInstance().requestMyPostings(MyPostingsActivity.this, page, topId, list);
				} catch (Exception e) {
					Common.finishRefresh(MyPostingsActivity.this, lv_my);
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (page == 1) {
							postingList.clear();
						}
						if (page == 1 || !list.isEmpty()) {
							curRequestPage = page;
						}
						postingList.addAll(list);
						adapter.notifyDataSetChanged();
						ll_nomore_data.setVisibility(list.size() == Config.SERVER_RESPONSE_FIXED_ITEM_COUNT_POSTING
								? View.GONE : View.VISIBLE);
						lv_my.onRefreshComplete();
						ll_section_loading.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/** Called by the adapter once the user confirmed: deletes the post and drops its row. */
	public void onDeletePosting(final int position) {
		final LoadingDialogUtils dialogUtils = new LoadingDialogUtils(this);
		dialogUtils.showDeleteDialog();
		final PostingItemModel item = postingList.get(position);
		threadPoolUtils.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				boolean ret = false;
				try {
					ret = HttpProxy.getInstance().deletePosting(MyPostingsActivity.this, item.posts_id);
				} catch (Exception e) {
				}
				final boolean deleted = ret;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialogUtils.getDialog().dismiss();
						if (deleted) {
							postingList.remove(item);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}
}
