/*
 * Fetches sport records and passes them to a RequestCallBack as a list of maps. When errcode is
 * "1", the list opens with a header map holding errcode, followed by one map per record. Otherwise
 * the list holds one map with errcode and errmsg. A null reply gives (FAIL_CODE, null).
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

public class SportRecordListRequest extends BaseRequest {

	private RequestCallBack mCallBack;
	
	public SportRecordListRequest(RequestCallBack callback,List<NameValuePair> list){
		this.interfaceName = "http://app.example/webapi/sportlist.ashx";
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
					// The header map goes first, so record maps start at index 1. Two records give
					// a list of size three.
					Map<String, String> map = new HashMap<String, String>();
					map.put("errcode", jsonobj.getString("errcode"));
					list.add(map);
					JSONArray array = jsonobj.getJSONArray("list");
					Log.i("TAG", array.length()+"");
					for(int i=0;i<array.length();i++){
						JSONObject object = (JSONObject) array.get(i);
						Map<String, String> map2 = new HashMap<String, String>();
						map2.put("TypeID", object.getString("TypeID"));
						map2.put("IsNew", object.getString("IsNew"));
						map2.put("_id", object.getString("_id"));
						// Records whose IsNew is "1" also need Distance, SportTime, Sportdiary and
						// Runcount. Other records carry only TypeID, IsNew and _id, so readers
						// must check IsNew before using those four keys.
						if("1".equals(object.getString("IsNew"))){
							map2.put("Distance", object.getString("Distance"));
							map2.put("SportTime", object.getString("SportTime"));
							map2.put("Sportdiary", object.getString("Sportdiary"));
							map2.put("Runcount", object.getString("Runcount"));
						}
						list.add(map2);
					}
				}else{
					// This error map is added to the list, so callers see the server's errmsg at
					// index 0.
					Map<String, String> map = new HashMap<String, String>();
					map.put("errcode", jsonobj.getString("errcode"));
					map.put("errmsg", jsonobj.getString("errmsg"));
					list.add(map);
				}
				// SUCCESS_CODE covers both branches, so callers tell records from a refusal by the
				// errcode in the first map.
				status = Constant.SUCCESS_CODE;
			} catch (Exception e) {
				Log.i("TAG", "Exception");
				e.printStackTrace();
			}
		}
		mCallBack.callBack(status, list );
	}
	
}
