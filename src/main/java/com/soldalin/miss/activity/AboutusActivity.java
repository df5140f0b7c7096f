/*
 * Shows the about page under the common title bar and fills the version line from the package
 * manager's record of this installed package.
 */
package com.soldalin.miss.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.soldalin.miss.BaseActivity;
import com.soldalin.miss.R;

/**
 * The app's name and its installed version.
 */
public class AboutusActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_aboutus);
		baseInit();
		setTVTitle("关于我们");
		// If looking up the app's own package throws, the version line is never set and keeps the
		// text from its layout.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_version)).setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
