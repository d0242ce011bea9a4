/*
 * Binds a third-party login to an existing account; its type and openid arrive as intent extras.
 * bindOtherLogin checks the form and sends the request, and its callback posts a successful reply
 * to handler. handler hides the loading dialog and calls toLoginActivity, which opens the login
 * screen when errcode is "0".
 */
package com.calmevan.daosheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import caesar.feng.framework.net.NetworkService;
import caesar.feng.framework.utils.Utility;

import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.BindOpenidRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BindOpenidActivity extends BaseActivity {

	Button bt_bindopenid;
	EditText ed_username, ed_password;

	Boolean isotherlogin;
	String type = "", openid = "";
	
	/**
	 * Runs on the thread that created it; the loading dialog is cancelled for every message,
	 * whatever its what value.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog_loding.cancel();
			switch (msg.what) {
			case Constant.SUCCESS_CODE:
				toLoginActivity(msg);
				break;
			default:
				break;
			}
		}

	};


	/**
	 * Static, so it uses BaseActivity's shared context. Any errcode other than "0" leaves the
	 * screen as is, with no message.
	 */
	public static void toLoginActivity(Message msg) {
		String code = ((List<Map<String, String>>) msg.obj).get(0).get(
				"errcode");
		if ("0".equals(code)) {
			Utility.showToast(context, "绑定成功，请登录！");
			Intent i = new Intent(context, LoginActivity.class);
			context.startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_openid);
		init();
	}

	private void init() {
		initTopView();
		tv_top_center.setText("绑定帐号");
		iv_left.setImageResource(R.drawable.back_left_01);
		iv_left.setVisibility(View.VISIBLE);
		// Routes to this class's onClick, whose back-image case finishes the screen.
		iv_left.setOnClickListener(this);
		ed_username = (EditText) findViewById(R.id.editText_bindopenid_username);
		ed_password = (EditText) findViewById(R.id.editText_bindopenid_password);
		bt_bindopenid = (Button) findViewById(R.id.button1);
		bt_bindopenid.setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.button1:
			bindOtherLogin();
			break;
		case R.id.imageView_top_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void bindOtherLogin() {
		intent = getIntent();
		String username = ed_username.getText().toString();
		String password = ed_password.getText().toString();
		// Only empty fields are rejected here; whitespace-only input and the phone-number format
		// are not checked.
		if ("".equals(username)) {
			showToast("手机号不能为空");
		} else if ("".equals(password)) {
			showToast("密码不能为空");
		}else {
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Code", "daosheng"));
			// The extras come from the intent that started this screen, or from the newest one
			// delivered through onNewIntent.
			params.add(new BasicNameValuePair("type", intent
					.getStringExtra("type")));
			params.add(new BasicNameValuePair("openid", intent
					.getStringExtra("openid")));
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("userpwd", password));
			request = new BindOpenidRequest(new RequestCallBack() {

				@Override
				public void callBack(int status, List<Map<String, String>> mList) {
					// Only a success status reaches the handler; any other status just dismisses
					// the dialog here.
					if (status == Constant.SUCCESS_CODE) {
						Message.obtain(handler, Constant.SUCCESS_CODE, mList).sendToTarget();
					} else {
						dialog_loding.cancel();
					}
				}
			}, params);
			NetworkService.sendRequest(request, context);
			dialog_loding.show();
		}
	}

}
