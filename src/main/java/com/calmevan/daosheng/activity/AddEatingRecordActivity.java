/*
 * Lets the user write a diet entry with text and up to three pictures, then uploads it as a
 * multipart request that either adds a new entry or edits an existing one. Camera or gallery
 * results reach onActivityResult, which hands the picked file to CropImageActivity; a path
 * delivered by a "PICPATH" broadcast is appended to pic_list and redrawn by setPic. In edit mode,
 * init reads the text, id and up to three image addresses from the starting Intent, displays them,
 * and seeds pic_list with matching cache paths. The top-right button builds the parameters and
 * file map, and the upload callbacks post a result code to handler, which closes the loading
 * dialog and on success sends LISTFINISH and DATACHANGE broadcasts before finishing.
 */
package com.calmevan.daosheng.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import caesar.feng.framework.image.GetImage;
import caesar.feng.framework.utils.ImageUploadMethod;
import caesar.feng.framework.utils.Utility;

import com.ab.util.AbStrUtil;
import com.calmevan.daosheng.MyApplication;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.utils.Constant;
import com.calmevan.daosheng.utils.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddEatingRecordActivity extends BaseActivity {
	EditText eatingrecord;
	ImageView iv1, iv2, iv3, ivicon;
	Bitmap bitmap1, bitmap2, bitmap3;
	MyBroadCastReceiver myBroadCastReceiver;

	PopupWindow popupwindow;
	/**
	 * Slot (0 to 2) of the thumbnail last tapped; the popup's delete button removes this index
	 * from pic_list.
	 */
	int clickedPicIndex;
	PhotoView pop;
	/**
	 * Set by the PhotoView callback; onActivityResult treats 1 as a camera result and 2 as a
	 * gallery result.
	 */
	int imageSwitch;
	/**
	 * Camera photo path, set through setPath and passed to the crop screen when the camera
	 * returns.
	 */
	private String path;
	/**
	 * Local file paths in display order; index 0, 1 and 2 map to iv1, iv2 and iv3, and these are
	 * the files uploaded.
	 */
	ArrayList<String> pic_list = new ArrayList<String>();
	/**
	 * Remote image addresses from the starting Intent, used only for the first display in edit
	 * mode.
	 */
	ArrayList<String> pic_list_fromintent = new ArrayList<String>();
	String syspath;
	/**
	 * Chooses the request type at upload time: "1" edits the record named by the "id" extra, "0"
	 * adds a new one.
	 */
	Boolean isRevamp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_eatingrecord);
		init();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in init, so the receiver stops getting PICPATH broadcasts
		// once the screen is gone.
		unregisterReceiver(myBroadCastReceiver);
		super.onDestroy();
	}

	private void init() {
		// Edit mode builds local paths from this folder plus each remote name, e.g. "host/a/b.jpg"
		// becomes cacheDir + "/ImageCache/b.jpg".
		syspath = getCacheDir().toString() + "/ImageCache/";
		// The popup must exist before any thumbnail is tapped, because showPopupWindow calls
		// showAsDropDown without a null check.
		initmPopupWindowView();
		initTopView();
		tv_top_center.setText("饮食记录");
		iv_left.setImageResource(R.drawable.back_left_01);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(this);

		tv_top_right.setText("完成");
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_right.setOnClickListener(this);

		eatingrecord = (EditText) findViewById(R.id.editText_eatingrecord);
		eatingrecord.setOnEditorActionListener(editorActionListener);

		iv1 = (ImageView) findViewById(R.id.imageView_addeatingrecord1);
		iv2 = (ImageView) findViewById(R.id.imageView_addeatingrecord2);
		iv3 = (ImageView) findViewById(R.id.imageView_addeatingrecord3);
		ivicon = (ImageView) findViewById(R.id.imageView_addeatingicon);

		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		ivicon.setOnClickListener(this);

		// 注册广播监听器，接收裁剪后的图片路径
		myBroadCastReceiver = new MyBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter("PICPATH");
		registerReceiver(myBroadCastReceiver, intentFilter);
		intent = getIntent();
		// Edit mode starts only when the extra equals the literal "isRevamp"; any other value or a
		// missing extra means add mode.
		if ("isRevamp".equals(intent.getStringExtra("isRevamp"))) {
			isRevamp = true;
			tv_top_right.setText("修改完成");
			eatingrecord.setText(intent.getStringExtra("Title"));
			Log.i("TAG", "intent===" + intent.toString());
			String i1 = intent.getStringExtra("image1");
			String i2 = intent.getStringExtra("image2");
			String i3 = intent.getStringExtra("image3");
			// Missing extras are skipped, so the list is packed: if only image2 and image3 are
			// present they fill slots 0 and 1.
			if (i1!=null) {
				pic_list_fromintent.add(i1);
			}
			if (i2!=null) {
				pic_list_fromintent.add(i2);
			}if (i3!=null) {
				pic_list_fromintent.add(i3);
			}
			Log.i("TAG", "i1===" + i1 + "  i2===" + i2 + "  i3===" + i3
					+ "  picintent===" + pic_list_fromintent.toString());
			// The first display uses the remote addresses, while pic_list below holds the local
			// paths used for later redraws and for the upload.
			setPicFromIntent();
			if (i1!=null) {
				pic_list.add(syspath+cutString(i1));
			}
			if (i2!=null) {
				pic_list.add(syspath+cutString(i2));
			}
			if (i3!=null) {
				pic_list.add(syspath+cutString(i3));
			}
			

		}

	}

	/**
	 * Returns the text after the last '/', e.g. "a/b/c.jpg" gives "c.jpg"; a name without '/'
	 * comes back whole, and a name made only of slashes splits to an empty array and gives "".
	 */
	private String cutString(String name) {
		String image = "";
		String i[] = name.split("/");
		if (i.length != 0) {
			image = i[i.length - 1];
		}

		return image;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageView_top_left:
			finish();
			break;
		case R.id.imageView_addeatingrecord1:
			clickedPicIndex = 0;
			showPopupWindow(iv1);
			break;
		case R.id.imageView_addeatingrecord2:
			clickedPicIndex = 1;
			showPopupWindow(iv2);
			break;
		case R.id.imageView_addeatingrecord3:
			clickedPicIndex = 2;
			showPopupWindow(iv3);
			break;
		case R.id.imageView_addeatingicon:
			// The callback records which source the user picked in imageSwitch, which
			// onActivityResult reads later.
			pop = new PhotoView(this, 0, new PhotoView.ImageSwitch() {

				@Override
				public void imgSwitch(int i) {
					imageSwitch = i;
				}
			}, 1);
			pop.show(view);
			break;
		case R.id.button1:
			// setPic then redraws the remaining paths from slot 0, so later pictures move one
			// thumbnail to the left.
			pic_list.remove(clickedPicIndex);
			Log.i("TAG", clickedPicIndex + " " + pic_list.size());
			setPic();
			popupwindow.dismiss();
			break;
		case R.id.button2:
			popupwindow.dismiss();
			break;
		case R.id.textView_top_right:
			getAddeatingRecordRequest();

			break;
		default:
			break;
		}

	}

	private void getAddeatingRecordRequest() {
		// Rejects only when the text is empty and there are no pictures; either one alone is
		// enough to send.
		if ("".equals(eatingrecord.getText().toString()) && pic_list.size() == 0) {
			showToast("添加失败，至少添加一条记录或一张图片");
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Code", "daosheng");
			params.put("MemberCode", MyApplication.getMemberCode());
			params.put("content", eatingrecord.getText().toString());
			String imgname = "";

			HashMap<String, File> files = new HashMap<String, File>();
			if (isRevamp) {
				// 执行修改
				params.put("type", "1");
				params.put("id", intent.getStringExtra("id"));
				// In edit mode each file's own name is used both as the map key and in imgname, so
				// already uploaded images keep their names.
				for (int i = 0; i < pic_list.size(); i++) {
					String name = cutString(pic_list.get(i));
				
					files.put(name, new File(pic_list.get(i)));
					// Every name is preceded by a comma, e.g. two files give ",x.jpg,y.jpg".
					imgname = imgname + "," + name;
					Log.w("addd", "name=" + name + "imgname=" + imgname);
				}
			} else {
				// 执行添加
				params.put("type", "0");
				for (int i = 0; i < pic_list.size(); i++) {
					// New names are the current milliseconds plus "image", the index and ".jpg",
					// e.g. "123image0.jpg"; the index keeps names distinct when two loop passes
					// read the same time.
					long a = System.currentTimeMillis();
					files.put(a + "image" + i + ".jpg", new File(pic_list.get(i)));
					imgname = imgname + "," + a + "image" + i + ".jpg";
				}
			}
			params.put("imgname", imgname);
			// Both callbacks only post a message, so the toast, dialog and finish run on the
			// thread that created handler.
			ImageUploadMethod.sendImage("http://app.example/webapi/dietadd.ashx", params, "files",
					files, new ImageUploadMethod.RequestListener() {

						@Override
						public void onSuccess(String json) {
							Log.i("TAG", "OK");
							Message.obtain(handler, Constant.SUCCESS_CODE, null).sendToTarget();
						}

						@Override
						public void onError(String error) {
							Message.obtain(handler, Constant.FAIL_CODE, null).sendToTarget();
						}
					});
			// The dialog is cancelled in both the success and the failure branch of handler.
			dialog_loding.show();
		}

	}

	/**
	 * Created in a field initializer with the no-argument constructor, so it is bound to the
	 * looper of the thread that builds the activity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.SUCCESS_CODE:
				Utility.showToast(context, "添加成功");
				intent = new Intent();
				// Each action goes in its own Intent to any receivers registered for it, and both
				// are sent before finish.
				intent.setAction("LISTFINISH");
				context.sendBroadcast(intent);
				intent = new Intent();
				intent.setAction("DATACHANGE");
				context.sendBroadcast(intent);
				dialog_loding.cancel();
				finish();
				break;
			case Constant.FAIL_CODE:
				dialog_loding.cancel();
				Utility.showToast(context, "添加失败");
				break;

			default:
				break;
			}
		};

	};


	/**
	 * Acts as a toggle: a tap while the popup is showing closes it instead of moving it to the new
	 * thumbnail.
	 */
	private void showPopupWindow(View view) {
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		} else {
			// 显示
			popupwindow.showAsDropDown(view);
		}
	}

	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = LayoutInflater.from(this)
				.inflate(R.layout.popupwindow_eatingrecordpic, null, false);
		// 创建PopupWindow实例，宽度和高度均为自适应
		popupwindow = new PopupWindow(customView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 自定义view添加触摸事件
		popupwindow.setOutsideTouchable(true);

		// Without focus, a touch on the popup's own view dismisses it; returning false lets the
		// two buttons still receive their clicks.
		popupwindow.setFocusable(false);
		customView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
				return false;
			}
		});
		// 设置每个子布局的事件监听器
		Button btton1 = (Button) customView.findViewById(R.id.button1);
		Button btton2 = (Button) customView.findViewById(R.id.button2);
		btton1.setOnClickListener(this);
		btton2.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TAG", "personcenter接受回调" + "resultCode=" + resultCode
				+ "requestCode=" + requestCode);

		// A result code of 0 is a cancel, which clears backFromCrop so the next pick starts the
		// crop step again.
		if (resultCode == 0) {
			backFromCrop = false;
		} else {

			// backFromCrop tells the first return, from the camera or gallery, apart from later
			// ones: while it is true neither branch starts the crop screen.
			if (imageSwitch == 1 && backFromCrop == false) {
				Log.i("TAG", "接收相机回调");
				Log.i("TAG", "将要进行裁剪的图片的路径是 = " + path);
				backFromCrop = true;
				Intent intent2 = new Intent(this, CropImageActivity.class);
				intent2.putExtra("PATH", path);
				// The crop screen is started with the same request code, so its result comes back
				// to this method.
				startActivityForResult(intent2, requestCode);
			}

			if (imageSwitch == 2 && data != null && backFromCrop == false) {
				Log.i("TAG", "接收相册回调");
				Uri uri = data.getData();
				String currentFilePath = getPath(uri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					backFromCrop = true;
					Intent intent1 = new Intent(this, CropImageActivity.class);
					intent1.putExtra("PATH", currentFilePath);
					startActivityForResult(intent1, requestCode);
				} else {
					Utility.showToast(this, "未在存储卡中找到这个文件");
				}

			}

		}

	}

	public void setPath(String path) {
		this.path = path;
		Log.i("TAGpath", path);
	}

	public String getPath(Uri uri) {
		String path = null;
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null,
					null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();

				path = cursor.getString(column_index);
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Shows one thumbnail per path and hides the add icon only when all three are filled; sizes
	 * above three change nothing.
	 */
	public void setPic() {
		switch (pic_list.size()) {
		case 0:
			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			ivicon.setVisibility(View.VISIBLE);
			break;
		case 1:
			bitmap1 = getLoacalBitmap(pic_list.get(0));
			iv1.setImageBitmap(bitmap1);
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			ivicon.setVisibility(View.VISIBLE);
			break;
		case 2:
			bitmap1 = getLoacalBitmap(pic_list.get(0));
			iv1.setImageBitmap(bitmap1);
			bitmap2 = getLoacalBitmap(pic_list.get(1));
			iv2.setImageBitmap(bitmap2);
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.VISIBLE);
			iv3.setVisibility(View.GONE);
			ivicon.setVisibility(View.VISIBLE);
			break;
		case 3:
			bitmap1 = getLoacalBitmap(pic_list.get(0));
			iv1.setImageBitmap(bitmap1);
			bitmap2 = getLoacalBitmap(pic_list.get(1));
			iv2.setImageBitmap(bitmap2);
			bitmap3 = getLoacalBitmap(pic_list.get(2));
			iv3.setImageBitmap(bitmap3);
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.VISIBLE);
			iv3.setVisibility(View.VISIBLE);
			ivicon.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	/**
	 * Same layout rules as setPic, but images load from the remote addresses instead of local
	 * files.
	 */
	private void setPicFromIntent() {
		switch (pic_list_fromintent.size()) {
		case 0:
			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			ivicon.setVisibility(View.VISIBLE);
			break;
		case 1:

			GetImage.setImageToView("http://" + pic_list_fromintent.get(0), iv1,
					context);
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			ivicon.setVisibility(View.VISIBLE);
			break;
		case 2:
			GetImage.setImageToView("http://" + pic_list_fromintent.get(0), iv1,
					context);
			GetImage.setImageToView("http://" + pic_list_fromintent.get(1), iv2,
					context);
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.VISIBLE);
			iv3.setVisibility(View.GONE);
			ivicon.setVisibility(View.VISIBLE);
			break;
		case 3:
			GetImage.setImageToView("http://" + pic_list_fromintent.get(0), iv1,
					context);
			GetImage.setImageToView("http://" + pic_list_fromintent.get(1), iv2,
					context);
			GetImage.setImageToView("http://" + pic_list_fromintent.get(2), iv3,
					context);
			iv1.setVisibility(View.VISIBLE);
			iv2.setVisibility(View.VISIBLE);
			iv3.setVisibility(View.VISIBLE);
			ivicon.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		// Returns null when the file cannot be opened or read; BitmapFactory.decodeStream also
		// gives null for data it cannot decode.
		try (FileInputStream fis = new FileInputStream(url)) {
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Appends every received path without a count check; once pic_list passes three, setPic leaves
	 * the views as they are.
	 */
	class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String path = intent.getStringExtra("PATH");
			Log.i("path=", "" + intent.getStringExtra("PATH"));
			pic_list.add(path);
			setPic();
		}
	}

	private boolean backFromCrop = false;

}
