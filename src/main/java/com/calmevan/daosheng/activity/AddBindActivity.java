/*
 * Binds the user to a hospital from an invite code, typed or scanned, plus their name, and copies
 * the server's answer into MyApplication's static session state. A click on the bind button runs
 * getRequest, which checks the fields and sends a BindRequest. Its callback posts the result list
 * to handler. The handler reads errcode, then either stores the session fields, broadcasts
 * "LOGCHANGE" and closes, or shows errmsg. The scanner's text comes back through onActivityResult
 * into the code field.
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

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.BindRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AddBindActivity extends BaseActivity {
	
	EditText edbind;
	
	EditText edname;
	
	Button btaddbind;
	
	ArrayList<HashMap<String, String>>list;
	
	/**
	 * Created with the activity, so the callback's list is processed on this activity's thread,
	 * where toasts and finish can run.
	 */
	Handler handler =new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Constant.SUCCESS_CODE:
				list = (ArrayList<HashMap<String, String>>)msg.obj;
				// Only the first map is read; it carries errcode, errmsg and every session field.
				HashMap<String, String>map=list.get(0);
				// Only errcode "1" counts as success; any other value, or a missing one, shows
				// errmsg instead.
				if ("1".equals(map.get("errcode"))) {
					Utility.showToast(context, "绑定成功");
					MyApplication.setLOGINCODE(2);
					MyApplication.setHospitalid(map.get("hospitalid"));
					MyApplication.setHospitalname(map.get("hospitalname"));
					MyApplication.setKEFUNNUMBER(map.get("kefunumber"));
					// newcount is parsed as a number, e.g. "3" gives a notification count of 3.
					MyApplication.setNEWINFORM(Integer.parseInt(map.get("newcount")));
					
					MyApplication.setUserCode(map.get("UserCode"));
					
					// Sent after all the setters, so receivers of "LOGCHANGE" see the new hospital
					// and login state.
					sendBroadcast(new Intent("LOGCHANGE"));
					finish();
				}else {
					Utility.showToast(context, map.get("errmsg"));
				}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bind);
		init();
	}
	
	private void init() {
		initTopView();
		tv_top_center.setText("绑定编码");
		iv_left.setImageResource(R.drawable.back_left_01);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(this);
		edbind=(EditText) findViewById(R.id.editText_bind);
		edname=(EditText) findViewById(R.id.editText_name);
		btaddbind=(Button) findViewById(R.id.button_addbind);
		btaddbind.setOnClickListener(this);
		findViewById(R.id.imageView1).setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_addbind:
			getRequest();
			break;
		case R.id.imageView1:
			// The scanner screen's answer is read in onActivityResult.
			Intent it=new Intent(this, CaptureActivity.class);
			startActivityForResult(it, 1);
			break;
		// Back icon registered in init; closes the screen.
		case R.id.imageView_top_left:
			finish();
		default:
			break;
		}
	}
	
	private void getRequest() {
		String hospitalid=edbind.getText().toString();
		String username=edname.getText().toString();
		
		// The code is checked before the name, so only the first empty field is reported;
		// whitespace-only input passes.
		if ("".equals(hospitalid)) {
			showToast("请填写邀请码");
		}else if ("".equals(username)) {
			showToast("请填写您的姓名");
		}else {
			// params and request are not declared in this class, so they come from BaseActivity
			// and are replaced on each submission.
			params = new ArrayList<>();
			// The text from the invite-code field (local hospitalid) is sent as "usercode", next
			// to the fixed "Code" value and the stored member code.
			params.add(new BasicNameValuePair("Code", "daosheng"));
			params.add(new BasicNameValuePair("MemberCode", MyApplication.getMemberCode()));
			params.add(new BasicNameValuePair("usercode", hospitalid));
			params.add(new BasicNameValuePair("username", username));
			request = new BindRequest(new RequestCallBack() {

				@Override
				public void callBack(int status, List<Map<String, String>> list) {
					// Only status 100 is forwarded; other codes are dropped and show no toast.
					if (status == Constant.SUCCESS_CODE) {
						Message.obtain(handler, Constant.SUCCESS_CODE, list).sendToTarget();
					}
				}
			}, params);
			NetworkService.sendRequest(request, context);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("lalalla:"+requestCode+" "+resultCode+" ");
		
		// Switches on resultCode: result code 1 with a non-null "result" extra puts the scanned
		// text into the invite-code field.
		switch (resultCode) {
		case 1:
			if (data!=null) {
				String result=data.getStringExtra("result");
				if (result!=null) {
					edbind.setText(result);
				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
