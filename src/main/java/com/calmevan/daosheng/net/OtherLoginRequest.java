/*
 * Logs in through a second endpoint and parses the reply exactly as LoginRequest does: a single
 * map inside a list, with errcode and errmsg. When errcode is "0", the seven account fields are
 * added. A null reply gives (FAIL_CODE, null).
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

public class OtherLoginRequest extends BaseRequest {

	private RequestCallBack mCallBack;
	
	public OtherLoginRequest(RequestCallBack callback,List<NameValuePair> list){
		this.interfaceName = "http://app.example/webapi/otherlogin.ashx";
		this.mCallBack = callback;
		this.params = list;
	}
	
	@Override
	public void callBack(JSON json) {
		Log.i("TAG","LoginRequest callback");
		int status = Constant.FAIL_CODE;
		Log.i("loginjson", ""+ json);
		List<Map<String, String>> list = null;
		if(json != null){
			try {
				JSONObject jsonobj = new JSONObject(json.toJSONString());
				list = new ArrayList<Map<String, String>>();
				Map<String, String> map = new HashMap<String, String>();
				map.put("errcode", jsonobj.getString("errcode"));
				map.put("errmsg", jsonobj.getString("errmsg"));
				// errcode "0" marks success for this endpoint.
				if("0".equals(jsonobj.getString("errcode"))){
					// If any of the seven account keys is missing, getString throws and the map is
					// never added. The callback then gets FAIL_CODE and an empty list.
					map.put("newcount", jsonobj.getString("newcount"));
					map.put("MemberCode", jsonobj.getString("MemberCode"));
					map.put("ISBind", jsonobj.getString("ISBind"));
					map.put("hospitalid", jsonobj.getString("hospitalid"));
					map.put("hospitalname", jsonobj.getString("hospitalname"));
					map.put("kefunumber", jsonobj.getString("kefunumber"));
					map.put("UserCode", jsonobj.getString("UserCode"));
				}
				list.add(map);
				Log.i("TAG",list.toString());
				// SUCCESS_CODE means only that the reply parsed; a refused login is seen through
				// the errcode in the map.
				status = Constant.SUCCESS_CODE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mCallBack.callBack(status, list );
	}
	
}
