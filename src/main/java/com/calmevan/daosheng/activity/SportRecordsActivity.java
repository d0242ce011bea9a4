/*
 * Shows one day's sport records in four categories (running, cycling, ball games, yoga), with one
 * category visible at a time, picked from a dropdown popup under the title. On creation it builds
 * the popup and the share panel, binds the text views, and requests the record list for the "date"
 * intent extra. The network callback posts the list to a Handler, which fills the views. The
 * chosen category is kept in sharecode, set by the popup buttons and read when the share icon is
 * tapped. Sharing then builds text from the views' current contents for QQ, WeChat friends, WeChat
 * Moments and Sina.
 */
package com.calmevan.daosheng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import caesar.feng.framework.net.NetworkService;
import caesar.feng.framework.utils.Utility;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.net.SportRecordListRequest;
import com.calmevan.daosheng.utils.Constant;
import com.calmevan.daosheng.utils.CustomShareView;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 按日期显示运动记录的activity
 */
public class SportRecordsActivity extends BaseActivity {

	/**
	 * Dropdown holding the four category buttons; it is created once in initmPopupWindowView and
	 * then toggled by taps on the title.
	 */
	PopupWindow popupwindow;

	/**
	 * Filled by notifyData and read back by setOpenShare, so the shared text is whatever these
	 * views show at the moment of sharing.
	 */
	TextView runnumber;
	TextView runrecord;
	TextView bicyclenumber;
	TextView bicycletime;
	TextView bicyclerecord;
	TextView ballstime;
	TextView ballsrecord;
	TextView yogatime;
	TextView yogarecord;

	/**
	 * Containers for the four categories; the show*Record methods keep exactly one of them
	 * visible.
	 */
	View layoutrunrecord;
	View layoutbicyclerecord;
	View layoutballsrecord;
	View layoutyogarecord;

