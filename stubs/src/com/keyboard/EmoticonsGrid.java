package com.keyboard;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.imageloader.ImageBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the emoticon keyboard library: the grid of a builder's emoticons. A tap puts the
 * emoticon's text at the input's cursor; the delete cell removes the character before the cursor.
 */
public class EmoticonsGrid extends GridView {
	private final List<EmoticonBean> emoticons = new ArrayList<EmoticonBean>();
	private boolean showDelBtn;

	public EmoticonsGrid(final Context context, EmoticonsKeyboardBuilder builder, final EditText editText) {
		super(context);
		int columns = 7;
		for (EmoticonSetBean set : builder.emoticonSetBeanList) {
			emoticons.addAll(set.emoticonList);
			showDelBtn |= set.showDelBtn;
			columns = set.row;
		}
		setNumColumns(columns);
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return emoticons.size() + (showDelBtn ? 1 : 0);
			}

			@Override
			public Object getItem(int position) {
				return position < emoticons.size() ? emoticons.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (position == emoticons.size()) {
					TextView delete = new TextView(context);
					delete.setText("删除");
					return delete;
				}
				ImageView icon = new ImageView(context);
				icon.setImageBitmap(ImageBase.getBitmap(context, emoticons.get(position).getIconUri()));
				icon.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (32 * getResources().getDisplayMetrics().density)));
				return icon;
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Editable text = editText.getText();
				int start = Math.max(editText.getSelectionStart(), 0);
				int end = Math.max(editText.getSelectionEnd(), 0);
				if (position < emoticons.size()) {
					text.replace(Math.min(start, end), Math.max(start, end), emoticons.get(position).getContent());
				} else if (start > 0) {
					text.delete(start - 1, start);
				}
			}
		});
	}
}
