/*
 * A bottom popup that lets the user take a photo, pick one from the gallery or cancel. Each choice
 * first reports a code through ImageSwitch (1 for camera, 2 for gallery, 0 for cancel). The camera
 * and gallery choices then start an activity for result, using position as the request code. For
 * the camera, the host activity is told the target file path first, so its result handler knows
 * where the image was written.
 */
package com.calmevan.daosheng.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import caesar.feng.framework.utils.Utility;

import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.activity.AddEatingRecordActivity;
import com.calmevan.daosheng.activity.PersonDataActivity;

import java.io.File;

@SuppressLint({ "NewApi", "ViewConstructor" })
public class PhotoView extends PopupWindow {
	private Context context;
	// Callback that receives the chosen option code before the popup acts on it.
	public interface ImageSwitch{
		public void imgSwitch(int type);
	}

	private int position;
	private int mScreenWidth;
	private int mScreenHeight;
	private File PHOTO_DIR = null;
	private TextView photography;
	private TextView gallery;
	private TextView cancel;

	private File mCurrentPhotoFile;

	private String mFileName;

	private Intent mIntent;
	// Selects the host activity type for the camera: 1 casts context to AddEatingRecordActivity, 2
	// casts it to PersonDataActivity, and the default -1 matches neither.
	private int activity=-1;
	private ImageSwitch iSwitch;


	public PhotoView(Context context, int position,ImageSwitch iSwitch,int activity) {
		this.iSwitch = iSwitch;
		this.position=position;
		this.context = context;
		this.activity = activity;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new BitmapDrawable());

		setContentView(LayoutInflater.from(context).inflate(R.layout.photoview, null));
		initUI();

	}
	// This overload leaves activity at -1, so tapping the camera option reports code 1 and builds
	// a file name but launches nothing and keeps the popup open.
	public PhotoView(Context context, int position,ImageSwitch iSwitch) {
		this.iSwitch = iSwitch;
		this.position=position;
		this.context = context;

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(new BitmapDrawable());

		setContentView(LayoutInflater.from(context).inflate(R.layout.photoview, null));
		initUI();
	}

	private void initUI() {
		photography = (TextView) getContentView().findViewById(R.id.photograph);
		gallery = (TextView) getContentView().findViewById(R.id.gallery);
		cancel =  (TextView) getContentView().findViewById(R.id.cancel);
		String photo_dir = AbFileUtil.getFullImageDownPathDir();
		Log.i("TAG", "photo_dir=" + photo_dir);
		// With no storage path a toast is shown and PHOTO_DIR stays null; new File(null, name)
		// then yields a bare relative file name.
		if (AbStrUtil.isEmpty(photo_dir)) {
			Utility.showToast(context, "\u5b58\u50a8\u5361\u4e0d\u5b58\u5728");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		photography.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iSwitch.imgSwitch(1);
				// The file name is the current epoch milliseconds plus ".jpg".
				mFileName = System.currentTimeMillis() + ".jpg";
				mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
				if(activity==1){
					((AddEatingRecordActivity) context).setPath(mCurrentPhotoFile.getPath());
					mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT tells the camera to write the full image to this file; setPath
					// is called first so the host activity can read it in onActivityResult.
					mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					((Activity) context).startActivityForResult(mIntent,position);
					dismiss();
				}else if(activity==2){
					((PersonDataActivity) context).setPath(mCurrentPhotoFile.getPath());
					mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					((Activity) context).startActivityForResult(mIntent,position);
					dismiss();
				}
			}
		});
		gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iSwitch.imgSwitch(2);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					mIntent = new Intent(Intent.ACTION_PICK);
					mIntent.setType("image/*");
					Log.e("", "ccc---" + Build.VERSION.SDK_INT);
				} else {
					Log.e("", "c---" + Build.VERSION.SDK_INT);
					mIntent = new Intent(Intent.ACTION_GET_CONTENT);
					mIntent.addCategory(Intent.CATEGORY_OPENABLE);
					mIntent.setType("image/*");
				}
				((Activity) context).startActivityForResult(mIntent,position);
				dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iSwitch.imgSwitch(0);
				dismiss();
			}
		});
	}

	public void show(View view) {
		Log.i("TAG", "position=" + position);
			
			showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	

}
