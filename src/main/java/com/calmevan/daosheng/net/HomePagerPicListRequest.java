/*
 * Fetches a list of home-page images and passes their addresses to a RequestCallBack, one map per
 * image holding only the imageurl key. When errcode is "1", each list entry becomes a map;
 * otherwise the callback gets an empty list. A null reply gives (FAIL_CODE, null). An entry
 * without imageurl makes getString throw, so status stays FAIL_CODE.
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

public class HomePagerPicListRequest extends BaseRequest {

	private RequestCallBack mCallBack;
	
	public HomePagerPicListRequest(RequestCallBack callback,List<NameValuePair> list){
		this.interfaceName = "http://app.example/webapi/homepiclist.ashx";
		this.mCallBack = callback;
		this.params = list;
	}
	
	@Override
	public void callBack(JSON json) {
		int status = Constant.FAIL_CODE;
		Log.i("TAG", ""+ json);
		List<Map<String, String>> list = null;
		if(json != null){
			try {
				JSONObject jsonobj = new JSONObject(json.toJSONString());
				list = new ArrayList<Map<String, String>>();
				if("1".equals(jsonobj.getString("errcode"))){
					JSONArray array = jsonobj.getJSONArray("list");
					for(int i=0;i<array.length();i++){
						JSONObject object = (JSONObject) array.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("imageurl", object.getString("imageurl"));
						list.add(map);
					}
				}else{
					Map<String, String> map = new HashMap<String, String>();
					map.put("errcode", jsonobj.getString("errcode"));
					map.put("errmsg", jsonobj.getString("errmsg"));
				}
				// This line is reached only when parsing finished, so SUCCESS_CODE says nothing
				// about the server's errcode.
				status = Constant.SUCCESS_CODE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mCallBack.callBack(status, list );
	}
	
}
