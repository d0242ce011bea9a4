/*
 * Fetches a day-by-day activity log and turns the reply into HomePagerListEntity objects, one per
 * day, for a HomePagerListCallBack. The constructor stores the endpoint and the caller's
 * parameters in fields inherited from BaseRequest. callBack receives the reply, parses it again
 * with org.json, and reports a status code with the entity list. The status only tells whether
 * parsing finished: SUCCESS_CODE also comes with an empty list when errcode is not "1" or listdate
 * is empty.
 */
package com.calmevan.daosheng.net;

import caesar.feng.framework.net.BaseRequest;

import com.alibaba.fastjson.JSON;
import com.calmevan.daosheng.entity.HomePagerListEntity;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomePagerListRequest extends BaseRequest {

	private HomePagerListCallBack mCallBack;
	
	/**
	 * interfaceName and params belong to BaseRequest. The callback must not be null, because
	 * callBack calls it on every path.
	 */
	public HomePagerListRequest(HomePagerListCallBack callback,List<NameValuePair> list){
		this.interfaceName = "http://app.example/webapi/getloglist.ashx";
		this.mCallBack = callback;
		this.params = list;
	}
	
	@Override
	public void callBack(JSON json) {
		// Status starts at FAIL_CODE and the list at null, so a null reply reaches the callback as
		// (FAIL_CODE, null).
		int status = Constant.FAIL_CODE;
		List<HomePagerListEntity> list = null;
		if(json != null){
			try {
				JSONObject jsonobj = new JSONObject(json.toJSONString());
				list = new ArrayList<HomePagerListEntity>();
				// If getString or getJSONArray meets a missing key, it throws and control jumps to
				// the catch. Status stays FAIL_CODE, and the callback still gets any entities
				// already added.
				if("1".equals(jsonobj.getString("errcode")) && jsonobj.getJSONArray("listdate").length() != 0){
					JSONArray array = jsonobj.getJSONArray("listdate");
					for(int i=0;i<array.length();i++){
						JSONObject object = (JSONObject) array.get(i);
						HomePagerListEntity entity = new HomePagerListEntity();
						entity.setDate(object.getString("DateTime"));
						JSONArray array_contentinfo = object.getJSONArray("contentinfo");
						for(int j=0;j<array_contentinfo.length();j++){
							JSONObject object2 = (JSONObject) array_contentinfo.get(j);
							// Each contentinfo item goes by its TypeName to one group of setters.
							// An unknown TypeName is skipped. A later item of the same type
							// overwrites the values of an earlier one.
							if("运动信息".equals(object2.get("TypeName"))){
								entity.setSport(object2.getString("content"));
								entity.setSportTime(object2.getString("datetime"));
							}else if("预约记录".equals(object2.get("TypeName"))){
								entity.setOrdered(object2.getString("content"));
								entity.setOrderedTime(object2.getString("datetime"));
							}else if("体检报告".equals(object2.get("TypeName"))){
								// For this type the stored text is the TypeName value itself. The
								// link gets an http scheme prefix.
								entity.setReport(object2.getString("TypeName"));
								entity.setReportTime(object2.getString("datetime"));
								entity.setReporturl("http://"+object2.getString("link"));
							}else if("饮食记录".equals(object2.get("TypeName"))){
								entity.setEating(object2.getString("content"));
								entity.setEatingTime(object2.getString("datetime"));
								JSONArray array_imgs = object2.getJSONArray("imagelist");
								// Only the first three images are kept. With five entries, indices
								// 0, 1 and 2 fill iv1 to iv3, and indices 3 and 4 fall to the
								// default branch.
								for(int k=0;k<array_imgs.length();k++){
									JSONObject object3 = (JSONObject) array_imgs.get(k);
									switch(k){
									case 0:
										entity.setIv1_url(object3.getString("imagename"));
										break;
									case 1:
										entity.setIv2_url(object3.getString("imagename"));
										break;
									case 2:
										entity.setIv3_url(object3.getString("imagename"));
										break;
									default:
										break;
									}
								}
							}
						}
						list.add(entity);
					}
				}
				status = Constant.SUCCESS_CODE;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mCallBack.callBack(status, list );
	}
	
	
	/**
	 * Typed counterpart of RequestCallBack, because this request yields entities rather than
	 * string maps.
	 */
	public interface HomePagerListCallBack{
		void callBack(int code,List<HomePagerListEntity> entities);
	}
	
}
