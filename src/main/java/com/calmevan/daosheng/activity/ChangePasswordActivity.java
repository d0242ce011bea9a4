/*
 * Lets a logged-in member change their password. uppassword validates the three fields and sends
 * the old and new passwords with MemberCode. handler reads errcode from the reply; on "1" it
 * stores the new password encrypted in the "np" preferences and closes the screen. newp keeps the
 * submitted password until the reply arrives.
 */
package com.calmevan.daosheng.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.ChangePasswordRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.AES;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordActivity extends BaseActivity {

	EditText ed_oldpassword, ed_newpassword, ed_renewdpassword;
	Button uppassword;
	/**
	 * Every status cancels the loading dialog; only SUCCESS_CODE is examined further.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog_loding.cancel();
			switch (msg.what) {
			case Constant.SUCCESS_CODE:
				List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
				String code = list.get(0).get("errcode");
				// In this reply "1" means changed and "0" means the old password was wrong, unlike
				// the login reply codes.
				if ("1".equals(code)) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"np", Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					// Same preference file, key and encoding as setCache, so the cached
					// credentials match the new password.
					editor.putString("password", AES.encode(newp));
					editor.commit();
					finish();
				} else if ("0".equals(code)) {
					showToast("原密码错误");
				} else {
					showToast("修改失败");
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		init();
	}

	private void init() {
		initTopView();
		tv_top_center.setText("修改密码");
		setTopLeftImageView(R.drawable.back_left_01);
		ed_oldpassword = (EditText) findViewById(R.id.editText_oldpassword);
		ed_newpassword = (EditText) findViewById(R.id.editText_newpasssword);
		ed_renewdpassword = (EditText) findViewById(R.id.editText_renewpassword);
		findViewById(R.id.button_sportrecord_runadd).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_sportrecord_runadd:
			Log.i("TAG", "buttonregister");
			uppassword();
			break;
		case R.id.imageView_top_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void uppassword() {
		oldp = ed_oldpassword.getText().toString();
		newp = ed_newpassword.getText().toString();
		renewp = ed_renewdpassword.getText().toString();
		if ("".equals(oldp)) {
			showToast("请填写原密码");
		} else if ("".equals(newp) || newp.length() < 6 || newp.length() > 12) {
			Log.i("TAG",
					newp.length() + "");
			showToast("请填写6~12位新密码");
		} else if ("".equals(renewp)) {
			showToast("请重复新密码");
		} else if (!renewp.equals(newp)) {
			showToast("重复密码不一致");
		} else {
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Code", "daosheng"));
			params.add(new BasicNameValuePair("MemberCode", MyApplication
					.getMemberCode()));
			params.add(new BasicNameValuePair("oldpwd", oldp));
			params.add(new BasicNameValuePair("newped", newp));

			request = new ChangePasswordRequest(new RequestCallBack() {

				@Override
				public void callBack(int status, List<Map<String, String>> mList) {
					// Forwards the raw status as the message code, so a non-success status reaches
					// handler only to close the dialog.
					Message.obtain(handler, status, mList).sendToTarget();
				}
			}, params);
			NetworkService.sendRequest(request, context);
			dialog_loding.show();
		}
	}

	/**
	 * Filled on each submit; handler reads newp when the reply arrives.
	 */
	String oldp = "", newp = "", renewp = "";
}
