/*
 * Agreement screen whose text comes from its layout: it sets that layout, then uses BaseActivity's
 * top bar for the title and a left icon.
 */
package com.calmevan.daosheng.activity;

import android.os.Bundle;

import com.calmevan.daosheng.R;

/**
 * 用户协议: the agreement text is in the layout.
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement);
		initTopView();
		tv_top_center.setText("用户协议");
		setTopLeftImageView(R.drawable.back_left_01);
	}
}
