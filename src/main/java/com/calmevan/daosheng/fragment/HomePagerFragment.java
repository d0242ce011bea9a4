/*
 * Builds the home page: a banner ViewPager filled from a picture request, a spinner that filters
 * the record list, and a paged ListView that shows one HomePagerListEntity per row. initData,
 * switchLoginOrNot and onDataChange each empty the list and request page 1 again. The spinner and
 * the footer call getRepuest with the filter in typeold. The fields page and typeold carry state
 * between these calls: page is the next page to fetch, and typeold is the active filter. Each list
 * request shows MainActivity's loading dialog and its callback cancels it, so the hosting context
 * must be a MainActivity.
 */
package com.calmevan.daosheng.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import caesar.feng.framework.adapter.CommonAdapter;
import caesar.feng.framework.adapter.ViewHolder;
import caesar.feng.framework.image.GetImage;
import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.activity.EatingRecordActivity;
import com.calmevan.daosheng.activity.EventListActivity;
import com.calmevan.daosheng.activity.MainActivity;
import com.calmevan.daosheng.activity.OrderedRecordActivity;
import com.calmevan.daosheng.adapter.ViewPagerAdapter;
import com.calmevan.daosheng.entity.HomePagerListEntity;
import com.calmevan.daosheng.net.HomePagerListRequest;
import com.calmevan.daosheng.net.HomePagerPicListRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 首页Fragment
 * 
 */
public class HomePagerFragment extends BaseFragment {

	/**
	 * The adapter is built on this very list, so it is cleared and refilled in place and never
	 * replaced.
	 */
	ArrayList<HomePagerListEntity> list_entitys = new ArrayList<HomePagerListEntity>();
	ViewPager viewPager;
	LinearLayout linearLayout;
	LayoutInflater inflater;
	ListView listview;
	Spinner spinner_downlist;
	View layout_inform;
	TextView tv_infromnumber;
	List<ImageView> views;
	List<ImageView> views_identifier;
	CommonAdapter<HomePagerListEntity> adapter;
	/**
	 * Next page to request; it moves up only after a non-empty reply, so once pages 1 and 2 have
	 * loaded it is 3 and a footer click asks for page 3.
	 */
	int page = 1;

	@Override
	protected View initView(LayoutInflater inflater) {
		View rootview = inflater.inflate(R.layout.fragment_mainpager, null,
				false);
		setAlertsView(rootview);
		setDownPopup(rootview);
		setImageViewPager(rootview, inflater);
		setContentListView(rootview);
		return rootview;
	}

	@Override
	public void initData() {
		// Emptying the list and setting the adapter again blanks the ListView before the new reply
		// arrives.
		list_entitys.clear();
		if (listview != null) {
			listview.setAdapter(adapter);

		}
		if (spinner_downlist != null) {
			// Resetting to position 0 may call setListContentChange(0), which does nothing as
			// typeold is set to 0 first: the page-1 request below is the only one.
			typeold = 0;
			spinner_downlist.setSelection(0);
		}

		// Requests go out only when the login code is 2; otherwise the list stays empty.
		if (MyApplication.getLOGINCODE() == 2) {
			page = 1;
			getRepuest(0);
			getImageRequest();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The unread count is read again on every onStart.
		tv_infromnumber.setText(MyApplication.getNEWINFORM() + "");

	}

	// 设置消息提示View
	private void setAlertsView(View rootview) {
		layout_inform = rootview.findViewById(R.id.relativelayout_inform);
		tv_infromnumber = ((TextView) rootview
				.findViewById(R.id.textView_infromnumber));
		// Clicks on this view go to this fragment's onClick.
		layout_inform.setOnClickListener(HomePagerFragment.this);
	}

	// 设置下拉Popup
	private void setDownPopup(View rootview) {
		spinner_downlist = (Spinner) rootview
				.findViewById(R.id.spinner_downlist);
		// popup显示位置
		spinner_downlist.setDropDownVerticalOffset(5);
		spinner_downlist.setPopupBackgroundResource(R.drawable.filter_01);

		// The order here gives the position passed to setListContentChange: 0 all, 1 bookings, 2
		// sport, 3 eating.
		List<String> list = new ArrayList<String>();
		list.add("查看全部");
		list.add("预约记录");
		list.add("运动日记");
		list.add("饮食记录");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.item_mainpagerspinner, list);
		adapter.setDropDownViewResource(R.layout.item_mainpagerspinner_down);// 设置下拉样式
		spinner_downlist.setAdapter(adapter);

		spinner_downlist
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						setListContentChange(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
	}

	/**
	 * The spinner position currently loaded, reused by the footer and by onDataChange.
	 */
	int typeold = 0;

	/**
	 * A new request is sent only when the filter changes, so choosing the same entry again does
	 * nothing; page and list are reset first so the reply replaces the rows.
	 */
	public void setListContentChange(int type) {
		if (typeold != type) {
			page = 1;
			list_entitys.clear();
			listview.setAdapter(adapter);
			getRepuest(type);
			typeold = type;
		}
	}

	/**
	 * Only empty containers are made here; getImageRequest fills them once its reply arrives.
	 */
	private void setImageViewPager(View rootview, LayoutInflater inflater) {
		viewPager = (ViewPager) rootview
				.findViewById(R.id.viewpager_fragment_mainpager);
		views = new ArrayList<ImageView>();// ViewPager显示的内容

		linearLayout = ((LinearLayout) rootview
				.findViewById(R.id.linearLayout_page_identifier));// 页数标识
		views_identifier = new ArrayList<ImageView>();// ViewPager页数标识
		this.inflater = inflater;

	}

	/**
	 * 设置综合数据列表
	 */
	private void setContentListView(View rootview) {

		listview = (ListView) rootview
				.findViewById(R.id.listview_fragment_mainpager);
		// An empty header 20 pixels high gives space above the first row.
		TextView headerview = new TextView(context);
		headerview.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 20));
		listview.addHeaderView(headerview);

