/*
 * Binds SectionModel entries to item_posting_section rows. Each row shows a remotely loaded logo,
 * the section name, its today count and its description. Rows are recycled through a ViewHolder
 * kept in the row's tag, so child lookups happen only when a row is first inflated.
 */
package com.soldalin.miss.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldalin.miss.R;
import com.soldalin.miss.model.SectionModel;
import com.soldalin.miss.settingView.SelectableRoundedImageView;
import com.soldalin.miss.utils.Common;

import java.util.List;

public class SectionListAdapter extends BaseAdapter {
	private Activity context;
	private List<SectionModel> sectionList;
	
	public SectionListAdapter(Activity context, List<SectionModel> sectionList){
		this.context = context;
		this.sectionList = sectionList;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return this.sectionList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null){
			// The holder and its four child references are created only together with a freshly
			// inflated row.
			viewHolder = new ViewHolder();
			convertView = context.getLayoutInflater().inflate(R.layout.item_posting_section, null);
			viewHolder.iv_section_logo = (SelectableRoundedImageView)convertView.findViewById(R.id.iv_section_logo);
			viewHolder.tv_section_title = (TextView)convertView.findViewById(R.id.tv_section_title);
			viewHolder.tv_section_count = (TextView)convertView.findViewById(R.id.tv_section_count);
			viewHolder.tv_section_desc = (TextView)convertView.findViewById(R.id.tv_section_desc);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		SectionModel forumModel = this.sectionList.get(position);
		// The logo loads through Common.displayRemoteImage, with default_image as the fallback
		// resource.
		Common.displayRemoteImage(viewHolder.iv_section_logo, forumModel.forum_img_url, R.drawable.default_image);
		viewHolder.tv_section_title.setText(forumModel.forum_name);
		// The count is prefixed with a label, so a todaycount of 12 shows as 今日数：12.
		viewHolder.tv_section_count.setText("今日数：" + forumModel.todaycount);
		viewHolder.tv_section_desc.setText(forumModel.forum_info);
		
		return convertView;
	}	
	
	private static class ViewHolder{
		SelectableRoundedImageView iv_section_logo;
		TextView tv_section_title;
		TextView tv_section_count;
		TextView tv_section_desc;
	}
}
