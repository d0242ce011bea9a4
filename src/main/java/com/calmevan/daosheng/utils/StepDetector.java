/*
 * Turns accelerometer samples into a step count. It tracks the turning points of the averaged,
 * scaled signal and counts a step when a swing is large, similar in size to the previous one, and
 * at least 500 ms after the last counted step. Each step increments the static CURRENT_SETP, saves
 * it to the "setp" preferences and broadcasts "JIBURECEIVER" with TYPE "ADD_CURRENT". The counter
 * and timestamps are static, so they are shared with StepService.
 */
package com.calmevan.daosheng.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public  class StepDetector implements SensorEventListener {
	
	private float   mLastValues[] = new float[3*2];  
    private float   mScale[] = new float[2];  
    private float   mYOffset;  
  
    private float   mLastDirections[] = new float[3*2];  
    private float   mLastExtremes[][] = { new float[3*2], new float[3*2] };  
    private float   mLastDiff[] = new float[3*2];  
    private int     mLastMatch = -1;  
    private Context c;
    
    public StepDetector(Context context){  
    	super();
    	c=context;
        int h = 480;  
        // With h = 480, mYOffset is 240 and mScale[1] is -(240 / 60) = -4, so a reading of 9.8
        // maps to 240 - 39.2 = 200.8.
        mYOffset = h * 0.5f;  
        mScale[0] = - (h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));  
        mScale[1] = - (h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));  
    }  
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;  
		synchronized (this) {  
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {  
				float vSum = 0;  
				for (int i=0 ; i<3 ; i++) {  
					final float v = mYOffset + event.values[i] * mScale[1];  
					vSum += v;  
				}  
				int k = 0;  
				// k is fixed at 0, so only the first slot of each history array is used. For
				// example, readings (0, 0, 9.8) average to (240 + 240 + 200.8) / 3 ≈ 226.9.
				float v = vSum / 3;  
	
				float direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));  
				// A turn means the new direction is the opposite of the last one. extType 0 stores
				// the previous value as a minimum and 1 as a maximum. Two flat readings in a row
				// also pass this test, since 0 equals -0.
				if (direction == - mLastDirections[k]) {  
					//Direction changed  
					int extType = (direction > 0 ? 0 : 1); //minumum or maximum?  
					mLastExtremes[extType][k] = mLastValues[k];  
					float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);  
	
					// Example: a minimum of 220 and a maximum of 235 give a diff of 15, above
					// SENSITIVITY 10. With a previous diff of 12, 15 > 8 and 12 > 5 both hold.
					if (diff > SENSITIVITY) {  
						boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k]*2/3);  
						boolean isPreviousLargeEnough = mLastDiff[k] > (diff/3);  
						boolean isNotContra = (mLastMatch != 1 - extType);  
	
						if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {  
							end = System.currentTimeMillis(); 
							// Steps closer than 500 ms are dropped without resetting mLastMatch.
							if (end - start > 500) {  
								
								CURRENT_SETP ++;
								setCache(CURRENT_SETP);
								Intent i = new Intent().setAction("JIBURECEIVER");
								i.putExtra("TYPE", "ADD_CURRENT");
								
								c.sendBroadcast(i);
								mLastMatch = extType;
								start = end;  
							}  
						} else {  
							mLastMatch = -1;  
						}  
					}  
					// Stored on every turn, even for swings below SENSITIVITY, so a small swing
					// becomes the reference for the next comparison.
					mLastDiff[k] = diff;  
				}  
				mLastDirections[k] = direction;  
				mLastValues[k] = v;  
		} 
		}  
		
	}  
    private static long end = 0;  
    private static long start = 0;  
  
    public static int CURRENT_SETP = 0;  
    
    public static float SENSITIVITY = 10; // SENSITIVITY灵敏度  
  
    public static String getCURRENT_SETP() {  
        return String.valueOf(CURRENT_SETP);  
    }  
  
    
    public static void setCURRENT_SETP(int setp) {  
        CURRENT_SETP = setp;  
        
    }  
    public void setCache(int setp){
    	SharedPreferences sharedPreferences = c.getSharedPreferences("setp", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("setp", setp);
		editor.commit();
    }
 
}
