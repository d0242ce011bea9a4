package com.calmevan.daosheng.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calmevan.daosheng.R;

/**
 * 加载中对话框：一个转圈的进度条和一行提示文字
 * 
 */
public class LodingDialog extends Dialog {

	private LodingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建加载对话框，调用者自己show和cancel
	 * 
	 * @param context
	 * @param message
	 *            : 提示文字
	 * @param cancelable
	 *            : 能否用返回键取消
	 * @return
	 */
	public static LodingDialog DialogFactor(Context context, String message, boolean cancelable) {
		LodingDialog dialog = new LodingDialog(context, R.style.LodingDialog);
		dialog.setContentView(R.layout.loadprocessbar);
		TextView tv_message = (TextView) dialog.findViewById(R.id.textView1);
		if (tv_message != null) {
			tv_message.setText(message);
		}
		dialog.setCancelable(cancelable);
		// A tap outside never closes it, whatever cancelable says.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
