/*
 * Binds a post's comments to item_posting_comment rows, each with author, time, text, an optional
 * image, a nested reply list and a delete button for the author. As rows bind, comments are
 * remembered by id in mapComment and reply adapters in mapRespListAdapter. onCommentResponseAdded
 * and getUid read these maps, so they only know comments already shown. Reply and delete actions
 * go back to the host activity, which must be a PostingActivity.
 */
package com.soldalin.miss.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.dialog.ConfirmDlg;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.CommentModel;
import com.soldalin.miss.model.CommentResponseModel;
import com.soldalin.miss.model.UserModel;
import com.soldalin.miss.settingView.CircleImageView;
import com.soldalin.miss.settingView.ListViewInScrollView;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.LoadingDialogUtils;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class PostingCommentListAdapter extends BaseAdapter {

	private Activity context;
	private List<CommentModel> commentList;

	// 评论图片的ImageView列表
	private static ArrayList<ImageView> commentImageviewList;
	/**
	 * Filled only as rows bind and never emptied, so lookups miss comments not yet displayed.
	 */
	private SparseArray<CommentModel> mapComment = new SparseArray<CommentModel>();// 评论id对应评论
	/**
	 * One reply adapter per comment id, reused on every rebind of that comment's row.
	 */
	private SparseArray<CommentResponseListAdapter> mapRespListAdapter = new SparseArray<CommentResponseListAdapter>();// 评论id对应评论回复列表适配器

	private ConfirmDlg dlgDelComment;
	private LoadingDialogUtils dialogUtils;
	private ThreadPoolUtils threadPoolUtils;
	/**
	 * Paddings in px, converted once from dp; the first row gets 12dp top padding and the others
	 * 19dp.
	 */
	private int paddingTopFirst;
	private int paddingTopNormal;
	private int paddingLeft;
	private int paddingRight;
	private int paddingBottom;

	public PostingCommentListAdapter(Activity context,
			List<CommentModel> commentList, ArrayList<ImageView> imgContainer) {
		this.context = context;
		this.commentList = commentList;
		commentImageviewList = imgContainer;
		paddingTopFirst = UtilityHelper.dp2px(context, 12);
		paddingTopNormal = UtilityHelper.dp2px(context, 19);
		paddingLeft = UtilityHelper.dp2px(context, 14);
		paddingRight = UtilityHelper.dp2px(context, 11);
		paddingBottom = UtilityHelper.dp2px(context, 8);
		// 获取线程池
		threadPoolUtils = new ThreadPoolUtils();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// An empty list still reports one row, for which getView returns a blank placeholder View.
		return commentList.isEmpty() ? 1 : commentList.size();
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
		View view = null;
		if (commentList.isEmpty()) {
			view = new View(context);
		} else {
			ViewHolder viewHolder;

			// Only a LinearLayout is taken as a recycled comment row, so the blank placeholder
			// from an empty list is never cast to a holder.
			if (convertView == null || !(convertView instanceof LinearLayout)) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_posting_comment, null);
				viewHolder = findView(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind because a recycled view keeps its last row's padding; a view moved
			// from position 0 to 3 must go from 12dp back to 19dp.
			int paddingTop = paddingTopNormal;
			if (position == 0) {
				paddingTop = paddingTopFirst;
			}
			convertView.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
			initView(position, viewHolder);
			view = convertView;
		}

		return view;
	}

	private ViewHolder findView(View convertView) {

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.iv_head = (CircleImageView) convertView
				.findViewById(R.id.iv_head);
		viewHolder.tv_comment_owner = (TextView) convertView
				.findViewById(R.id.tv_comment_owner);
		viewHolder.tv_post_time = (TextView) convertView
				.findViewById(R.id.tv_post_time);
		viewHolder.iv_comment = (ImageView) convertView
				.findViewById(R.id.iv_comment);
		viewHolder.tv_comment_content = (TextView) convertView
				.findViewById(R.id.tv_comment_content);
		viewHolder.ll_posting_photo = (LinearLayout) convertView
				.findViewById(R.id.ll_posting_photo);
		viewHolder.pad_comment_response = (LinearLayout) convertView
				.findViewById(R.id.pad_comment_response);
		viewHolder.lv_comment_response = (ListViewInScrollView) convertView
				.findViewById(R.id.lv_comment_response);
		viewHolder.tglbtn_show_more = (ToggleButton) convertView
				.findViewById(R.id.tglbtn_show_more);
		viewHolder.tv_btn_delete = (TextView) convertView
				.findViewById(R.id.tv_btn_delete);

		return viewHolder;
	}

	private static class ViewHolder {

		CircleImageView iv_head;
		TextView tv_comment_owner;
		TextView tv_post_time;
		ImageView iv_comment;
		TextView tv_comment_content;
		LinearLayout ll_posting_photo;
		LinearLayout pad_comment_response; // 评论回复容器
		ListViewInScrollView lv_comment_response; // 评论回复列表
		ToggleButton tglbtn_show_more;
		TextView tv_btn_delete;
	}

	private void initView(int position, ViewHolder viewHolder) {

		final CommentModel model = commentList.get(position);
		mapComment.put(model.id, model);
		System.out.println(model.userData.avatar+"+++++++++++++"+viewHolder.iv_head);
		Common.displayRemoteImage(viewHolder.iv_head, model.userData.avatar,
				R.drawable.ic_default_head);

		viewHolder.tv_comment_owner.setText(model.userData.nickname);
		viewHolder.tv_post_time.setText(Common
				.getTimeString(model.conment_date));
		Common.setFaceRichText(context, viewHolder.tv_comment_content,
				model.conment_info, false);

		// 设置添加回复监听
		viewHolder.iv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A reply to the comment itself targets the comment's author under the same
				// comment id, and is handed to the activity.
				CommentResponseModel respModel = new CommentResponseModel();
				respModel.beReplyUserData = new UserModel();
				respModel.comment_id = model.id;
				respModel.beReplyUserData.uid = model.userData.uid;
				respModel.beReplyUserData.nickname = model.userData.nickname;
				((PostingActivity) context).onResponseComment(respModel);
			}
		});

		// 评论图片的显示
		viewHolder.ll_posting_photo.removeAllViews();
		if (model.img != null && !model.img.isEmpty()) {
			// The shared list is emptied before this row's image is shown, so entries from earlier
			// rows leave it.
			commentImageviewList.clear();
			// A comment has at most one image, wrapped in a one-element list for
			// Common.showPostingImage.
			List<String> imgList = new ArrayList<String>();
			imgList.add(model.img);
			Common.showPostingImage(viewHolder.ll_posting_photo,
					commentImageviewList, imgList, context);
		}

		// 初始化评论回复列表
		initCommentResponse(viewHolder, model);
		// 初始化删除按钮
		initDelBtn(viewHolder, model);
	}

	public ArrayList<ImageView> getlist() {
		return commentImageviewList;
	}

	// 图片的释放
	public void clear() {
		ArrayList<ImageView> getlist = getlist();
		System.out.println(getlist);
		for (ImageView imageView : getlist) {
			if(imageView==null){break;}
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
				if (bmp != null && !bmp.isRecycled()) {
					imageView.setImageBitmap(null);
					bmp.recycle();
				}
			}

		}
	}
	private void initDelBtn(ViewHolder viewHolder, final CommentModel model) {

		// The button shows only when the comment author's uid equals the logged-in user's uid; the
		// else branch also hides it on recycled rows.
		if (model.userData.uid == ((MissApplication) context
				.getApplication()).userInfo.uid) {
			viewHolder.tv_btn_delete.setVisibility(View.VISIBLE);
			viewHolder.tv_btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlgDelComment = new ConfirmDlg(context, "是否删除评论？");
					dlgDelComment
							.setOnButtonClickListener(new ConfirmDlg.OnButtonClickListener() {

								@Override
								public void onOKBtnClick() {
									dlgDelComment.hide();
									onDelComment(model);
								}

								@Override
								public void onCancelBtnClick() {
									dlgDelComment.hide();
								}
							});
					dlgDelComment.show();
				}
			});
		} else {
			viewHolder.tv_btn_delete.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a loading dialog and calls HttpProxy.deleteComment on a pool thread. A false result or
	 * any exception only dismisses the dialog and leaves the list unchanged. On success the list
	 * is changed, refreshed and the activity told, all on the UI thread.
	 */
	private void onDelComment(final CommentModel model) {
		dialogUtils = new LoadingDialogUtils(context);
		dialogUtils.showDeleteDialog();
		threadPoolUtils.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				try {

					boolean ret = HttpProxy.getInstance().deleteComment(
							context, model);
					if (!ret) {
						dialogUtils.getDialog().dismiss();
						return;
					}
				} catch (Exception e) {
					dialogUtils.getDialog().dismiss();
					return;
				}
				// 在界面线程显示删除结果
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						commentList.remove(model);
						notifyDataSetChanged();
						((PostingActivity) context).onCommentDeleted(model);
						dialogUtils.getDialog().dismiss();
					}
				});
			}
		});
	}

	private void initCommentResponse(ViewHolder viewHolder,
			final CommentModel model) {

		// Null and empty reply lists both hide the whole reply area.
		if (model.subComms == null || model.subComms.size() == 0) {
			viewHolder.pad_comment_response.setVisibility(View.GONE);
		} else {
			viewHolder.pad_comment_response.setVisibility(View.VISIBLE);

			// Collapsed, the reply adapter shows one reply, so the toggle is needed only with two
			// or more.
			if (model.subComms.size() <= 1) {
				viewHolder.tglbtn_show_more.setVisibility(View.GONE);
			} else {
				viewHolder.tglbtn_show_more.setVisibility(View.VISIBLE);
				initShowMoreBtn(viewHolder.tglbtn_show_more, model.id);
			}

			CommentResponseListAdapter adapter = mapRespListAdapter
					.get(model.id);

			// The adapter holds model.subComms itself, not a copy, so replies appended to that
			// list later show through it; resetData points a reused adapter at the model's current
			// list.
			if (adapter == null) {
				adapter = new CommentResponseListAdapter(context,
						model.subComms, this);
				mapRespListAdapter.put(model.id, adapter);
			} else {
				adapter.resetData(model.subComms);
			}
			viewHolder.lv_comment_response.setTag(model.id);
			viewHolder.lv_comment_response.setAdapter(adapter);
			viewHolder.lv_comment_response
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// The tapped position indexes model.subComms directly; the new reply
							// targets that reply's author under the same comment id.
							CommentResponseModel respModel = model.subComms
									.get(position);
							CommentResponseModel newRespModel = new CommentResponseModel();
							newRespModel.comment_id = respModel.comment_id;
							newRespModel.beReplyUserData = new UserModel();
							newRespModel.beReplyUserData.uid = respModel.userData.uid;
							newRespModel.beReplyUserData.nickname = respModel.userData.nickname;
							((PostingActivity) context)
									.onResponseComment(newRespModel);
						}
					});
		}
	}

	private void initShowMoreBtn(ToggleButton tglbtn_show_more,
			final int commentId) {

		// The listener of the comment this row showed before must not see the reset.
		tglbtn_show_more.setOnCheckedChangeListener(null);
		tglbtn_show_more.setChecked(false);
		tglbtn_show_more
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The adapter is looked up by id at toggle time, and only it is flipped
						// and refreshed, not the outer list.
						CommentResponseListAdapter adapter = mapRespListAdapter
								.get(commentId);
						adapter.switchShowAllComment();
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Ignores replies whose comment was never bound. Going from 0 or 1 replies to 1 or 2 changes
	 * the row itself, because the reply area or the toggle appears, so the whole list refreshes.
	 * From 3 to 4, only the reply adapter, which shares subComms, refreshes.
	 */
	public void onCommentResponseAdded(CommentResponseModel model) {

		CommentResponseListAdapter adapter = mapRespListAdapter
				.get(model.comment_id);
		CommentModel commentModel = mapComment.get(model.comment_id);

		if (commentModel != null) {

			if (commentModel.subComms == null) {
				commentModel.subComms = new ArrayList<CommentResponseModel>();
			}

			int oldResponseCount = commentModel.subComms.size();

			commentModel.subComms.add(model);

			if(adapter != null){
				if (oldResponseCount < 2) {
					notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
			}else{
				// No reply adapter exists until the row binds with replies, so a full refresh lets
				// initCommentResponse create it.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns the author uid of a bound comment, or -1 for an id never bound;
	 * CommentResponseListAdapter uses it for its nickname prefix.
	 */
	public int getUid(int cid) {
		System.out.println(mapComment);
		CommentModel model = mapComment.get(cid);
		return model != null ? model.userData.uid : -1;

	}


}
