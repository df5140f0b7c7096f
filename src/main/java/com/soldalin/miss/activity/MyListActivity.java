package com.soldalin.miss.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.R;
import com.soldalin.miss.settingView.ScreenLoadingView;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of my own items, page by page: pull down reloads page 1, pull up adds the next page, and
 * the no-more footer shows under a page shorter than the server's page size.
 */
public abstract class MyListActivity<T> extends BaseActivity {
	protected PullToRefreshListView lv_my;
	protected List<T> itemList = new ArrayList<T>();
	protected BaseAdapter adapter;
	protected ThreadPoolUtils threadPoolUtils = new ThreadPoolUtils();
	private LinearLayout ll_section_loading;
	private LinearLayout ll_nomore_data;
	private int curRequestPage = 0;

	/** Asks the server for a page, the first item shown given by its id (0 for none). */
	protected abstract void requestPage(int page, int topId, List<T> list) throws Exception;

	protected abstract int getItemId(T item);

	/** The server's page size for these items. */
	protected abstract int getPageSize();

	protected abstract void onItemClick(T item);

	protected void init(String title, BaseAdapter adapter) {
		baseSetContentView(R.layout.activity_my_list);
		baseInit();
		setTVTitle(title);
		lv_my = (PullToRefreshListView) findViewById(R.id.lv_my);
		ll_section_loading = (LinearLayout) findViewById(R.id.ll_section_loading);
		ll_section_loading.setVisibility(View.VISIBLE);
		new ScreenLoadingView(ll_section_loading).start();
		ll_nomore_data = (LinearLayout) getLayoutInflater().inflate(R.layout.item_nomore_data, null);
		lv_my.getRefreshableView().addFooterView(ll_nomore_data, null, false);
		this.adapter = adapter;
		lv_my.setAdapter(adapter);
		lv_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头占用了1个位置
				MyListActivity.this.onItemClick(itemList.get(position - 1));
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
				final List<T> list = new ArrayList<T>();
				try {
					requestPage(page, page == 1 || itemList.isEmpty() ? 0 : getItemId(itemList.get(0)), list);
				} catch (Exception e) {
					Common.finishRefresh(MyListActivity.this, lv_my);
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (page == 1) {
							itemList.clear();
						}
						if (page == 1 || !list.isEmpty()) {
							curRequestPage = page;
						}
						itemList.addAll(list);
						adapter.notifyDataSetChanged();
						ll_nomore_data.setVisibility(list.size() == getPageSize() ? View.GONE : View.VISIBLE);
						lv_my.onRefreshComplete();
						ll_section_loading.setVisibility(View.GONE);
					}
				});
			}
		});
	}
}
