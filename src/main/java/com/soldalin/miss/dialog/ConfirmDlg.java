/*
 * Wraps a centred dialog, built from the confirm layout, that shows a message with two buttons. A
 * tap on either button only reaches the listener; nothing here closes the dialog, so closing it is
 * left to the caller through hide() or dismiss().
 */
package com.soldalin.miss.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.soldalin.miss.R;
import com.soldalin.miss.utils.Common;

/**
 * A question with OK and Cancel.
 */
public class ConfirmDlg {
	private Dialog dlg;
	private OnButtonClickListener listener;

	public interface OnButtonClickListener {
		void onOKBtnClick();

		void onCancelBtnClick();
	}

	public ConfirmDlg(Activity context, String message) {
		dlg = Common.CreateDialog(context, R.layout.layout_confirm, Gravity.CENTER, false);
		((TextView) dlg.findViewById(R.id.tv_confirm_message)).setText(message);
		dlg.findViewById(R.id.btn_confirm_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before a listener is set are ignored.
				if (listener != null) {
					listener.onOKBtnClick();
				}
			}
		});
		dlg.findViewById(R.id.btn_confirm_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancelBtnClick();
				}
			}
		});
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		dlg.show();
	}

	/**
	 * hide() keeps the dialog for a later show(), while dismiss() removes it.
	 */
	public void hide() {
		dlg.hide();
	}

	public void dismiss() {
		dlg.dismiss();
	}
}
