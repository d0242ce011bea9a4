/*
 * Fetches report data and returns it to a RequestCallBack as one map in a list. errcode is
 * required, while errmsg and the two report fields are copied only when present. A null reply
 * gives (FAIL_CODE, null).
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
import org.json.JSONObject;

public class ReportRequest extends BaseRequest {

	private RequestCallBack mCallBack;
	
	public ReportRequest(RequestCallBack callback,List<NameValuePair> list){
		this.interfaceName = "http://app.example/webapi/reportlist.ashx";
		this.mCallBack = callback;
		this.params = list;
	}
	
	@Override
	public void callBack(JSON json) {
		int status = Constant.FAIL_CODE;
		List<Map<String, String>> list = null;
		if(json != null){
			try {
				JSONObject jsonobj = new JSONObject(json.toJSONString());
				list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("errcode", jsonobj.getString("errcode"));
				// has() guards optional keys, so their absence doesn't throw into the catch.
				if(jsonobj.has("errmsg")){
					map.put("errmsg", jsonobj.getString("errmsg"));
				}
				// Report fields are read only when errcode is "1". A reply
				// {"errcode":"1","tijianreport":"x"} gives a map with errcode and tijianreport and
				// no yangshengport key.
				if("1".equals(jsonobj.getString("errcode"))){
					if(jsonobj.has("tijianreport")){
						map.put("tijianreport", jsonobj.getString("tijianreport"));
					}
					if(jsonobj.has("yangshengport")){
						map.put("yangshengport", jsonobj.getString("yangshengport"));
					}
				}
				list.add(map);
				Log.i("TAG",list.toString());
				status = Constant.SUCCESS_CODE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mCallBack.callBack(status, list );
	}
	
}
