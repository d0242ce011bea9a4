/*
 * Lists other apps fetched from the network and opens the tapped one with an ACTION_VIEW intent.
 * onCreate sends the request before init builds the adapter. The request callback only posts the
 * result to the handler, which appends it to the list the adapter holds and redraws it. The
 * handler's message is queued and runs after onCreate, so the adapter is set by then. Each item is
 * a map read through the keys image, appname, content and url.
 */
package com.calmevan.daosheng.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import caesar.feng.framework.adapter.CommonAdapter;
import caesar.feng.framework.adapter.ViewHolder;
import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.MoreAppListRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class MoreAppActivity extends BaseActivity {
	ListView applist;
	CommonAdapter<Map<String, String>> adapter;
	ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		getRepuest();

		init();
	}

	private void init() {
		initTopView();
		tv_top_center.setText("更多App");
		setTopLeftImageView(R.drawable.back_left_01);
		applist = (ListView) findViewById(R.id.listView1);
		adapter = new CommonAdapter<Map<String, String>>(context, list,
				R.layout.item_moreapplist) {

			@Override
			public void convert(ViewHolder holder, Map<String, String> item) {
				holder.setImageFromURL(R.id.imageView1,"http://"+ item.get("image"));
				holder.setText(R.id.textView1, item.get("appname"));
				holder.setText(R.id.textView2, item.get("content"));
			}
		};
		applist.setAdapter(adapter);
		applist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's position indexes the same list the adapter shows.
				String url = "http://"+list.get(position).get("url");
				Uri uri = Uri.parse(url);
				Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(mIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回的button
		case R.id.imageView_top_left:
			finish();
			break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.SUCCESS_CODE:
				// Appends to the list the adapter already holds, then tells it to redraw.
				list.addAll((List<Map<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private void getRepuest() {
		// params and request are inherited from BaseActivity, and the request carries Code and
		// type as name-value pairs.
		params = new ArrayList<>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("type", "0"));
		request = new MoreAppListRequest(new RequestCallBack() {
			@Override
			public void callBack(int state, List<Map<String, String>> result) {
				// Only the success state is forwarded, so any other state leaves the list empty.
				if (state == Constant.SUCCESS_CODE) {
					Message.obtain(handler, Constant.SUCCESS_CODE, result)
							.sendToTarget();
				}
			}
		}, params);
		NetworkService.sendRequest(request, context);
	}
}
