/*
 * Sends the appointment reminder parameters to the bespeak-add endpoint through BaseRequest and
 * hands the reply to a RequestCallBack. callBack turns the reply's errcode and errmsg into a
 * one-map list. The status is SUCCESS_CODE whenever parsing succeeds, even if errcode reports a
 * server-side error.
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

/**添加预约提醒接口
 */
public class AddBespeakRequest extends BaseRequest {

	private RequestCallBack mCallBack;
	
	public AddBespeakRequest(RequestCallBack callBack, List<NameValuePair> params){
		interfaceName = "http://app.healthapp.example/webapi/bespeakadd.ashx";
		mCallBack = callBack;
		this.params = params;
	}

	@Override
	public void callBack(JSON result) {
        Log.i("TAG", "LoginRequest callback");
		// Stays FAIL_CODE unless every step below completes; a null result reaches the callback
		// with a null list.
		int status = Constant.FAIL_CODE;
        Log.i("AddBespeakRequest", result+"");
        List<Map<String, String>> data_list = null;
		if(result != null){
			try {
				JSONObject jsonObject = new JSONObject(result.toJSONString());
				data_list = new ArrayList<Map<String, String>>();
	            Map<String,String> map = new HashMap<String,String>();
	            map.put("errcode", jsonObject.getString("errcode"));
	            map.put("errmsg", jsonObject.getString("errmsg"));

	            data_list.add(map);
                Log.i("TAG",data_list.toString());
				status = Constant.SUCCESS_CODE;
			} catch (Exception  e) {
				e.printStackTrace();
			}
		}
        // If getString throws after the list is created, the callback gets FAIL_CODE with an empty
        // list.
        mCallBack.callBack(status, data_list);
	}

}
