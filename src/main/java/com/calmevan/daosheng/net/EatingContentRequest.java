/*
 * Fetches one content page from the getmodedit endpoint and reports it to a RequestCallBack as a
 * list of maps. On errcode "1", the list starts with a map holding Title, followed by one map per
 * entry in "list" holding that entry's image URL. On any other errcode, it holds a single
 * errcode/errmsg map. Callers tell the shapes apart by the keys of the first map.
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

/**
 * 获取内容列表接口
 */
public class EatingContentRequest extends BaseRequest {


    private RequestCallBack mCallBack;

    public EatingContentRequest(RequestCallBack callBack, List<NameValuePair> params) {
        interfaceName = "http://app.healthapp.example/webapi/getmodedit.ashx";
        mCallBack = callBack;
        this.params = params;
    }

    @Override
    public void callBack(JSON result) {
        int status = Constant.FAIL_CODE;
        Log.i("TAG", "" + result);
        List<Map<String, String>> data_list = null;
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toJSONString());
                data_list = new ArrayList<Map<String, String>>();
                // Example: errcode "1" with a two-entry list gives three maps: {Title}, then
                // {imageurl} twice, in array order.
                if ("1".equals(jsonObject.getString("errcode"))) {
                    Map<String, String> map1 = new HashMap<String, String>();
                    map1.put("Title", jsonObject.getString("Title"));
                    data_list.add(map1);
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject eventobj = (JSONObject) array.get(j);
                        Map<String, String> map = new HashMap<String, String>();
                        // The source key is "imageur"; it is stored under "imageurl". A missing
                        // key throws, which the catch turns into FAIL_CODE.
                        map.put("imageurl", eventobj.getString("imageur"));
                        data_list.add(map);
                    }
                }  else {
                    Map<String,String> map = new HashMap<String,String>();
                    map.put("errcode", jsonObject.getString("errcode"));
                    map.put("errmsg", jsonObject.getString("errmsg"));
                    data_list.add(map);
                }
                // Reached on either branch, so SUCCESS_CODE means the reply parsed, not that
                // errcode was "1".
                status = Constant.SUCCESS_CODE;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCallBack.callBack(status, data_list);
    }

}
