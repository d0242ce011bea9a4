/*
 * Shows the report list for the user code held by MyApplication in a grid, and opens a report when
 * a cell is tapped. initData clears the list and starts a worker thread that fetches a JSON array
 * of [id, date-time] entries and turns each entry into a row map. The worker posts the finished
 * rows to handler, which copies them into data_list, the list the adapter draws, and refreshes the
 * grid.
 */
package com.calmevan.daosheng.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSONArray;
import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.activity.ReportContentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 报告单列表的fragment
 *
 */
public class ReportPagerFragment extends BaseFragment {

	SimpleAdapter adapter;
	GridView gridView;
	List<Map<String, String>> data_list = new ArrayList<Map<String, String>>();
	/**
	 * Built with the fragment object, so messages run on that thread's looper; getRequest posts
	 * here and never edits data_list itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The rows of one whole load replace the list here, on the UI thread that draws it.
			data_list.clear();
			// Unchecked cast: the only sender in this class is getRequest, whose msg.obj is a List
			// of row maps.
			data_list.addAll((List<Map<String, String>>) msg.obj);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	protected View initView(LayoutInflater inflater) {
		View view_out = inflater.inflate(R.layout.fragment_reportgridpager,
				null);
		gridView = (GridView) view_out.findViewById(R.id.gridview);

		// The adapter holds a reference to data_list, so rows must change in place through clear
		// and addAll rather than by assigning a new list; only each row's "date" value is drawn.
		adapter = new SimpleAdapter(context, data_list,
				R.layout.item_reportgridview, new String[] { "date" },
				new int[] { R.id.textView1 });

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				intent = new Intent(context, ReportContentActivity.class);
				// position indexes data_list directly, which lines up with the grid because the
				// adapter reads the same list.
				intent.putExtra("ID", data_list.get(position).get("id"));
				startActivity(intent);
			}

		});

		return view_out;
	}

	public void initData() {
		switchLoginOrNot();

	}

	public void switchLoginOrNot() {
		// Stale rows vanish at once; if the fetch then fails, nothing is posted and the grid stays
		// empty.
		data_list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// The HTTP call runs off the calling thread; its results come back only through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getRequest();
			}
		}).start();
	}

	private void getRequest() {
		String uriAPI = "http://report.healthapp.example/CodeVerification.aspx?id="
				+ MyApplication.getUserCode();
		Log.i("TAG", uriAPI);
		HttpGet httpRequest = new HttpGet(uriAPI);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = client
					.execute(httpRequest);

			// A non-200 status, a parse error or a malformed entry posts nothing.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity());

				JSONArray jsonarray = JSONArray.parseArray(strResult);
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

				// 每一项为 [id, 日期时间]
				for (int i = 0; i < jsonarray.size(); i++) {
					JSONArray item = (JSONArray) jsonarray.get(i);

					Map<String, String> map = new HashMap<String, String>();
					map.put("id", item.getString(0));
					// Keeps the text before the first space, so "d t" shows as "d"; a value with
					// no space is kept whole.
					map.put("date", item.getString(1).split("\\ ")[0]);

					rows.add(map);
				}

				Message.obtain(handler, 0, rows).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including exceptions, so the client's connections are released.
			client.getConnectionManager().shutdown();
		}
	}

}
