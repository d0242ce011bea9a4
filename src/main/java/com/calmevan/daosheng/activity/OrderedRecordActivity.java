/*
 * Shows the member's appointment records in a list. init wires a CommonAdapter over
 * list_orderedrecordlist, then getRequest sends an OrderedRecordListRequest with the member code
 * while the loading dialog shows. A successful result goes through handler, which cancels the
 * dialog, appends the rows and sets the adapter again; a failure only cancels the dialog. Each row
 * is styled as expired or current by comparing its bespeaktime with nowdate. Tapping a row opens
 * OrderedContentActivity with that record's content and time.
 */
package com.calmevan.daosheng.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import caesar.feng.framework.adapter.CommonAdapter;
import caesar.feng.framework.adapter.ViewHolder;
import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.OrderedRecordListRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderedRecordActivity extends BaseActivity {
	ListView list_orderrecord;
	List<Map<String,String>> list_orderedrecordlist=new ArrayList<Map<String,String>>();
	CommonAdapter<Map<String,String>> commonAdapter;
	/**
	 * Set to the current instance in onCreate; being static, it holds the most recently created
	 * activity.
	 */
	static OrderedRecordActivity instance;
	Date bespeakDate;
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Cancels the loading dialog for every message, whatever its code.
			dialog_loding.cancel();
			switch (msg.what) {
			case Constant.SUCCESS_CODE:
				// Rows are appended, not replaced, and setting the adapter again makes the list
				// redraw with them.
				list_orderedrecordlist.addAll((List<Map<String, String>>) msg.obj);
				Log.i("TAG", "list_orderedrecordlist = "+list_orderedrecordlist.toString());
				list_orderrecord.setAdapter(commonAdapter);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Captured once when the activity is built, so expiry is judged against that moment, not
	 * against the time a row is drawn.
	 */
	Date nowdate=new Date();
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		instance=this;
		init();
	}

	private void init() {
		initTopView();
		tv_top_center.setText("预约记录");
		setTopLeftImageView(R.drawable.back_left_01);
		list_orderrecord=(ListView) findViewById(R.id.listView1);
		commonAdapter=new CommonAdapter<Map<String,String>>(OrderedRecordActivity.this,list_orderedrecordlist,R.layout.item_orderedrecordlist) {

			@SuppressLint("ResourceAsColor")
			@Override
			public void convert(ViewHolder helper, Map<String, String> item) {
				helper.setText(R.id.textView_orderedrecordlist, item.get("bespeaktime"));
				// Name and phone are joined by a full-width space.
				helper.setText(R.id.textView_nameorphonenumber, item.get("username")+"　"+item.get("tel"));
				helper.setText(R.id.textView3, item.get("content"));
				helper.setText(R.id.textView4,"提交时间：" +item.get("createtime"));
				try {
					//判断预约时间与当前时间判断是否是过期预约
					bespeakDate=sdf.parse(item.get("bespeaktime"));
					// The pattern keeps only the day, so bespakDate is midnight of that day. A
					// record for yesterday gives a negative flag and is not today, so it is
					// expired. One for today also gives a negative flag, since midnight is before
					// now, but isToday keeps it current.
					int flag=bespeakDate.compareTo(nowdate);
					if(!DateUtils.isToday(bespeakDate.getTime())&&flag<0){//为真表示过期预约
						helper.setText(R.id.textView_orderedrecordlist, item.get("bespeaktime")+"(已过期)");
						helper.setImageResource(R.id.imageView1, R.drawable.order_listold);
						((TextView)helper.getView(R.id.textView1)).setTextColor(0xff999999);
						((TextView)helper.getView(R.id.textView_orderedrecordlist)).setTextColor(0xff999999);
						((TextView)helper.getView(R.id.textView_nameorphonenumber)).setTextColor(0xff999999);
						((TextView)helper.getView(R.id.textView3)).setTextColor(0xff999999);
					}else{
						// Both branches set the icon and the same four text colours, so neither
						// look depends on what a row showed before.
						helper.setImageResource(R.id.imageView1, R.drawable.order_list);
						((TextView)helper.getView(R.id.textView1)).setTextColor(0xff000000);
						((TextView)helper.getView(R.id.textView_orderedrecordlist)).setTextColor(0xff000000);
						((TextView)helper.getView(R.id.textView_nameorphonenumber)).setTextColor(0xff000000);
						((TextView)helper.getView(R.id.textView3)).setTextColor(0xff000000);
					}
				} catch (Exception e) {
					// A missing or unparsable bespeaktime lands here: the texts set above stay,
					// and the icon and colours are left as they were.
					e.printStackTrace();
				}
			}
		};
		list_orderrecord.setAdapter(commonAdapter);
		list_orderrecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击事件
				Map<String,String> map=list_orderedrecordlist.get(position);
				Intent intent=new Intent(OrderedRecordActivity.this, OrderedContentActivity.class);
				intent.putExtra("content", map.get("content"));
				intent.putExtra("bespeaktime", map.get("bespeaktime"));
				startActivity(intent);
			}
		});
		// The loading dialog is shown inside getRequest and cancelled by handler or by the failure
		// branch of the callback.
		getRequest();
	}
	private void getRequest() {
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Code","daosheng"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication.getMemberCode()));
		request = new OrderedRecordListRequest(new RequestCallBack() {

			@Override
			public void callBack(int code, List<Map<String, String>> mList) {
				if(code==Constant.SUCCESS_CODE){
					// Success is passed as a Message, so the list is changed and the adapter set
					// inside handleMessage rather than in the callback.
					Message.obtain(handler, Constant.SUCCESS_CODE, mList).sendToTarget();
				} else {
					dialog_loding.cancel();
				}
				
			}
		}, params);
	NetworkService.sendRequest(request, this);
	dialog_loding.show();	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_top_left:
			finish();
			break;

		default:
			break;
		}
	}
}
