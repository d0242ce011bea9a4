/*
 * Shows one event's detail. It reads EventId from the starting Intent, asks the server for that
 * event, and fills the title, time, HTML content and image from the reply. The request callback
 * closes the loading dialog and, on success, hands the reply to handler, so the views are written
 * on the main thread.
 */
package com.calmevan.daosheng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import caesar.feng.framework.image.GetImage;
import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.EventContentRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EventContentActivity extends BaseActivity
{
	TextView tv_title,tv_time,tv_content;
	ImageView iv;   
	EventContentRequest request;
	String id;
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case Constant.SUCCESS_CODE:
				List<Map<String, String>> msgTemp = (List<Map<String, String>>) msg.obj;
				// Only entry 0 of the reply is read, and the views are filled only when its
				// errcode is "1"; any other value leaves them empty.
				Map<String,String> map = msgTemp.get(0);
				String errcode = map.get("errcode");
				if("1".equals(errcode)){
					tv_title.setText(map.get("Title"));
					tv_time.setText(map.get("DateTime"));
					// Html.fromHtml renders the HTML content into styled text.
					tv_content.setText(Html.fromHtml(map.get("Content")
							));
					GetImage.setImageToView("http://"+map.get("imagesrc"),
							iv, context);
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
		setContentView(R.layout.activity_eventcontent);
		init();
	}

	/*
	 * 初始化界面
	 */
	private void init()
	{
		// getStringExtra gives null when the starting Intent has no EventId, and that null is what
		// gets sent as "id".
		id = getIntent().getStringExtra("EventId");
		initTopView();
		tv_top_center.setText("活动消息");
		setTopLeftImageView(R.drawable.back_left_01);
		tv_title = (TextView) findViewById(R.id.textView_event_title);
		tv_time = (TextView) findViewById(R.id.textView_eventdetailtime);
		tv_content = (TextView) findViewById(R.id.textView_eventdetailcontent);
		iv = (ImageView) findViewById(R.id.imageView1);
		// Sent last in init, after all four views are bound, so the reply can write into them.
		getRepuest();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.imageView_top_left:
			finish();
			break;

		default:
			break;
		}

	}

	private void getRepuest()
	{
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		Log.i("TAG", "Event content ID="+id);
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("MemberCode", MyApplication
				.getMemberCode()));
		params.add(new BasicNameValuePair("Code", "daosheng"));

		request = new EventContentRequest(new RequestCallBack()
		{

			@Override
			public void callBack(int status, List<Map<String, String>> mList)
			{
				// Closed on every reply, failure included; a failure shows nothing else.
				dialog_loding.cancel();
				Log.i("TAG", "login callback");
				if (status == Constant.SUCCESS_CODE)
				{
					Message.obtain(handler, Constant.SUCCESS_CODE, mList)
							.sendToTarget();
					Log.i("TAG",  mList.toString());
				}
			}
		}, params);
		NetworkService.sendRequest(request, this);
		dialog_loding.show();
	}

}
