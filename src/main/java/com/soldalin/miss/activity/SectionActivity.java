/*
 * Shows one forum section: a header with the section's logo, name, post count, post-type radio
 * buttons and pinned posts, above a pull-to-refresh list of posts that ends in a "no more data"
 * footer. onCreate builds the views in initView, and initPostingList starts the first load. Loads
 * run on ThreadPoolUtils' executor, collect results through HttpProxy into temporary lists, and
 * hand them back to the UI thread with runOnUiThread. curPostingType and curRequestPage are shared
 * between these tasks: pulling down reloads page 1 of the current type, and pulling up appends the
 * next page.
 */
package com.soldalin.miss.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.R;
import com.soldalin.miss.adapter.PostingListAdapter;
import com.soldalin.miss.adapter.TopPostingListAdapter;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.model.PostingItemModel;
import com.soldalin.miss.model.SectionModel;
import com.soldalin.miss.model.TopPostingModel;
import com.soldalin.miss.settingView.CircleImageView;
import com.soldalin.miss.settingView.ListViewInScrollView;
import com.soldalin.miss.settingView.ScreenLoadingView;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class SectionActivity extends BaseActivity {

	/** 分区名称 */
	private TextView tv_section_title;
	/** 分区logo */
	private CircleImageView iv_section_logo;
	/** 发帖总数 */
	private TextView tv_posting_count;
	/** 分区帖子类型 */
	private RadioGroup rg_posting_type;
	/** 分区置顶帖列表 */
	private ListViewInScrollView lv_section_top;
	/** 分区的根 */
	private LinearLayout ll_section_root;
	/** 分区等加载时的loading */
	private LinearLayout ll_section_loading;
	/** 分区的帖子列表 */
	private PullToRefreshListView lv_section_posting;
	/** 无更多数据的footer */
	private LinearLayout ll_nomore_data;
	/** 发帖 */
	private FrameLayout fl_new_posting;
	/** 返回顶部 */
	private ImageView iv_section_totop;
	
	/**
	 * Read from the "section" intent extra in initHead; background loads use its forum_id, so it
	 * must be set before any refresh starts.
	 */
	private SectionModel sectionModel;
	
	/**
	 * Each list is handed to its adapter once and then cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing the same instance.
	 */
	private List<TopPostingModel> topPostingList;
	private TopPostingListAdapter topPostingListAdapter;
	private List<PostingItemModel> postingItemList;
	private PostingListAdapter postingListAdapter;
	/**
	 * One of HttpProxy's POSTING_TYPE_ values, matching the radio buttons; recommended is fetched
	 * first.
	 */
	private int curPostingType = HttpProxy.POSTING_TYPE_RECOMMEND;
	private ThreadPoolUtils threadPoolUtils;
	private HttpProxy httpProxy;
	/**
	 * Starts at 0, becomes 1 after each successful refresh, and rises by one only when
	 * loadMorePosting gets items back. For example, after a refresh it is 1, a pull-up asks for
	 * page 2, and if that page has items the value becomes 2.
	 */
	private int curRequestPage = 0;
	private boolean isAfterCommitPosting = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_section);
		threadPoolUtils = new ThreadPoolUtils();
		httpProxy = HttpProxy.getInstance();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void init() {
		baseInit();
		initView();
	}
	
	private void initView() {
		ImageButton btnExit = getExit();
		// exit按钮的监听事件
		btnExit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Result code 9 is the same code the back key returns in onKeyDown, so
						// both ways of leaving look alike to the caller.
						setResult(9);
						finish();
					}
		});
		// The header is inflated without a parent, so its child views are found through the header
		// view; the loading overlay and the post list come from the activity's own layout.
		View view = getLayoutInflater().inflate(R.layout.layout_section_header, null);
		iv_section_logo = (CircleImageView) view.findViewById(R.id.iv_section_logo);
		tv_section_title = (TextView) view.findViewById(R.id.tv_section_title);
		tv_posting_count = (TextView) view.findViewById(R.id.tv_posting_count);
		rg_posting_type = (RadioGroup) view.findViewById(R.id.rg_posting_type);
		lv_section_top = (ListViewInScrollView) view.findViewById(R.id.lv_section_top);
		ll_section_root = (LinearLayout) view.findViewById(R.id.ll_section_root);
		ll_section_loading = (LinearLayout) findViewById(R.id.ll_section_loading);
		lv_section_posting = (PullToRefreshListView) findViewById(R.id.lv_section_posting);
		// The header and footer are added before initPostingList calls setAdapter, which older
		// ListView versions require. Passing false as isSelectable keeps them from being clicked
		// like posts.
		lv_section_posting.getRefreshableView().addHeaderView(view, null, false);
		lv_section_posting.getRefreshableView().setHeaderDividersEnabled(false);
		ll_nomore_data = (LinearLayout) getLayoutInflater().inflate(R.layout.item_nomore_data, null);
		lv_section_posting.getRefreshableView().addFooterView(ll_nomore_data,null,false);
		lv_section_posting.getRefreshableView().setFooterDividersEnabled(false);
		
		fl_new_posting = (FrameLayout) findViewById(R.id.fl_new_posting);
		iv_section_totop = (ImageView) findViewById(R.id.iv_section_totop);
		// Order matters here: initHead must run before initPostingList, because the first
		// refreshPostingList reads sectionModel. The loading overlay started here is hidden again
		// when a refresh finishes or fails.
		initVisible();
		initHead();
		initPostingTypeRG();
		initTopList();
		initPostingList();
		initNewPosting();
		initListView();
	}
	
	/**
	 * 初始化分区控件的可见性
	 */
	private void initVisible() {
		ll_section_loading.setVisibility(View.VISIBLE);
		ScreenLoadingView loadingView = new ScreenLoadingView(ll_section_loading);
		loadingView.start();
	}
	/**
	 * 初始化分区信息
	 */
	private void initHead() {
		// The caller must pass a SectionModel under "section". If it is absent, this returns null
		// and the next line throws.
		sectionModel = getIntent().getParcelableExtra("section");
		
		setTVTitle(sectionModel.forum_name);
		
		Common.displayRemoteImage(iv_section_logo, sectionModel.forum_img_url, R.drawable.ic_default_head);
		tv_section_title.setText(sectionModel.forum_name);
	}
	
	/**
	 * 初始化按钮和开始监听
	 */
	private void initPostingTypeRG() {
		rg_posting_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id leaves curPostingType unchanged but still falls through to the
				// reload below.
				switch (checkedId) {
				case R.id.btn_section_recommend:
					curPostingType = HttpProxy.POSTING_TYPE_RECOMMEND;
					break;
				case R.id.btn_section_newest:
					curPostingType = HttpProxy.POSTING_TYPE_NEWEST;
					break;
				case R.id.btn_section_best:
					curPostingType = HttpProxy.POSTING_TYPE_ESSENCE;
					break;
				default:
					break;
				}
				// Each change of type reloads page 1 of that type and replaces both lists.
				refreshPostingList(curPostingType);
			}
		});
	}
	/**
	 * 初始化置顶帖列表
	 */
	private void initTopList() {
		topPostingList = new ArrayList<TopPostingModel>();
		topPostingListAdapter = new TopPostingListAdapter(this, topPostingList);
		lv_section_top.setAdapter(topPostingListAdapter);
	}
	/**
	 * 初始化主题帖列表
	 */
	private void initPostingList() {
		postingItemList = new ArrayList<PostingItemModel>();
		postingListAdapter = new PostingListAdapter(this, false, postingItemList);
		lv_section_posting.setAdapter(postingListAdapter);
		lv_section_posting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SectionActivity.this, PostingActivity.class);
				//头部占用了2个位置
				PostingItemModel postItem = postingItemList.get(position - 2);
				intent.putExtra("postingid", postItem.posts_id);
				intent.putExtra("postingUid", postItem.uid);
				startActivity(intent);
			}
		});
		//首先刷新帖子列表
		refreshPostingList(curPostingType);
	}
	
	private void refreshPostingList(final int postingType) {
		//获取置顶帖列表和主题帖列表
		threadPoolUtils.getExecutorService().execute(new Runnable() {
			
			// Results go into these task-local lists on the worker thread, so the adapter-backed
			// lists are only changed on the UI thread, in showPostingDetails.
			final List<TopPostingModel> tempTopList = new ArrayList<TopPostingModel>();
			final List<PostingItemModel> tempItemList = new ArrayList<PostingItemModel>();
			@Override
			public void run() {
				try {
					// The call returns the section's total post count and fills both temporary
					// lists.
					int postingTotalCount = httpProxy.requestSectionPostings(SectionActivity.this, sectionModel.forum_id, postingType,tempTopList,tempItemList);
					//刷新成功时,设为第1页
					curRequestPage = 1;
					showPostingDetails(postingTotalCount);
				} catch (Exception e) {
					// On failure the shown lists stay as they were; only the pull indicator is
					// stopped and the loading overlay is hidden.
					Common.finishRefresh(SectionActivity.this, lv_section_posting);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ll_section_loading.setVisibility(View.GONE);
						}
					});
				}
			}
			
			private void showPostingDetails(final int postingTotalCount) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The footer depends on how many posts this page returned, not on the
						// running total.
						showNoMoreDataFooter(tempItemList.size());
						tv_posting_count.setText("发帖总数: " + postingTotalCount);
						// With no pinned posts the list is only hidden, and its previous contents
						// stay in topPostingList.
						if(tempTopList.isEmpty()) {
							lv_section_top.setVisibility(View.GONE);
						}
						else {
							lv_section_top.setVisibility(View.VISIBLE);
							
							topPostingList.clear();
							topPostingList.addAll(tempTopList);
							topPostingListAdapter.notifyDataSetChanged();
						}
						
						// A refresh discards earlier pages entirely and restarts from the returned
						// first page.
						postingItemList.clear();
						postingItemList.addAll(tempItemList);
						postingListAdapter.notifyDataSetChanged();
						lv_section_posting.onRefreshComplete();
						ll_section_loading.setVisibility(View.GONE);
					}
				});
			}
		});
	}
	
	/**
	 * 加载下一页的主题帖
	 */
	private void loadMorePosting() {
		threadPoolUtils.getExecutorService().execute(new Runnable() {
			
			final List<PostingItemModel> list = new ArrayList<PostingItemModel>();
			@Override
			public void run() {
				try {
					// The request sends the id of the first post currently shown together with the
					// next page number. postingItemList is read here on the worker thread. If it
					// is empty, get(0) throws and the catch branch below runs.
					httpProxy.requestMorePostings(SectionActivity.this, sectionModel.forum_id, postingItemList.get(0).posts_id, curPostingType, curRequestPage + 1, list);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showNoMoreDataFooter(list.size());
							// The page counter advances only when items arrive, so an empty
							// pull-up asks for the same page again next time.
							if(list.size() > 0) {
								curRequestPage++;
								postingItemList.addAll(list);
								postingListAdapter.notifyDataSetChanged();
							}
							lv_section_posting.onRefreshComplete();
						}
					});
				} catch (Exception e) {
					// Whatever list holds when the exception is thrown is applied with the same
					// rule as on success, and the loading overlay is also hidden.
					Common.finishRefresh(SectionActivity.this, lv_section_posting);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showNoMoreDataFooter(list.size());
							if (list.size() > 0) {
								curRequestPage++;
								postingItemList.addAll(list);
								postingListAdapter.notifyDataSetChanged();
							}
							lv_section_posting.onRefreshComplete();
							ll_section_loading.setVisibility(View.GONE);
						}
					});
				}
			}
		});
	}
	
	/**
	 * 显示无更多数据的footer<br>
	 * 根据服务器响应的条数判断footer是否显示
	 * @param itemCount 服务器响应的条数
	 */
	private void showNoMoreDataFooter(final int itemCount) {
		// Only a page of exactly the configured fixed size hides the footer; a short page, an
		// empty page or a larger one shows it.
		if(itemCount == Config.SERVER_RESPONSE_FIXED_ITEM_COUNT_POSTING) {
			ll_nomore_data.setVisibility(View.GONE);
		}
		else {
			ll_nomore_data.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化发帖
	 */
	private void initNewPosting() {
		fl_new_posting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(SectionActivity.this, NewPostingActivity.class);
				intent.putExtra("sectionid", sectionModel.forum_id);
				// The result for this request code reaches onActivityResult, which only calls
				// super, so the list is not reloaded on return.
				startActivityForResult(intent, Config.REQUEST_CODE_SECTION_2_NEWPOSTING);
			}
		});
	}
	
	/**
	 * 初始化PullToRefreshListview的事件<br>
	 * 例如:下拉刷新和上拉加载更多
	 */
	private void initListView() {
		iv_section_totop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lv_section_posting.getRefreshableView().smoothScrollToPosition(0);
			}
		});
		lv_section_posting.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The index counts the header rows too, so the to-top button appears only once the
				// fifth row or beyond is at the top.
				if(firstVisibleItem > 3) {
					iv_section_totop.setVisibility(View.VISIBLE);
				}
				else {
					iv_section_totop.setVisibility(View.GONE);
				}
			}
		});
		
		//初始化下拉刷新监听器
		lv_section_posting.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page 1 of the current type and resets curRequestPage to 1.
				refreshPostingList(curPostingType);
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up appends page curRequestPage + 1.
				loadMorePosting();
			}
		});
		
		//上拉时隐藏发帖按钮,复位后再显示
		lv_section_posting.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Only pulls from the end matter. The new-post button is set INVISIBLE, so it
				// still takes up its space, while the pull is in progress, and it is shown again
				// once the list returns to RESET.
				if(direction == PullToRefreshBase.Mode.PULL_FROM_END) {
					if(state == PullToRefreshBase.State.RESET) {
						fl_new_posting.setVisibility(View.VISIBLE);
					}
					else {
						fl_new_posting.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back presses return result 9, like the exit button, and consume the event; every other
		// key is passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{

			setResult(9);
			finish();
			return true;
		}

			return super.onKeyDown(keyCode, event);

	}
}
