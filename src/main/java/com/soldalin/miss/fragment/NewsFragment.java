package com.soldalin.miss.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.readystatesoftware.viewbadger.BadgeView;
import com.viewpagerindicator.TabPageIndicator;
import com.soldalin.miss.LazyFragment;
import com.soldalin.miss.R;
import com.soldalin.miss.activity.MainActivity;
import com.soldalin.miss.adapter.NewsPagerAdapter;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.NewsCountModel;

public class NewsFragment extends LazyFragment {

	private View viewRoot;
	private Activity context;
	
    private ImageView bigIv;
    private ImageView smallIv;
	private LinearLayout tabLayout;
	private LinearLayout ll_section_loading;

	private NewsPagerAdapter adapter;

	private NewsCountModel newsCountInfo;
	private BadgeView badgeCommentNews;
	private BadgeView badgeSystemNews;
	
	public void setNewsCountInfo(NewsCountModel newsCountInfo) {
		this.newsCountInfo = newsCountInfo;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	
    @Override    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,    
                             Bundle savedInstanceState) {

    	if (viewRoot == null){
	    	viewRoot = inflater.inflate(R.layout.fragment_news, null);

	    	adapter = new NewsPagerAdapter(this.getFragmentManager(), this);
	    	final ViewPager pager_tab = (ViewPager) viewRoot.findViewById(R.id.pager_tab);
            bigIv=(ImageView)viewRoot.findViewById(R.id.big);
            smallIv=(ImageView)viewRoot.findViewById(R.id.small);
	    	ll_section_loading = (LinearLayout) viewRoot.findViewById(R.id.ll_section_loading);
	    	
	    	pager_tab.setAdapter(adapter);
	    	
	    	TabPageIndicator indicator_tab = (TabPageIndicator) viewRoot.findViewById(R.id.indicator_tab);
	    	indicator_tab.setViewPager(pager_tab);
			tabLayout=((LinearLayout)indicator_tab.getChildAt(0));
    	}
    	
    	return viewRoot;    
    } 
    

    private BadgeView addBadgeView(View target){
		BadgeView badge = new BadgeView(context,target);
		badge.setWidth(UtilityHelper.dp2px(context, Config.NEWS_BADGE_SIZE_SMALL));
		badge.setHeight(UtilityHelper.dp2px(context, Config.NEWS_BADGE_SIZE_SMALL));
		badge.setBackgroundConerRadius(5);
		badge.setBadgeMargin(UtilityHelper.dp2px(context, 41),UtilityHelper.dp2px(context, 10));
		badge.show();
		return badge;
    }
    
	@Override
	protected void LazyLoad() {

		if (newsCountInfo.data.unReadReplyMsgCount != 0){
			View target = tabLayout.getChildAt(0);
			badgeCommentNews = addBadgeView(target);
		}
		
		if (newsCountInfo.data.unReadSystemMsgCount != 0){
			View target = tabLayout.getChildAt(1);
			badgeSystemNews = addBadgeView(target);
		}
	}
	
	public void MinusCommentNewsCount(){
		newsCountInfo.data.unReadReplyMsgCount--; 
		((MainActivity)getActivity()).minusNewsCount();
		if (newsCountInfo.data.unReadReplyMsgCount <= 0){
			badgeCommentNews.hide();
		}
	}
	
	public void MinusSystemNewsCount(){
		newsCountInfo.data.unReadSystemMsgCount--; 
		((MainActivity)getActivity()).minusNewsCount();
		if (newsCountInfo.data.unReadSystemMsgCount <= 0){
			badgeSystemNews.hide();
		}
	}
}
