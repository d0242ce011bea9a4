/*
 * Pager adapter that shows a fixed list of ImageViews, one per page. instantiateItem attaches the
 * view at that position to the pager and returns it as the page key, and destroyItem detaches it
 * again. The same view objects are reused every time, so isViewFromObject is a plain identity
 * check.
 */
package com.calmevan.daosheng.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 首页轮播图的ViewPager适配器，一页一个ImageView
 * 
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<ImageView> views;
	Context context;

	public ViewPagerAdapter(List<ImageView> views, Context context) {
		this.views = views;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives no pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		// A view still attached elsewhere would make addView throw.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the list, ready to be attached again when the page comes back.
		container.removeView((View) object);
	}
}
