package com.soldalin.miss;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * A screen with the common title bar (back, title, a right button hidden until used) above its
 * content. A touch outside the focused input hides the soft keyboard and the screen's own one.
 */
public class BaseActivity extends Activity {
	private ImageButton ib_exit;
	private ImageButton ib_title_right;
	private TextView tv_title;

	public void baseSetContentView(int layoutResID) {
		setContentView(R.layout.activity_base);
		FrameLayout fl_content = (FrameLayout) findViewById(R.id.fl_content);
		getLayoutInflater().inflate(layoutResID, fl_content, true);
	}

	public void baseInit() {
		ib_exit = (ImageButton) findViewById(R.id.ib_exit);
		ib_title_right = (ImageButton) findViewById(R.id.ib_title_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ib_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setTVTitle(String title) {
		tv_title.setText(title);
	}

	public ImageButton getExit() {
		return ib_exit;
	}

	public ImageButton getTitleRightBtn() {
		return ib_title_right;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideSoftInput(v, ev)) {
				if (v != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				hideCustomKeyBoard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** True when v is an input and the touch falls outside it. */
	protected boolean isShouldHideSoftInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			return !(event.getX() > leftTop[0] && event.getX() < leftTop[0] + v.getWidth()
					&& event.getY() > leftTop[1] && event.getY() < leftTop[1] + v.getHeight());
		}
		return false;
	}

	/** Hides a keyboard of the screen's own; none by default. */
	protected void hideCustomKeyBoard() {
	}
}
