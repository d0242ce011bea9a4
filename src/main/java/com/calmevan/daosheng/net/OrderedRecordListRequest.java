/*
 * Fetches a user's appointment records and passes them to a RequestCallBack, one map per record.
 * When errcode is "1", each list entry is copied field by field; any other errcode leaves the list
 * empty. As in the other requests here, the status reports parse completion, not the server's
 * verdict.
 */
package com.calmevan.daosheng.net;

import android.util.Log;

import caesar.feng.framework.net.BaseRequest;

import com.alibaba.fastjson.JSON;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderedRecordListRequest extends BaseRequest {

	private RequestCallBack mCallBack;

	/**
	 * The callback must not be null, because callBack invokes it even when the reply is null.
	 */
	public OrderedRecordListRequest(RequestCallBack callBack,
			List<NameValuePair> list) {
		this.interfaceName = "http://app.example/webapi/bespeaklistbyusename.ashx";
		this.mCallBack = callBack;
		this.params = list;

	}

	@Override
	public void callBack(JSON json) {
		Log.i("TAG", "EventRequest callback");
		int status = Constant.FAIL_CODE;
		Log.i("TAG", "" + json);
		// The list is created before the null check. Unlike the sibling requests, a null reply
		// reaches the callback as an empty list with FAIL_CODE, and the list.toString call below
		// never sees null.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (json != null) {
			try {
				JSONObject jsonobj = new JSONObject(json.toJSONString());
				if ("1".equals(jsonobj.getString("errcode"))) {
					JSONArray array = jsonobj.getJSONArray("list");
					Log.i("TAG", array.toString()+"  "+array.length());
					// Each record needs all seven keys, createtime through id. A missing one
					// throws mid-loop, so the callback gets FAIL_CODE with the records copied so
					// far.
					for (int i = 0; i < array.length(); i++) {
						JSONObject eventobj = (JSONObject) array.get(i);
						Map<String, String> eventmap = new HashMap<String, String>();
						
						eventmap.put("createtime", eventobj.getString("createtime"));
						eventmap.put("username", eventobj.getString("username"));
						eventmap.put("hospital", eventobj.getString("hospital"));
						eventmap.put("bespeaktime", eventobj.getString("bespeaktime"));
						eventmap.put("content", eventobj.getString("content"));
						eventmap.put("tel", eventobj.getString("tel"));
						eventmap.put("id", eventobj.getString("id"));
						
						list.add(eventmap);
					}
				} else {
					Map<String, String> errormap = new HashMap<String, String>();
					errormap.put("errcode", jsonobj.getString("errcode"));
					errormap.put("errmsg", jsonobj.getString("errmsg"));
				}
				// SUCCESS_CODE is reached with an empty list both when the server returns no
				// records and when errcode is not "1".
				status = Constant.SUCCESS_CODE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.i("TAG", list.toString());
		mCallBack.callBack(status, list);
	}

}
