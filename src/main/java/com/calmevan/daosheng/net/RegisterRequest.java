/*
 * Sends registration parameters and returns the server's errcode and errmsg to a RequestCallBack
 * as one map in a list. A null reply gives (FAIL_CODE, null).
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
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends BaseRequest {
	
	private RequestCallBack mCallBack ;

	
	public RegisterRequest(RequestCallBack callback,List<NameValuePair> list){
		this.interfaceName = "http://app.example/webapi/register.ashx";
		this.mCallBack = callback;
		this.params = list;
	}
	
	@Override
	public void callBack(JSON json) {
		int status = Constant.FAIL_CODE;
				
		Log.i("loginjson", ""+ json);
		
        List<Map<String, String>> list = null;
		if(json != null){
			
			try {
				// The reply text comes from toString here, where the sibling requests use
				// toJSONString.
				JSONObject jsonobj = new JSONObject(json.toString());
				list=new ArrayList<Map<String,String>>();
				Map<String, String> map=new HashMap<String, String>();
				map.put("errcode",jsonobj.getString("errcode"));
				map.put("errmsg",jsonobj.getString("errmsg"));
				list.add(map);
				
				status = Constant.SUCCESS_CODE;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mCallBack.callBack(status, list );
	}
	

}
