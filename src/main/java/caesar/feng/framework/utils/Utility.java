package caesar.feng.framework.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 常用工具类
 * 
 */
public class Utility {

	/**
	 * 显示短时间的Toast
	 * 
	 * @param context
	 * @param text
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * dp转px，按屏幕密度换算并四舍五入
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 判断是否需要隐藏软键盘：有焦点的是EditText且点击位置在它之外时为true
	 * 
	 * The event's x and y are window coordinates when it comes from the activity's
	 * dispatchTouchEvent, so they are compared with the view's place in the window.
	 * 
	 * @param v
	 *            : 当前有焦点的View，可为null
	 * @param event
	 * @return
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int right = left + v.getWidth();
			int bottom = top + v.getHeight();
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
				// 点击的是输入框区域，保留键盘
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param context
	 * @param token
	 *            : 有焦点的View的窗口token
	 */
	public static void hideSoftInput(Context context, IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
