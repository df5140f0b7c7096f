package com.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.view.EmoticonsEditText;

/**
 * Stand-in for the emoticon keyboard library's input bar: an input row (face button, multimedia
 * button, the input and a send button) above a panel area that shows either the emoticon grid or
 * the pad added with add(View).
 */
public class XhsEmoticonsKeyBoardBar extends LinearLayout {
	public static final int FUNC_CHILLDVIEW_EMOTICON = 0;
	public static final int FUNC_CHILLDVIEW_MULTIMEDIA = 1;

	private final RelativeLayout headLayout;
	private final LinearLayout keyBoard;
	private final EmoticonsEditText etChat;
	private final Button btnMultimedia;
	private View emoticonPanel;
	private View multimediaPanel;
	private boolean keyboardFuncClicked;
	private KeyBoardBarViewListener listener;

	public interface KeyBoardBarViewListener {
		void OnKeyBoardStateChange(int state, int height);

		void OnSendBtnClick(String msg);

		void OnMultimediaBtnClick();

		void OnFaceBtnClick();

		void OnHideAutoView();
	}

	public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headLayout = new RelativeLayout(context);
		LinearLayout row = new LinearLayout(context);
		Button btnFace = new Button(context);
		btnFace.setText("表情");
		btnMultimedia = new Button(context);
		btnMultimedia.setText("图片");
		etChat = new EmoticonsEditText(context);
		Button btnSend = new Button(context);
		btnSend.setText("发送");
		row.addView(btnFace);
		row.addView(btnMultimedia);
		row.addView(etChat, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(btnSend);
		headLayout.addView(row, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		keyBoard = new LinearLayout(context);
		keyBoard.setOrientation(VERTICAL);
		keyBoard.setVisibility(GONE);
		addView(headLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(keyBoard, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		btnFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardFuncClicked = true;
				if (listener != null) {
					listener.OnFaceBtnClick();
				}
			}
		});
		btnMultimedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardFuncClicked = true;
				show(FUNC_CHILLDVIEW_MULTIMEDIA);
				if (listener != null) {
					listener.OnMultimediaBtnClick();
				}
			}
		});
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnSendBtnClick(etChat.getText().toString());
				}
			}
		});
	}

	public EmoticonsEditText getEt_chat() {
		return etChat;
	}

	public RelativeLayout getHeadLayout() {
		return headLayout;
	}

	public LinearLayout getKeyBoard() {
		return keyBoard;
	}

	public void add(View view) {
		multimediaPanel = view;
		view.setVisibility(GONE);
		keyBoard.addView(view);
	}

	public void setBuilder(EmoticonsKeyboardBuilder builder, boolean show) {
		if (emoticonPanel != null) {
			keyBoard.removeView(emoticonPanel);
		}
		emoticonPanel = new EmoticonsGrid(getContext(), builder, etChat);
		emoticonPanel.setVisibility(GONE);
		keyBoard.addView(emoticonPanel);
		if (show) {
			show(FUNC_CHILLDVIEW_EMOTICON);
		}
	}

	public void show(int func) {
		keyBoard.setVisibility(VISIBLE);
		if (emoticonPanel != null) {
			emoticonPanel.setVisibility(func == FUNC_CHILLDVIEW_EMOTICON ? VISIBLE : GONE);
		}
		if (multimediaPanel != null) {
			multimediaPanel.setVisibility(func == FUNC_CHILLDVIEW_MULTIMEDIA ? VISIBLE : GONE);
		}
	}

	public void hideAutoView() {
		keyboardFuncClicked = false;
		if (listener != null) {
			listener.OnHideAutoView();
		}
		keyBoard.setVisibility(GONE);
	}

	public void visibleIvmultimedia() {
		btnMultimedia.setVisibility(VISIBLE);
	}

	public void gonebIvmultimedia() {
		btnMultimedia.setVisibility(GONE);
	}

	public boolean isKeyboardFuncClicked() {
		return keyboardFuncClicked;
	}

	public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
		this.listener = listener;
	}
}
