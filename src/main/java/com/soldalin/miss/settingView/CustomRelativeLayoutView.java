/*
 * A RelativeLayout that passes every size change on to one optional listener after the normal
 * handling.
 */
package com.soldalin.miss.settingView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes, such as the soft keyboard opening or closing.
 */
public class CustomRelativeLayoutView extends RelativeLayout {
	private OnSizeChangedListener listener;

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	public CustomRelativeLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent's handling runs before the listener is told; with no listener set, changes go
		// unreported.
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
