/*
 * Lists the signed-in user's comments through the shared paging list. Each page is fetched from
 * the server, and the comment id serves as the anchor for later pages.
 */
package com.soldalin.miss.activity;

import android.content.Intent;
import android.os.Bundle;

import com.soldalin.miss.adapter.MyCommentsAdapter;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.model.MyCommentModel;
import com.soldalin.miss.utils.HttpProxy;

import java.util.List;

/**
 * My comments, page by page; a tap opens the post at that comment.
 */
public class MyCommentsActivity extends MyListActivity<MyCommentModel> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init("我的评论", new MyCommentsAdapter(this, itemList));
	}

	@Override
	protected void requestPage(int page, int topId, List<MyCommentModel> list) throws Exception {
		HttpProxy.getInstance().requestMyComments(this, page, topId, list);
	}

	@Override
	protected int getItemId(MyCommentModel item) {
		// The id of the first comment in the list is sent as topId when later pages are requested.
		return item.id;
	}

	@Override
	protected int getPageSize() {
		return Config.SERVER_RESPONSE_FIXED_ITEM_COUNT_COMMENT;
	}

	@Override
	protected void onItemClick(MyCommentModel item) {
		// The post's id and its author's uid identify the post; commentid is added on top of what
		// the post list sends.
		Intent intent = new Intent(this, PostingActivity.class);
		intent.putExtra("postingid", item.postData.posts_id);
		intent.putExtra("postingUid", item.postData.uid);
		intent.putExtra("commentid", item.id);
		startActivity(intent);
	}
}
