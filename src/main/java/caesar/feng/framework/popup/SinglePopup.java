/*
 * Base for a full-width, focusable popup built from a list of strings. Subclasses build its
 * content in initUI. Both show methods first dim the host window to half opacity, so the context
 * passed in must be an Activity.
 */
package caesar.feng.framework.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 简单的popup弹窗，显示一个内容
 */
public abstract class SinglePopup extends PopupWindow {

	protected Context context;
	protected List<String> list;
	protected PopupClickListener listener;

	public SinglePopup(Context context, List<String> params, PopupClickListener listener) {
		this.context = context;
		this.list = params;
		this.listener = listener;

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// Called from this constructor, so field initializers declared in a subclass have not yet
		// run when initUI executes.
		initUI();
	}

	protected abstract void initUI();

	public void showAtLocation(View parent, int gravity) {
		setActivityBackground();
		// Delegates to PopupWindow's four-argument form with a zero x and y offset.
		showAtLocation(parent, gravity, 0, 0);
	}

	@Override
	public void showAsDropDown(View parent) {
		setActivityBackground();
		super.showAsDropDown(parent);
	}

	/**
	 * 当弹窗显示时令后面的activity变暗
	 */
	private void setActivityBackground() {
		// The cast throws ClassCastException if the context is not an Activity.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = 0.5f;
		((Activity) context).getWindow().setAttributes(lp);
	}
}
