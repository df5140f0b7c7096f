/*
 * Shows the static activity_unfindposting layout inside the shared base screen, with an empty
 * title.
 */
package com.soldalin.miss.activity;

import android.os.Bundle;

import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.R;

public class UnFindPostingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_unfindposting);
		baseInit();
		setTVTitle("");
	}
}