	/** 运动记录分享 */
	UMSocialService Controller;
	/**
	 * Share panel whose dismiss listener restores the window alpha that is lowered when the panel
	 * opens.
	 */
	CustomShareView customShareView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sportrecords);
		init();
	}

	private void init() {
		initTopView();
		Controller = MyApplication.getController();
		// The popup must exist before the title listener is attached, because the title branch of
		// onClick dereferences popupwindow when it is not showing.
		initmPopupWindowView();
		layout_top_title.setOnClickListener(this);
		iv_downlist.setVisibility(View.VISIBLE);
		setTopLeftImageView(R.drawable.back_left_01);
		setTopRightImageView(R.drawable.style_share);
		// Views are bound before the request is sent and before showRunRecord, since both the
		// response handler and showRunRecord write to them.
		initContentView();
		getRepuest();
		customShareView = new CustomShareView(this, 0, Controller);
		customShareView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		// The screen starts on running, matching the initial sharecode of 1.
		showRunRecord();
	}

	private void initContentView() {
		layoutrunrecord = findViewById(R.id.relativelayout_sportrecord_run);
		layoutbicyclerecord = findViewById(R.id.relativelayout_sportrecord_bicycle);
		layoutballsrecord = findViewById(R.id.relativelayout_sportrecord_balls);
		layoutyogarecord = findViewById(R.id.relativelayout_sportrecord_yoga);

		runnumber = (TextView) findViewById(R.id.textView_sportrecord_runnumber);
		runrecord = (TextView) findViewById(R.id.textView_sportrecord_runrecord);
		bicyclenumber = (TextView) findViewById(R.id.textView_sportrecord_bicyclenumber);
		bicycletime = (TextView) findViewById(R.id.textView_sportrecord_bicycletime);
		bicyclerecord = (TextView) findViewById(R.id.textView_sportrecord_bicyclerecord);
		ballstime = (TextView) findViewById(R.id.textView_sportrecord_ballstime);
		ballsrecord = (TextView) findViewById(R.id.textView_sportrecord_ballsrecord);
		yogatime = (TextView) findViewById(R.id.textView_sportrecord_yogatime);
		yogarecord = (TextView) findViewById(R.id.textView_sportrecord_yogarecord);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_top_left:
			finish();
			break;
		case R.id.layout_top_title:
			if (popupwindow != null && popupwindow.isShowing()) {
				popupWindowDismiss();
			} else {
				// Centres the popup under the title. Example: a title 400 px wide and a popup
				// measured at 200 px give x = 200 - 100 = 100.
				int x = layout_top_title.getWidth() / 2 - popupwindow.getContentView().getMeasuredWidth() / 2;
				popupwindow.showAsDropDown(layout_top_title, x, 0);
				// The arrow points up while the list is open; popupWindowDismiss switches it back.
				iv_downlist.setImageResource(R.drawable.addsportrecord_uplist);
			}
			break;
		// Each category button stores its number in sharecode for later sharing, closes the list,
		// and swaps the visible layout.
		case R.id.button1:
			sharecode = 1;
			popupWindowDismiss();
			showRunRecord();
			break;
		case R.id.button2:
			sharecode = 2;
			popupWindowDismiss();
			showBicycleRecord();
			break;
		case R.id.button3:
			sharecode = 3;
			popupWindowDismiss();
			showBallsRecord();
			break;
		case R.id.button4:
			sharecode = 4;
			popupWindowDismiss();
			showYogaRecord();
			break;
		case R.id.imageView_top_right:
			// setOpenShare runs before show so the panel carries content for the category
			// currently displayed.
			addShareHandler();
			setOpenShare();
			customShareView.show(v);
			// Dims the window while the share panel is open; the dismiss listener set in init
			// resets it to 1.
			backgroundAlpha(0.3f);
			break;
		}
	}
	private void showRunRecord() {
		tv_top_center.setText("跑步");
		layoutrunrecord.setVisibility(View.VISIBLE);
		layoutbicyclerecord.setVisibility(View.GONE);
		layoutballsrecord.setVisibility(View.GONE);
		layoutyogarecord.setVisibility(View.GONE);
	}

	private void showBicycleRecord() {
		tv_top_center.setText("自行车");
		layoutrunrecord.setVisibility(View.GONE);
		layoutbicyclerecord.setVisibility(View.VISIBLE);
		layoutballsrecord.setVisibility(View.GONE);
		layoutyogarecord.setVisibility(View.GONE);
	}

	private void showBallsRecord() {
		tv_top_center.setText("球类");
		layoutrunrecord.setVisibility(View.GONE);
		layoutbicyclerecord.setVisibility(View.GONE);
		layoutballsrecord.setVisibility(View.VISIBLE);
		layoutyogarecord.setVisibility(View.GONE);
	}

	private void showYogaRecord() {		
		tv_top_center.setText("瑜伽");
		layoutrunrecord.setVisibility(View.GONE);
		layoutbicyclerecord.setVisibility(View.GONE);
		layoutballsrecord.setVisibility(View.GONE);
		layoutyogarecord.setVisibility(View.VISIBLE);
	}

	private void getRepuest() {
		// params is rebuilt on every call. getStringExtra gives null when the intent has no "date"
		// extra.
		params = new ArrayList<>();
		params.add(new BasicNameValuePair("datetime", getIntent().getStringExtra("date")));
		params.add(new BasicNameValuePair("Code", "APP_CODE"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication.getMemberCode()));
		SportRecordListRequest request = new SportRecordListRequest(new RequestCallBack() {
			@Override
			public void callBack(int state, List<Map<String, String>> mList) {
				if (state == Constant.SUCCESS_CODE) {
					// Only a success state is posted; any other state is dropped and the views
					// keep their layout defaults. Posting through handler moves the view updates
					// onto the thread that created the Handler.
					Message.obtain(handler, Constant.MyHttpClient.SPORTLIST_CODE, mList).sendToTarget();
				}
			}
		}, params);
		NetworkService.sendRequest(request, this);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity.
	 */
	Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constant.MyHttpClient.SPORTLIST_CODE:
				List<Map<String, String>> maplist = (List<Map<String, String>>) msg.obj;
				// Element 0 carries the status, and the views are filled only when its errcode is
				// "1". The list must have at least one entry here.
				Map<String, String> result = maplist.get(0);
				if ("1".equals(result.get("errcode"))) {
					Log.i("TAG", "notifyData");
					notifyData(maplist);
				}
				break;

			}
		};

		private void notifyData(List<Map<String, String>> maplist) {
			// Elements 1 to 4 are read as running, cycling, ball games and yoga, so a success
			// response needs at least five maps. A category is updated only when its IsNew is "1";
			// otherwise its views keep their earlier text.
			Map<String, String> maptype1 = maplist.get(1);
			if ("1".equals(maptype1.get("IsNew"))) {
				runnumber.setText(maptype1.get("Runcount"));
				runrecord.setText(maptype1.get("Sportdiary"));
			}
			Map<String, String> maptype2 = maplist.get(2);
			if ("1".equals(maptype2.get("IsNew"))) {
				bicyclenumber.setText(maptype2.get("Distance"));
				bicycletime.setText(maptype2.get("SportTime"));
				bicyclerecord.setText(maptype2.get("Sportdiary"));
			}
			Map<String, String> maptype3 = maplist.get(3);
			if ("1".equals(maptype3.get("IsNew"))) {
				ballstime.setText(maptype3.get("SportTime"));
				ballsrecord.setText(maptype3.get("Sportdiary"));
			}
			Map<String, String> maptype4 = maplist.get(4);
			if ("1".equals(maptype4.get("IsNew"))) {
				yogatime.setText(maptype4.get("SportTime"));
				yogarecord.setText(maptype4.get("Sportdiary"));
			}
		}
	};

	public void initmPopupWindowView() {
		View customView = getLayoutInflater().inflate(R.layout.popupwindow_sportrecord, null, false);
		// Measuring with 0, which is MeasureSpec.UNSPECIFIED, makes getMeasuredWidth usable for
		// the offset in onClick before the popup is first shown.
		customView.measure(0, 0);
		// The window size is fixed at 100 by 165 dp regardless of the measured content.
		popupwindow = new PopupWindow(customView, Utility.dip2px(context, 100), Utility.dip2px(context, 165));
		popupwindow.setBackgroundDrawable(null);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(false);
		// Any touch on the popup content closes it. Returning false lets the touch still reach the
		// buttons, so their clicks fire.
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupWindowDismiss();
				}
				return false;
			}
		});
		Button btton1 = (Button) customView.findViewById(R.id.button1);
		Button btton2 = (Button) customView.findViewById(R.id.button2);
		Button btton3 = (Button) customView.findViewById(R.id.button3);
		Button btton4 = (Button) customView.findViewById(R.id.button4);
		btton1.setOnClickListener(this);
		btton2.setOnClickListener(this);
		btton3.setOnClickListener(this);
		btton4.setOnClickListener(this);
	}

	public void popupWindowDismiss() {
		popupwindow.dismiss();
		iv_downlist.setImageResource(R.drawable.addsportrecord_downlist);
	}

	/**
	 * 1 is running, 2 cycling, 3 ball games, 4 yoga. The value is set only by the popup buttons.
	 */
	int sharecode = 1;

	/** 运动记录分享文字 */
	public void setOpenShare() {
		// Example: sharecode 2 with bicycletime "30" and bicyclenumber "5" gives the headline
		// "今天已骑行了30分钟，5公里". Any other value leaves the earlier share content in place.
		switch (sharecode) {
		case 1:
			setShareContent("今天已完成了" + runnumber.getText().toString() + "步", runrecord);
			break;
		case 2:
			setShareContent("今天已骑行了" + bicycletime.getText().toString() + "分钟，" + bicyclenumber.getText().toString() + "公里", bicyclerecord);
			break;
		case 3:
			setShareContent("今天已打球" + ballstime.getText().toString() + "分钟", ballsrecord);
			break;
		case 4:
			setShareContent("今天已做瑜伽" + yogatime.getText().toString() + "分钟", yogarecord);
			break;
		}
	}

	private void setShareContent(String sharecontent, TextView view) {
		// The controller's plain content is only the diary text. Each platform instead gets the
		// headline plus ",\n" plus the diary text.
		Controller.setShareContent(view.getText().toString());

		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle("我的运动日记");
		qqShareContent.setShareImage(new UMImage(context, R.drawable.icon));
		qqShareContent.setShareContent(sharecontent + ",\n" + view.getText().toString());
		qqShareContent.setTargetUrl("http://www.app.example");
		Controller.setShareMedia(qqShareContent);

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle("我的运动日记");
		weixinContent.setShareImage(new UMImage(context, R.drawable.icon));
		weixinContent.setShareContent(sharecontent + ",\n" + view.getText().toString());
		weixinContent.setTargetUrl("http://www.app.example");
		Controller.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleShareContent = new CircleShareContent();
		// Unlike the other platforms, Moments uses the combined headline and diary text as its
		// title rather than the fixed title.
		circleShareContent.setTitle(sharecontent + ",\n" + view.getText().toString());
		circleShareContent.setShareImage(new UMImage(context, R.drawable.icon));
		circleShareContent.setShareContent(sharecontent + ",\n" + view.getText().toString());
		circleShareContent.setTargetUrl("http://www.app.example");
		Controller.setShareMedia(circleShareContent);

		// 设置sina分享内容
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle("我的运动日记");
		sinaShareContent.setShareImage(new UMImage(context, R.drawable.icon));
		sinaShareContent.setShareContent(sharecontent + ",\n" + view.getText().toString());
		sinaShareContent.setTargetUrl("http://www.app.example");
		Controller.setShareMedia(sinaShareContent);
	}
}
