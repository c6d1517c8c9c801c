package cn.ralvenex.ipcall.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and reports a shake when the acceleration beyond gravity passes a
 * threshold. One shake is reported at most once a second.
 */
public class ShakeListener implements SensorEventListener {

	/** Acceleration beyond gravity, in m/s², that counts as a shake. */
	static final float SHAKE_THRESHOLD = 8f;
	static final long SHAKE_GAP_MS = 1000;

	Context mContext;
	SensorManager mSensorManager;
	OnShakeListener mListener;
	long mLastShake;

	public ShakeListener(Context context) {
		mContext = context;
	}

	/** Sets the callback and starts listening. */
	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
		start();
	}

	void start() {
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (force > SHAKE_THRESHOLD && now - mLastShake > SHAKE_GAP_MS) {
			mLastShake = now;
			if (mListener != null) {
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
