/*
 * Keeps one shared wrapper around the system vibrator, offering a single short buzz, a repeating
 * buzz and cancel.
 */
package com.lenovo.pleiades.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;

public class VibratorStool{
	
	private Vibrator mVibrator;
	public Context mcontext;
    private static VibratorStool mInstance = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; the context passed on
	 * later calls is ignored.
	 */
	public static synchronized VibratorStool getInstance(Context context) {	
		// 加同步锁
		if (mInstance == null) {
			mInstance = new VibratorStool(context);
		}
		return mInstance;
	}
	
	private VibratorStool(Context context) {
		mcontext = context;
		mVibrator = (Vibrator)mcontext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	@SuppressLint("MissingPermission")
	public void shortVibrator()
	{
		if(mVibrator.hasVibrator())
		{
			// Entries alternate wait and vibrate: wait 100 ms, then vibrate 100 ms; repeat -1
			// plays the pattern once.
			long[] pattern={100,100};
			mVibrator.vibrate(pattern,-1);
		}	
	}
	
	/**
	 * 
	 * @Title: longVibrator
	 * @Description: 循环震动，直到调用cancelVibrator停止
	 * @return void
	 */
    @SuppressLint("MissingPermission")
	public void longVibrator()
	{
		if(mVibrator.hasVibrator())
		{
			long[] pattern={100,100};
			// Repeat index 1 restarts from the second entry after each pass, so vibration
			// continues until cancelVibrator is called.
			mVibrator.vibrate(pattern,1);
		}	
	}
	
    /**
     * 
     * @Title: cancelVibrator
     * @Description: 停止震动
     * @return void
     */
	public void cancelVibrator()
	{
		mVibrator.cancel();
	}
}
