/*
 * Builds and shows modal loading dialogs for an Activity. Each show…Dialog method passes the
 * shared utils_dialog layout, centred gravity and its own fixed message to CreateDialog, keeps the
 * result in createDialog, blocks dismissal by outside touches and shows it. getDialog then returns
 * that latest dialog so the caller can dismiss it. showDialog is a separate path: it inflates any
 * layout into a dialog that cannot be cancelled, records the inflated view for getView, and
 * returns the dialog without showing it.
 */
package com.soldalin.miss.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldalin.miss.R;

public class LoadingDialogUtils {

	private TextView tv_dialog_content;
	private Activity context;
	/**
	 * Each show…Dialog call replaces this reference, so getDialog reaches only the most recent
	 * dialog.
	 */
	private Dialog createDialog;

	public LoadingDialogUtils(Activity context) {
		this.context = context;
	}

	/**
	 * The layout must contain R.id.tv_dialog_content, or setText throws. When isMatchParent is true
	 * the window width is set to the display width in pixels, and the height is left as it was.
	 */
	public Dialog CreateDialog(Activity context, int layoutResID, int gravity,
			boolean isMatchParent, String str) {
		// Inflating with a null root means the layout's own root layout_ attributes are not
		// applied.
		View view = context.getLayoutInflater().inflate(layoutResID, null);
		tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
		tv_dialog_content.setText(str);
		Dialog dlg = new Dialog(context, R.style.CustomDialog);
		dlg.setContentView(view);
		Window window = dlg.getWindow();
		window.setGravity(gravity);
		if (isMatchParent) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();

			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);

			layoutParams.width = metric.widthPixels;

			// The changed attributes take effect only once they are passed back through
			// setAttributes.
			window.setAttributes(layoutParams);
		}
		return dlg;
	}

	public Dialog getDialog() {
		return createDialog;
	}

	public void showLoginDialog() {

		// These methods use the Activity given to the constructor, not a parameter, so that
		// constructor argument must be non-null.
		createDialog = CreateDialog(context, R.layout.utils_dialog,
				Gravity.CENTER, false, "正在登录，请稍等......");
		// Only outside touches are blocked here; the dialog stays cancelable, so the back key can
		// still close it, unlike the dialog from showDialog.
		createDialog.setCanceledOnTouchOutside(false);
		createDialog.show();
	}

	public void showCommentDialog() {

		createDialog = CreateDialog(context, R.layout.utils_dialog,
				Gravity.CENTER, false, "正在发送，请稍等......");
		createDialog.setCanceledOnTouchOutside(false);
		createDialog.show();
	}

	public void showDeleteDialog() {
		createDialog = CreateDialog(context, R.layout.utils_dialog,
				Gravity.CENTER, false, "正在删除，请稍等......");
		createDialog.setCanceledOnTouchOutside(false);
		createDialog.show();
	}

	public void showShareDialog() {
		createDialog = CreateDialog(context, R.layout.utils_dialog,
				Gravity.CENTER, false, "正在发布，请稍等......");
		createDialog.setCanceledOnTouchOutside(false);
		createDialog.show();
	}

	public void showFeedbackDialog() {
		createDialog = CreateDialog(context, R.layout.utils_dialog,
				Gravity.CENTER, false, "正在提交意见反馈，请稍等......");
		createDialog.setCanceledOnTouchOutside(false);
		createDialog.show();
	}

	public void showDownloadDialog() {
		createDialog = CreateDialog(context, R.layout.utils_dialog,
				Gravity.CENTER, false, "正在下载最新版本，请稍等......");
		createDialog.setCanceledOnTouchOutside(false);
		createDialog.show();
	}

	public void showUpdataDialog() {
		createDialog = CreateDialog(context, R.layout.utils_dialog,
				Gravity.CENTER, false, "检测最新版本，请稍等......");
		createDialog.setCanceledOnTouchOutside(false);
		createDialog.show();
	}

	/**
	 * The returned dialog is not shown yet; the caller must call show() on it.
	 */
	public Dialog showDialog(Activity context, int layoutResID, int gravity,
			boolean isMatchParent) {
		View view = context.getLayoutInflater().inflate(layoutResID, null);
		Dialog dlg = new Dialog(context, R.style.CustomDialog);
		dlg.setContentView(view);
		// Setting this to non-cancelable also blocks the back key, so the caller must dismiss the
		// dialog itself.
		dlg.setCancelable(false);

		// Keeps the inflated layout so the caller can reach its child views through getView after
		// this returns.
		setView(view);
		
		Window window = dlg.getWindow();
		window.setGravity(gravity);
		if (isMatchParent) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();

			DisplayMetrics metric = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metric);

			layoutParams.width = metric.widthPixels;

			window.setAttributes(layoutParams);
		}
		return dlg;

	}
	
	
	/**
	 * Null until showDialog first runs; after that it holds the view from the latest call.
	 */
	private View view;
	private void setView(View view){
		this.view = view;
	}
	public View getView(){
		return this.view;
	}
	
	public interface OnSetListener{
		
		public void initView(View v);
	}
	
	private OnSetListener mOnSetListener;
	
	public void setOnSetListener(OnSetListener v){
		this.mOnSetListener = v;
	}

}
