/*
 * Drives a post's comment area, switching between a hint bar (praise icon and a "say something"
 * button) and an emoticon keyboard bar for typing. Sending goes through onSendBtnClick: a reply to
 * another comment when the input hint holds the "@nickname: " marker set by onResponseComment,
 * otherwise a new comment, after uploading any picked photos. Network calls run on a thread pool,
 * and the results are posted back to the hosting PostingActivity on the UI thread. The activity
 * must forward onActivityResult and attach the size listener for photo picking and auto-hiding to
 * work.
 */
package com.soldalin.miss.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener;
import com.keyboard.view.EmoticonsEditText;
import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.activity.PhotoPickActivity;
import com.soldalin.miss.activity.PostingActivity;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.CommentModel;
import com.soldalin.miss.model.CommentResponseModel;
import com.soldalin.miss.model.PostingModel;
import com.soldalin.miss.model.SimpleModel.AddPointModel;
import com.soldalin.miss.model.UserModel;
import com.soldalin.miss.settingView.CustomRelativeLayoutView.OnSizeChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 评论面板辅助类
 * 
 */
public class CommentBoardHelper {
	/**
	 * 跳转至相册的请求参数
	 */
	private final static int REQUEST_PICK_PHOTO = 100;

	private XhsEmoticonsKeyBoardBar kv_bar = null;
	private LinearLayout ll_keyboard = null;
	private RelativeLayout rl_head_func = null;
	/**
	 * Its hint doubles as the reply-mode marker that onSendBtnClick checks.
	 */
	private EmoticonsEditText et_comment = null;
	private Activity context = null;
	private ImageView iv_praise = null;
	private Button btn_saysomething = null;
	private PostingModel postingInfo = null;
	private LinearLayout ll_comment_boardhint = null;
	private UserModel userInfo = null;
	private InputMethodManager imm = null;
	private ImageView iv_add_photo = null;
	private LinearLayout ll_gallery = null;
	/**
	 * Local paths of the picked photos; index i matches the i-th thumbnail after the gallery's
	 * first child.
	 */
	private List<String> selPhotoPathList = null;
	/**
	 * Target of a pending reply, set by onResponseComment and dropped by clearCommentResponse.
	 */
	private CommentResponseModel responseModel = null;
	private boolean isPraised = false;
	private ThreadPoolUtils threadPoolUtils = null;
	/**
	 * Created per send, so the background tasks dismiss the dialog of the latest send.
	 */
	private LoadingDialogUtils dialogUtils = null;

	public CommentBoardHelper(Activity context, PostingModel postingInfo) {
		this.context = context;
		this.postingInfo = postingInfo;
		userInfo = ((MissApplication) context.getApplication()).userInfo;
		threadPoolUtils = new ThreadPoolUtils();
		// Order matters: initBoardHint needs the views from both initKeyboard and findView, and
		// showKeyboard needs kv_bar and the hint bar.
		initKeyboard();
		findView();
		initBoardHint();
		showKeyboard(false);
	}

	private void initKeyboard() {
		kv_bar = (XhsEmoticonsKeyBoardBar) context.findViewById(R.id.kv_bar);
		ll_keyboard = kv_bar.getKeyBoard();
		rl_head_func = kv_bar.getHeadLayout();
		et_comment = kv_bar.getEt_chat();
		initAddPhotoPad();
		kv_bar.setOnKeyBoardBarViewListener(new KeyBoardBarViewListener() {
			private boolean isBuildedFace = false;

			@Override
			public void OnHideAutoView() {
				// Closing the panel returns to the photo pad and clears the hint, which also
				// leaves reply mode; an empty input collapses back to the hint bar.
				showSimpleKeyboardPad();
				et_comment.setHint(null);
				if (et_comment.getText().length() == 0) {
					showKeyboard(false);
				}
			}

			@Override
			public void OnKeyBoardStateChange(int state, int height) {
			}

			@Override
			public void OnFaceBtnClick() {
				// The first click only installs the emoticon set via setBuilder; later clicks
				// switch the bar to the emoticon page.
				if (!isBuildedFace) {
					kv_bar.setBuilder(EmoticonsUtils.getBuilder(context), true);
					isBuildedFace = true;
				}else{
					kv_bar.show(XhsEmoticonsKeyBoardBar.FUNC_CHILLDVIEW_EMOTICON);
				}
			}

			@Override
			public void OnSendBtnClick(String msg) {
				// A message with no text is still sent when at least one photo is picked.
				if (!msg.isEmpty() || selPhotoPathList.size() > 0) {
					onSendBtnClick(msg);
				}
			}

			@Override
			public void OnMultimediaBtnClick() {
			}
		});
	}

