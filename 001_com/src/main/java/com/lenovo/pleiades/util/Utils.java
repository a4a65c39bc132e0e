package com.lenovo.pleiades.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device data and small helpers of the app.
 */
public final class Utils {

	/** Gap between a picture and its reflection, in pixels. */
	private static final int REFLECTION_GAP = 4;

	private Utils() {
	}

	/** The device's model name. */
	public static String getDeviceType() {
		return Build.MODEL;
	}

	/** The Android version the device runs. */
	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	@SuppressWarnings("deprecation")
	public static String getSerialNumber() {
		return Build.SERIAL;
	}

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss" in UTC, the form and clock of SQLite's datetime('now'), so
	 * stored times compare with it as text.
	 */
	public static String getCurrentSysTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/**
	 * The picture with its mirror image below it: the lower half of the picture, upside down,
	 * fading out to transparent. Returns null for null.
	 */
	public static Bitmap createReflectedImage(Bitmap original) {
		if (original == null) {
			return null;
		}
		int width = original.getWidth();
		int height = original.getHeight();
		int reflectionHeight = height / 2;
		if (reflectionHeight == 0) {
			return original;
		}
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width,
				reflectionHeight, flip, false);

		Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + reflectionHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		int top = height + REFLECTION_GAP;
		canvas.drawBitmap(reflection, 0, top, null);

		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, top, 0, result.getHeight(), 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, top, width, result.getHeight(), fade);
		reflection.recycle();
		return result;
	}
}
