/*
 * Base list adapter backed by a list that the caller owns. getCount and getItem read that list.
 * getView gets a recycled or new ViewHolder for the row layout and passes it, with the item at
 * that position, to the subclass's convert. setList only swaps the reference, so the displayed
 * rows change only after the caller notifies.
 */
package caesar.feng.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器，子类只需在convert里填充一个条目
 * 
 * @param <T>
 *            : 条目的数据类型
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	/**
	 * 
	 * @param context
	 * @param mDatas
	 *            : 数据列表，适配器直接使用这个列表，不复制
	 * @param itemLayoutId
	 *            : 条目的布局id
	 */
	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	/**
	 * 更换数据列表，之后需调用notifyDataSetChanged刷新
	 * 
	 * @param list
	 */
	public void setList(List<T> list) {
		this.mDatas = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id follows the row's place and not the item when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView brings back its earlier holder and cached views, so convert must
		// set every view it uses, or the recycled row keeps old values.
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	/**
	 * 填充一个条目
	 * 
	 * @param helper
	 * @param item
	 */
	public abstract void convert(ViewHolder helper, T item);
}
