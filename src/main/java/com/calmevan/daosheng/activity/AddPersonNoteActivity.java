/*
 * Lets the user edit a personal description with a live count of characters left out of 100. On
 * confirm it starts PersonDataActivity with the text and a "notechange" marker, then finishes.
 */
package com.calmevan.daosheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevan.daosheng.R;

public class AddPersonNoteActivity extends BaseActivity {
	EditText ed_note;
	TextView tv_notehint;
	String note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_personnote);
		init();
	}

	private void init() {
		initTopView();
		tv_top_center.setText("个人说明");
		setTopLeftImageView(R.drawable.back_left_01);
		setTopRightTextView("完成");

		tv_notehint = (TextView) findViewById(R.id.textView_notehint);
		ed_note = (EditText) findViewById(R.id.editText_note);
		ed_note.setText(getIntent().getStringExtra("note"));
		// Counted from the preloaded text, e.g. 30 characters shows "还可输入70字"; nothing here caps
		// the length, so the count can go negative.
		tv_notehint.setText("还可输入" + (100 - ed_note.getText().toString().length())
				+ "字");
		onImportChangeListener(ed_note, tv_notehint);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_top_left:
			finish();
			break;
		case R.id.textView_top_right:
			// The text goes back by starting PersonDataActivity again rather than through a
			// result.
			intent = new Intent(this, PersonDataActivity.class);
			String note = ed_note.getText().toString();
			Log.i("TAG", "ed_note.getText()=" + note);
			intent.putExtra("note", note);
			intent.putExtra("notechange", "notechange");
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * onTextChanged recomputes the count from the whole text on every edit, so pasted or deleted
	 * runs are counted correctly.
	 */
	private void onImportChangeListener(EditText ed, final TextView tv) {
		ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				tv.setText("还可输入" + (100 - s.length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Receives no messages in this class; handleMessage ignores anything sent to it.
	 */
	static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

}
