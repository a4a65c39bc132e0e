package com.lenovo.pleiades.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread: calls made off the main thread (the connection callbacks,
 * background tasks) are posted to the main looper.
 */
public final class IdeaToast {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private IdeaToast() {
	}

	/**
	 * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
	 */
	public static void show(Context context, final CharSequence text, final int duration) {
		final Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(appContext, text, duration).show();
		} else {
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, text, duration).show();
				}
			});
		}
	}

	public static void show(Context context, int resId, int duration) {
		show(context, context.getResources().getText(resId), duration);
	}
}
