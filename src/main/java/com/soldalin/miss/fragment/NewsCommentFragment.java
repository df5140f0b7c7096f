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
import com.soldalin.miss.adapter.CommentNewsAdapter;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.model.NewsCountModel;
import com.soldalin.miss.settingView.ScreenLoadingView;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentFragment extends LazyFragment{

	private View viewRoot = null;
	private Activity context;

	private PullToRefreshListView listview;
	private List<NewsCountModel.NewBeanItem> listCommentNews = new ArrayList<NewsCountModel.NewBeanItem>();
	private LinearLayout ll_section_loading, ll_nomore_data;
	
	private NewsFragment newsFragment;
	
	private int pageCount = 0;

	private ThreadPoolUtils threadPoolUtils;
	private CommentNewsAdapter adapter;
	
	public NewsCommentFragment(NewsFragment fragment){
		super();
		newsFragment = fragment;
	}
	
	public NewsCommentFragment(){
		super();
	}
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();
        threadPoolUtils = new ThreadPoolUtils();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		if (viewRoot == null){
			viewRoot = inflater.inflate(R.layout.layout_list_news, null);
			hasCreatedView = true;
	    	listview = (PullToRefreshListView) viewRoot.findViewById(R.id.listview);
	    	ll_section_loading = (LinearLayout) viewRoot.findViewById(R.id.ll_section_loading);
	    	ll_nomore_data = (LinearLayout) View.inflate(context, R.layout.item_nomore_data, null);
	    	listview.getRefreshableView().addFooterView(ll_nomore_data,null, false);
	    	
	    	listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					refreshNews();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					loadMore();
				}
			});
		}
		return viewRoot;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tryLoad();
	}
	

    protected void loadMore() {

    	threadPoolUtils.getExecutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				final NewsCountModel loadMoreList;
				try {
					loadMoreList = HttpProxy.getInstance().requestPartUnreadNewsCount(context, pageCount+1, listCommentNews.get(0).id);
					
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showNoMoreDataFooter(loadMoreList.data.unReadList.size());

							if (loadMoreList.data.unReadList.size() > 0){
								pageCount++;
								listCommentNews.addAll(loadMoreList.data.unReadList);
								adapter.notifyDataSetChanged();
							}
						}
					});
				} catch (Exception e) {
				} finally {
					Common.finishRefresh(context, listview);
				}
				
			}
		});
    
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void LazyLoad() {
		
		if(hasInitedView){
			refreshNews();
		}else{
			ll_section_loading.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			ll_nomore_data.setVisibility(View.GONE);
			new ScreenLoadingView(ll_section_loading).start();
			
			adapter = new CommentNewsAdapter(getActivity(), listCommentNews);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

					NewsCountModel.NewBeanItem model = listCommentNews.get(position-1);
					Intent intent = new Intent(context, PostingActivity.class);
					intent.putExtra("postingReadType", PostingActivity.READ_TYPE_COMMENT);
					intent.putExtra("postingid", model.postData.posts_id);
					intent.putExtra("commentid", model.id);
					context.startActivity(intent);
					
					model.read_flag = "1";
					if(model.read_flag.equals("1")){
						if(view.findViewById(1) != null && view.findViewById(1).getVisibility() == View.VISIBLE){
							view.findViewById(1).setVisibility(View.GONE);
							newsFragment.MinusCommentNewsCount();
						}
					}
				}
			});

			refreshNews();
			hasInitedView = true;
		}
		
	}
	
	private void refreshNews(){

		threadPoolUtils.getExecutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				final NewsCountModel newsCountModel;
				try {
					newsCountModel = HttpProxy.getInstance().requestUnreadNewsCount();
					
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showNoMoreDataFooter(newsCountModel.data.unReadList.size());
							pageCount = 1;
							listCommentNews.clear();
							listCommentNews.addAll(newsCountModel.data.unReadList);
							adapter.notifyDataSetChanged();
							
							ll_section_loading.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
					});
				} catch (Exception e) {
					notifyLoadFailed();
				}finally{
					Common.finishRefresh(context, listview);
				}
				
			}
		});
    
	}

	private void showNoMoreDataFooter(int itemCount) {
		try {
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
