/*
 * Collects feedback text, with optional QQ and phone numbers, and posts it to the server. A tap on
 * send checks that the text is not empty, shows a loading dialog and runs the upload on a pool
 * thread. The result comes back on the UI thread, which closes the dialog. On success the screen
 * finishes; otherwise it stays open for another try.
 */
package com.soldalin.miss.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.R;
import com.soldalin.miss.helper.UtilityHelper;
import com.soldalin.miss.utils.HttpProxy;
import com.soldalin.miss.utils.LoadingDialogUtils;
import com.soldalin.miss.utils.ThreadPoolUtils;

/**
 * Feedback: the text, a QQ number and a phone number, sent to the server.
 */
public class FeedbackActivity extends BaseActivity {
	private EditText et_feedback_content;
	private EditText et_feedback_qq;
	private EditText et_feedback_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_feedback);
		baseInit();
		setTVTitle("意见反馈");
		et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
		et_feedback_qq = (EditText) findViewById(R.id.et_feedback_qq);
		et_feedback_tel = (EditText) findViewById(R.id.et_feedback_tel);
		findViewById(R.id.btn_feedback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		final String content = et_feedback_content.getText().toString().trim();
		// Only the content is required. QQ and phone may be empty strings after trimming and are
		// sent that way.
		if (content.isEmpty()) {
			UtilityHelper.showToast(this, "请输入反馈内容");
			return;
		}
		final String qq = et_feedback_qq.getText().toString().trim();
		final String tel = et_feedback_tel.getText().toString().trim();
		final LoadingDialogUtils dialogUtils = new LoadingDialogUtils(this);
		dialogUtils.showFeedbackDialog();
		new ThreadPoolUtils().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				final boolean ret = HttpProxy.getInstance().commitFeedback(FeedbackActivity.this, content, qq, tel);
				// Dialog and toast calls have to run on the UI thread, so the outcome of the
				// upload is posted back with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialogUtils.getDialog().dismiss();
						if (ret) {
							UtilityHelper.showToast(FeedbackActivity.this, "提交成功，感谢您的反馈");
							finish();
						} else {
							UtilityHelper.showToast(FeedbackActivity.this, "提交失败，请重试");
						}
					}
				});
			}
		});
	}
}
