/*
 * Submits a password change to the update-password endpoint and reports the reply to a
 * RequestCallBack. callBack wraps errcode and errmsg in one map, and the status is SUCCESS_CODE
 * once the reply parses, whether or not errcode reports that the change was accepted.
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

/**修改密码接口
 */
public class ChangePasswordRequest extends BaseRequest {

	private RequestCallBack mCallBack;
	
	public ChangePasswordRequest(RequestCallBack callBack, List<NameValuePair> params){
		interfaceName = "http://app.healthapp.example/webapi/updpassword.ashx";
		mCallBack = callBack;
		this.params = params;
	}

	@Override
	public void callBack(JSON result) {
		int status = Constant.FAIL_CODE;
		Log.i("loginjson",result+"");
        List<Map<String, String>> data_list = null;
		// A null result passes FAIL_CODE with a null list; a JSONException after the list is
		// created passes FAIL_CODE with an empty list.
		if(result != null){
				try {
					JSONObject jsonObj = new JSONObject(result.toString());
			        data_list = new ArrayList<Map<String, String>>();
		            Map<String,String> map = new HashMap<String,String>();
		            map.put("errcode", jsonObj.getString("errcode"));
		            map.put("errmsg", jsonObj.getString("errmsg"));
		            data_list.add(map);
					status = Constant.SUCCESS_CODE;
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		mCallBack.callBack(status, data_list);
	}

}
