/*
 * Login screen offering phone-and-password login and third-party OAuth through the Umeng social
 * controller for SINA, QQ and WEIXIN. Both kinds of login send a request whose success callback
 * posts message 102 to handler. handler passes the message to onLoginHandler and acts on the code
 * it returns: 0 opens MainActivity, and 4 shows a dialog to register or bind an account. That
 * dialog reads the type and openid fields, which thisThirdLogin sets before it sends its request,
 * so that order has to hold.
 */
package com.calmevan.daosheng.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.LoginRequest;
import com.calmevan.daosheng.net.OtherLoginRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity {
	EditText ed_phonenumber,ed_password;
	Button bt_login,bt_forgetpassword;	
	/**
	 * Built once by setDialog in init and shown again each time a login returns code 4.
	 */
	AlertDialog dialog;
	ImageView iv_weibo,iv_qq,iv_weixin;
	UMSocialService controller;
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The loading dialog is cancelled for every message. Codes other than 0 and 4 leave
			// the user on this screen with no further action.
			dialog_loding.cancel();
			switch (msg.what) {
			case 102:
				int code=onLoginHandler(msg);
				// code 4: third-party account not yet linked to a local account
				if (code==4) {
					dialog.show();
				}else if (code==0) {
					setAndStartIntent(MainActivity.class);
				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		
	}

	private void init() {
		// thisThirdLogin later calls doOauthVerify on this controller.
		controller=MyApplication.getController();
		initTopView();
		ed_phonenumber=(EditText) findViewById(R.id.editText_username);
		ed_password=(EditText) findViewById(R.id.editText_password);
		bt_login=(Button) findViewById(R.id.button_login);
		bt_forgetpassword=(Button) findViewById(R.id.button_forgetpassword);
		iv_weibo=(ImageView) findViewById(R.id.imageView_weibo);
		iv_qq=(ImageView) findViewById(R.id.imageView_qq);
		iv_weixin=(ImageView) findViewById(R.id.imageView_weixin);
		// All clicks go to this activity's onClick, which dispatches by view id.
		bt_login.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		bt_forgetpassword.setOnClickListener(this);
		tv_top_center.setText("登录");
		setTopRightTextView("注册");
		setTopLeftImageView(R.drawable.back_left_01);
		setDialog();
		
	}
	private void setDialog() {
		// The register and bind buttons both forward the "otherlogin" marker plus the type and
		// openid from the last third-party attempt, then finish this screen. The cancel button's
		// handler is empty, so the dialog simply closes.
		dialog=new AlertDialog.Builder(context)
		.setTitle("请选择")
		.setMessage("首次登录请注册新帐号，或绑定已有帐号")	
		.setNegativeButton("注册新帐号", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int arg1) {			
				Intent intent=new Intent(context, RegisterActivity.class);
				intent.putExtra("otherlogin", "otherlogin");
				intent.putExtra("type", LoginActivity.this.type);
				intent.putExtra("openid", LoginActivity.this.openid);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		})
		.setNeutralButton("绑定已有帐号", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent(context, BindOpenidActivity.class);
				intent.putExtra("otherlogin", "otherlogin");
				intent.putExtra("type", LoginActivity.this.type);
				intent.putExtra("openid", LoginActivity.this.openid);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		})
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.create();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_login:
			Login();
			break;
		case R.id.button_forgetpassword:
			// Passes the "title" extra that HospitalListActivity.init shows in its top bar.
			intent=new Intent(LoginActivity.this,HospitalListActivity.class);
			intent.putExtra("title", "忘记密码");
			startActivity(intent);
			break;
		case R.id.imageView_weibo:
			// The third argument is the type id sent to the server and kept in the type field: "3"
			// here, "2" for QQ, "1" for WEIXIN. The second argument is the result key that must be
			// present: "uid" for SINA and "openid" for the others.
			thisThirdLogin(SHARE_MEDIA.SINA,"uid","3");
			break;
		case R.id.imageView_qq:
			thisThirdLogin(SHARE_MEDIA.QQ,"openid","2");
			
			break;
		case R.id.imageView_weixin:
			thisThirdLogin(SHARE_MEDIA.WEIXIN, "openid", "1");
			break;
		case R.id.imageView_top_left:
			finish();
			break;
		case R.id.textView_top_right:
			setAndStartIntent(RegisterActivity.class);
			break;
		}
	}	
	private void Login(){
		// The fields are checked in order without trimming, so text made only of spaces passes.
		// The first empty field gets a message and the focus, and no request is sent.
		if ("".equals(ed_phonenumber.getText().toString())) {
			showToast("手机号不能为空");
			ed_phonenumber.requestFocus();
		}else if ("".equals(ed_password.getText().toString())) {
			showToast("密码不能为空");
			ed_password.requestFocus();
		}else {
			username=ed_phonenumber.getText().toString();
			password=ed_password.getText().toString();
			getLoginRequest();
		}
	}
	private void getLoginRequest(){
		// Builds a local list here, while the third-party path assigns the inherited params field.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tel", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("Code", "daosheng"));
		request=new LoginRequest(new RequestCallBack() {

			@Override
			public void callBack(int status, List<Map<String, String>> mList) {
				Log.i("TAG", "login callback");
				if (status == Constant.SUCCESS_CODE) {
					Message.obtain(handler, 102, mList).sendToTarget();
				} else {
					dialog_loding.cancel();
				}
			}
		}, params);
		NetworkService.sendRequest(request, LoginActivity.this);	
		// Shown after sending; handler or the failure branch of the callback closes it.
		dialog_loding.show();
	}

	private void thisThirdLogin(SHARE_MEDIA type,final String idKey,final String typeid){
		// addShareHandler runs before each authorization attempt. Start, error and cancel only
		// show a message, and only onComplete goes on to a login request.
		addShareHandler();
			controller.doOauthVerify(LoginActivity.this, type, new SocializeListeners.UMAuthListener() {
				
				@Override
				public void onStart(SHARE_MEDIA platform) {
					Log.i("TAG", "授权开始");
					Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					Log.i("TAG", "授权错误");
					Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onCancel(SHARE_MEDIA platform) {
					Log.i("TAG", "授权取消");
					Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					Log.i("TAG", "授权成功");
					Log.d("TestData", value != null ? "auth data received" : "no auth data");
					// A null bundle or an empty value under idKey counts as a failed
					// authorization.
					if(value!=null && !TextUtils.isEmpty(value.getString(idKey))) { 
						// type and openid are stored in fields before the request so that the
						// code-4 dialog can pass them on to registration or binding.
						LoginActivity.this.type=typeid;
						// Weibo returns the user id as "uid", the others as "openid"
						if ("3".equals(typeid)) {
							openid=value.getString("uid");
						}else {
							openid=value.getString("openid");
						}
						params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("Code", "daosheng"));
						params.add(new BasicNameValuePair("type", typeid));
						params.add(new BasicNameValuePair("openid", openid));
						request=new OtherLoginRequest(new RequestCallBack() {
							public void callBack(int status, List<Map<String, String>> mList) {
								if (status == Constant.SUCCESS_CODE) {
									Message.obtain(handler, 102, mList).sendToTarget();
								} else {
									dialog_loding.cancel();
								}
							}
						}, params);
						NetworkService.sendRequest(request, context);
						
					}else {
						Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
						
					}
				}
			});
		
	}

}
