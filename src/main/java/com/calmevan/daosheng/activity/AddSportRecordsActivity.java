/*
 * Lets the user enter today's record for one of four sport types: running, bicycle, ball games and
 * yoga. A drop-down popup under the title switches which of the four form panels is visible. On
 * creation it registers a receiver for step-count updates, builds the popup and requests today's
 * records. The network callbacks post their results to the handler, which fills the forms and
 * keeps each type's IsNew flag and _id. Each add button sends those kept values plus that panel's
 * inputs. The loading dialog is shown after each request is sent, and it is cancelled either on a
 * failed status or first thing in the handler.
 */
package com.calmevan.daosheng.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import caesar.feng.framework.net.NetworkService;
import caesar.feng.framework.utils.Utility;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.AddSportRecordRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.net.SportRecordListRequest;
import com.calmevan.daosheng.utils.Constant;
import com.calmevan.daosheng.utils.StepDetector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 添加或修改运动记录页面
 */
public class AddSportRecordsActivity extends BaseActivity {

	/**
	 * Registered in init and unregistered in onDestroy. The two calls must stay paired, since
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	JiBuBroadcastReceiver receiver; // 接收器

	Button runadd, bicycleadd, ballsadd, yogaadd;// 底部添加按钮

	/**
	 * Each of the four diary fields gets a remaining-characters watcher. The bicycle distance
	 * field and the time fields become required when getAddRequest is given them.
	 */
	EditText runrecord, bicyclenumber, bicycletime, bicyclerecord,
			ballstime, ballsrecord, yogatime, yogarecord;// 文本输入框
	/**
	 * runnumber holds the step count from StepDetector, not user input, and its text is sent as
	 * walkcount.
	 */
	TextView runnumber, runhint, bicyclehint, ballhint, yogahint;

	PopupWindow popupwindow;

	View layoutrunrecord, layoutbicyclerecord, layoutballsrecord, layoutyogarecord;// 显示的布局区域

	/**
	 * Horizontal offset that centres the popup under the title; it is recomputed each time the
	 * popup opens.
	 */
	int popupOffsetX;

	// 当天记录的 IsNew 标志，由服务器返回的记录设置
	String isNewRun = "0";
	/**
	 * Each flag stays "0" until notifyData sees IsNew equal to "1" for its type, so it only ever
	 * holds "0" or "1"; it is sent as isnew.
	 */
	String isNewBicycle = "0";
	String isNewBalls = "0";
	String isNewYoga = "0";