		adapter = new CommonAdapter<HomePagerListEntity>(context, list_entitys,
				R.layout.item_mainpager) {

			@Override
			public void convert(ViewHolder holder, HomePagerListEntity entity) {

				View reatliveLayout_ordered = holder
						.getView(R.id.reatliveLayout_ordered);
				View reatliveLayout_sportrecord = holder
						.getView(R.id.reatliveLayout_sportrecord);
				View reatliveLayout_healthreport = holder
						.getView(R.id.reatliveLayout_healthreport);
				View reatliveLayout_eatingrecord = holder
						.getView(R.id.reatliveLayout_eatingrecord);

				holder.setText(R.id.textView_datemouthofyear, entity.getDate());
				// The row's date is stored on these two layouts so onClick can tell MainActivity
				// which day was tapped.
				reatliveLayout_sportrecord.setTag(entity.getDate());
				reatliveLayout_healthreport.setTag(entity.getDate());

				setContent(holder, R.id.textView_orderedcontent,
						entity.getOrdered());
				setContent(holder, R.id.textView_orederedtime,
						entity.getOrderedTime());

				setContent(holder, R.id.textView_sportcontent, entity.getSport());
				setContent(holder, R.id.textView_sporttime, entity.getSportTime());

				setContent(holder, R.id.textView_reporttime, entity.getReportTime());

				setContent(holder, R.id.textView_eatingcontent, entity.getEating());
				setContent(holder, R.id.textView_eatingtime,
						entity.getEatingTime());

				// 设置图片URL
				setImageContent(holder, R.id.imageView_eating1, entity.getIv1_url());
				setImageContent(holder, R.id.imageView_eating2, entity.getIv2_url());
				setImageContent(holder, R.id.imageView_eating3, entity.getIv3_url());
				// 设置点击事件是否可用
				setVOrG(entity.getOrdered(), reatliveLayout_ordered, 1);
				setVOrG(entity.getSport(), reatliveLayout_sportrecord, 2);
				setVOrG(entity.getReport(), reatliveLayout_healthreport, 3);
				setVOrG(entity.getEating(), reatliveLayout_eatingrecord, 4);

			}

			// 有内容时显示条目并设置点击事件,否则隐藏(1,预约记录,2,运动日记,3,健康报告,4,饮食记录)
			private void setVOrG(String text, View view, int type) {
				// A section with null content is hidden; the type argument does not affect the
				// result.
				if (text != null) {
					view.setVisibility(View.VISIBLE);
					view.setOnClickListener(HomePagerFragment.this);

				} else {
					view.setVisibility(View.GONE);
				}

			}

			// 设置一个事件的文本内容
			private void setContent(ViewHolder holder, int textviewid, String content) {
				// Null content leaves the view's text as it was.
				if (content != null) {
					holder.setText(textviewid, content);

				}
			}

			// 设置一个事件的图片内容
			private void setImageContent(ViewHolder holder, int imageveiwid,
					String url) {
				if (url != null) {
					holder.getView(imageveiwid).setVisibility(View.VISIBLE);
					holder.setImageFromURL(imageveiwid, "http://" + url);

				} else {
					holder.getView(imageveiwid).setVisibility(View.GONE);

				}

			}

		};
		listview.setAdapter(adapter);
		// getFootView provides relativeLayout_footview, which acts as a "load more" button.
		getFootView();
		listview.addFooterView(relativeLayout_footview);
		relativeLayout_footview.setOnClickListener(HomePagerFragment.this);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// 进入消息界面
		case R.id.relativelayout_inform:
			Intent intent = new Intent(context, EventListActivity.class);
			startActivity(intent);
			break;

		case R.id.relativelayout_item_footview:
			// page has already moved past the last loaded page, so this fetches the next one with
			// the same filter.
			getRepuest(typeold);
			break;
		// 预约记录
		case R.id.reatliveLayout_ordered:
			setAndStartIntent(OrderedRecordActivity.class);
			break;
		// 运动日记
		case R.id.reatliveLayout_sportrecord:
			((MainActivity) context)
					.setSportRecord((String) view.getTag());
			break;
		// 健康报告
		case R.id.reatliveLayout_healthreport:
			((MainActivity) context)
			.setReport((String) view.getTag());
			break;

