/*
 * Shows one booking's time and content, taken from the intent extras "bespeaktime" and "content".
 * Its add button closes the record list, then sends the ADDORDERED broadcast, which MainActivity's
 * receiver turns into a switch to the booking tab before this screen finishes.
 */
package com.calmevan.daosheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmevan.daosheng.R;

/**
 * @See 预约内容
 * 
 */
public class OrderedContentActivity extends BaseActivity {
	TextView tv_orderedtime;
	TextView tv_orderedcontent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderedcontent);
		init();
	}

	// 初始化视图
	private void init() {
		initTopView();
		tv_top_center.setText("预约记录");
		setTopLeftImageView(R.drawable.back_left_01);
		setTopRightImageView(R.drawable.add_01);
		tv_orderedtime = (TextView) findViewById(R.id.textView_orderedtime);
		tv_orderedcontent = (TextView) findViewById(R.id.textView_orderedcontent);
		// A missing extra gives null, and TextView.setText(null) shows empty text.
		tv_orderedtime.setText(getIntent().getStringExtra("bespeaktime"));
		tv_orderedcontent.setText(getIntent().getStringExtra("content"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回的button
		case R.id.imageView_top_left:
			finish();
			break;
		// 添加的button
		case R.id.imageView_top_right:
			// Finishes the record list through its static instance, so that field must be set when
			// the button is pressed.
			OrderedRecordActivity.instance.finish();
			intent= new Intent();
			intent.setAction("ADDORDERED");
			sendBroadcast(intent);
			finish();
			break;

		}

	}
}
