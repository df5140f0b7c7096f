package com.soldalin.miss.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.R;
import com.soldalin.miss.adapter.PhotoPickGVAdapter;
import com.soldalin.miss.global.Config;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.model.ImageItemModel;
import com.soldalin.miss.utils.AlbumHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickActivity extends BaseActivity {

	private GridView gv_pick_photo;

	private Context mContext;

	private Button btn_photopick_ok;

	private AlbumHelper helper;
	private ArrayList<ImageItemModel> dataList;

	private PhotoPickGVAdapter gridImageAdapter;

	public static Bitmap bitmap;

	/**
	 * Selected items in tap order; the grid adapter receives this same list.
	 */
	public List<ImageItemModel> selectList;

	private TextView tv_photopick_count;

	/**
	 * Cap, defaulting to Config.MAX_SELECTED_PHOTO_POSTING; NewPostingActivity passes the number
	 * of slots it still has free.
	 */
	private int maxCountPhoto = Config.MAX_SELECTED_PHOTO_POSTING;

	private boolean isconment;
	
	private TextView tv_nophoto;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.activity_photopick);

		Intent intent = getIntent();

		if (intent.hasExtra("max_count_photo")) {
			maxCountPhoto = intent.getIntExtra("max_count_photo", Config.MAX_SELECTED_PHOTO_POSTING);
		}

		isconment = intent.getBooleanExtra("isconment", false);

		mContext = this;
		selectList = new ArrayList<ImageItemModel>();

		init();
		initListener();
	}

	private void init() {
		baseInit();

		setTVTitle("选择图片");

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		dataList = (ArrayList<ImageItemModel>) helper.getImagesList(false);

		initView();
	}

	private void initView() {
		gv_pick_photo = (GridView) findViewById(R.id.gv_pick_photo);

		gridImageAdapter = new PhotoPickGVAdapter(this, dataList,
				(ArrayList<ImageItemModel>) selectList);
		gv_pick_photo.setAdapter(gridImageAdapter);
		
		//设置空显示文本
		tv_nophoto = (TextView) findViewById(R.id.tv_nophoto);
		gv_pick_photo.setEmptyView(tv_nophoto);

		btn_photopick_ok = (Button) findViewById(R.id.btn_photopick_ok);

		tv_photopick_count = (TextView) findViewById(R.id.tv_photopick_count);
		tv_photopick_count.setText(getPhotoPickTip());
	}

	private class AlbumSendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (selectList.size() != 0) {
				Intent intent = new Intent();
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < selectList.size(); i++) {
					if (!selectList.get(i).getImagePath().startsWith("sdcard")) {
						list.add("sdcard://" + selectList.get(i).getImagePath());
					} else {
						list.add(selectList.get(i).getImagePath());
					}
				}
				intent.putStringArrayListExtra("bitmap", list);
				// Code 2 is the result code NewPostingActivity checks for.
				setResult(2, intent);
				finish();
			} else {
				UtilityHelper.showToast(PhotoPickActivity.this, "请选择图片");
			}

		}
	}

	private void initListener() {
		gridImageAdapter
				.setOnItemClickListener(new PhotoPickGVAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, boolean isChecked, Button chooseBt) {
						// At the cap, every tap ends unchecked. A tap on an already chosen item
						// still deselects it. Any other tap shows a toast naming maxCountPhoto.
						if (selectList.size() >= maxCountPhoto) {
							toggleButton.setChecked(false);
							chooseBt.setVisibility(View.GONE);
							if (!removeOneData(dataList.get(position))) {
								if (isconment) {
									UtilityHelper.showToast(
											PhotoPickActivity.this, "最多只能选择"
													+ String.valueOf(maxCountPhoto) + "张图片");
								} else {
									UtilityHelper.showToast(
											PhotoPickActivity.this, "最多只能选择"
													+ String.valueOf(maxCountPhoto) + "张图片");
								}
							}
							return;
						}

						if (isChecked) {
							// GIF paths, matched by an all-lower or all-upper case extension, are
							// refused and not added.
							if (dataList.get(position).getImagePath()
									.endsWith(".gif")
									|| dataList.get(position).getImagePath()
											.endsWith(".GIF")) {
								UtilityHelper.showToast(PhotoPickActivity.this,
										"暂不支持gif！");
							} else {
								chooseBt.setVisibility(View.VISIBLE);

								// Removing before adding keeps each item in the list only once,
								// even if the toggle reports checked twice.
								selectList.remove(dataList.get(position));
								selectList.add(dataList.get(position));
								tv_photopick_count.setText(getPhotoPickTip());
							}
						} else {
							selectList.remove(dataList.get(position));
							chooseBt.setVisibility(View.GONE);
							tv_photopick_count.setText(getPhotoPickTip());
						}
					}
				});

		btn_photopick_ok.setOnClickListener(new AlbumSendListener());
	}

	/**
	 * Returns whether the item was in the selection, and if so removes it and updates the counter.
	 */
	private boolean removeOneData(ImageItemModel imageItem) {
		if (selectList.contains(imageItem)) {
			selectList.remove(imageItem);
			tv_photopick_count.setText(getPhotoPickTip());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Example: 3 selected with a cap of 6 gives "3/6".
	 */
	private String getPhotoPickTip() {
		return String.valueOf(selectList.size()) + "/"
				+ String.valueOf(maxCountPhoto);
	}
}
