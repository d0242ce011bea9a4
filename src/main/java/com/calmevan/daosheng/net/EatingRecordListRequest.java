/*
 * Fetches the diet record list from the dietlist endpoint and flattens its date groups into one
 * list of maps for a RequestCallBack. On errcode "1", the first map holds errcode and errmsg; each
 * record inside each date group then becomes its own map carrying the group's date and its images
 * as numbered keys. On any other errcode, only the errcode/errmsg map is returned.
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

/**获取饮食记录列表接口
 */
public class EatingRecordListRequest extends BaseRequest {

	private RequestCallBack mCallBack;
	
	public EatingRecordListRequest(RequestCallBack callBack, List<NameValuePair> params){
		interfaceName = "http://app.healthapp.example/webapi/dietlist.ashx";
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
                // The header map is always first, so records start at index 1 of the list.
                if ("1".equals(jsonObject.getString("errcode"))) {
                    Map<String, String> mape = new HashMap<String, String>();
                    mape.put("errcode", jsonObject.getString("errcode"));
                    mape.put("errmsg", jsonObject.getString("errmsg"));
                    data_list.add(mape);
                    // Each listdate element is a group with a "date" and a "list" of records.
                    // Groups are flattened in order: groups of 2 and 1 records give 1 + 3 = 4
                    // maps.
                    JSONArray array = jsonObject.getJSONArray("listdate");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject eventobj = (JSONObject) array.get(i);
                        JSONArray eventobjarray=(JSONArray)eventobj.get("list");
                        for (int j = 0; j < eventobjarray.length(); j++) {
                            Map<String, String> map = new HashMap<String, String>();
                            JSONObject obj=(JSONObject)eventobjarray.get(j);
                            map.put("Title",obj.getString("Title"));
                            map.put("imagecount", obj.getString("imagecount"));
                            map.put("id", obj.getString("id"));
                            // Each record repeats its group's date, since the flat list keeps no
                            // grouping.
                            map.put("date", eventobj.getString("date"));
                            //循环取出listimage
                            JSONArray imgarray=obj.getJSONArray("listimage");
                            // Images become img0, img1 and onward in listimage order; a record
                            // with three images gets img0 to img2. imagecount is copied from the
                            // reply, not counted here.
                            for(int k=0;k<imgarray.length();k++){
                                JSONObject imgobj=(JSONObject)imgarray.get(k);
                                map.put("img"+k, imgobj.getString("imageurl"));
                            }
                            data_list.add(map);
                        }
                    }
                } else {
                    Map<String,String> mape = new HashMap<String,String>();
                    mape.put("errcode", jsonObject.getString("errcode"));
                    mape.put("errmsg", jsonObject.getString("errmsg"));
                    data_list.add(mape);
                }
				// Set on either branch; a cast or missing key anywhere above skips it and leaves a
				// partly filled list with FAIL_CODE.
				status = Constant.SUCCESS_CODE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        Log.i("TAG","LIST==============" +data_list);
        mCallBack.callBack(status, data_list);
	}

}
