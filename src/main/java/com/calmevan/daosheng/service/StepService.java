/*
 * Runs as a started background service that counts steps. On creation it restores the saved count,
 * attaches a StepDetector to the accelerometer, adds a one-pixel overlay window and listens for
 * date changes. The running total lives in StepDetector's static counter and is mirrored under key
 * "setp" in the private preferences file "setp", which both classes write. When the date changes,
 * the receiver zeroes both copies, and onDestroy undoes each registration made in onCreate.
 */
package com.calmevan.daosheng.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.calmevan.daosheng.R;
import com.calmevan.daosheng.utils.StepDetector;

public class StepService extends Service {

	private SensorManager mSensorManager;
	private static StepDetector detector = null;
	/**
	 * Set true in setDetector and false in onDestroy, so it reads true while the service is alive.
	 */
	public static Boolean FLAG = false;
	DateBroadcastReceiver broadcastReceiver;

	View Layout;
	WindowManager mWindowManager;

	WindowManager.LayoutParams wmParams;
	ImageView imageView;

	@Override
	public void onCreate() {
		super.onCreate();
		setDetector();
		setWindow();

		broadcastReceiver = new DateBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		registerReceiver(broadcastReceiver, filter);

	}

	private void setWindow() {
		wmParams = new WindowManager.LayoutParams();

		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Log.i("TAG", "mWindowManager--->" + mWindowManager);

		wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;

		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 0;

		// The overlay is a 1x1 pixel system-alert window pinned to the top-left corner that never
		// takes focus; onDestroy removes it again.
		wmParams.width = 1;
		wmParams.height = 1;
		imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.sportrecord_diary);
		mWindowManager.addView(imageView, wmParams);
	}

	private void setDetector() {
		FLAG = true;
		detector = new StepDetector(this);
		
		Log.i("Cache","on create setdetector getcache======="+getCache());
		// A stored 0 looks the same as no stored value, so the static counter is only overwritten
		// when a nonzero count was saved.
		if(getCache()!=0){
			StepDetector.setCURRENT_SETP(getCache());
		}
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(detector,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Sticky: if the system kills the process, it recreates the service, which reruns onCreate
		// and restores the count from preferences.
		return START_STICKY;

	}

	@Override
	public void onDestroy() {
		FLAG = false;
		if (detector != null) {
			mSensorManager.unregisterListener(detector);
		}
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		if (imageView != null) {
			mWindowManager.removeView(imageView);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only, so clients cannot bind to it.
		return null;
	}

	public class DateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
				// Both copies are zeroed because setDetector restores from the cache on the next
				// creation; clearing only the static counter would bring the old total back.
				StepDetector.setCURRENT_SETP(0);
				setCache(0);
			}

		}

	}

	public void setCache(int setp) {
		SharedPreferences sharedPreferences = getSharedPreferences("setp",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("setp", setp);
		editor.commit();

	}

	public int getCache() {
		SharedPreferences sharedPreferences = getSharedPreferences("setp",
				Context.MODE_PRIVATE);
		// Yields 0 when nothing has been saved yet.
		return sharedPreferences.getInt("setp", 0);

	}
}
