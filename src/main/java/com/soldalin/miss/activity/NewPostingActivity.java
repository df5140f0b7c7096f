/*
 * Screen for composing a forum post: a title and an emoticon-capable body, each capped at 500
 * characters with a filter that rejects input containing characters in the listed ranges, plus up
 * to Config.MAX_SELECTED_PHOTO_POSTING photos from the picker or the camera. Photo paths live in
 * selPhotoPathList, which notifyGallery redraws into ll_gallery after every pick, capture or
 * removal. Commit checks the lengths and shows a loading dialog. On a pool thread it then creates
 * the post, uploads any photos under the returned postId, saves their URLs, and finishNewPosting
 * closes the dialog and the screen. Back and the exit button both go through a confirm dialog.
 */
package com.soldalin.miss.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.keyboard.EmoticonsKeyBoardPopWindow;
import com.keyboard.view.EmoticonsEditText;
import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.MissApplication;
import com.soldalin.miss.R;
import com.soldalin.miss.dialog.ConfirmDlg;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.NewPostingModel;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.EmoticonsUtils;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.LoadingDialogUtils;
import com.soldalin.miss.utils.ThreadPoolUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewPostingActivity extends BaseActivity {
	private EmoticonsKeyBoardPopWindow mKeyBoardPopWindow;

	private MissApplication app;

	private ImageView iv_camera;
	private ImageView iv_photopick;
	private ImageView iv_face;

	private EditText et_posting_title;
	private EmoticonsEditText et_posting_content;

	private ImageView iv_add_photo;

	private LinearLayout ll_gallery;

	private ConfirmDlg dlgConfirmExit = null;

	private static final int REQUEST_PICK_PHOTO = 100;
	private static final int REQUEST_TAKE_PHOTO = 101;

	private List<String> selPhotoPathList = new ArrayList<String>();

	private Map<String, SoftReference<Bitmap>> mImageCacheMap = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * File name of the pending camera capture inside the app data directory. It is set before
	 * launching the camera and read back when REQUEST_TAKE_PHOTO returns.
	 */
	private String tempPhotoName;

	/**
	 * When false, a returned pick replaces selPhotoPathList; gotoPickPhoto sets it true, so picks
	 * are appended to what is already selected.
	 */
	private boolean mOnlyAppendPhoto = false;

	/**
	 * Forum id from the "sectionid" extra, 0 when absent; sent as forum_id.
	 */
	private int sectionId;

	private LoadingDialogUtils dialogUtils;
	/**
	 * Shared between the worker steps. onAddPosting fills and sends it and reads back postId and
	 * addPoint, onSavePosting gives it imgUrlArray, and finishNewPosting reads addPoint.
	 */
	private NewPostingModel newPostingmodel;
	private ThreadPoolUtils threadPoolUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_newposting);

		threadPoolUtils = new ThreadPoolUtils();

		app = (MissApplication) getApplication();

		sectionId = getIntent().getIntExtra("sectionid", 0);

		init();
	}

	private void init() {
		findView();
		baseInit();

		setTVTitle("发布新帖");

		initTitleBarThing();

		initFaceBoard();

		initPhotoGallery();
		initPhotoPick();
	}

	private void findView() {
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		iv_photopick = (ImageView) findViewById(R.id.iv_photopick);
		iv_face = (ImageView) findViewById(R.id.iv_face);

		et_posting_title = (EditText) findViewById(R.id.et_posting_title);
		et_posting_content = ((EmoticonsEditText) findViewById(R.id.et_posting_content));

		ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);

		iv_add_photo = (ImageView) findViewById(R.id.iv_add_photo);

		InputFilter emojiFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// If any character of the inserted source falls in one of these ranges, the whole
				// insertion is dropped: returning "" replaces it with nothing, while returning
				// null keeps it unchanged.
				Pattern emoji = Pattern
						.compile(
								"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
								Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
				Matcher emoMatcher = emoji.matcher(source);
				if (emoMatcher.find()) {
					return "";
				}
				return null;
			}
		};
		// Filters run in array order, so the 500-character LengthFilter trims first and the emoji
		// filter then checks what remains.
		et_posting_title.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(500), emojiFilter });

		InputFilter contentEmojiFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				System.out.println("++++++++++++++++++");
				Pattern emoji = Pattern
						.compile(
								"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
								Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
				Matcher emoMatcher = emoji.matcher(source);
				if (emoMatcher.find()) {
					return "";
				}
				return null;
			}
		};
		// Same 500-character cap and range check as the title.
		et_posting_content.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(500), contentEmojiFilter });

	}

	private void initTitleBarThing() {
		ImageButton btnTitleBarRight = getTitleRightBtn();
		btnTitleBarRight.setVisibility(View.VISIBLE);
		btnTitleBarRight.setImageResource(R.drawable.ic_commit);

		btnTitleBarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCommitClick();
			}
		});

		ImageButton btnExit = getExit();

		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDlgConfirmExit();
			}
		});
	}

	/**
	 * Runs off the UI thread. postId and addPoint are read from newPostingmodel after newPosting
	 * returns true. Any exception closes the loading dialog and says that publishing failed.
	 */
	private void onAddPosting(final String title, final String content) {
		threadPoolUtils.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				try {
					newPostingmodel = new NewPostingModel();
					newPostingmodel.uid = app.userInfo.uid;
					newPostingmodel.forum_id = sectionId;
					newPostingmodel.title = title;
					newPostingmodel.content = content;

					// The model is filled in before the call. On true, its postId is the id the
					// image upload below uses.
					boolean ret = HttpProxy.getInstance().newPosting(
							NewPostingActivity.this, newPostingmodel);

					if (ret) {
						// With photos, the post is finished only after the upload callback passes
						// the URLs to onSavePosting; without photos it finishes at once.
						if (!selPhotoPathList.isEmpty()) {
							HttpProxy.getInstance().initUploadImage();
							HttpProxy.getInstance().uploadImage(
									newPostingmodel.postId, app,
									selPhotoPathList,
									new HttpProxy.onImgUploadComplete() {

										@Override
										public void onComplete(
												List<String> imgUrlArray) {
											onSavePosting(imgUrlArray);
										}
									});
						} else {
							finishNewPosting();
						}
					} else {
						dialogUtils.getDialog().dismiss();
						UtilityHelper.showToast(NewPostingActivity.this,
								"帖子发布失败");
					}
				} catch (Exception e) {
					dialogUtils.getDialog().dismiss();
					UtilityHelper.showToast(NewPostingActivity.this,
							"帖子发布失败");
				}
			}
		});
	}

	private void onSavePosting(final List<String> imgUrlArray) {
		threadPoolUtils.getExecutorService().execute(new Runnable() {

			@Override
			public void run() {
				try {

					// Attaches the uploaded URLs to the same model that newPosting filled, so the
					// save carries the fields set earlier, including postId.
					newPostingmodel.imgUrlArray = imgUrlArray;
					HttpProxy.getInstance().savePosting(NewPostingActivity.this,
							newPostingmodel);

				} catch (Exception e) {
				} finally {
					// Runs in finally, so the screen closes with the success toast even if saving
					// the image URLs throws.
					finishNewPosting();
				}
			}
		});
	}

	private void onCommitClick() {
		String title = et_posting_title.getText().toString().trim();

		String content = et_posting_content.getText().toString().trim();

		// Lengths are measured after trim, so a title made only of spaces counts as 0 characters.
		if (title.length() < Config.NEW_POSTING_TITLE_MIN_COUNT) {
			UtilityHelper.showToast(this, "帖子标题字数太少");
		} else if (content.length() < Config.NEW_POSTING_CONTENT_MIN_COUNT) {
			UtilityHelper.showToast(this, "帖子内容字数太少");
		} else {
			// A fresh dialog is created for each commit; the worker and finishNewPosting dismiss
			// this instance.
			dialogUtils = new LoadingDialogUtils(this);
			dialogUtils.showShareDialog();
			onAddPosting(title, content);
		}
	}

	private void finishNewPosting() {
		String tip = "帖子发布成功";
		// Example: addPoint 5 appends "，加5分" to the toast, while 0 leaves the plain success text.
		if (newPostingmodel.addPoint != 0) {
			tip += "，加" + String.valueOf(newPostingmodel.addPoint) + "分";
		}
		UtilityHelper.showToast(NewPostingActivity.this, tip);

		// RESULT_OK tells the starting activity that a post was created.
		setResult(RESULT_OK);

		dialogUtils.getDialog().dismiss();
		finish();
	}

	private void showDlgConfirmExit() {
		// The dialog is built once and then reused. OK hides it and finishes the screen, and
		// cancel only hides it.
		if (dlgConfirmExit != null) {
			dlgConfirmExit.show();
		} else {
			dlgConfirmExit = new ConfirmDlg(this, "是否放弃编辑？");

			dlgConfirmExit.setOnButtonClickListener(new ConfirmDlg.OnButtonClickListener() {
				@Override
				public void onOKBtnClick() {
					dlgConfirmExit.hide();
					finish();
				}

				@Override
				public void onCancelBtnClick() {
					dlgConfirmExit.hide();
				}
			});
			dlgConfirmExit.show();
		}
	}

	private void initFaceBoard() {
		initKeyBoardPopWindow();
		iv_face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mKeyBoardPopWindow.showPopupWindow();
			}
		});
	}

	private void initKeyBoardPopWindow() {
		mKeyBoardPopWindow = new EmoticonsKeyBoardPopWindow(this);
		mKeyBoardPopWindow.setBuilder(EmoticonsUtils.getSimpleBuilder(this));
		mKeyBoardPopWindow.setEditText(et_posting_content);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so a dialog still attached to the window does not outlive the activity.
		if (dlgConfirmExit != null) {
			dlgConfirmExit.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		// Back is consumed by returning true and routed to the exit confirmation instead of
		// closing directly; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showDlgConfirmExit();

			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	private void gotoPickPhoto() {
		mOnlyAppendPhoto = true;
		Intent i = new Intent(this, PhotoPickActivity.class);
		// Passes the remaining slots: with a cap of 9 and 3 selected, the picker accepts at most
		// 6.
		i.putExtra("max_count_photo", Config.MAX_SELECTED_PHOTO_POSTING - selPhotoPathList.size());
		i.putExtra("isconment", false);
		startActivityForResult(i, REQUEST_PICK_PHOTO);
	}

	private void initPhotoGallery() {
		iv_add_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoPickPhoto();
			}
		});
	}

	private void initPhotoPick() {
		iv_photopick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same cap check guards both the picker and the camera; notifyGallery also
				// hides the add tile at the cap.
				if (selPhotoPathList.size() == Config.MAX_SELECTED_PHOTO_POSTING) {
					UtilityHelper.showToast(NewPostingActivity.this,
							"最多只能上传9张图片");
				} else {
					gotoPickPhoto();
				}
			}
		});

		iv_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selPhotoPathList.size() == Config.MAX_SELECTED_PHOTO_POSTING) {
					UtilityHelper.showToast(NewPostingActivity.this,
							"最多只能上传9张图片");
				} else {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its full-size image to this file in the app data
					// directory, and onActivityResult compresses it from there.
					tempPhotoName = Common.getTempPhotoName();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							app.getAppDataDirectory(), tempPhotoName)));
					startActivityForResult(intent, REQUEST_TAKE_PHOTO);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing, and super is also skipped for them.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_PICK_PHOTO:
				// PhotoPickActivity returns result code 2 with the picked paths
				if (resultCode == 2) {
					if (data.hasExtra("bitmap")) {
						List<String> resultBitmap = data
								.getStringArrayListExtra("bitmap");
						// An empty list leaves the selection untouched.
						if (resultBitmap.size() > 0) {
							if (!mOnlyAppendPhoto) {
								selPhotoPathList.clear();
							}
							selPhotoPathList.addAll(resultBitmap);
							notifyGallery();
						}
					}
				}
				break;
			case REQUEST_TAKE_PHOTO:
				Common.ImageCompressData compressData = Common
						.compressImage(
								this,
								app.getAppDataDirectory() + "/"
										+ tempPhotoName,
								app.getAppDataDirectory(), true);
				// The compressed copy, not the raw capture, is stored, and it goes to the front of
				// the list.
				selPhotoPathList.add(0, compressData.compressedImgPath);
				notifyGallery();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void notifyGallery() {
		if (selPhotoPathList.size() == Config.MAX_SELECTED_PHOTO_POSTING) {
			iv_add_photo.setVisibility(View.GONE);
		} else {
			iv_add_photo.setVisibility(View.VISIBLE);
		}

		// The first child is kept and every later child is removed, so thumbnails are rebuilt from
		// the list on each call.
		if (ll_gallery.getChildCount() > 1) {
			ll_gallery.removeViews(1, ll_gallery.getChildCount() - 1);
		}

		for (int i = 0; i < selPhotoPathList.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.item_photo_picked, ll_gallery, false);
			// Strips the picker prefix to get a plain file path, which is also the cache key.
			String picPath = selPhotoPathList.get(i).replace("sdcard://", "");

			try {
				Bitmap bitmap = null;
				SoftReference<Bitmap> softReference = mImageCacheMap
						.get(picPath);
				if (softReference != null && softReference.get() != null) {
					bitmap = softReference.get();
				}
				// A cache miss or a cleared soft reference is decoded at 200 by 200 and stored
				// again.
				if (bitmap == null) {
					bitmap = UtilityHelper.retriveLocalImage(picPath, 200, 200);
					softReference = new SoftReference<Bitmap>(bitmap);
					mImageCacheMap.put(picPath, softReference);
				}

				ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
				iv_photo.setImageBitmap(bitmap);
			} catch (Exception e) {
				// A path that fails to load gets no tile.
				continue;
			}

			ImageView iv_photo_deselect = (ImageView) view.findViewById(R.id.iv_photo_deselect);
			// The tag holds the list index so the listener removes by position; the redraw that
			// follows tags every tile again.
			iv_photo_deselect.setTag(i);
			iv_photo_deselect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					// intValue() selects remove(int); passing the Integer itself would call
					// remove(Object) and look for an equal element instead.
					selPhotoPathList.remove(index.intValue());

					notifyGallery();
				}
			});

			ll_gallery.addView(view);
		}
	}

}
