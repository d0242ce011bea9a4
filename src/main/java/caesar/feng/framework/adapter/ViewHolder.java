package caesar.feng.framework.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import caesar.feng.framework.image.GetImage;

/**
 * 列表条目的View持有类，按id缓存条目里的View
 * 
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private final View mConvertView;
	private final Context mContext;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mContext = context;
		this.mViews = new SparseArray<View>();
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The holder rides on its row view, so a recycled row brings its holder back.
		mConvertView.setTag(this);
	}

	/**
	 * 取得一个ViewHolder，convertView为null时新建，否则复用它的
	 * 
	 * @param context
	 * @param convertView
	 * @param parent
	 * @param layoutId
	 * @return
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过id取得条目里的View，第一次查找后缓存
	 * 
	 * @param viewId
	 * @return
	 */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	/**
	 * 为TextView设置文字
	 * 
	 * @param viewId
	 * @param text
	 */
	public void setText(int viewId, String text) {
		TextView view = (TextView) getView(viewId);
		view.setText(text);
	}

	/**
	 * 为ImageView设置图片资源
	 * 
	 * @param viewId
	 * @param resId
	 */
	public void setImageResource(int viewId, int resId) {
		ImageView view = (ImageView) getView(viewId);
		view.setImageResource(resId);
	}

	/**
	 * 为ImageView设置网络图片，先查缓存再下载
	 * 
	 * @param viewId
	 * @param url
	 *            : 完整的http地址
	 */
	public void setImageFromURL(int viewId, String url) {
		ImageView view = (ImageView) getView(viewId);
		GetImage.setImageToView(url, view, mContext);
	}
}
