/*
 * A two-form callback: one form passes views with their pager, the other passes nothing.
 */
package com.calmevan.daosheng.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public interface CallBack {

	void back(List<View> views, ViewPager vp);

	void back();

}
