/*
 * Builds a bottom dialog for reporting one post and submits the chosen reason off the UI thread.
 * The OK handler maps the checked radio button to a type from 0 to 3 and calls HttpProxy.report on
 * a pooled thread. When that call returns true, it goes back to the UI thread to hide the dialog,
 * set reported and store the post id in the report preferences. After that, show() refuses to
 * reopen this instance.
 */
package com.soldalin.miss.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioGroup;

import com.soldalin.miss.R;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.utils.Common;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.ThreadPoolUtils;

/**
 * 举报dialog
 */
public class ReportDlg {
	private Activity context;
	private Dialog dlgReport;
	private SharedPreferences sp;
	private int postId;
	/**
	 * Kept per instance only, so a new ReportDlg for the same post starts false.
	 */
	private boolean reported = false;
	private boolean isReport;

	public ReportDlg(Activity context, int postId) {
		this.context = context;
		this.postId = postId;
		sp = context.getSharedPreferences("report", Context.MODE_PRIVATE);

		init();
	}

	private void init() {
		dlgReport = Common.CreateDialog(context, R.layout.layout_report, Gravity.BOTTOM, true);
		dlgReport.getWindow().setWindowAnimations(R.style.dialog_ytranslate);

		final RadioGroup rg_report = (RadioGroup) dlgReport.findViewById(R.id.rg_report);
		Button btn_report_cancel = (Button) dlgReport.findViewById(R.id.btn_report_cancel);
		Button btn_report_ok = (Button) dlgReport.findViewById(R.id.btn_report_ok);

		btn_report_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hidden rather than dismissed, so show() can display the same dialog again.
				dlgReport.hide();
			}
		});
		btn_report_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int type = 0;
				switch (rg_report.getCheckedRadioButtonId()) {
				case R.id.btn_report_ad:
					type = 0;
					break;
				case R.id.btn_report_porn:
					type = 1;
					break;
				case R.id.btn_report_abuse:
					type = 2;
					break;
				case R.id.btn_report_fake:
					type = 3;
					break;
				default:
					// With no reason checked the id here is -1, so nothing is sent and the dialog
					// stays open.
					return;
				}
				final int rtype = type;
				new ThreadPoolUtils().getExecutorService().execute(new Runnable() {

					@Override
					public void run() {
						try {
							final boolean ret = HttpProxy.getInstance().report(context, postId, rtype);
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// A false result leaves the dialog open and shows no message.
									if (ret) {
										dlgReport.hide();
										reported = true;
										// A single key holds only the latest successfully reported
										// post id.
										sp.edit().putInt("isReportId", postId).commit();
									}
								}
							});
						} catch (Exception e) {
							UtilityHelper.showToast(context, "提交失败，请重新提交");
						}
					}
				});

			}
		});
	}

	public void show() {
		if (reported) {
			UtilityHelper.showToast(context, "您已举报过了");
		} else {
			dlgReport.show();
		}
	}

}
