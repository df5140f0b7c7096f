/*
 * Binds SystemNewsItem entries to item_news_system rows that show the message, the timestamp and a
 * header icon chosen by type. Unread items also get a small badge on that icon. Each row's
 * SystemHolder caches its child views and creates its BadgeView lazily. A recycled row therefore
 * reuses its badge and toggles its visibility instead of attaching another.
 */
package com.soldalin.miss.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.soldalin.miss.R;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.SystemNewsModel;
import com.soldalin.miss.settingView.CircleImageView;

import java.util.List;

public class SystemNewsAdapter extends BaseAdapter {
	private List<SystemNewsModel.SystemNewsItem> listSystemNews;
	private Activity context;

	public SystemNewsAdapter(Activity context,
			List<SystemNewsModel.SystemNewsItem> listSystemNews) {
		this.context = context;
		this.listSystemNews = listSystemNews;
	}

	@Override
	public int getCount() {
		return listSystemNews.size();
	}

	@Override
	public Object getItem(int position) {
		return listSystemNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SystemHolder systemHolder = null;
		if (convertView == null) {
			systemHolder = new SystemHolder();
			convertView = View.inflate(context, R.layout.item_news_system, null);
			systemHolder.iv_header = (CircleImageView) convertView
					.findViewById(R.id.iv_header);
			systemHolder.tv_news_notice = (TextView) convertView
					.findViewById(R.id.tv_news_notice);
			systemHolder.tv_send_time = (TextView) convertView
					.findViewById(R.id.tv_send_time);
			systemHolder.tv_new_content = (TextView) convertView
					.findViewById(R.id.tv_new_content);
			convertView.setTag(systemHolder);
		} else {
			systemHolder = (SystemHolder) convertView.getTag();
		}

		systemHolder.tv_new_content.setText(listSystemNews.get(position).message);
		systemHolder.tv_send_time.setText(listSystemNews.get(position).time_stamp);
		// Type "post" selects news_system_two, and any other type gets news_system_one. type must
		// be non-null, since equals is called on it.
		if(listSystemNews.get(position).type.equals("post")){
			systemHolder.iv_header.setImageResource(R.drawable.news_system_two);			
		}else{
			systemHolder.iv_header.setImageResource(R.drawable.news_system_one);
		}
		
		if(listSystemNews.get(position).read_flag.equals("0")){//未读
			// The badge is created once per row on its first unread bind, and after that it is
			// only shown or hidden, because the holder outlives the item it displays.
			if(systemHolder.bv == null){
				systemHolder.bv = addNewsBadge(systemHolder.iv_header);	
				systemHolder.bv.setId(1);
			}else{
				systemHolder.bv.setVisibility(View.VISIBLE);
			}
			
		}else{//已读
			if(systemHolder.bv != null)
				systemHolder.bv.setVisibility(View.GONE);
		}
		
		return convertView;
	}
    
	public class SystemHolder {
        /**
         * Stays null until the row first displays an unread item; getView sets it and keeps it
         * with the recycled row.
         */
        BadgeView bv = null;
		public CircleImageView iv_header;
		public TextView tv_news_notice;
		public TextView tv_send_time;
		public TextView tv_new_content;
	}
	
	/**
	 * Attaches a badge to the given view, sized from Config.NEWS_BADGE_SIZE_SMALL converted from
	 * dp to pixels by UtilityHelper.dp2px, with corner radius 5, and shows it at once.
	 */
	private BadgeView addNewsBadge(View view) {
		BadgeView badge = new BadgeView(context, view);
		badge.setWidth(UtilityHelper.dp2px(context, Config.NEWS_BADGE_SIZE_SMALL));
		badge.setHeight(UtilityHelper.dp2px(context, Config.NEWS_BADGE_SIZE_SMALL));
		badge.setBackgroundConerRadius(5);	
		badge.show();
		
		return badge;
	}
}
