/*
 * Runs StepService under Robolectric with a shadow accelerometer. It checks that the service
 * registers one listener on that sensor and that a saved count of 100 shows in the diary. Small
 * swings add no steps, while larger ones add four; the new count is kept in shared preferences and
 * shown live. A date-change broadcast then resets the count to 0.
 */
package com.calmevan.daosheng.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import com.calmevan.daosheng.AppTestBase;
import com.calmevan.daosheng.R;
import com.calmevan.daosheng.activity.AddSportRecordsActivity;
import com.calmevan.daosheng.utils.StepDetector;

/** The step service counts accelerometer steps, keeps them and starts again on a new day. */
public class StepServiceTest extends AppTestBase {

	@Test
	public void countsStepsKeepsThemShowsThemAndResetsOnANewDay() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the service is created, so the listener check has a
		// registered sensor to find.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// The service's saved count lives in the setp preferences file under the key setp.
		SharedPreferences kept = app.getSharedPreferences("setp", Context.MODE_PRIVATE);
		kept.edit().putInt("setp", 100).commit(); // steps counted earlier today
		loggedInBoundMember(newPhone());

		StepService service = Robolectric.buildService(StepService.class).create().get();
		ShadowSensorManager shadow = shadowOf((SensorManager) service.getSystemService(Context.SENSOR_SERVICE));
		// Exactly one listener must be registered, and it must be on this accelerometer.
		assertEquals(1, shadow.getListeners().size());
		assertTrue(shadow.hasListener(shadow.getListeners().get(0), accelerometer));
		AddSportRecordsActivity diary = Robolectric.buildActivity(AddSportRecordsActivity.class).setup().get();
		TextView live = (TextView) diary.findViewById(R.id.textView_sportrecord_runnumber);
		// The diary shows the count the service picked up from preferences.
		assertEquals("100", live.getText().toString());

		shake(shadow, accelerometer, 6, 1f); // the phone jiggles on a table: no step
		assertEquals("100", StepDetector.getCURRENT_SETP());
		shake(shadow, accelerometer, 10, 6f); // walking: a step every second swing
		assertEquals("104", StepDetector.getCURRENT_SETP());
		// Each counted step is also written back to preferences, not only held by the detector.
		assertEquals(104, kept.getInt("setp", 0));
		waitFor(() -> "104".equals(live.getText().toString()));

		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		// The date change is handled asynchronously, so the test polls until the stored count
		// reaches 0.
		waitFor(() -> kept.getInt("setp", -1) == 0);
		assertEquals("0", StepDetector.getCURRENT_SETP());
	}

	/** Accelerometer readings swinging around gravity, 0.3 s apart. */
	private static void shake(ShadowSensorManager sensors, Sensor accelerometer, int readings, float swing)
			throws InterruptedException {
		for (int i = 0; i < readings; i++) {
			Thread.sleep(300); // the detector times steps by the wall clock
			// Even readings fall below gravity and odd ones rise above it, so each pair of
			// readings is one swing down and up.
			float z = SensorManager.STANDARD_GRAVITY + (i % 2 == 0 ? -swing : swing);
			// The timestamp is only the index; the sleeps above are what space the readings in
			// time.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0f, 0f, z }).setTimestamp(i).build());
		}
	}
}
