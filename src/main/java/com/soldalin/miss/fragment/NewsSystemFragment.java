/*
 * Shows the user's system messages in a pull-to-refresh list, loading pages over HTTP on a thread
 * pool and applying each result on the UI thread. Pulling down, and LazyLoad, call refreshNews,
 * which resets paging and replaces the list; pulling up calls loadMore, which appends the next
 * page. Both share listSystemNews, the adapter's backing list, and systemPageCount. Tapping a row
 * marks the message read on the server, opens PostingActivity when that succeeds, hides the row's
 * badge and lowers the unread count on the parent NewsFragment.
 */
package com.soldalin.miss.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldalin.miss.LazyFragment;
import com.soldalin.miss.R;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.adapter.SystemNewsAdapter;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.model.SystemNewsModel;
import com.soldalin.miss.settingView.ScreenLoadingView;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsSystemFragment extends LazyFragment {

	/**
	 * Request code used when a tapped message opens PostingActivity for a result.
	 */
	private static final int REMOVE = 100;
	private LinearLayout ll_section_loading;
	private LinearLayout ll_nomore_data;
	private PullToRefreshListView listview;
	private SystemNewsAdapter adapter;
	/**
	 * Backing list handed to the adapter; it is cleared and filled only inside runOnUiThread
	 * blocks, each followed by notifyDataSetChanged.
	 */
	private List<SystemNewsModel.SystemNewsItem> listSystemNews = new ArrayList<>();
	private View viewRoot = null;
	private Activity context;
	/**
	 * Next page to request. refreshNews sets it to 1 and moves it to 2 on success, so the first
	 * pull-up asks for page 2 and then moves it to 3.
	 */
	private int systemPageCount = 1;
	private ThreadPoolUtils threadPoolUtils;
	/**
	 * Set only by the one-argument constructor; the no-argument constructor leaves it null.
	 */
	private NewsFragment newsFragment;

	public NewsSystemFragment(NewsFragment newsFragment) {
		this.newsFragment=newsFragment;
	}
	public NewsSystemFragment() {
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		// Stored before super.onCreate so later requests and runOnUiThread calls have the
		// activity.
		context = this.getActivity(); 
		super.onCreate(savedInstanceState);  
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		threadPoolUtils = new ThreadPoolUtils();
		// The root view is inflated once and reused on later onCreateView calls, so the footer is
		// added to the list only once.
		if (viewRoot == null) {
			viewRoot = inflater.inflate(R.layout.layout_list_news, null);
			ll_section_loading = (LinearLayout) viewRoot
					.findViewById(R.id.ll_section_loading);
			listview = (PullToRefreshListView) viewRoot.findViewById(R.id.listview);
			ll_nomore_data = (LinearLayout) View.inflate(context, R.layout.item_nomore_data, null);
			// Tells LazyFragment that the views now exist.
			hasCreatedView=true;
			// The "no more data" footer is added as a non-selectable row and starts visible until
			// a page size is known.
			listview.getRefreshableView().addFooterView(ll_nomore_data, null, false);
			listview.getRefreshableView().setFooterDividersEnabled(false);
		}
		// Runs on every onCreateView, including when the cached root view is reused.
		initData();
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshNews();
				}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
		return viewRoot;
	}

	
	
	private void loadMore() {
		
		threadPoolUtils.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					final SystemNewsModel loadNewsModel = HttpProxy.getInstance().requestPartSystemNewsCount(context,
							systemPageCount, listSystemNews.get(0).time_stamp);
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//显示没有数据提示条目
							showNoMoreDataFooter(loadNewsModel.data.unReadList.size());
							
							// An empty page leaves the list untouched, but the counter below still
							// advances.
							if (loadNewsModel.data.unReadList.size()>0) {
								listSystemNews.addAll(loadNewsModel.data.unReadList);
								adapter.notifyDataSetChanged();
							}
							systemPageCount++;
						}
					});
				} catch (Exception e) {
				}finally{
					// Ends the pull-to-refresh animation whether the request succeeded or threw.
					Common.finishRefresh(context, listview);
				}
			}
		});
	}

	private void initData() {
		tryLoad();
		// The adapter is built once around listSystemNews; later calls only tell it the data
		// changed.
		if (adapter==null) {
			adapter = new SystemNewsAdapter(getActivity(), listSystemNews);
			listview.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private boolean isAddReadSysMsg;
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				threadPoolUtils.getExecutorService().execute(new Runnable() {
					
					@Override
					public void run() {
						// The row position is one higher than the list index because the
						// pull-to-refresh list counts its header row, so position 1 maps to item
						// 0.
						isAddReadSysMsg = HttpProxy.getInstance().requestAddReadSysMsg(context, listSystemNews.get(position-1).message_id);
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final SystemNewsModel.SystemNewsItem systemNewsItem = listSystemNews.get(position-1);
								// The posting opens only when the server accepted the read mark,
								// while the item is marked read locally either way.
								if (isAddReadSysMsg) {
									Intent intent = new Intent(context, PostingActivity.class);
									intent.putExtra(Config.EXTRA_KEY_POSTING_READ_TYPE, PostingActivity.READ_TYPE_COMMENT);//设为已阅读
									intent.putExtra(Config.EXTRA_KEY_POSTING_ID, systemNewsItem.data.postId);
									startActivityForResult(intent, REMOVE);
								}
								systemNewsItem.read_flag = "1";
								if (systemNewsItem.read_flag.equals("1")) {
									//把badge设为已读（badge视图的id为1）
									if (view.findViewById(1)!=null && view.findViewById(1).getVisibility() == View.VISIBLE) {
										view.findViewById(1).setVisibility(View.GONE);
										//修改notiyfrgemt上的数字
										newsFragment.MinusSystemNewsCount();
									}
								}
							}
						});
					}
				});
			}
		});

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The first call shows the loading animation and hides the list and footer before fetching;
	 * later calls just refresh.
	 */
	@Override
	protected void LazyLoad() {
		if (hasInitedView) {
			refreshNews();
		} else {
			ll_section_loading.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			ll_nomore_data.setVisibility(View.GONE); 
			new ScreenLoadingView(ll_section_loading).start();
			refreshNews();
			hasInitedView = true;
		}
	}

	private void refreshNews() {
		threadPoolUtils.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A refresh always starts again at page 1 and sends "0" instead of a time
					// stamp.
					systemPageCount = 1;
					final SystemNewsModel newsCountModel = HttpProxy.getInstance().requestPartSystemNewsCount(context,
							systemPageCount, "0");
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ll_section_loading.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							//显示没有数据提示条目
							showNoMoreDataFooter(newsCountModel.data.unReadList.size());
							// Page 1 is now loaded, so the counter moves to 2 before the list is
							// replaced with the new items.
							systemPageCount ++;
							listSystemNews.clear();
							listSystemNews.addAll(newsCountModel.data.unReadList);
							adapter.notifyDataSetChanged();
							
						}
						});
				} catch (Exception e) {
					// A failed refresh is reported through LazyFragment instead of being ignored
					// as in loadMore.
					notifyLoadFailed();
				}finally{
					Common.finishRefresh(context, listview);
				}
			}
		});
	}
	
	/**
	 * A page holding exactly the fixed server page size (10) is taken to mean more may follow, so
	 * the footer is hidden; any smaller count, including 0, shows it. For example, 10 items hide
	 * it and 7 items show it.
	 */
	private void showNoMoreDataFooter(int itemCount) {
		try {
			//如果返回的条目数为指定的，则默认还有更多数据，删除没有更多数据条目，否则显示
			if (itemCount == Config.SERVER_RESPONSE_FIXED_ITEM_COUNT_MESSAGE) {
				ll_nomore_data.setVisibility(View.GONE);
			} else {
				ll_nomore_data.setVisibility(View.VISIBLE);
				listview.getRefreshableView().setFooterDividersEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
