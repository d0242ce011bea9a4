/*
 * Shows and edits the member's profile. init loads the current values with GetPersonDataRequest,
 * whose result handler writes into the fields. It also builds the sex popup, the photo popup and
 * the birthday dialog, each of which dims the window on show and restores it on dismiss. A new
 * head picture takes a longer path: the photo popup records the source in imageSwitch,
 * onActivityResult sends the camera or gallery file to CropImageActivity, and the cropped path
 * returns through a PICPATH broadcast that sets pic and the preview. Saving checks the phone
 * number and birthday, then posts all fields and the optional picture as an upload and broadcasts
 * PERSONDATACHANGE on success.
 */
package com.calmevan.daosheng.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import caesar.feng.framework.image.GetImage;
import caesar.feng.framework.net.NetworkService;
import caesar.feng.framework.utils.ImageUploadMethod;
import caesar.feng.framework.utils.Utility;

import com.ab.util.AbStrUtil;
import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.net.GetPersonDataRequest;
import com.calmevan.daosheng.net.RequestCallBack;
import com.calmevan.daosheng.utils.Constant;
import com.calmevan.daosheng.utils.PhotoView;
import com.calmevan.daosheng.utils.SwitchSexView;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonDataActivity extends BaseActivity {
	View personhead,personname,personsex,personbirthday,personcallnumber,personlocation,personnote;
	PhotoView popphoto;
	SwitchSexView popsex;
	EditText ed_name,ed_city,ed_phonenumber;
	DatePickerDialog dpd;
	TextView tv_sex,tv_birthday,tv_note;
	ImageView iv_head;
	MyBroadCastReceiver myBroadCastReceiver;
	/**
	 * Source chosen in the photo popup; onActivityResult treats 1 as camera and 2 as gallery.
	 */
	int imageSwitch;
	/**
	 * Path of the cropped head picture; empty means no new picture, which makes the upload send an
	 * empty imagename.
	 */
	String pic="";
	/**
	 * Filled by the broadcast receiver; setPic takes its first entry.
	 */
	ArrayList<String> pic_list=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persondata);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//接收addpersonnoteactivity回调，修改显示的备注
		if("notechange".equals(getIntent().getStringExtra("notechange"))){
			tv_note.setText(getIntent().getStringExtra("note"));
		}
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(myBroadCastReceiver);
		super.onDestroy();
	}

	private void init() {
		initTopView();
		tv_top_center.setText("个人资料");
		setTopLeftImageView(R.drawable.back_left_01);
		iv_head=(ImageView) findViewById(R.id.imageView_personhead);
		personhead=findViewById(R.id.relativelayout_changepersonhead);
		personname=findViewById(R.id.relativelayout_changepersonname);
		personsex=findViewById(R.id.relativelayout_changepersonsex);
		personbirthday=findViewById(R.id.relativelayout_changepersonbirthday);
		personcallnumber=findViewById(R.id.relativelayout_changepersoncallnumber);
		personlocation=findViewById(R.id.relativelayout_changepersonlocation);
		personnote=findViewById(R.id.relativelayout_changepersonnote);
		ed_name=(EditText) findViewById(R.id.editText_personname);
		tv_sex=(TextView) findViewById(R.id.textView_personsex);
		tv_birthday=(TextView) findViewById(R.id.textView_personbirthday);
		ed_phonenumber=(EditText) findViewById(R.id.editText_personphonemunber);
		ed_city=(EditText) findViewById(R.id.editText_personcity);
		tv_note=(TextView) findViewById(R.id.editText_personnote);
		personhead.setOnClickListener(this);
		personname.setOnClickListener(this);
		personsex.setOnClickListener(this);
		personbirthday.setOnClickListener(this);
		personcallnumber.setOnClickListener(this);
		personlocation.setOnClickListener(this);
		personnote.setOnClickListener(this);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.relativelayout_changepassword).setOnClickListener(this);
		// Shown before the request; handler cancels it once the data is written, and the callback
		// cancels it on failure.
		dialog_loding.show();
		getPersonDataRequest();
		myBroadCastReceiver=new MyBroadCastReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("PICPATH");
		// Only the PICPATH action reaches the receiver, which expects the cropped file path in its
		// PATH extra.
		registerReceiver(myBroadCastReceiver, intentFilter);
		setSwitchSexView();
		setPopPhoneView();
		setDatePickerDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativelayout_changepersonhead:
			popphoto.show(v);
			// The dim is undone by the dismiss listener set in setPopPhoneView; the sex popup and
			// birthday dialog use the same pairing.
			backgroundAlpha(0.3f);
			break;
		case R.id.relativelayout_changepersonsex:
			popsex.show(v);
			backgroundAlpha(0.3f);
			break;
		case R.id.relativelayout_changepersonbirthday:
			dpd.show();
			backgroundAlpha(0.3f);
			break;
		case R.id.relativelayout_changepersonnote:
			intent=new Intent(this, AddPersonNoteActivity.class);
			// The current note goes to the editor as a CharSequence extra.
			intent.putExtra("note", tv_note.getText());
			startActivity(intent);
			break;
		case R.id.button1:
			getAddPersonDataRequest();
			break;
		case R.id.relativelayout_changepassword:
			setAndStartIntent(ChangePasswordActivity.class);
			break;
		case R.id.imageView_top_left:
			finish();
			break;

		default:
			break;
		}
	}
	private void getPersonDataRequest() {
		params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Code", "daosheng"));
		params.add(new BasicNameValuePair("MemberCode", MyApplication.getMemberCode()));
		request=new GetPersonDataRequest(new RequestCallBack() {
			
			@Override
			public void callBack(int code, List<Map<String, String>> mList) {
				if(code==Constant.SUCCESS_CODE){
					Message.obtain(handler, Constant.MyHttpClient.PERSONDATE_CODE, mList).sendToTarget();
				} else {
					dialog_loding.cancel();
				}
			}
		}, params);
		NetworkService.sendRequest(request, this);
	}
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.MyHttpClient.PERSONDATE_CODE:
				List<Map<String,String>> mList=(List<Map<String, String>>) msg.obj;
				// Only the first map of the list is read.
				Map<String,String> map=mList.get(0);
				ed_name.setText(map.get("Name"));
				tv_sex.setText(map.get("Sex"));
				tv_birthday.setText(map.get("Birthday"));
				ed_phonenumber.setText(map.get("Tel"));
				ed_city.setText(map.get("City"));
				tv_note.setText(map.get("Mark"));
				GetImage.setImageToView("http://"+map.get("headpic"), iv_head, context);
				// The dialog is cancelled only after every field has been filled.
				dialog_loding.cancel();
				break;

			default:
				break;
			}
		};
	};
	private void getAddPersonDataRequest() {
		// A local map separate from the params field, since the upload takes String-to-Object
		// pairs rather than NameValuePairs.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Code", "daosheng");
		params.put("MemberCode",MyApplication.getMemberCode());
		params.put("name", ed_name.getText().toString());
		params.put("sex", tv_sex.getText().toString());
		params.put("birthday", tv_birthday.getText().toString());
		params.put("city", ed_city.getText().toString());
		params.put("mark", tv_note.getText().toString());
		//手机号格式判断，手机号为空也可以修改
		if(isMobileNO(ed_phonenumber.getText().toString())||"".equals(ed_phonenumber.getText().toString())){
			params.put("tel", ed_phonenumber.getText().toString());
		}else{
			showToast("手机号错误");
			// Returning here sends nothing, so no field is saved while the number is rejected.
			return;
		}
		//时间逻辑判断，修改的时间要比当前时间小，是算作生日
		Date nowdate=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			// The picker writes text such as year-3-5 without padding; parsing still accepts it
			// because hyphens separate the fields.
			Date d=sdf.parse(tv_birthday.getText().toString());
			int flag=d.compareTo(nowdate);
			// flag is positive only for a day after now; today parses to midnight, which is before
			// now, so today is accepted.
			if(flag>0){
				Utility.showToast(context, "请选择今天之前的日期");
				return;
			}
		} catch (Exception e) {
			// An empty or unparsable birthday skips the check, and the upload still goes ahead.
			e.printStackTrace();
		}
		
		HashMap<String, File> files=new HashMap<String, File>();
		if("".equals(pic)){
			params.put("imagename", "");
		}else{
			//用系统当前时间作为标识imagename
			long now=System.currentTimeMillis();
			Log.i("TAG", "pic========"+pic);
			// The same name keys the file and is sent as imagename, linking the two; if now is
			// 1234, both are "1234image1.jpg".
			files.put(now + "image1.jpg", new File(pic));
			params.put("imagename", now+"image1.jpg");
		}
		
		// When pic is empty the files map is empty, so only the text fields are posted.
		ImageUploadMethod.sendImage("http://api.example/webapi/memberupd.ashx", params, "files", files, new ImageUploadMethod.RequestListener() {
			@Override
			public void onSuccess(String respnse) {
				Log.i("TAG", "OK");
				// The upload thread has no Looper: the dialog, toast and broadcast run on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						dialog_loding.cancel();
						Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_LONG).show();
						//发送广播
						intent=new Intent();
						intent.setAction("PERSONDATACHANGE");
						// Sent with no extras; receivers get only the PERSONDATACHANGE action.
						context.sendBroadcast(intent);
					}
				});
			}
			
			@Override
			public void onError(String code) {
				// Same thread rule as onSuccess: the dialog and toast are touched only on the UI
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						dialog_loding.cancel();
						Utility.showToast(getApplicationContext(), "添加失败");
					}
				});
			}
		});
		// Shown after the upload is started; both listener paths cancel it.
		dialog_loding.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TAG","personcenter接受回调"+"resultCode="+resultCode+"requestCode="+requestCode);
		// A cancelled camera, gallery or crop result clears backFromCrop, so the next pick starts
		// again at the crop step.
		if (resultCode == RESULT_CANCELED) {
			backFromCrop = false;
			return;
		}
		
		// Camera path: path was set through setPath before the camera ran. The first result opens
		// the cropper with it, and backFromCrop stops the cropper's own result from opening
		// another crop.
		if (imageSwitch == 1 && !backFromCrop) {
			Log.i("TAG", "接收相机回调");
			Log.i("TAG","将要进行裁剪的图片的路径是 = " + path);
			backFromCrop = true;
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("PATH", path);
			// The same requestCode is reused, so the crop result comes back here and is told apart
			// only by backFromCrop.
			startActivityForResult(intent, requestCode);
		}

		if (imageSwitch == 2) {
			if (data != null && !backFromCrop) {
				Log.i("TAG", "接收相册回调");
				Uri uri = data.getData();
				// getPath gives null for a URI without an authority or when the query returns no
				// cursor, which leads to the toast below.
				String currentFilePath = getPath(uri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					backFromCrop = true;
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.putExtra("PATH", currentFilePath);
					startActivityForResult(intent, requestCode);
				} else {
					Utility.showToast(this, "未在存储卡中找到这个文件");
				}
			}
		}
	}
	/**
	 * Set when a crop is launched; a later result with the flag set opens nothing. Only
	 * RESULT_CANCELED clears it.
	 */
	private boolean backFromCrop = false;
	public String getPath(Uri uri) {
		String path = null;
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// Only the first row is read, and the cursor is closed before returning.
				cursor.moveToFirst();
				path = cursor.getString(column_index);
				cursor.close();
			}
		}
		return path;
	}
	private String path;
	// 图片保存路径
	public void setPath(String path) {
		this.path = path;
		Log.i("TAGpath", path);
	}
	//用于接收broadcast的pic,显示选择的图片
	public void setPic() {
		// Takes the oldest queued path; the receiver adds one entry and calls this straight after,
		// so each add is matched by one removal.
		pic = pic_list.remove(0);
		// A null bitmap from a failed read clears the preview, while pic still holds the path.
		Bitmap bitmap = getLoacalBitmap(pic);
		iv_head.setImageBitmap(bitmap);
	}
	public static Bitmap getLoacalBitmap(String url) {

		Bitmap bitmap;
		// try-with-resources closes the stream on both paths; an IOException, including a missing
		// file, yields null.
		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	private void setPopPhoneView() {
		//手机相册popupwindow
		popphoto=new PhotoView(PersonDataActivity.this, 0, new PhotoView.ImageSwitch() {
			
			@Override
			public void imgSwitch(int type) {
				// Keeps the source code passed by the popup for onActivityResult.
				imageSwitch=type;
			}
		},2);
		popphoto.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	private void setSwitchSexView() {
		//男女选择popupwindow
		popsex=new SwitchSexView(PersonDataActivity.this, 0, new SwitchSexView.SexSwitch() {
			
			@Override
			public void sexSwitch(int sex) {
				// Values other than 1 and 2 leave the shown sex unchanged.
				if(sex==1){
					tv_sex.setText("男");
				}else if(sex==2){
					tv_sex.setText("女");
				}
				
			}
		});
		popsex.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}
	private void setDatePickerDialog() {
		//获取系统当前时间
		Calendar mycalendar=Calendar.getInstance(Locale.CHINA);
		Date mydate=new Date();
		mycalendar.setTime(mydate);
		final int year=mycalendar.get(Calendar.YEAR);
		final int month=mycalendar.get(Calendar.MONTH);
		final int day=mycalendar.get(Calendar.DAY_OF_MONTH);
		//生日选择对话框
		dpd=new DatePickerDialog(this,  null,  year, month, day);
		dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker datePicker=dpd.getDatePicker();
				int year=datePicker.getYear();
				int month=datePicker.getMonth();
				int day=datePicker.getDayOfMonth();
				// getMonth is zero-based, so a picked month of 0 is shown as 1.
				tv_birthday.setText(year+"-"+(month+1)+"-"+day);
				Toast.makeText(PersonDataActivity.this, year+","+(month+1)+","+day, Toast.LENGTH_LONG).show();
			}
		});
		dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				backgroundAlpha(1f);
			}
		});
	}
	class MyBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cropped file's path is queued and shown at once through setPic.
			String path=intent.getStringExtra("PATH");
			Log.i("path=", intent.getStringExtra("PATH")+"");
			pic_list.add(path);
			setPic();
		}
		
	}
	
}
