package com.calmevan.daosheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import caesar.feng.framework.net.BaseRequest;

import com.calmevan.daosheng.R;
import com.calmevan.daosheng.activity.BaseActivity;

import java.util.List;

/**
 * Base of the main screen's tab fragments. A subclass builds its view in initView and loads its
 * data in initData; BaseActivity plays the same part for activities.
 */
public abstract class BaseFragment extends Fragment implements OnClickListener {

	/**
	 * The activity this fragment is attached to, set in onAttach, so it is null before that.
	 */
	Context context;
	/**
	 * Raw on purpose: subclasses fill it with new ArrayList<BasicNameValuePair>() and pass it to
	 * requests that take List<NameValuePair>.
	 */
	@SuppressWarnings("rawtypes")
	List params;
	BaseRequest request;
	Intent intent;
	RelativeLayout relativeLayout_footview;
	/**
	 * False until initData has run once for a created view.
	 */
	boolean hasInitData = false;

	/**
	 * Returning true for Enter consumes the key, so the field does not apply its default Enter
	 * action.
	 */
	OnEditorActionListener editorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			return false;
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater);
	}

	/**
	 * The view exists and the activity has finished creating, so initData may use both.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		hasInitData = true;
	}

	/**
	 * 创建碎片的View
	 * 
	 * @param inflater
	 * @return
	 */
	protected abstract View initView(LayoutInflater inflater);

	/**
	 * 填充数据，View创建后调用
	 */
	public abstract void initData();

	/**
	 * Subclasses that register themselves as a click listener override this.
	 */
	@Override
	public void onClick(View v) {
	}

	public void setAndStartIntent(Class<?> toClass) {
		this.intent = new Intent(context, toClass);
		startActivity(intent);
	}

	public void getFootView() {
		relativeLayout_footview = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.item_footview, null);
		Log.i("TAG", "relativeLayout_footview = "
				+ relativeLayout_footview.toString());
	}

	/**
	 * Same as BaseActivity.isMobileNO.
	 */
	public boolean isMobileNO(String mobiles) {
		return BaseActivity.isMobileNO(mobiles);
	}

	/**
	 * Same as BaseActivity.isTel.
	 */
	public boolean isTel(String tel) {
		return BaseActivity.isTel(tel);
	}
}