		// 饮食记录
		case R.id.reatliveLayout_eatingrecord:
			setAndStartIntent(EatingRecordActivity.class);
			break;

		}
	}

	/**
	 * params and request are fields replaced on every call; the request object takes the params
	 * built here.
	 */
	private void getRepuest(int type) {
		params = new ArrayList<>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication
				.getMemberCode()));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));

		// Type codes follow the 1–4 legend in setVOrG, where 3 is the health report and 4 is
		// eating, so spinner position 3 sends "4"; types 0 and 4 add no type and so ask for
		// everything.
		switch (type) {
		// 查询全部
		case 0:
			break;
		// 预约记录
		case 1:
			params.add(new BasicNameValuePair("type", String.valueOf(type)));
			break;
		// 运动日记
		case 2:
			params.add(new BasicNameValuePair("type", String.valueOf(type)));
			break;
		// 饮食记录
		case 3:
			params.add(new BasicNameValuePair("type", "4"));
			break;
		case 4:
			break;
		}

		request = new HomePagerListRequest(
				new HomePagerListRequest.HomePagerListCallBack() {

					@Override
					public void callBack(int status,
							List<HomePagerListEntity> mList) {

						((MainActivity) context).dialog_loding.cancel();
						// The dialog is already dismissed, so a null reply just leaves the list as
						// it was.
						if (mList == null) {
							return;
						}

						if (mList.size() != 0) {

							// Page 1 replaces the rows and later pages append to them.
							if (page == 1) {
								list_entitys.clear();
								list_entitys.addAll(mList);
							} else {
								list_entitys.addAll(mList);

							}
							adapter.notifyDataSetChanged();
							page++;
							// 取消第一次登陆标示
							MyApplication.setIsFirshLogin(false);
						} else {
							// An empty reply leaves page unchanged, so the next footer click asks
							// for the same page again.
							Toast.makeText(context, "没有更多了", Toast.LENGTH_LONG)
									.show();

						}

					}

				}, params);

		NetworkService.sendRequest(request, context);
		((MainActivity) context).dialog_loding.show();
	}

	public interface CallBack {
		public void back(List<ImageView> views, List<ImageView> views_inde,
				ViewPager viewPager2);
	}

	private void getImageRequest() {
		params = new ArrayList<>();

		params.add(new BasicNameValuePair("MemberCode", MyApplication
				.getMemberCode()));
		params.add(new BasicNameValuePair("Code", "daosheng"));
		request = new HomePagerPicListRequest(new RequestCallBack() {

			@Override
			public void callBack(int status,
					List<Map<String, String>> mList) {
				// A null or empty reply, a status other than success, or an empty "errcode" on the
				// first entry leaves the current banner unchanged.
				if (mList == null || mList.size() == 0) {
					return;
				}
				// 检测返回状态
				if (status != Constant.SUCCESS_CODE) {
					return;
				}
				if ("".equals(mList.get(0).get("errcode"))) {
					return;
				}
				ArrayList<String> urls = new ArrayList<String>();

				for (int i = 0; i < mList.size(); i++) {

					urls.add(mList.get(i).get("imageurl"));
				}

				// Old pages and dots are removed first, so a repeat request does not duplicate
				// them.
				views.clear();
				views_identifier.clear();
				linearLayout.removeAllViews();
				// Each address yields one full-size page stretched with FIT_XY and one padded dot
				// in linearLayout; three addresses give three pages and three dots.
				for (int i = 0; i < urls.size(); i++) {
					ImageView view1 = new ImageView(context);
					view1.setScaleType(ImageView.ScaleType.FIT_XY);
					ViewGroup.LayoutParams vgp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					view1.setLayoutParams(vgp);
					GetImage.setImageToView("http://" + urls.get(i), view1, context);
					views.add(view1);

					ImageView view3 = new ImageView(context);
					view3.setPadding(5, 5, 5, 5);
					view3.setImageResource(R.drawable.round_02);
					views_identifier.add(view3);
					linearLayout.addView(view3);
				}

				viewPager.setAdapter(new ViewPagerAdapter(views, context));

				if (urls.size() != 0) {
					((MainActivity) context).homePagerFragmentCallBack(views,
							views_identifier, viewPager);
				}

			}

		}, params);

		NetworkService.sendRequest(request, context);
	}

	/**
	 * 当前碎片的填充是否需要做登录变换后的调整
	 */
	public void switchLoginOrNot() {
		// Does nothing until the fragment has loaded its data once.
		if (hasInitData) {
			list_entitys.clear();
			if (listview != null) {
				listview.setAdapter(adapter);

			}
			if (spinner_downlist != null) {
				typeold = 0;
				spinner_downlist.setSelection(0);
			}

			// While the first-login flag is still set, the reload is skipped; the first non-empty
			// list reply clears that flag.
			if (MyApplication.getLOGINCODE() == 2 && !MyApplication.getIsFirshLogin()) {
				page = 1;
				getRepuest(0);
				getImageRequest();
			}
		}
	}

	/**
	 * Unlike initData, this keeps the current filter and reloads from page 1 with it.
	 */
	public void onDataChange() {
		list_entitys.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		getRepuest(typeold);
	}
}
