/*
 * Detects shakes from the accelerometer and reports each one to the page's JavaScript. One lazily
 * created instance keeps the previous reading, its speed and its timestamp. setIsEnable registers
 * or unregisters it as a sensor listener, and onPause/onResume detach and reattach it without
 * changing the enabled flag. Each event derives a speed from the change since the last reading,
 * and a shake is reported when the previous speed exceeded the threshold and the new vector points
 * away from the old one.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class MotionSensorBridge implements SensorEventListener {
	private static final String TAG = "MotionSensorBridge";

	private static MotionSensorBridge mInstance = null;

	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer = null;

	// previous sensor data
	private float mX = 0, mY = 0, mZ = 0;
	/**
	 * Speed limit in units per second; speeds at or below 200 never trigger a shake.
	 */
	private float mThreshold = 200;
	private float mLastSpeed = 0;
	private boolean mIsEnable;
	/**
	 * True between onPause and onResume, so a repeated pause or resume does not unregister or
	 * register the listener twice.
	 */
	private boolean mIsSuspend;
	private long mLastTime;

	public MotionSensorBridge() {
		mIsEnable = false;
		mIsSuspend = false;
		mLastTime = 0;
		mSensorManager = (SensorManager)Dot.getAppController().getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (mSensorManager != null && list.size() > 0) {
			mAccelerometer = mSensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER);
		}
    }
    
	public static MotionSensorBridge getInstance() {
        if (mInstance == null)
        	mInstance = new MotionSensorBridge();
        return mInstance;
    }

	public void setIsEnable(boolean enable) {
		if (mSensorManager == null || mAccelerometer == null) {
			mIsEnable = false;
			return;
		}

		mIsEnable = enable;
		if (isEnable()) {
			registListener();
		} else {
			unregistListener();
		}
	}

	public boolean isEnable() {
		return mIsEnable;
	}
    
	private void registListener() {
		mSensorManager.registerListener (this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
	}
	
	private void unregistListener() {
		 mSensorManager.unregisterListener(this);
	}
	
	public void onResume() {
		if (mIsSuspend && this.mIsEnable && mSensorManager != null && mAccelerometer != null)
			registListener();
		mIsSuspend = false;
	}
	
	public void onPause() {
		if (!mIsSuspend && this.mIsEnable && mSensorManager != null && mAccelerometer != null)
			unregistListener();
		mIsSuspend = true;
	}

	public void onSensorChanged (SensorEvent event) {
		if (mIsEnable) {
		    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		    	long currentTime = System.currentTimeMillis();
		        if (mLastTime == 0) {
		        	mLastTime = currentTime;
		        }
	            
			    float currentX = event.values[0];
			    float currentY = event.values[1];
			    float currentZ = event.values[2];
			  
	            // The summed per-axis change is divided by the elapsed milliseconds and scaled to
	            // per second: a summed change of 5.0 over 20 ms gives 250, above the 200
	            // threshold.
	            float currentSpeed= (Math.abs(currentX - mX + currentY - mY + currentZ - mZ) / (currentTime - mLastTime)) * 1000;
			    // Dot product of the old and new vectors, negative when the motion has reversed
			    // direction.
			    float directionSpeed = mX * currentX + mY * currentY + mZ * currentZ;
	
	            // Uses the speed from the previous event, so the shake is reported on the reading
	            // after the fast one, once the direction flips.
	            if (mLastSpeed > mThreshold && directionSpeed < 0) {
	            	onShakeBegin();
	            }
			  
	            mX = currentX;
	            mY = currentY;
	            mZ = currentZ;
	            mLastSpeed = currentSpeed;
	            mLastTime = currentTime;
		    }
		}
	}
	
	public void onAccuracyChanged (Sensor sensor, int accuracy) {
	}
	
	private void onShakeBegin() {
	 final String jsCommand = "if (typeof kickmotor !== 'undefined') { if(kickmotor.nativefn.androidShakeBegan) kickmotor.nativefn.androidShakeBegan(); else $.nativefn.onShakeBegan(); }";
	 
	 Dot.getAppController().safeInvokeJS(jsCommand); 
	}

}
