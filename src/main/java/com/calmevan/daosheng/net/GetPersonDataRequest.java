/*
 * Loads the member profile from the getmember endpoint and reports it to a RequestCallBack as a
 * one-map list. On errcode "1", the map holds the profile fields and no errcode; otherwise it
 * holds errcode and errmsg. Callers tell the two apart by which keys the map has. The status is
 * SUCCESS_CODE whenever the reply parses.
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

/**获取个人资料接口
 */
public class GetPersonDataRequest extends BaseRequest {

    private RequestCallBack mCallBack;

    public GetPersonDataRequest(RequestCallBack callBack,
                                List<NameValuePair> params) {
        interfaceName = "http://app.healthapp.example/webapi/getmember.ashx";
        mCallBack = callBack;
        this.params = params;
    }

    public void callBack(JSONObject result) {
    }

    @Override
    public void callBack(JSON result) {
        int status = Constant.FAIL_CODE;
        Log.i("loginjson", result + "");
        List<Map<String, String>> data_list = null;
        if (result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result.toJSONString());
                // getString throws when errcode is absent, so errcode is never null at the equals
                // call below.
                String errcode = jsonObj.getString("errcode");
                data_list = new ArrayList<Map<String, String>>();
                if (errcode.equals("1")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Name", jsonObj.getString("Name"));
                    map.put("Sex", jsonObj.getString("Sex"));
                    map.put("Birthday", jsonObj.getString("Birthday"));
                    // Tel is the only optional field; when it is absent the key is missing, not
                    // empty. Every other profile field is required, and a missing one gives
                    // FAIL_CODE with an empty list.
                    if (jsonObj.has("Tel")) {
                        map.put("Tel", jsonObj.getString("Tel"));
                    }
                    map.put("City", jsonObj.getString("City"));
                    map.put("Mark", jsonObj.getString("Mark"));
                    map.put("headpic", jsonObj.getString("headpic"));
                    data_list.add(map);
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("errcode", jsonObj.getString("errcode"));
                    map.put("errmsg", jsonObj.getString("errmsg"));
                    data_list.add(map);
                }
                // Set for both shapes, so success here means the reply parsed.
                status = Constant.SUCCESS_CODE;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mCallBack.callBack(status, data_list);
    }

}
