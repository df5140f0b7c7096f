/*
 * Binds comment-notification items to rows of the item_news layout, reusing each row's ViewHolder
 * from its tag. Each row shows the commenter's avatar and nickname, the comment through
 * Common.setFaceRichText, the date as given, and the post title. Items whose read_flag is "0" get
 * a small badge on the avatar. The badge is created once per holder by addNewsBadge and after that
 * only shown or hidden; a null list entry renders as an empty View.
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
import com.soldalin.miss.model.NewsCountModel;
import com.soldalin.miss.settingView.CircleImageView;
import com.soldalin.miss.utils.Common;

import java.util.List;

public class CommentNewsAdapter extends BaseAdapter {

	/* 评论消息列表 */
	private List<NewsCountModel.NewBeanItem> listCommentNews;
	/* 上下文环境 */
	private Activity context;

	/**
	 * 构造方法，传入上下文环境，初始化评论消息列表
	 */
	public CommentNewsAdapter(Activity context, List<NewsCountModel.NewBeanItem> listCommentNews) {
		this.context = context;
		this.listCommentNews = listCommentNews;
	}

	/**
	 * 判断如果消息列表为 null时，即返回0，否则，返回消息列表的size
	 */
	@Override
	public int getCount() {
		return listCommentNews == null ? 0 : listCommentNews.size();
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
		BadgeView bv = null;
	}

	/**
	 * 创建view,减少findViewById的次数
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A bare View left by a null entry has no holder, so it is not reused.
		if (convertView == null || convertView.getTag() == null) {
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
		NewsCountModel.NewBeanItem model = listCommentNews.get(position);
		if (model == null) {
			convertView = new View(context);
		} else {
			Common.displayRemoteImage(viewHolder.iv_head, model.userData.avatar,
					R.drawable.default_image);
			if (model.read_flag.equals("0")) {
				// The badge is made only the first time this holder shows an unread item. A
				// recycled holder keeps its badge and just makes it visible again, so a second
				// badge is never attached to the same avatar.
				if (viewHolder.bv == null) {
					viewHolder.bv = addNewsBadge(viewHolder.iv_head);
					viewHolder.bv.setId(1);
				} else {
					viewHolder.bv.setVisibility(View.VISIBLE);
				}
			} else {
				// A holder recycled from an unread row still has a visible badge, so it must be
				// hidden here; a holder that never had one needs nothing.
				if (viewHolder.bv != null) {
					viewHolder.bv.setVisibility(View.GONE);
				}
			}
			viewHolder.tv_username.setText(model.userData.nickname);
			Common.setFaceRichText(context,viewHolder.tv_comment,model.conment_info,false);
			viewHolder.tv_date.setText(model.conment_date);
			if (model.postData != null) {
				viewHolder.tv_posting_title.setText(model.postData.posts_title);
			} else {
				// Clears the title left from the recycled row when the item has no post.
				viewHolder.tv_posting_title.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Attaches a new badge to the given view, sized Config.NEWS_BADGE_SIZE_SMALL dp both ways
	 * through dp2px, and shows it at once; the caller keeps it in the holder.
	 */
	private BadgeView addNewsBadge(View view) {
		BadgeView bv = new BadgeView(context, view);
		bv.setWidth(UtilityHelper.dp2px(context, Config.NEWS_BADGE_SIZE_SMALL));
		bv.setHeight(UtilityHelper.dp2px(context, Config.NEWS_BADGE_SIZE_SMALL));
		bv.setBackgroundConerRadius(5);
		bv.show();
		return bv;

	}

}
