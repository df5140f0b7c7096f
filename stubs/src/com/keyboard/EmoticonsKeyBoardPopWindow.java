package com.keyboard;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.keyboard.utils.EmoticonsKeyboardBuilder;

/** Stand-in for the emoticon keyboard library: a popup grid of emoticons for an input. */
public class EmoticonsKeyBoardPopWindow extends PopupWindow {
	private final Context context;
	private EmoticonsKeyboardBuilder builder;
	private EditText editText;

	public EmoticonsKeyBoardPopWindow(Context context) {
		super(context);
		this.context = context;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(false);
	}

	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		this.builder = builder;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void showPopupWindow() {
		if (getContentView() == null) {
			setContentView(new EmoticonsGrid(context, builder, editText));
		}
		showAtLocation(editText.getRootView(), Gravity.BOTTOM, 0, 0);
	}
}
