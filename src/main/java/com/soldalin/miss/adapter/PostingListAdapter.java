/*
 * Binds a list of PostingItemModel entries to item_posting rows in one of two modes fixed at
 * construction. getView inflates a row or reuses one, caches its child views in a ViewHolder
 * through findView, and then initView fills them from the item at that position. In my-postings
 * mode each row shows a delete icon instead of the owner's nickname. Tapping that icon opens a
 * ConfirmDlg whose OK button calls back into MyPostingsActivity with the row position. Thumbnails
 * load asynchronously through the shared ImageLoader singleton.
 */
package com.soldalin.miss.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.soldalin.miss.R;
import com.soldalin.miss.activity.MyPostingsActivity;
import com.soldalin.miss.dialog.ConfirmDlg;
import com.soldalin.miss.model.PostingItemModel;
import com.soldalin.miss.settingView.SelectableRoundedImageView;
import com.soldalin.miss.utils.Common;

import java.util.List;

public class PostingListAdapter extends BaseAdapter {
	
	/**
	 * When mIsMyPostings is true this must be a MyPostingsActivity, because the delete
	 * confirmation casts it to that type.
	 */
	private Activity context;
	private boolean mIsMyPostings;
	private List<PostingItemModel> postingList = null;
	private ImageLoader imageLoader;
	
	/**
	 * Holds the most recently opened delete dialog, and its button callbacks hide the dialog
	 * through this field.
	 */
	private ConfirmDlg dlgConfirmDelPosting;
	
	public PostingListAdapter(Activity context, boolean isMyPostings, List<PostingItemModel> postingList){
		this.context = context;
		this.mIsMyPostings = isMyPostings;
		this.postingList = postingList;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows instead of failing.
		return postingList == null ? 0 : postingList.size();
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
			// Only a fresh row is inflated and searched for its children; a recycled row already
			// carries its ViewHolder in its tag.
			convertView = context.getLayoutInflater().inflate(R.layout.item_posting, null);
			viewHolder = findView(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		initView(position, viewHolder);	
				
		return convertView;
	}
	
	private static class ViewHolder{
		TextView tv_ic_essence;
		TextView tv_posting_title;
		TextView tv_posting_owner;
		ImageView iv_delete_posting;
		FrameLayout fl_posting_thumb;
		SelectableRoundedImageView iv_posting_thumb;
		TextView tv_thumb_count;
		TextView tv_posting_content;
		TextView tv_read_count;
		TextView tv_comment_count;
		TextView tv_praise_count;	
	}
	
	private ViewHolder findView(View convertView) {		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_ic_essence = (TextView)convertView.findViewById(R.id.tv_ic_essence);
		viewHolder.tv_posting_title = (TextView)convertView.findViewById(R.id.tv_posting_title);
		viewHolder.tv_posting_owner = (TextView)convertView.findViewById(R.id.tv_posting_owner);
		viewHolder.iv_delete_posting = (ImageView)convertView.findViewById(R.id.iv_delete_posting);
		viewHolder.fl_posting_thumb = (FrameLayout)convertView.findViewById(R.id.fl_posting_thumb);
		viewHolder.iv_posting_thumb = (SelectableRoundedImageView)convertView.findViewById(R.id.iv_posting_thumb);		
		viewHolder.tv_thumb_count = (TextView)convertView.findViewById(R.id.tv_thumb_count);
		viewHolder.tv_posting_content = (TextView)convertView.findViewById(R.id.tv_posting_content);
		viewHolder.tv_read_count = (TextView)convertView.findViewById(R.id.tv_read_count);
		viewHolder.tv_praise_count = (TextView)convertView.findViewById(R.id.tv_praise_count);
		viewHolder.tv_comment_count = (TextView)convertView.findViewById(R.id.tv_comment_count);
		return viewHolder;		
	}

	private void initView(int position, ViewHolder viewHolder) {
		PostingItemModel itemModel = this.postingList.get(position);
		// Each visibility is set in both branches because rows are recycled and may still carry
		// the state of another item.
		if(itemModel.is_highlight != 0)
			viewHolder.tv_ic_essence.setVisibility(View.VISIBLE);
		else
			viewHolder.tv_ic_essence.setVisibility(View.GONE);
		viewHolder.tv_posting_title.setText(itemModel.posts_title);
		if(mIsMyPostings){
			viewHolder.iv_delete_posting.setVisibility(View.VISIBLE);
			// The click listener is bound again on every bind, so a recycled row deletes its
			// current position and not the one it was first built for.
			initDeletePosting(viewHolder.iv_delete_posting, position);
			viewHolder.tv_posting_owner.setVisibility(View.GONE);
		}
		else{
			viewHolder.tv_posting_owner.setVisibility(View.VISIBLE);
			viewHolder.tv_posting_owner.setText(itemModel.nickname);
			viewHolder.iv_delete_posting.setVisibility(View.GONE);
		}
		// A positive img_count shows the thumbnail frame with a count label, so 3 shows as 3张;
		// zero or less hides the whole frame.
		if(itemModel.img_count > 0){
			viewHolder.fl_posting_thumb.setVisibility(View.VISIBLE);
			initPostingThumb(viewHolder.iv_posting_thumb, itemModel.post_img);
			viewHolder.tv_thumb_count.setText(itemModel.img_count + "张");
		}
		else{
			viewHolder.fl_posting_thumb.setVisibility(View.GONE);
		}
		Common.setFaceRichText(context, viewHolder.tv_posting_content, itemModel.post_content, false);
		viewHolder.tv_read_count.setText(String.valueOf(itemModel.view_count));
		viewHolder.tv_praise_count.setText(String.valueOf(itemModel.favorite_count));
		viewHolder.tv_comment_count.setText(String.valueOf(itemModel.comments_count));		
	}

	/**
	 * Builds display options on each call. default_image is shown while loading, for an empty URL
	 * and on failure. Loaded bitmaps fade in over 200 ms and are cached in memory and on disk.
	 */
	private void initPostingThumb(SelectableRoundedImageView iv_posting_thumb, final String thumbUrl) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showImageOnLoading(R.drawable.default_image)
		.showImageForEmptyUri( R.drawable.default_image)
		.displayer(new FadeInBitmapDisplayer(200))
		.showImageOnFail( R.drawable.default_image)
		.cacheOnDisk(true)
		.build();
		
		imageLoader.displayImage(thumbUrl, iv_posting_thumb, options);
	}
	
	
	
	private void initDeletePosting(ImageView iv_delete_posting, final int position) {		
		iv_delete_posting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap. OK hands the captured position to
				// MyPostingsActivity.onDeletePosting and then hides the dialog; Cancel only hides
				// it.
				dlgConfirmDelPosting = new ConfirmDlg(context, "是否删除帖子？");			
				dlgConfirmDelPosting.setOnButtonClickListener(new ConfirmDlg.OnButtonClickListener() {					
					@Override
					public void onOKBtnClick() {
						((MyPostingsActivity)context).onDeletePosting(position);						
						dlgConfirmDelPosting.hide();
					}
					
					@Override
					public void onCancelBtnClick() {
						dlgConfirmDelPosting.hide();
					}
				});
				dlgConfirmDelPosting.show();	
			}
		});
	}
}