	// 已有记录的 _id
	String idRun = "-1";
	/**
	 * Each id stays "-1" until notifyData copies the server's _id for a type whose IsNew is "1";
	 * the add request sends it as id.
	 */
	String idBicycle = "-1";
	String idBalls = "-1";
	String idYoga = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up every view by id.
		setContentView(R.layout.activity_add_sportrecords);
		init();
	}

	// 注销广播
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Order matters here: initTopView supplies the title views used next, and initContentView sets
	 * runnumber before the receiver that writes to it is registered.
	 */
	private void init() {
		initTopView();

		layout_top_title.setOnClickListener(this);
		tv_top_center.setText("跑步");

		iv_downlist.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.back_left_01);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(this);

		// 实例化内容控件
		initContentView();

		// 添加广播接受
		receiver = new JiBuBroadcastReceiver();
		// Only broadcasts with action JIBURECEIVER reach the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("JIBURECEIVER");
		registerReceiver(receiver, filter);

		// The popup must exist before the first title click, which reads its measured width.
		initmPopupWindowView();
		getRecordRequest();
	}

	/*
	 * 点击事件监听
	 */
	@Override
	public void onClick(View view) {
		// One dispatcher serves the add buttons, the four popup buttons, the title and the back
		// icon.
		switch (view.getId()) {
		// Each add button snapshots the current flag and id into a SportRecordInformation with
		// typeid "1" to "4" for run, bicycle, balls and yoga. The views passed in decide which
		// params are sent and which are required: run sends steps and diary; bicycle needs
		// distance and time; balls and yoga need time.
		case R.id.button_sportrecord_runadd:
			getAddRequest(new SportRecordInformation("1", isNewRun, idRun), runnumber, runrecord, null, null);
			break;
		case R.id.button_sportrecord_bicycleadd:
			getAddRequest(new SportRecordInformation("2", isNewBicycle, idBicycle), null, bicyclerecord, bicyclenumber,
					bicycletime);
			break;
		case R.id.button_sportrecord_ballsadd:
			getAddRequest(new SportRecordInformation("3", isNewBalls, idBalls), null, ballsrecord, null, ballstime);
			break;
		case R.id.button_sportrecord_yogaadd:
			getAddRequest(new SportRecordInformation("4", isNewYoga, idYoga), null, yogarecord, null, yogatime);
			break;
		case R.id.button1:
			showAddRunRecord();
			break;
		case R.id.button2:
			showAddBicycleRecord();
			break;
		case R.id.button3:
			showAddBallsRecord();
			break;
		case R.id.button4:
			showAddYogaRecord();
			break;
		case R.id.layout_top_title:
			Log.i("TAG", popupwindow.isShowing() + "");
			if (popupwindow != null && popupwindow.isShowing()) {
				Log.i("TAG", "popupwindow  dismiss");
				popupwindow.dismiss();
			} else {
				// Centres the popup under the title. Example: a 300 px title and 200 px popup
				// content give 300/2 − 200/2 = 50, so the popup starts 50 px right of the title's
				// left edge.
				popupOffsetX = layout_top_title.getWidth() / 2 - popupwindow.getContentView().getMeasuredWidth() / 2;
				popupwindow.showAsDropDown(layout_top_title, popupOffsetX, 0);
				// The arrow flips to "up" here; the dismiss listener flips it back whichever way
				// the popup closes.
				iv_downlist.setImageResource(R.drawable.addsportrecord_uplist);
			}
			break;
		case R.id.imageView_top_left:
			finish();
		default:
			break;
		}
	}

	// 显示跑步记录
	private void showAddRunRecord() {
		// Each of the four show methods closes the popup, renames the title and leaves exactly one
		// panel visible.
		popupwindow.dismiss();
		tv_top_center.setText("跑步");
		layoutrunrecord.setVisibility(View.VISIBLE);
		layoutbicyclerecord.setVisibility(View.GONE);
		layoutballsrecord.setVisibility(View.GONE);
		layoutyogarecord.setVisibility(View.GONE);
	}

	// 显示自行车运动记录
	private void showAddBicycleRecord() {
		popupwindow.dismiss();
		tv_top_center.setText("自行车");
		layoutrunrecord.setVisibility(View.GONE);
		layoutbicyclerecord.setVisibility(View.VISIBLE);
		layoutballsrecord.setVisibility(View.GONE);
		layoutyogarecord.setVisibility(View.GONE);
	}

	// 显示球类运动记录
	private void showAddBallsRecord() {
		popupwindow.dismiss();
		tv_top_center.setText("球类");
		layoutrunrecord.setVisibility(View.GONE);
		layoutbicyclerecord.setVisibility(View.GONE);
		layoutballsrecord.setVisibility(View.VISIBLE);
		layoutyogarecord.setVisibility(View.GONE);
	}

	// 显示瑜伽运动记录
	private void showAddYogaRecord() {
		popupwindow.dismiss();
		tv_top_center.setText("瑜伽");
		layoutrunrecord.setVisibility(View.GONE);
		layoutbicyclerecord.setVisibility(View.GONE);
		layoutballsrecord.setVisibility(View.GONE);
		layoutyogarecord.setVisibility(View.VISIBLE);
	}

	// 实例化内容控件并添加输入监听
	private void initContentView() {

		layoutrunrecord = findViewById(R.id.relativelayout_addsportrecord_run);
		layoutbicyclerecord = findViewById(R.id.relativelayout_addsportrecord_bicycle);
		layoutballsrecord = findViewById(R.id.relativelayout_addsportrecord_balls);
		layoutyogarecord = findViewById(R.id.relativelayout_addsportrecord_yoga);

		// findViewById
		runnumber = (TextView) findViewById(R.id.textView_sportrecord_runnumber);
		// Seeds the step count from StepDetector; JiBuBroadcastReceiver keeps it current
		// afterwards.
		runnumber.setText(StepDetector.getCURRENT_SETP());

		runhint = (TextView) findViewById(R.id.textView_runhint);
		runrecord = (EditText) findViewById(R.id.editText_sportrecord_runrecord);
		// Only the diary fields get a remaining-characters watcher, each paired with its own hint
		// view.
		onImportChangeListener(runrecord, runhint);

		bicyclenumber = (EditText) findViewById(R.id.editText_sportrecord_bicyclenumber);
		bicycletime = (EditText) findViewById(R.id.editText_sportrecord_bicycletime);
		bicyclehint = (TextView) findViewById(R.id.textView_bicyclehint);
		bicyclerecord = (EditText) findViewById(R.id.editText_sportrecord_bicyclerecord);
		onImportChangeListener(bicyclerecord, bicyclehint);

		ballstime = (EditText) findViewById(R.id.editText_sportrecord_ballstime);
		ballhint = (TextView) findViewById(R.id.textView_ballhint);
		ballsrecord = (EditText) findViewById(R.id.editText_sportrecord_ballsrecord);
		onImportChangeListener(ballsrecord, ballhint);

		yogatime = (EditText) findViewById(R.id.editText_sportrecord_yogatime);
		yogahint = (TextView) findViewById(R.id.textView_yogahint);
		yogarecord = (EditText) findViewById(R.id.editText_sportrecord_yogarecord);
		onImportChangeListener(yogarecord, yogahint);

		// 添加按钮
		runadd = (Button) findViewById(R.id.button_sportrecord_runadd);
		bicycleadd = (Button) findViewById(R.id.button_sportrecord_bicycleadd);
		ballsadd = (Button) findViewById(R.id.button_sportrecord_ballsadd);
		yogaadd = (Button) findViewById(R.id.button_sportrecord_yogaadd);
		// All add buttons route to onClick, which tells them apart by view id.
		runadd.setOnClickListener(this);
		bicycleadd.setOnClickListener(this);
		ballsadd.setOnClickListener(this);
		yogaadd.setOnClickListener(this);

	}

	// 初始化popupwindow视图
	@SuppressWarnings("deprecation")
	public void initmPopupWindowView() {

		// 获取自定义布局文件popupwindow_sportrecord.xml的视图
		View customView = LayoutInflater.from(this).inflate(R.layout.popupwindow_sportrecord, null, false);
		// 创建PopupWindow实例,100,165(dp)分别是宽度和高度
		popupwindow = new PopupWindow(customView, Utility.dip2px(context, 100), Utility.dip2px(context, 165));
		// measure(0, 0) passes UNSPECIFIED specs, so the content takes its natural size and
		// getMeasuredWidth has a value before the popup has ever been shown.
		customView.measure(0, 0);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(false);

		// Touches that reach the content view itself close the popup; returning false leaves the
		// event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
				return false;
			}
		});

		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the down arrow whichever way the popup is dismissed.
				iv_downlist.setImageResource(R.drawable.addsportrecord_downlist);
			}
		});

		Button btton1 = (Button) customView.findViewById(R.id.button1);
		Button btton2 = (Button) customView.findViewById(R.id.button2);
		Button btton3 = (Button) customView.findViewById(R.id.button3);
		Button btton4 = (Button) customView.findViewById(R.id.button4);

		// The popup buttons share onClick, where each show method also dismisses the popup.
		btton1.setOnClickListener(this);
		btton2.setOnClickListener(this);
		btton3.setOnClickListener(this);
		btton4.setOnClickListener(this);

	}

	/*
	 * 获取之前运动记录请求
	 */
	private void getRecordRequest() {
		// Requests only today's records: the current date in the device's default time zone,
		// formatted as yyyy-MM-dd.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		String datetime = format.format(new Date());
		Log.i("TAG", datetime);

		// params is an inherited field that is replaced for each request.
		params = new ArrayList<>();
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication.getMemberCode()));

		// On a success status, the list is handed to the handler as a Message so the views are
		// updated on the handler's thread. On any other status, only the loading dialog is
		// cancelled.
		SportRecordListRequest request = new SportRecordListRequest(new RequestCallBack() {

			@Override
			public void callBack(int status, List<Map<String, String>> mList) {
				if (status == Constant.SUCCESS_CODE) {

					Message.obtain(handler, Constant.MyHttpClient.SPORTLIST_CODE, mList).sendToTarget();

				} else {
					dialog_loding.cancel();
				}
			}
		}, params);
		NetworkService.sendRequest(request, this);

		dialog_loding.show();
	}
	/*
	 * 运动记录添加请求
	 */
	private void getAddRequest(SportRecordInformation infor, TextView stepsView, EditText diaryEdit, EditText distanceEdit, EditText timeEdit) {
		// Params are built in a fixed order. An empty required field shows a toast and returns
		// before any request is built or the dialog is shown, so nothing is sent.
		params = new ArrayList<>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication.getMemberCode()));
		params.add(new BasicNameValuePair("typeid", infor.getTypeid()));
		params.add(new BasicNameValuePair("isnew", infor.getIsnew()));
		params.add(new BasicNameValuePair("id", infor.getId()));
		// A null view means the field does not apply to this type, so its param is left out
		// entirely rather than sent empty.
		if (stepsView != null) {
			params.add(new BasicNameValuePair("walkcount", stepsView.getText().toString()));
		}
		if (diaryEdit != null) {
			// The diary is sent even when empty; it is not checked.
			params.add(new BasicNameValuePair("content", diaryEdit.getText().toString()));
		}
		if (distanceEdit != null) {
			// Only an exactly empty string is rejected. Distance is checked before time, so a
			// bicycle entry with both fields empty shows only the distance toast.
			if ("".equals(distanceEdit.getText().toString())) {
				showToast("请填写骑车距离");
				return;
			}
			params.add(new BasicNameValuePair("bikeaway", distanceEdit.getText().toString()));
		}
		if (timeEdit != null) {
			if ("".equals(timeEdit.getText().toString())) {
				showToast("请填写运动时间");
				return;
			}
			params.add(new BasicNameValuePair("sporttime", timeEdit.getText().toString()));
		}
		// request is an inherited field, reassigned for each add.
		request = new AddSportRecordRequest(new RequestCallBack() {

			@Override
			public void callBack(int status, List<Map<String, String>> mList) {
				if (status == Constant.SUCCESS_CODE) {

					Message.obtain(handler, Constant.MyHttpClient.SPORTADD_CODE, mList).sendToTarget();
				} else {
					dialog_loding.cancel();
				}
			}
		}, params);
		NetworkService.sendRequest(request, AddSportRecordsActivity.this);

		dialog_loding.show();
	}

	/**
	 * 接受广播,用于更新步数
	 */
	class JiBuBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a TYPE extra of "ADD_CURRENT" refreshes the count, and the value is read again
			// from StepDetector rather than from the intent.
			if (intent.getStringExtra("TYPE").equals("ADD_CURRENT")) {
				runnumber.setText(StepDetector.getCURRENT_SETP());
			}
		}
	}

	/**
	 * Created in a field initializer with no Looper argument, so it binds to the thread that
	 * constructs the activity. Every message first cancels the loading dialog. The first map of
	 * each result list carries errcode and errmsg.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			dialog_loding.cancel();
			switch (msg.what) {
			case Constant.MyHttpClient.SPORTADD_CODE:
				List<Map<String, String>> mList1 = (List<Map<String, String>>) msg.obj;
				Map<String, String> m1 = mList1.get(0);
				// errmsg is shown whatever errcode is.
				showToast(m1.get("errmsg").toString());
				// DATACHANGE is broadcast after every add response that reaches the handler, even
				// when errcode is not "1".
				intent = new Intent();
				intent.setAction("DATACHANGE");
				context.sendBroadcast(intent);
				// The screen closes only when LOGINCODE is 2 and errcode is "1"; otherwise it
				// stays open for further entries.
				if (MyApplication.getLOGINCODE() == 2 && "1".equals(m1.get("errcode"))) {
					finish();
				}
				break;
			case Constant.MyHttpClient.SPORTLIST_CODE:
				List<Map<String, String>> mList2 = (List<Map<String, String>>) msg.obj;
				Map<String, String> m2 = mList2.get(0);
				// Records are applied only when errcode is "1"; any other value just shows a
				// load-failure toast.
				if ("1".equals(m2.get("errcode"))) {
					Log.i("TAG", "notifyData");
					notifyData(mList2);
				} else {
					showToast("加载失败");
				}
				break;
			default:
				break;
			}
		}

		// 用返回的记录(下标1~4分别为跑步、自行车、球类、瑜伽)填充页面
		private void notifyData(List<Map<String, String>> mList) {
			// Reads entries 1 to 4 by position, so the list must hold at least five maps. Only
			// types whose IsNew is "1" are filled in. Example: if entry 2 has IsNew "0", the
			// bicycle fields keep what was typed and idBicycle stays "-1". The run step count is
			// not restored from the server and still comes from StepDetector.
			Map<String, String> maptype1 = mList.get(1);
			if ("1".equals(maptype1.get("IsNew"))) {
				isNewRun = maptype1.get("IsNew");
				idRun = maptype1.get("_id");
				runrecord.setText(maptype1.get("Sportdiary"));
			}

			Map<String, String> maptype2 = mList.get(2);
			if ("1".equals(maptype2.get("IsNew"))) {
				isNewBicycle = maptype2.get("IsNew");
				idBicycle = maptype2.get("_id");

				bicyclenumber.setText(maptype2.get("Distance"));
				bicycletime.setText(maptype2.get("SportTime"));
				bicyclerecord.setText(maptype2.get("Sportdiary"));
			}
			Map<String, String> maptype3 = mList.get(3);
			if ("1".equals(maptype3.get("IsNew"))) {
				isNewBalls = maptype3.get("IsNew");
				idBalls = maptype3.get("_id");

				ballstime.setText(maptype3.get("SportTime"));
				ballsrecord.setText(maptype3.get("Sportdiary"));
			}
			Map<String, String> maptype4 = mList.get(4);
			if ("1".equals(maptype4.get("IsNew"))) {
				isNewYoga = maptype4.get("IsNew");
				idYoga = maptype4.get("_id");

				yogatime.setText(maptype4.get("SportTime"));
				yogarecord.setText(maptype4.get("Sportdiary"));
			}

		}
	};

	// 显示剩余可输入字数
	private void onImportChangeListener(final EditText ed, final TextView tv) {
		// Hooks a TextWatcher onto ed that rewrites tv after every edit.
		ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining is 100 minus the current length; for example, 30 characters shows
				// "还可输入70字". Nothing here limits the length itself.
				tv.setText("还可输入" + (100 - s.length()) + "字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 运动记录实体类
	 */
	class SportRecordInformation {
		/**
		 * A snapshot of typeid, isnew and id taken at click time, so later changes to the activity
		 * fields don't affect a request already being built.
		 */
		String typeid, isnew, id;

		public SportRecordInformation(String typeid, String isnew, String id) {
			this.typeid = typeid;
			this.isnew = isnew;
			this.id = id;
		}

		public String getTypeid() {
			return typeid;
		}

		public void setTypeid(String typeid) {
			this.typeid = typeid;
		}

		public String getIsnew() {
			return isnew;
		}

		public void setIsnew(String isnew) {
			this.isnew = isnew;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}
}