	private void findView() {
		ll_comment_boardhint = (LinearLayout) context
				.findViewById(R.id.ll_comment_boardhint);
		iv_praise = (ImageView) context.findViewById(R.id.iv_praise);
		btn_saysomething = (Button) context.findViewById(R.id.btn_saysomething);

	}

	private void showSimpleKeyboardPad() {
		kv_bar.show(XhsEmoticonsKeyBoardBar.FUNC_CHILLDVIEW_MULTIMEDIA);
	}

	private void showKeyboard(boolean show) {
		if (show) {
			kv_bar.setVisibility(View.VISIBLE);
			ll_comment_boardhint.setVisibility(View.GONE);
		} else {
			kv_bar.setVisibility(View.GONE);
			ll_comment_boardhint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tests the event's X/Y against the keyboard's window rectangle with strict bounds, so edge
	 * pixels count as outside; e.g. top 1200 and height 600 accept Y only between 1200 and 1800.
	 */
	public boolean isTouchOnKeyboardBar(MotionEvent event) {
		int[] leftTop = { 0, 0 };
		ll_keyboard.getLocationInWindow(leftTop);
		int left = leftTop[0];
		int top = leftTop[1];
		int bottom = top + ll_keyboard.getHeight();
		int right = left + ll_keyboard.getWidth();
		if (event.getX() > left && event.getX() < right && event.getY() > top
				&& event.getY() < bottom) {
			return true;
		}
		return false;
	}

	public void setPraised() {
		// Later praise clicks see this flag and only show a toast instead of another request.
		isPraised = true;
		iv_praise.setImageResource(R.drawable.ic_praise_pressed);
	}

	private void initBoardHint() {
		iv_praise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPraised) {
					UtilityHelper.showToast(context, "您已点赞");
				} else {
					// The network call runs off the UI thread; the icon change and activity
					// callback are posted back with runOnUiThread.
					threadPoolUtils.getExecutorService().execute(new Runnable() {

						@Override
						public void run() {
							try {
								AddPointModel addPointModel = new AddPointModel();
								boolean ret = HttpProxy.getInstance()
										.praisePosting(context,
												postingInfo.posts_id,
												postingInfo.uid, addPointModel);
								if (ret) {
									String tip = "点赞成功";
									// A non-zero bonus is appended, e.g. addPoint 5 gives
									// "点赞成功，加5分".
									if (addPointModel.addPoint != 0) {
										tip += "，加" + addPointModel.addPoint
												+ "分";
									}
									UtilityHelper.showToast(context, tip);
									context.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											setPraised();
											((PostingActivity) context)
													.onPostingPraised();
										}
									});
								}
							} catch (Exception e) {

							}
						}
					});

				}

			}
		});
		btn_saysomething.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showKeyboard(true);
				// A new comment may carry photos, so the photo button is shown; onResponseComment
				// hides it for replies.
				kv_bar.visibleIvmultimedia();
				et_comment.requestFocus();
				imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_comment, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		// The first filter caps the text at 500 chars; the second rejects a whole inserted chunk
		// when it holds any character from the listed surrogate-pair or U+2600–U+27FF ranges.
		et_comment.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				500), new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				System.out.println("++++++++++++++++++");
				Pattern pt = Pattern
						.compile(
								"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
								Pattern.UNICODE_CASE
										| Pattern.CASE_INSENSITIVE);

				Matcher matcher = pt.matcher(source);
				if (matcher.find()) {
					// Returning "" drops the entire inserted text, not just the matching
					// characters; null keeps the input unchanged.
					return "";
				} else {
					return null;
				}
			}
		} });
	}

	/**
	 * 隐藏聊天面板
	 */
	public void hideKeyboard() {
		if (kv_bar.isShown()) {
			kv_bar.hideAutoView();
		}
	}

	/**
	 * 添加选择图片面板
	 */
	private void initAddPhotoPad() {
		selPhotoPathList = new ArrayList<String>();
		View view = context.getLayoutInflater().inflate(
				R.layout.layout_add_photo, null);
		// The inflated pad is handed to the keyboard bar as an extra page; its gallery's first
		// child is kept by notifyGallery and clearComment.
		kv_bar.add(view);
		ll_gallery = (LinearLayout) view.findViewById(R.id.ll_gallery);
		iv_add_photo = (ImageView) view.findViewById(R.id.iv_add_photo);
		iv_add_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoPickActivity.class);
				// Asks only for the slots left, e.g. a limit of 3 with 1 photo already picked
				// allows 2 more.
				intent.putExtra("max_count_photo",
						Config.MAX_SELECTED_PHOTO_COMMENT - selPhotoPathList.size());
				intent.putExtra("isconment", true);
				context.startActivityForResult(intent, REQUEST_PICK_PHOTO);
			}
		});

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		if (requestCode == REQUEST_PICK_PHOTO) {
			// Only result code 2 with a "bitmap" string list is taken; the paths are appended to
			// those already picked.
			if (resultCode == 2) {
				if (data.hasExtra("bitmap")) {
					List<String> resultBitmap = data
							.getStringArrayListExtra("bitmap");
					if (resultBitmap.size() > 0) {
						selPhotoPathList.addAll(resultBitmap);
						notifyGallery();
					}
				}
			}
		}
	}

	private void notifyGallery() {
		// The add button hides only when the count equals the limit exactly.
		if (selPhotoPathList.size() == Config.MAX_SELECTED_PHOTO_COMMENT) {
			iv_add_photo.setVisibility(View.GONE);
		} else {
			iv_add_photo.setVisibility(View.VISIBLE);
		}
		// Rebuilds every thumbnail from the list while keeping the first child in place.
		if (ll_gallery.getChildCount() > 1) {
			ll_gallery.removeViews(1, ll_gallery.getChildCount() - 1);
		}
		for (int i = 0; i < selPhotoPathList.size(); i++) {
			String picPath = selPhotoPathList.get(i);
			picPath = picPath.replace("sdcard://", "");
			Bitmap bitmap = null;
			BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
			// Decodes at half width and height, a quarter of the pixels, for the thumbnails.
			bitmapFactoryOptions.inSampleSize = 2;
			bitmapFactoryOptions.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(picPath, bitmapFactoryOptions);
			View view = context.getLayoutInflater().inflate(
					R.layout.item_photo_picked, ll_gallery, false);
			ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			iv_photo.setImageBitmap(bitmap);
			ImageView iv_photo_deselect = (ImageView) view
					.findViewById(R.id.iv_photo_deselect);
			// The tag is the list index at build time; each removal rebuilds the gallery, so the
			// tags stay in step with the list.
			iv_photo_deselect.setTag(i);
			iv_photo_deselect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					// intValue() makes this remove by position rather than by equal object.
					selPhotoPathList.remove(index.intValue());
					notifyGallery();
				}
			});
			ll_gallery.addView(view);
		}
	}

	/**
	 * Showing with empty text only reveals the hint bar and leaves kv_bar as it was; hiding uses
	 * INVISIBLE so both keep their layout space.
	 */
	public void show(boolean show) {
		if (show) {
			if (et_comment.getText().length() == 0) {
				ll_comment_boardhint.setVisibility(View.VISIBLE);
			} else {
				kv_bar.setVisibility(View.VISIBLE);
			}
		} else {
			kv_bar.setVisibility(View.INVISIBLE);
			ll_comment_boardhint.setVisibility(View.INVISIBLE);
		}
	}

	private void onCommitComment(final String comment, final String commentImg) {
		threadPoolUtils.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				try {

					final CommentModel model = new CommentModel();
					model.userData = new UserModel();
					model.userData.uid = userInfo.uid;
					model.userData.nickname = userInfo.nickname;
					model.userData.avatar = userInfo.avatar;
					model.posts_id = postingInfo.posts_id;
					model.conment_info = comment;
					// A top-level comment is addressed to the post's author.
					model.beReplyUid = postingInfo.uid;
					if (commentImg != null) {
						model.img = commentImg;
					}
					AddPointModel addPointModel = new AddPointModel();

					boolean ret = HttpProxy.getInstance().commitComment(
							context, model, addPointModel);
					// The loading dialog is dismissed before the result is checked and again in
					// the catch, so it closes on success, on false and on exceptions.
					dialogUtils.getDialog().dismiss();
					if (ret) {
						String tip = "评论成功";
						if (addPointModel.addPoint != 0) {
							tip += "，加" + addPointModel.addPoint + "分";
						}
						UtilityHelper.showToast(context, tip);

						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								((PostingActivity) context)
										.onCommentAdded(model);
								clearComment();
							}
						});
					}
				} catch (Exception e) {
					dialogUtils.getDialog().dismiss();
				}

			}
		});
	}

	private void onSendBtnClick(String comment) {
		// The only path into onCommitCommentResponse runs after this check and the blank-to-space
		// swap, so it never receives an empty string.
		if (comment.equals("") && selPhotoPathList.size() == 0) {
			return;
		}
		if (comment.equals("")) {
			// A photo-only comment is sent with a single space as its text.
			comment = " ";
		}
		final String commentString = comment;
		dialogUtils = new LoadingDialogUtils(context);
		dialogUtils.showCommentDialog();
		// Reply mode is recognised by comparing the hint with the exact string written by
		// onResponseComment.
		if (et_comment.getHint() != null
				&& et_comment.getHint().equals(
						"@" + responseModel.beReplyUserData.nickname + ": ")) {
			onCommitCommentResponse(comment);
			et_comment.setHint(null);
		} else {
			HttpProxy httpProxy = HttpProxy.getInstance();
			if (!selPhotoPathList.isEmpty()) {
				httpProxy.initUploadImage();
				httpProxy.uploadImage(postingInfo.posts_id,
						(MissApplication) context.getApplication(),
						selPhotoPathList,
						new HttpProxy.onImgUploadComplete() {

							@Override
							public void onComplete(List<String> imgUrlArray) {
								if (null == imgUrlArray || imgUrlArray.isEmpty()) {
									dialogUtils.getDialog().dismiss();
									UtilityHelper.showToast(context, "评论失败，请重试");
									return;
								}
								// 提交评论时图片地址需要以/开头
								String temp = "/" + imgUrlArray.get(0);
								onCommitComment(commentString, temp);
							}
						});
			} else {
				onCommitComment(comment, null);
			}
		}

	}

	private void onCommitCommentResponse(final String response) {
		if (response.isEmpty()) {
			return;
		}
		// Without a reply target, the input is reset and nothing is sent.
		if (responseModel == null) {
			clearCommentResponse();
			return;
		}
		responseModel.posts_id = postingInfo.posts_id;
		responseModel.userData = new UserModel();
		responseModel.userData.uid = userInfo.uid;
		responseModel.userData.nickname = userInfo.nickname;
		// The reply reuses the model passed to onResponseComment, filled in with the post id,
		// current user and text before the background send.
		responseModel.conment_info = response;
		threadPoolUtils.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				try {

					AddPointModel addPointModel = new AddPointModel();
					boolean ret = HttpProxy.getInstance().commitCommentResponse(
							context,postingInfo.uid, responseModel, addPointModel);
					dialogUtils.getDialog().dismiss();
					if (ret) {
						String tip = "评论成功";
						if (addPointModel.addPoint != 0) {
							tip += "，加" + addPointModel.addPoint + "分";
						}
						UtilityHelper.showToast(context, tip);

						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								((PostingActivity) context)
										.onCommentResponseAdded(responseModel);
								clearCommentResponse();
							}
						});

					}
				} catch (Exception e) {
					dialogUtils.getDialog().dismiss();
				}

			}
		});
	}

	private void clearComment() {
		et_comment.setText(null);
		showSimpleKeyboardPad();
		showKeyboard(false);
		if (selPhotoPathList.size() != 0) {
			selPhotoPathList.clear();
			// Drops every thumbnail while keeping the gallery's first child, matching
			// notifyGallery's layout.
			ll_gallery.removeViews(1, ll_gallery.getChildCount() - 1);
			iv_add_photo.setVisibility(View.VISIBLE);
		}
	}

	private void clearCommentResponse() {
		// Photos are left as they are, since the reply path does not send them.
		et_comment.setText(null);
		showKeyboard(false);
		responseModel = null;
	}

	public void onResponseComment(CommentResponseModel model) {
		showKeyboard(true);
		kv_bar.gonebIvmultimedia();
		// This hint is the marker that routes the next send to onCommitCommentResponse.
		et_comment.setHint("@" + model.beReplyUserData.nickname + ": ");
		et_comment.requestFocus();
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_comment, InputMethodManager.SHOW_IMPLICIT);
		responseModel = model;
	}

	public OnSizeChangedListener listener = new OnSizeChangedListener() {

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// A height increase, e.g. 1000 to 1700 when the soft keyboard closes, collapses the
			// panel unless a keyboard function button caused the resize.
			if (h > oldh) {
				// 键盘功能按钮点击不触发键盘显示回调
				if (!kv_bar.isKeyboardFuncClicked()) {
					hideKeyboard();
				}
			}
		}
	};

}
