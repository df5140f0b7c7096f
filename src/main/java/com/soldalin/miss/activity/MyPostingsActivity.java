/*
 * Lists the signed-in user's posts through the shared paging list and deletes them on request.
 * Pages come from the server, with the first post's id as the anchor. A tap opens the post.
 * onDeletePosting runs the delete on a pool thread behind a loading dialog and drops the row only
 * when the server reports success.
 */
package com.soldalin.miss.activity;

import android.content.Intent;
import android.os.Bundle;

import com.soldalin.miss.adapter.PostingListAdapter;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.model.PostingItemModel;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.LoadingDialogUtils;

import java.util.List;

/**
 * My posts, page by page; a post opens on a tap, and the adapter's delete button removes one.
 */
public class MyPostingsActivity extends MyListActivity<PostingItemModel> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init("我的帖子", new PostingListAdapter(this, true, itemList));
	}

	@Override
	protected void requestPage(int page, int topId, List<PostingItemModel> list) throws Exception {
		HttpProxy.getInstance().requestMyPostings(this, page, topId, list);
	}

	@Override
	protected int getItemId(PostingItemModel item) {
		return item.posts_id;
	}

	@Override
	protected int getPageSize() {
		return Config.SERVER_RESPONSE_FIXED_ITEM_COUNT_POSTING;
	}

	@Override
	protected void onItemClick(PostingItemModel item) {
		Intent intent = new Intent(this, PostingActivity.class);
		intent.putExtra("postingid", item.posts_id);
		intent.putExtra("postingUid", item.uid);
		startActivity(intent);
	}

	/** Called by the adapter once the user confirmed: deletes the post and drops its row. */
	public void onDeletePosting(final int position) {
		final LoadingDialogUtils dialogUtils = new LoadingDialogUtils(this);
		dialogUtils.showDeleteDialog();
		// The item is captured now and later removed as an object, not by its old position.
		final PostingItemModel item = itemList.get(position);
		threadPoolUtils.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				boolean ret = false;
				try {
					// Any exception counts as a failed delete: the dialog still closes and the row
					// stays.
					ret = HttpProxy.getInstance().deletePosting(MyPostingsActivity.this, item.posts_id);
				} catch (Exception e) {
				}
				final boolean deleted = ret;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialogUtils.getDialog().dismiss();
						if (deleted) {
							itemList.remove(item);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}
}
