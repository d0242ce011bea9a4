/*
 * Drives the "mine" tab, which swaps between a login/register panel and a personal data panel
 * according to the application login code. The personal panel is filled from a server request, and
 * each row tap opens its own activity. initView inflates the layout and routes every clickable
 * view to this fragment's onClick; initData then calls switchLoginOrNot. Personal data is fetched
 * with GetPersonDataRequest while MainActivity's loading dialog is showing. Logout resets the
 * login code, broadcasts LOGCHANGE and blanks the cached credentials.
 */
package com.calmevan.daosheng.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import caesar.feng.framework.image.GetImage;
import caesar.feng.framework.net.NetworkService;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.activity.AboutUsActivity;
import com.calmevan.daosheng.activity.AddBindActivity;
import com.calmevan.daosheng.activity.AddSportRecordsActivity;
import com.calmevan.daosheng.activity.EatingRecordActivity;
import com.calmevan.daosheng.activity.LoginActivity;
import com.calmevan.daosheng.activity.MainActivity;
import com.calmevan.daosheng.activity.MoreAppActivity;
import com.calmevan.daosheng.activity.OrderedRecordActivity;
import com.calmevan.daosheng.activity.PersonDataActivity;
import com.calmevan.daosheng.activity.RegisterActivity;
import com.calmevan.daosheng.net.GetPersonDataRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class MinePagerFragment extends BaseFragment {
	Button login;
	Button register;
	View layoutlogin;
	View layoutpersonaldata;
	View view;
	View moreapp;
	View aboutus;
	View layout_persondata;
	View layout_minesportrecord;
	View layout_minechopsticks;
	View layout_mineclock;
	View layout_minebind;
	View layout_minemoreapp;
	View layout_mineaboutus;
	TextView tv_name;
	TextView tv_date;
	TextView tv_content;
	Button logout;
	TextView tv_bind;
	ImageView iv_head;

	@Override
	protected View initView(LayoutInflater inflater) {
		// Stored in a field as well as returned; the two panels looked up next are the ones
		// switchLoginOrNot toggles.
		view = inflater.inflate(R.layout.fragment_minepager, null);
		layoutlogin = view.findViewById(R.id.layout_login);
		layoutpersonaldata = view.findViewById(R.id.layout_personaldata);
		setLoginViewAndListener(view);
		setPersonalDataAndListener(view);
		return view;
	}

	@Override
	public void initData() {
		switchLoginOrNot();
	}

	/**
	 * Wires the logged-out panel: the login and register buttons plus its more-apps and about-us
	 * rows, all handled by onClick.
	 */
	private void setLoginViewAndListener(View view) {
		login = (Button) view.findViewById(R.id.button_login);
		register = (Button) view.findViewById(R.id.button_register);
		moreapp = view.findViewById(R.id.relativeLayout_moreapp);
		aboutus = view.findViewById(R.id.relativeLayout_aboutus);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		moreapp.setOnClickListener(this);
		aboutus.setOnClickListener(this);
	}

	/**
	 * Looks up the logged-in panel's rows, along with the name, detail, note and head image views
	 * that getPersonDataRequest fills later.
	 */
	private void setPersonalDataAndListener(View view) {
		layout_persondata = view.findViewById(R.id.relativelayout_persondata);
		layout_minesportrecord = view
				.findViewById(R.id.relativelayout_minesportrecord);
		layout_minechopsticks = view
				.findViewById(R.id.relativelayout_minechopsticks);
		layout_mineclock = view.findViewById(R.id.relativelayout_mineclock);
		layout_minebind = view.findViewById(R.id.relativelayout_minebind);
		layout_minemoreapp = view.findViewById(R.id.relativelayout_minemoreapp);
		layout_mineaboutus = view.findViewById(R.id.relativelayout_mineaboutus);
		logout = (Button) view.findViewById(R.id.button_logout);
		tv_bind = (TextView) view.findViewById(R.id.textView_minebind);
		iv_head = (ImageView) view.findViewById(R.id.imageView_inform);
		tv_name = (TextView) view
				.findViewById(R.id.textView_sportrecord_runrecord);
		tv_date = (TextView) view.findViewById(R.id.textView4);
		tv_content = (TextView) view
				.findViewById(R.id.textView_sportrecord_bicyclerecord);
		layout_persondata.setOnClickListener(this);
		layout_minesportrecord.setOnClickListener(this);
		layout_minechopsticks.setOnClickListener(this);
		layout_mineclock.setOnClickListener(this);
		layout_minebind.setOnClickListener(this);
		layout_minemoreapp.setOnClickListener(this);
		layout_mineaboutus.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each panel has its own more-apps and about-us rows with different ids, so each pair of
		// cases opens the same activity.
		switch (v.getId()) {
		case R.id.button_login:
			setAndStartIntent(LoginActivity.class);
			break;
		case R.id.relativelayout_persondata:
			setAndStartIntent(PersonDataActivity.class);
			break;
		case R.id.relativelayout_minesportrecord:
			setAndStartIntent(AddSportRecordsActivity.class);
			break;
		case R.id.relativelayout_minechopsticks:
			setAndStartIntent(EatingRecordActivity.class);
			break;
		case R.id.relativelayout_mineclock:
			setAndStartIntent(OrderedRecordActivity.class);
			break;
		case R.id.relativelayout_minebind:
			Log.i("TAG", "relativelayout_minebind");
			setAndStartIntent(AddBindActivity.class);
			break;
		case R.id.relativelayout_minemoreapp:
			setAndStartIntent(MoreAppActivity.class);
			break;
		case R.id.relativelayout_mineaboutus:
			setAndStartIntent(AboutUsActivity.class);
			break;
		case R.id.button_logout:
			showLogoutDialog();
			break;
		case R.id.button_register:
			setAndStartIntent(RegisterActivity.class);
			break;
		case R.id.relativeLayout_moreapp:
			setAndStartIntent(MoreAppActivity.class);
			break;
		case R.id.relativeLayout_aboutus:
			setAndStartIntent(AboutUsActivity.class);
			break;
		}
	}

	/**
	 * Asks before logging out: the 确认 (confirm) button is registered as the negative button and
	 * performs the logout, while 取消 (cancel), on the positive button, only dismisses.
	 */
	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确认注销吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, in order: the login code drops to 0, LOGCHANGE is broadcast, and
				// setCache overwrites every saved credential key with an empty string.
				MyApplication.setMyUserName(MyApplication.getMemberCode());
				MyApplication.setLOGINCODE(0);
				intent = new Intent();
				intent.setAction("LOGCHANGE");
				context.sendBroadcast(intent);
				setCache("", "", "", "");
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Panels are switched only after initView has run, since both layout fields are null before
	 * that. Codes 1 and 2 both show personal data and fetch it, code 0 shows the login panel, and
	 * any other value leaves visibility unchanged.
	 */
	public void switchLoginOrNot() {
		if (layoutlogin != null & layoutpersonaldata != null) {
			switch (MyApplication.getLOGINCODE()) {
			case 0:
				layoutlogin.setVisibility(View.VISIBLE);
				layoutpersonaldata.setVisibility(View.GONE);
				break;
			case 1:
				layoutpersonaldata.setVisibility(View.VISIBLE);
				layoutlogin.setVisibility(View.GONE);
				getPersonDataRequest();
				break;
			case 2:
				layoutpersonaldata.setVisibility(View.VISIBLE);
				layoutlogin.setVisibility(View.GONE);
				getPersonDataRequest();
				break;
			}
		}
		// This runs even before the view exists, so tv_bind is null-checked. Code 2 labels the
		// bind row 修改绑定编码 (change bind code); every other code labels it 绑定编码 (bind code).
		switch (MyApplication.getLOGINCODE()) {
		case 2:
			if (tv_bind != null) {
				tv_bind.setText("修改绑定编码");
			}
			break;
		default:
			if (tv_bind != null) {
				tv_bind.setText("绑定编码");
			}
			break;
		}
	}

	/**
	 * Sends the project code and member code, then shows MainActivity's loading dialog. The
	 * callback cancels that dialog whatever the status, so the host context must be a
	 * MainActivity.
	 */
	private void getPersonDataRequest() {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication
				.getMemberCode()));
		request = new GetPersonDataRequest(new RequestCallBack() {

			@Override
			public void callBack(int status, List<Map<String, String>> mList) {
				((MainActivity) context).dialog_loding.cancel();
				if (status == Constant.SUCCESS_CODE) {
					Map<String, String> map = mList.get(0);
					tv_name.setText(map.get("Name"));
					tv_date.setText(map.get("Sex") + " " + map.get("Birthday")
							+ " " + map.get("City"));
					tv_content.setText(map.get("Mark"));
					GetImage.setImageToView("http://" + map.get("headpic"),
							iv_head, context);
				}
			}
		}, params);
		NetworkService.sendRequest(request, context);
		((MainActivity) context).dialog_loding.show();
	}

	/**
	 * Writes the four values to the private "np" preferences under tel, password, type and openid.
	 * Logout passes four empty strings, which overwrites the keys rather than removing them;
	 * commit writes synchronously.
	 */
	public void setCache(String name, String pwd, String type, String openid) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"np", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("tel", name);
		editor.putString("password", pwd);
		editor.putString("type", type);
		editor.putString("openid", openid);
		editor.commit();
	}

	/**
	 * Refetches personal data and shows the loading dialog again, without checking the login code
	 * first.
	 */
	public void onDataChange() {
		getPersonDataRequest();
	}
}
