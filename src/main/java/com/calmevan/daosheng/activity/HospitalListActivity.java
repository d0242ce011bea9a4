/*
 * Shows a list of entries fetched from the server, each with a name and a telephone number below a
 * header row, and opens the dialer for a tapped entry. onCreate builds the views and then sends a
 * single request. The request callback passes its result to handler, which appends it to list and
 * refreshes adapter. The loading dialog is shown right after the request is sent, and it is
 * cancelled when handler gets a message or when the request fails.
 */
package com.calmevan.daosheng.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import caesar.feng.framework.adapter.CommonAdapter;
import caesar.feng.framework.adapter.ViewHolder;
import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.GetHospitalListRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HospitalListActivity extends BaseActivity {

	ListView hospitallist;
	View headerView;
	List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	CommonAdapter<Map<String,String>> adapter;
	int page=1;
	Boolean isListingBottom=false;
	/**
	 * Each message cancels the loading dialog, but only SUCCESS_CODE with a non-empty result
	 * changes the data. An empty result leaves list and the screen as they were.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			dialog_loding.cancel();
			switch (msg.what) {
			case Constant.SUCCESS_CODE:
				Log.i("TAG", "HANDLER");
				// msg.obj is the list that the request callback in getRepuest put into the
				// message, cast back without a check.
				List<Map<String,String>>msglist= (List<Map<String, String>>) msg.obj;
				if (msglist.size()!=0) {
					for (int i = 0; i < msglist.size(); i++) {
						list.add(msglist.get(i));
					}
					Log.i("TAG", list.toString());
					// adapter was built over this same list object, so the added rows are already
					// in its data; notifyDataSetChanged makes the ListView redraw them.
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		init();
		getRepuest();

	}
	private void init() {
		initTopView();
		String title=getIntent().getStringExtra("title");
		tv_top_center.setText(title);
		setTopLeftImageView(R.drawable.back_left_01);
		setHeaderView();
		setListView();
	}
	@SuppressLint("ResourceAsColor")
	private void setHeaderView() {
		headerView=getLayoutInflater().inflate(R.layout.item_headerview, null);		
	}
	private void setListView() {
		hospitallist=(ListView) findViewById(R.id.listView1);
		getFootView();
		adapter=new CommonAdapter<Map<String,String>>(HospitalListActivity.this, list, R.layout.item_hospitallist) {
			
			@Override
			public void convert(ViewHolder holder, Map<String, String> item) {
				// A map without "Name" or "Tel" gives null for that text.
				holder.setText(R.id.textView_sportrecord_runrecord, item.get("Name"));
				holder.setText(R.id.textView_eventdetailcontent, item.get("Tel"));
			}
		};
		hospitallist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position!=0) {
					// Subtracting one turns a ListView position into a list index because the
					// header takes position 0. For example, tapping position 3 reads list.get(2).
					// An empty "Tel" opens nothing, and ACTION_DIAL only fills the dialer and does
					// not place the call.
					if (!"".equals(list.get(position-1).get("Tel"))) {
						Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+list.get(position-1).get("Tel")));
						startActivity(intent);
					}					
				}
			}
		});
		// The header is added before setAdapter and passed as not selectable, so it stays row 0
		// above the data rows.
		hospitallist.addHeaderView(headerView, null, false);
		hospitallist.setAdapter(adapter);
	}
	/**
	 * The request carries only the "Code" parameter. Its callback either hands the result to
	 * handler or, on failure, just closes the loading dialog.
	 */
	private void getRepuest() {
		params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		request=new GetHospitalListRequest(new RequestCallBack() {
			
			@Override
			public void callBack(int status, List<Map<String, String>> mList) {
				Log.i("TAG Mlist", mList.toString());
				if (status==Constant.SUCCESS_CODE) {
					// Routing the result through handler means list and adapter are changed only
					// where handler runs, not in the callback itself.
					Message.obtain(handler, Constant.SUCCESS_CODE, mList).sendToTarget();
				} else {
					dialog_loding.cancel();
				}
			}
		}, params);
		NetworkService.sendRequest(request, context);
		dialog_loding.show();
	}
}
