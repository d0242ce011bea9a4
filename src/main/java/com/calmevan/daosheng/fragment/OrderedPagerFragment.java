/*
 * Handles appointment booking: the user picks a hospital from a server list, fills a form with
 * name, phone, notes and a date chosen in a date picker, and submits it with AddBespeakRequest.
 * switchLoginOrNot picks the starting screen from the application login code. Codes 0 and 1 show
 * the hospital list and fetch it; code 2 goes straight to the form. The chosen hospital's ID and
 * name are kept in MyApplication and read back when the booking is built, so that shared state
 * links the list step to the submit step. switchLoginOrNot does nothing until initView has created
 * the views.
 */
package com.calmevan.daosheng.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import caesar.feng.framework.adapter.CommonAdapter;
import caesar.feng.framework.adapter.ViewHolder;
import caesar.feng.framework.net.NetworkService;
import caesar.feng.framework.utils.Utility;

import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.activity.MainActivity;
import com.calmevan.daosheng.net.AddBespeakRequest;
import com.calmevan.daosheng.net.GetHospitalListRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class OrderedPagerFragment extends BaseFragment {
	TextView tv_orderedhint;
	View layoutcontent;
	ListView layoutlist;
	EditText ed_name;
	EditText ed_phonenumber;
	EditText ed_explain;
	TextView tv_time;
	Button bt_submit;
	DatePickerDialog dpd;
	/**
	 * Replaced wholesale by each successful hospital-list result, and every replacement is
	 * followed by setAdapter. So the item-click positions index the same list the adapter shows.
	 */
	List<Map<String, String>> hospitals = new ArrayList<Map<String, String>>();
	CommonAdapter<Map<String, String>> adapter;

	@Override
	protected View initView(LayoutInflater inflater) {
		Log.i("TAG", "INITVIEW!!!!!!!");
		View view = inflater.inflate(R.layout.fragment_orderedpager, null);
		tv_orderedhint = (TextView) view
				.findViewById(R.id.textView_orderedhint);
		layoutcontent = view.findViewById(R.id.relativeLayout_orderedcontent);
		layoutlist = (ListView) view.findViewById(R.id.relativeLayout_orderedlist);
		ed_name = (EditText) view.findViewById(R.id.editText_name);
		tv_time = (TextView) view.findViewById(R.id.textView_orderedtime);
		ed_phonenumber = (EditText) view
				.findViewById(R.id.editText_telephone);
		ed_explain = (EditText) view.findViewById(R.id.editText_explain);
		// editorActionListener is inherited from BaseFragment.
		ed_explain.setOnEditorActionListener(editorActionListener);
		bt_submit = (Button) view.findViewById(R.id.button_submit);
		tv_time.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		setDatePickerDialog();
		return view;
	}

	@Override
	public void initData() {
		Log.i("TAG", "INITDATA!!!!!!!");
		switchLoginOrNot();
	}

	/**
	 * Builds the picker once, opened at today's date using the Chinese-locale calendar. Its
	 * date-set listener is null, so the chosen date is read only in the custom 完成 (done) button.
	 */
	private void setDatePickerDialog() {
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date(); // 获取当前日期
		mycalendar.setTime(mydate); // 为获取当前系统时间
		int year = mycalendar.get(Calendar.YEAR);
		int month = mycalendar.get(Calendar.MONTH); // 获取到的月份是从0开始计数
		int day = mycalendar.get(Calendar.DAY_OF_MONTH);
		dpd = new DatePickerDialog(context, null, year, month, day);
		dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = dpd.getDatePicker();
						int year = datePicker.getYear();
						int month = datePicker.getMonth();
						int day = datePicker.getDayOfMonth();
						// DatePicker months start at 0, so a picker month of 2 is written as 3.
						// Fields are not zero-padded, giving text like year-3-5, which the
						// yyyy-MM-dd parser in getAddOrderedRequest still accepts.
						tv_time.setText(year + "-" + (month + 1) + "-" + day);
						Toast.makeText(context, year + "," + (month + 1) + ","
								+ day, Toast.LENGTH_LONG).show();
					}
				});
		// The 取消 (cancel) button only closes the dialog; the date text keeps its previous value.
		dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textView_orderedtime:
			dpd.show();
			break;
		case R.id.button_submit:
			getAddOrderedRequest();
			break;
		}
	}

	public void switchLoginOrNot() {
		Log.i("TAG", "switchLoginOrNot!!!!!!!");
		// Does nothing until initView has set these views; a login code other than 0, 1 or 2 also
		// leaves the screen as it is.
		if (tv_orderedhint != null & layoutlist != null
				& layoutcontent != null) {
			Log.i("TAG", "LOGINCODE=" + MyApplication.getLOGINCODE());
			switch (MyApplication.getLOGINCODE()) {
			case 0:
			case 1:
				tv_orderedhint.setVisibility(View.VISIBLE);
				layoutlist.setVisibility(View.VISIBLE);
				layoutcontent.setVisibility(View.GONE);
				getHospitalListRequest();
				break;
			case 2:
				tv_orderedhint.setVisibility(View.GONE);
				layoutlist.setVisibility(View.GONE);
				layoutcontent.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Fetches the hospital list using only the project code. On success the result replaces
	 * hospitals and setAdapter rebuilds the list; any other status leaves the current list.
	 */
	private void getHospitalListRequest() {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		request = new GetHospitalListRequest(new RequestCallBack() {

			@Override
			public void callBack(int status, List<Map<String, String>> mList) {
				if (status == Constant.SUCCESS_CODE) {
					Log.i("TAG", "CallBack");
					hospitals = mList;
					Log.i("TAG", hospitals.toString());
					setAdapter();
				}
			}
		}, params);
		NetworkService.sendRequest(request, context);
	}

	public void getAddOrderedRequest() {
		// The name is trimmed but the phone is not, so the phone goes to the format checks exactly
		// as typed.
		String name = ed_name.getText().toString().trim();
		String phonenumber = ed_phonenumber.getText().toString();

		if ("".equals(name)) {
			Utility.showToast(context, "请填写姓名");
		} else if ("".equals(phonenumber)) {
			Utility.showToast(context, "请填写手机号");
		} else if (isMobileNO(phonenumber) || isTel(phonenumber)) {
			Date nowdate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			try {
				// The parsed date is midnight of that day, so today compares below the current
				// time; isToday exempts it, so only days before today are rejected. Text that does
				// not parse lands in the catch, which asks the user to choose a date and stops.
				Date d = sdf.parse(tv_time.getText().toString());
				int flag = d.compareTo(nowdate);
				if (!DateUtils.isToday(d.getTime())) {
					if (flag < 0) {
						Utility.showToast(context, "请选择今天之后的日期");
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utility.showToast(context, "请选择预约日期");
				return;
			}
			// The hospital fields come from MyApplication as stored by the last list tap;
			// MemberCode is added only for login code 2.
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("Code", "daosheng"));
			params.add(new BasicNameValuePair("hospitalid", MyApplication
					.getHospitalid()));
			params.add(new BasicNameValuePair("hospital", MyApplication
					.getHospitalname()));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("tel",
					phonenumber));
			params.add(new BasicNameValuePair("mark", ed_explain.getText()
					.toString()));
			params.add(new BasicNameValuePair("date", tv_time.getText()
					.toString()));
			Log.i("TAG", MyApplication.getLOGINCODE() + "");
			if (MyApplication.getLOGINCODE() == 2) {
				params.add(new BasicNameValuePair("MemberCode", MyApplication
						.getMemberCode()));
			}
			// The loading dialog is shown after sending and cancelled first thing in the callback,
			// whatever the status. Success requires errcode "1" in the first map.
			request = new AddBespeakRequest(new RequestCallBack() {

				@Override
				public void callBack(int status, List<Map<String, String>> mList) {
					((MainActivity) context).dialog_loding.cancel();
					if (status == Constant.SUCCESS_CODE) {
						if (mList.get(0).get("errcode").equals("1")) {
							// Only login code 2 broadcasts DATACHANGE and clears the form fields;
							// other codes get just the success toast and keep their input.
							if (MyApplication.getLOGINCODE() == 2) {
								intent = new Intent(
										"DATACHANGE");
								context.sendBroadcast(intent);
								Utility.showToast(context, "预约成功！");
								ed_name.setText("");
								ed_phonenumber.setText("");
								ed_explain.setText("");
							} else if (MyApplication.getLOGINCODE() != 2) {
								Utility.showToast(context, "预约成功！");
							}
						}
					}
				}
			}, params);
			NetworkService.sendRequest(request, context);
			((MainActivity) context).dialog_loding.show();
		} else {
			Utility.showToast(context, "请输入正确的固定电话号码或手机号");
		}
	}

	/**
	 * Builds a fresh adapter on each successful fetch, showing each hospital's Name in
	 * item_hospitallisttwo.
	 */
	private void setAdapter() {
		Log.i("TAG", "SETADAPTER!!!!!!!!!!!!!!!!!!!!!");
		adapter = new CommonAdapter<Map<String, String>>(context, hospitals,
				R.layout.item_hospitallisttwo) {
			@Override
			public void convert(ViewHolder arg0, Map<String, String> arg1) {
				arg0.setText(R.id.textView1, arg1.get("Name"));
			}
		};
		layoutlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The ID and name are stored as soon as the row is tapped, before the dialog
				// opens. Confirming only hides the hint and list and shows the form.
				MyApplication.setHospitalid(hospitals.get(position).get("ID"));
				MyApplication.setHospitalname(hospitals.get(position).get(
						"Name"));
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setMessage("确认选择？").setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tv_orderedhint.setVisibility(View.GONE);
						layoutlist.setVisibility(View.GONE);
						layoutcontent.setVisibility(View.VISIBLE);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}

		});
		layoutlist.setAdapter(adapter);
	}
}
