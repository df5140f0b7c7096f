/*
 * A static page that shows the points explanation layout under the common title bar with its title
 * set, and has no logic of its own.
 */
package com.soldalin.miss.activity;

import android.os.Bundle;

import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.R;

/**
 * Static page: how points are earned.
 */
public class CreditDescActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_credit_desc);
		baseInit();
		setTVTitle("积分说明");
	}
}
