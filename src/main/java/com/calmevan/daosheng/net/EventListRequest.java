/*
 * Fetches the activity list from the activity-list endpoint and reports it to a RequestCallBack.
 * On errcode "1", the list starts with an errcode/errmsg header map, followed by one map per
 * activity holding Title, Id, Jianjie, Islook and DateTime. On any other errcode, the list holds
 * only the header map. The status is SUCCESS_CODE whenever the reply parses.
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

/**获取活动列表接口
 */
public class EventListRequest extends BaseRequest {

	private RequestCallBack mCallBack;
	
	public EventListRequest(RequestCallBack callBack, List<NameValuePair> params){
		interfaceName = "http://app.healthapp.example/webapi/activitylist.ashx";
		mCallBack = callBack;
		this.params = params;
	}

	@Override
	public void callBack(JSON result) {
        Log.i("TAG", "EventRequest callback");
		int status = Constant.FAIL_CODE;
        Log.i("TAG", result + "");
        List<Map<String, String>> data_list = null;
		if(result != null){
			try {
				JSONObject jsonObject = new JSONObject(result.toJSONString());
				data_list = new ArrayList<Map<String, String>>();
                // Example: errcode "1" with three activities gives four maps; the activities sit
                // at indexes 1 to 3.
                if ("1".equals(jsonObject.getString("errcode"))) {
                    Map<String, String> map0 = new HashMap<String, String>();
                    map0.put("errcode", jsonObject.getString("errcode"));
                    map0.put("errmsg", jsonObject.getString("errmsg"));
                    data_list.add(map0);
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        // Each element must be an object with all five keys; a bad cast or missing
                        // key aborts the loop, and the callback gets the maps built so far with
                        // FAIL_CODE.
                        JSONObject eventobj = (JSONObject) array.get(i);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("Title", eventobj.getString("Title"));
                        map.put("Id", eventobj.getString("Id"));
                        map.put("Jianjie", eventobj.getString("Jianjie"));
                        map.put("Islook", eventobj.getString("Islook"));
                        map.put("DateTime", eventobj.getString("DateTime"));
                        data_list.add(map);
                    }
                } else {
                    // Holds the same keys as the success header, so callers distinguish the cases
                    // by errcode, not by the list size alone.
                    Map<String,String> map0 = new HashMap<String,String>();
                    map0.put("errcode", jsonObject.getString("errcode"));
                    map0.put("errmsg", jsonObject.getString("errmsg"));
                    data_list.add(map0);
                }
				status = Constant.SUCCESS_CODE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        mCallBack.callBack(status, data_list);
	}

}
