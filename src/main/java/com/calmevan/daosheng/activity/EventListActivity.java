/*
 * Shows event messages as a paged list and opens EventContentActivity for a tapped event.
 * getRepuest asks for page number page, and a success posts the reply to handler, which appends
 * the records that follow entry 0. Footer clicks advance page and request again. A tap marks the
 * event read, recounts unread events among those loaded, and stores the count in MyApplication
 * before opening it.
 */
package com.calmevan.daosheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calmevan.daosheng.net.EventListRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;
import com.calmevan.daosheng.utils.LodingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EventListActivity extends BaseActivity
{
	CommonAdapter<Map<String, String>> adapter;
	List<Map<String, String>> list =new ArrayList<Map<String, String>>();
	ListView eventlist;
	EventListRequest request;
	int page = 1;
	LodingDialog dialog;
	Boolean isListingBottom = false;
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// The loading dialog is cancelled for every message.
			dialog.cancel();
			switch (msg.what)
			{
			case Constant.SUCCESS_CODE:
				List<Map<String, String>> msglist = (List<Map<String, String>>) msg.obj;
				// errcode comes from entry 0, which is not a record. A reply with only that entry
				// shows the toast, and records are appended only when errcode is "1"; for example,
				// 6 entries with errcode "1" append 5.
				String errcode = msglist.get(0).get("errcode");
				if (msglist.size() - 1 == 0)
				{
					showToast("没有更多了");
				} else if ("1".equals(errcode) && msglist.size() - 1 != 0)
				{
					for (int i = 1; i < msglist.size(); i++)
					{
						list.add(msglist.get(i));
					}
					adapter.notifyDataSetChanged();

				}else if("1".equals(errcode) &&msglist.size() - 1 == 0){
					isListingBottom=true;
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// The dialog is built before getRepuest because handler cancels it. The reply reaches
		// handler through the main thread's queue, so it is handled only after onCreate returns
		// and init has created the adapter.
		dialog =LodingDialog.DialogFactor(this, "加载中...", false);
		getRepuest();
		init();
	}

	/*
	 * 初始化界面
	 */
	private void init()
	{
		initTopView();
		tv_top_center.setText("活动消息");
		setTopLeftImageView(R.drawable.back_left_01);
		setListView();
	}

	/*
	 * 设置活动列表的listview
	 */
	private void setListView()
	{
		eventlist = (ListView) findViewById(R.id.listView1);
		getFootView();
		eventlist.addFooterView(relativeLayout_footview);
		relativeLayout_footview.setOnClickListener(this);
		adapter = new CommonAdapter<Map<String, String>>(
				EventListActivity.this, list, R.layout.item_eventlist)
		{

			@Override
			public void convert(ViewHolder helper, Map<String, String> item)
			{
				helper.setText(R.id.textView_sportrecord_runrecord,
						item.get("Title"));
				helper.setText(R.id.textView_eventdetailcontent,
						item.get("DateTime"));
				helper.setText(R.id.textView_sportrecord_bicyclenumber,
						item.get("Jianjie"));
				TextView tvtitle=(TextView) helper.getView(R.id.textView_sportrecord_runrecord);
				// Islook "0" marks an unread event and shows it in bold; bold is set either way
				// because row views may be reused.
				if("0".equals(item.get("Islook"))){
					tvtitle.getPaint().setFakeBoldText(true);
				}else{
					tvtitle.getPaint().setFakeBoldText(false);
				}
			}
		};
		eventlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Marks the tapped event read in memory, then counts the rows still at "0". For
				// example, with three loaded events of which two are unread, tapping an unread one
				// stores 1; only loaded pages are counted.
				list.get(position).put("Islook", "1");
				adapter.notifyDataSetChanged();
				int newc = 0;
				for (Map<String, String> map : list)
				{
					if("0".equals(map.get("Islook"))){
						newc++;
					}
				}
				MyApplication.setNEWINFORM(newc);
				intent = new Intent(EventListActivity.this,
						EventContentActivity.class);
				// Sent as the EventId extra that EventContentActivity reads; concatenating ""
				// turns a missing Id into the text "null".
				intent.putExtra("EventId",
						list.get(position).get("Id") + "");
				startActivity(intent);
			}

		});
		eventlist.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.relativelayout_item_footview:
			// Asks for the following page, which handler appends on success.
			page++;
			getRepuest();
			break;

		default:
			break;
		}
	}

	private void getRepuest()
	{
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("MemberCode", MyApplication
				.getMemberCode()));
		params.add(new BasicNameValuePair("Code", "daosheng"));
		Log.i("TAG", "page:" + page);
		request = new EventListRequest(new RequestCallBack()
		{

			@Override
			public void callBack(int status, List<Map<String, String>> mList)
			{
				// Other statuses post nothing, so list and page keep their values.
				if (status == Constant.SUCCESS_CODE)
				{
					Message.obtain(handler, Constant.SUCCESS_CODE, mList)
							.sendToTarget();
				}
			}
		}, params);
		NetworkService.sendRequest(request, this);
	}
}
