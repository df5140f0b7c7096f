/*
 * Binds each device picture to a cell of the photo picker grid. Each cell comes from dataList, and
 * its picked state is read from selectedList. The adapter never changes selectedList itself. It
 * reports a tap on the toggle to the listener, together with the toggle, the position, the new
 * state and the chosen marker, so the listener decides what picking means.
 */
package com.soldalin.miss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.soldalin.miss.R;
import com.soldalin.miss.model.ImageItemModel;
import com.soldalin.miss.utils.Common;

import java.util.ArrayList;

/**
 * Grid cells of the photo picker: the thumbnail, a toggle to pick it and a chosen marker.
 */
public class PhotoPickGVAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ImageItemModel> dataList;
	private ArrayList<ImageItemModel> selectedList;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}

	public PhotoPickGVAdapter(Context context, ArrayList<ImageItemModel> dataList,
			ArrayList<ImageItemModel> selectedList) {
		this.context = context;
		this.dataList = dataList;
		this.selectedList = selectedList;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are recycled, so the image, toggle state, marker and click listener are all set
		// again for every bound view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_pick, parent, false);
		}
		ImageView iv_pick_thumb = (ImageView) convertView.findViewById(R.id.iv_pick_thumb);
		final ToggleButton tglbtn_pick = (ToggleButton) convertView.findViewById(R.id.tglbtn_pick);
		final Button btn_pick_chosen = (Button) convertView.findViewById(R.id.btn_pick_chosen);
		ImageItemModel item = dataList.get(position);
		// The image loader is given a file URI built from the absolute path.
		Common.displayRemoteImage(iv_pick_thumb, "file://" + item.getImagePath(), R.drawable.default_image);
		// contains() relies on equals, which ImageItemModel does not override, so a cell counts as
		// picked only when the same instance is in the selected list.
		boolean selected = selectedList.contains(item);
		tglbtn_pick.setChecked(selected);
		btn_pick_chosen.setVisibility(selected ? View.VISIBLE : View.GONE);
		tglbtn_pick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The ToggleButton has already flipped by the time this runs, so isChecked()
					// gives the state after this tap.
					listener.onItemClick(tglbtn_pick, position, tglbtn_pick.isChecked(), btn_pick_chosen);
				}
			}
		});
		return convertView;
	}
}
