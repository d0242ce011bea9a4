/*
 * Runs a sign-up screen that checks a phone number and password locally, posts them to a
 * registration service and maps the reply code to a toast. init wires the views and reads whether
 * the screen was opened for binding a third-party login. register validates the input, builds the
 * form pairs and sends a RegisterRequest. Its callback forwards a successful result through
 * handler, which shows the outcome and, on code "0", opens the login screen and closes this one.
 */
package com.calmevan.daosheng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.RegisterRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

//注册页面
public class RegisterActivity extends BaseActivity{

    Button register;
    EditText ed_phonenumber,
            ed_password,
            ed_repeatpassword,
            ed_bind;
    TextView tv_agreement;
    CheckBox cBox;
    /**
     * True only when the starting intent carried the "otherlogin" marker; register then adds the
     * "type" and "openid" extras to the request.
     */
    Boolean isotherlogin = false;//是否是第三方登录绑定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        init();

    }

    private void init() {
        initTopView();
        tv_top_center.setText("注册");
        setTopRightTextView("登录");
        setTopLeftImageView(R.drawable.back_left_01);

        tv_agreement = (TextView) findViewById(R.id.textView_sportrecord_runnumber);
        tv_agreement.setOnClickListener(this);

        ed_phonenumber = (EditText) findViewById(R.id.editText_register_phonenumber);
        ed_password = (EditText) findViewById(R.id.editText_register_password);
        ed_repeatpassword = (EditText) findViewById(R.id.editText_register_repeatpassword);
        ed_bind = (EditText) findViewById(R.id.editText_register_bind);
        cBox = (CheckBox) findViewById(R.id.checkBox_register_agreement);

        register = (Button) findViewById(R.id.button_sportrecord_runadd);
        register.setOnClickListener(this);

        // A missing extra yields null, which the string comparison treats as no match, so the flag
        // stays false.
        if("otherlogin".equals(getIntent().getStringExtra("otherlogin"))){
            isotherlogin = true;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView_sportrecord_runnumber:
                setAndStartIntent(UserAgreementActivity.class);
                break;
            case R.id.button_sportrecord_runadd://注册

                Log.i("TAG", "buttonregister");
                register();
                break;
            case R.id.imageView_top_left:
                finish();
                break;
            case R.id.textView_top_right://登录
                setAndStartIntent(LoginActivity.class);
                break;
        }
    }


    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs there and can touch the dialog and start activities even when the network
     * callback comes from elsewhere.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case Constant.REGISTER_CODE://注册
                    dialog_loding.cancel();
                    // Only the first map's "errcode" is read, so the reply must hold at least one
                    // entry; an empty list would throw IndexOutOfBoundsException here.
                    List<Map<String, String>> mList = (List<Map<String, String>>) msg.obj;
                    String str = mList.get(0).get("errcode");
                    Log.i("TAG", str);
                    // Codes "0" to "4" each get a toast; any other value only dismisses the
                    // loading dialog and keeps the user on this screen.
                    if ("0".equals(str)) {
                        showToast("注册成功");
                       setAndStartIntent(LoginActivity.class);
                        finish();

                    } else if ("1".equals(str)) {
                        showToast("机构编码无效");
                    } else if ("2".equals(str)) {
                        showToast("访问受限");
                    } else if ("3".equals(str)) {
                        showToast("数据异常");
                    } else if("4".equals(str)){
                        showToast("手机号已注册");
                    }
                    break;
            }
        };
    };

    private void register() {
        // A fresh list each attempt keeps pairs from an earlier attempt out of this request.
        params = new ArrayList<>();
        String phonenumber = ed_phonenumber.getText().toString();
        String password = ed_password.getText().toString();
        String repeatpassword = ed_repeatpassword.getText().toString();
        String bind = ed_bind.getText().toString();
        // Checks stop at the first failure, so an empty phone is reported before the password and
        // the phone format is checked only once both passwords match; for example a 5-character
        // password stops at the length check whatever the phone holds.
        if ("".equals(phonenumber)) {
            showToast("请输入手机号");
            ed_phonenumber.requestFocus();
        } else if ("".equals(password) || password.length() < 6
                || password.length() > 12) {
            showToast("请输入6~12位密码");
            ed_password.requestFocus();
        } else if ("".equals(repeatpassword)) {
            showToast("重复密码");
            ed_repeatpassword.requestFocus();
        } else if (!password.equals(repeatpassword)) {
            showToast("重复密码不一致");
            ed_repeatpassword.requestFocus();
        } else if (!isMobileNO(phonenumber)) {
            showToast("请输入正确的手机号");
            ed_phonenumber.requestFocus();
        } else if (!cBox.isChecked()) {
            showToast("请确认用户协议");

        } else {
            params.add(new BasicNameValuePair("Code", "YOUR_APP_CODE"));
            params.add(new BasicNameValuePair("tel", phonenumber));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("HospitalCode", bind));
            // The binding pairs are copied straight from the intent extras; an absent extra is
            // sent as a null value.
            if(isotherlogin){
                params.add(new BasicNameValuePair("type", getIntent().getStringExtra("type")));
                params.add(new BasicNameValuePair("openid", getIntent().getStringExtra("openid")));
            }
            request = new RegisterRequest(new RequestCallBack() {

                @Override
                public void callBack(int status,
                                     List<Map<String, String>> mList) {
                    // Only a success status reaches handler; any other status closes the loading
                    // dialog with no message to the user.
                    if (status == Constant.SUCCESS_CODE) {
                        Message.obtain(handler, Constant.REGISTER_CODE,
                                mList).sendToTarget();
                    } else {
                        dialog_loding.cancel();
                    }

                }
            }, params);
            NetworkService.sendRequest(request, this);
            dialog_loding.show();
        }
    }
}
