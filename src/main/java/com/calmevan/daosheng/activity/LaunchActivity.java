/*
 * Splash screen that waits two seconds, tries to log in again with saved credentials, and then
 * opens the main or login screen. setSystem runs at once, setting up the application controller
 * and starting StepService. automaticLogin reads the AES-encoded phone and password from the "np"
 * preferences, then falls back to a saved third-party type and openid. With neither, it marks a
 * first login and goes straight to MainActivity. Both login requests post message 102 on success,
 * and handler uses the result of onLoginHandler to pick MainActivity or LoginActivity.
 */
package com.calmevan.daosheng.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.LoginRequest;
import com.calmevan.daosheng.net.OtherLoginRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.service.StepService;
import com.calmevan.daosheng.utils.AES;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LaunchActivity extends BaseActivity {
	LoginRequest request;
	OtherLoginRequest otherLoginRequest;
	/**
	 * Only what 102 is handled. A result of 0 stores the member code as the user name and opens
	 * MainActivity; any other result opens LoginActivity. The splash finishes in both cases.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 102:
				int result=onLoginHandler(msg);				
				if (result==0) {
					MyApplication.setMyUserName(MyApplication.getMemberCode());
					setAndStartIntent(MainActivity.class);
				}else {
					setAndStartIntent(LoginActivity.class);
				}
				LaunchActivity.this.finish();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		context=LaunchActivity.this;
		setSystem();
		// The runnable is posted on the same handler, so it runs on the main thread 2000 ms after
		// onCreate. With no network it shows a message and closes without trying to log in.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isNetworkAvailable(context)) {
					automaticLogin();
				}else {
					showToast("网络未连接！");
					LaunchActivity.this.finish();
				}
			};
		}, 2000);
	
		
		
	}
	private void automaticLogin(){
		SharedPreferences sPreferences=getSharedPreferences("np", Context.MODE_PRIVATE);
		// The stored strings must pass isNull both before and after AES.decode before they are
		// used. The phone/password pair takes priority, and the return keeps the third-party path
		// from also running.
		if (!isNull(sPreferences.getString("tel", ""))&&!isNull(sPreferences.getString("password", ""))) {
			Log.i("TAG","TAG1");
			username=AES.decode(sPreferences.getString("tel", ""));
			password=AES.decode(sPreferences.getString("password", ""));
			Log.i("TAG","TAG2");
			if (!isNull(username)&&!isNull(password)) {
				Log.i("TAG","TAG3");
				// The first-login flag is set to false before the request is sent, whatever the
				// server later answers.
				MyApplication.setIsFirshLogin(false);
				login(username, password);
				return;
			}		
		}
		if (!isNull(sPreferences.getString("type", ""))&&!isNull(sPreferences.getString("openid", ""))) {
			Log.i("TAG","TAG5");
			type=AES.decode(sPreferences.getString("type", ""));	
			openid=AES.decode(sPreferences.getString("openid", ""));
			Log.i("TAG","TAG6");
			if (!isNull(type)&&!isNull(openid)) {
				Log.i("TAG","TAG7");
				MyApplication.setIsFirshLogin(false);
				otherLogin(type, openid);
				return;
			}	
		}
		Log.i("TAG","TAG9");
		// Reached only when neither saved credential pair is usable.
		MyApplication.setIsFirshLogin(true);
	    setAndStartIntent(MainActivity.class);	
	    finish();
	}
	/**
	 * On a non-success status the callback opens MainActivity but does not finish this activity
	 * and does not post to handler.
	 */
	private void login(String tel,String password){
		params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("password", password));
		Log.i("TAG", "login request");
		request=new LoginRequest(new RequestCallBack() {
			public void callBack(int status, List<Map<String, String>> mList) {
				Log.i("TAG", status+"");
				if (status==Constant.SUCCESS_CODE) {				
					Message.obtain(handler, 102, mList).sendToTarget();
				}else {
					setAndStartIntent(MainActivity.class);
				}
			}
		}, params);
		NetworkService.sendRequest(request, this);
	}
	/**
	 * Same flow as login, but with the saved third-party type and openid sent as parameters.
	 */
	private void otherLogin(final String type,final String openid){
		params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("openid", openid));
		otherLoginRequest=new OtherLoginRequest(new RequestCallBack() {	
			@Override
			public void callBack(int status, List<Map<String, String>> mList) {
				if (status==Constant.SUCCESS_CODE) {
					Message.obtain(handler, 102, mList).sendToTarget();
				}else {
					setAndStartIntent(MainActivity.class);
				}
			}
		}, params);
		NetworkService.sendRequest(otherLoginRequest, context);
	}
	private void setSystem() {
		// StepService is started on every launch, before and regardless of the login outcome.
		MyApplication.setController();
		intent=new Intent(this, StepService.class);	
		startService(intent);
	}
	
}
