/*
 * Binds the current user's own comments to rows of the item_news layout. The avatar and nickname
 * in every row come from the user held by MissApplication, read once in the constructor. The
 * comment text, formatted date and post title come from each MyCommentModel.
 */
package com.soldalin.miss.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.model.UserModel;
import com.soldalin.miss.model.MyCommentModel;
import com.soldalin.miss.settingView.CircleImageView;
import com.soldalin.miss.utils.Common;

import java.util.List;

/**
 * 适配评论过的列表
 * 
 */
public class MyCommentsAdapter extends BaseAdapter {

	/* 评论消息列表 */
	private List<MyCommentModel> listMyComment;
	/* 上下文环境 */
	private Activity context;
	/**
	 * The reference is taken at construction; if the application later replaces its userInfo
	 * object, this adapter keeps the old one.
	 */
	private UserModel userInfo;

	/**
	 * 构造方法，传入上下文环境，初始化评论消息列表和当前用户信息
	 */
	public MyCommentsAdapter(Activity context,
			List<MyCommentModel> listCommentNews) {
		this.context = context;
		this.listMyComment = listCommentNews;
		// The activity's Application must be a MissApplication, or this cast throws.
		userInfo = ((MissApplication) context.getApplication()).userInfo;
	}

	/**
	 * 判断如果消息列表为 null时，即返回0，否则，返回消息列表的size
	 */
	@Override
	public int getCount() {
		return listMyComment == null ? 0 : listMyComment.size();
	}

	/**
	 * 返回空对象，不实现
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * 返回0，不实现
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * listView适配器使用convertView缓存机制，所以使用内部类缓存减少view
	 */
	private static class ViewHolder {
		TextView tv_posting_title;
		CircleImageView iv_head;
		TextView tv_username;
		TextView tv_comment;
		TextView tv_date;
	}

	/**
	 * 创建view,减少findViewById的次数
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = context.getLayoutInflater().inflate(
					R.layout.item_news, null);
			viewHolder.iv_head = (CircleImageView) convertView
					.findViewById(R.id.iv_head);
			viewHolder.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewHolder.tv_comment = (TextView) convertView
					.findViewById(R.id.tv_comment);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_posting_title = (TextView) convertView
					.findViewById(R.id.tv_posting_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyCommentModel model = listMyComment.get(position);
		// Every row uses the current user's avatar and nickname, not data from the comment model.
		Common.displayRemoteImage(viewHolder.iv_head, userInfo.avatar, R.drawable.ic_default_head);
		viewHolder.tv_username.setText(userInfo.nickname);
		Common.setFaceRichText(context,viewHolder.tv_comment,model.conment_info,false);
		// Unlike the notification list, the raw date passes through Common.getTimeString before
		// display.
		viewHolder.tv_date.setText(Common.getTimeString(model.conment_date));
		if (model.postData != null) {
			viewHolder.tv_posting_title.setText(model.postData.posts_title);
		}else{
			viewHolder.tv_posting_title.setText("");
		}
		
		return convertView;
	}
}
