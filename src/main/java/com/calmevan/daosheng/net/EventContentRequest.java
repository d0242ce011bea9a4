/*
 * Loads one activity's details from the activity-detail endpoint and reports them to a
 * RequestCallBack as a one-map list. The map always carries errcode and errmsg; when errcode is
 * "1" it also carries the title, date-time, image source and content. The status is SUCCESS_CODE
 * once the reply parses.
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

/**获取活动详情接口
 */
public class EventContentRequest extends BaseRequest {

	private RequestCallBack mCallBack;
	
	public EventContentRequest(RequestCallBack callBack, List<NameValuePair> params){
		interfaceName = "http://app.healthapp.example/webapi/activitydetial.ashx";
		mCallBack = callBack;
		this.params = params;
	}

	@Override
	public void callBack(JSON result) {
        Log.i("TAG", "EventContentRequest callback");
		int status = Constant.FAIL_CODE;
        Log.i("eventcontentjson",result+"");
        List<Map<String, String>> data_list = null;
		if(result != null){
			try {
				JSONObject jsonObject = new JSONObject(result.toJSONString());
				data_list = new ArrayList<Map<String, String>>();
		            Map<String,String> map = new HashMap<String,String>();
		            map.put("errcode", jsonObject.getString("errcode"));
		            map.put("errmsg", jsonObject.getString("errmsg"));
		            // The four detail fields are required on errcode "1"; a missing one throws,
		            // and the callback gets FAIL_CODE with an empty list.
		            if("1".equals(jsonObject.getString("errcode"))){
			            map.put("Title", jsonObject.getString("Title"));
			            map.put("DateTime", jsonObject.getString("DateTime"));
			            map.put("imagesrc", jsonObject.getString("imagesrc"));
			            map.put("Content", jsonObject.getString("Content"));
	                }
		            // Added on both outcomes, so callers check errcode before reading detail keys.
		            data_list.add(map);
				status = Constant.SUCCESS_CODE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        mCallBack.callBack(status, data_list);
	}

}
