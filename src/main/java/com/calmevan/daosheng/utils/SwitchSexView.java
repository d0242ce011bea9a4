/*
 * A bottom popup with two labels that report a sex code (1 or 2) through SexSwitch and then close.
 */
package com.calmevan.daosheng.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmevan.daosheng.R;

@SuppressLint({ "NewApi", "ViewConstructor" })
public class SwitchSexView extends PopupWindow {
	private Context context;
	private int position;
	private int mScreenWidth;
	private int mScreenHeight;

	private TextView tv_man;
	private TextView tv_woman;
	private SexSwitch iSwitch;

	// Focusable and outside-touchable, with an empty background so that touching outside the popup
	// dismisses it.
	public SwitchSexView(Context context, int position,SexSwitch sexSwitch) {
		this.iSwitch=sexSwitch;
		this.position=position;
		this.context = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new BitmapDrawable());

		setContentView(LayoutInflater.from(context).inflate(R.layout.switchsexview, null));
		initUI();
	}

	private void initUI() {
		tv_man = (TextView) getContentView().findViewById(R.id.textView_switchsex_man);
		tv_woman = (TextView) getContentView().findViewById(R.id.textView_switchsex_woman);
		
		tv_man.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 1 is reported for the first label, and the popup then closes.
				iSwitch.sexSwitch(1);
				dismiss();
			}
		});
		tv_woman.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 2 is reported for the second label, and the popup then closes.
				iSwitch.sexSwitch(2);
				dismiss();
			}
		});
	}

	public void show(View view) {
		Log.i("TAG", "position=" + position);
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	// The host implements this to receive the chosen code.
	public interface SexSwitch{
		void sexSwitch(int sex);
	}
	
}
