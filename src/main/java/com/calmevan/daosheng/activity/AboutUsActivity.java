/*
 * Screen that shows the app's name and installed version. It uses BaseActivity's top bar:
 * initTopView runs first, then the bar's title and left icon are set.
 */
package com.calmevan.daosheng.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.calmevan.daosheng.R;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initTopView();
		tv_top_center.setText("关于我们");
		setTopLeftImageView(R.drawable.back_left_01);
		TextView tv_aboutus = (TextView) findViewById(R.id.textView_aboutus);
		// For example, the app name, a line break, then "版本 1.0" when the version falls back.
		tv_aboutus.setText(getString(R.string.app_name) + "\n版本 " + getVersionName());
	}

	/** versionName of the installed package; "1.0" when it cannot be read. */
	private String getVersionName() {
		try {
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// A manifest without versionName gives null here. That case and a missing package both
			// fall back to "1.0".
			if (name != null) {
				return name;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "1.0";
	}
}
