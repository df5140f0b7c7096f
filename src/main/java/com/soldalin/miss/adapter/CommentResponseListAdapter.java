/*
 * Lists the replies under one posting comment, showing either only the first reply or all of them
 * depending on a toggle flag. Each row gets a nickname prefix from getAddresserStr, which asks the
 * owning PostingCommentListAdapter for the uid of the comment's author. The reply text then goes
 * through Common.setFaceRichText.
 */
package com.soldalin.miss.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldalin.miss.R;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.CommentResponseModel;
import com.soldalin.miss.utils.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论回复的listView适配器，管理评论回复的列表数据
 * 
 */
public class CommentResponseListAdapter extends BaseAdapter {
	// 上下文环境
	private Activity context;
	// 评论回复列表
	private List<CommentResponseModel> responseList = new ArrayList<CommentResponseModel>();
	// 是否显示全部
	private boolean showAllComment = false;
	private PostingCommentListAdapter commentListAdapter;

	/**
	 * 构造方法，初始化数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param responseList
	 *            评论回复列表
	 */
	public CommentResponseListAdapter(Activity context,
			List<CommentResponseModel> responseList,
			PostingCommentListAdapter commentListAdapter) {
		this.context = context;
		this.responseList = responseList;
		this.commentListAdapter = commentListAdapter;
	}

	/**
	 * 重置数据
	 * 
	 * @param responseList
	 */
	public void resetData(List<CommentResponseModel> responseList) {
		// Does not notify; the caller must refresh, as PostingCommentListAdapter does by setting
		// this adapter on the list again.
		this.responseList = responseList;
	}

	/**
	 * 添加评论回复
	 * 
	 * @param model
	 */
	public void addCommentResponse(CommentResponseModel model) {
		// New replies go to index 0, so the newest one is the row shown while collapsed.
		responseList.add(0, model);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// With 3 replies the count is 1 until switchShowAllComment is called, then 3; an empty
		// list gives 0 either way.
		int size = 0;
		if (responseList.size() == 0) {
			size = 0;
		} else if (showAllComment) {
			size = responseList.size();
		} else {
			size = 1;
		}
		return size;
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = context.getLayoutInflater().inflate(
					R.layout.item_comment_response, null);
			viewHolder.tv_comment_response = (TextView) convertView
					.findViewById(R.id.tv_comment_response);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CommentResponseModel model = responseList.get(position);
		if (model != null) {

			viewHolder.tv_comment_response.setText(getAddresserStr(model));
			Common.setFaceRichText(context, viewHolder.tv_comment_response, model.conment_info, true);
		}
		return convertView;
	}

	// 生成回复者（及被回复者）昵称前缀
	public CharSequence getAddresserStr(CommentResponseModel model) {
		// With no replied-to user the prefix is empty. If the replied-to uid equals the comment
		// author's uid, only "nickname: " is shown; otherwise it is "nickname @ target：". getUid
		// returns -1 for a comment it has not seen, which gives the @ form unless the target's uid
		// is also -1.
		return model.beReplyUserData != null ? commentListAdapter.getUid(model.comment_id) == model.beReplyUserData.uid
				? Html.fromHtml(UtilityHelper.getUnderlineText(model.userData.nickname) + ": ")
				: Html.fromHtml(UtilityHelper.getUnderlineText(model.userData.nickname) + " @ "
						+ UtilityHelper.getUnderlineText(model.beReplyUserData.nickname) + "：")
				: "";
	}

	// 切换显示更多
	public void switchShowAllComment() {
		// Only flips the flag; getCount changes only after the caller calls notifyDataSetChanged.
		showAllComment = !showAllComment;
	}

	private static class ViewHolder {
		TextView tv_comment_response;
	}
}
