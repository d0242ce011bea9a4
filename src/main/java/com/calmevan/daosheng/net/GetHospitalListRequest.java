/*
 * Request for the hospital list. The constructor sets the endpoint name and the form parameters
 * used by BaseRequest. callBack turns the JSON reply into a list of maps with the keys ID, Name
 * and Tel, then passes a status and that list to the caller's callback.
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

public class GetHospitalListRequest extends BaseRequest {

	private RequestCallBack mCallBack;
	
	public GetHospitalListRequest(RequestCallBack callback,List<NameValuePair> list){
		this.interfaceName = Constant.MyHttpClient.HOSPTALLIST;
		this.mCallBack = callback;
		this.params = list;
	}
	
	@Override
	public void callBack(JSON json) {
		// The status stays FAIL_CODE for a null reply or for any parse error, such as a missing
		// key.
		int status = Constant.FAIL_CODE;
		Log.i("TAG", ""+ json);
		// Never null, so callers may read it whatever the status; errcode other than "1" gives
		// an empty list.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if(json != null){
			try {
				// The fastjson value is serialised to text and parsed again with org.json.
				JSONObject jsonobj = new JSONObject(json.toJSONString());
				if("1".equals(jsonobj.getString("errcode"))){
					JSONArray array = jsonobj.getJSONArray("list");
					for(int i=0;i<array.length();i++){
						// A non-object element makes this cast throw: the status stays FAIL_CODE,
						// but rows already added remain in the list.
						JSONObject object = (JSONObject) array.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("ID",object.getString("ID"));
						map.put("Name",object.getString("Name"));
						map.put("Tel",object.getString("Tel"));
						list.add(map);
					}
				}
				// Reached for any reply whose errcode can be read, even when it is not "1", so
				// SUCCESS_CODE can come with an empty list.
				status = Constant.SUCCESS_CODE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mCallBack.callBack(status, list );
	}
	
}
