package com.lenovo.pleiades;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.pleiades.conntek.ConnTechService;
import com.lenovo.pleiades.conntek.Pad;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowInstrumentation;

import stub.content.ContentServer;

/**
 * The device's part in 001's tests: the companion apps in the package list, the Wi-Fi set to the
 * pad's network namespace, 003's ConnTechService handed over for the intent that ConnTechAPI binds,
 * the EPG agent's provider row and the stand-in content server.
 */
public final class Host {
	public static final String SERVICE_ACTION = "com.lenovo.pleiades.conntek.pad";
	public static final String SERVICE_PACKAGE = "com.lenovo.pleiades.conntek";
	public static final String PLAYER_PACKAGE = "com.lenovo.k92.media";

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Puts a companion app into the device's package list at the given versionCode. */
	public static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.name = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/** Both companions at 001's own versionCode. */
	public static void installCompanions() throws Exception {
		int code = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
		install(SERVICE_PACKAGE, code);
		install(PLAYER_PACKAGE, code);
	}

	/**
	 * Puts the pad in touch mode, as a finger uses it, sets the Wi-Fi to the pad's address, creates
	 * 003's service and lets a bind of its action reach it, as the device does across the two apps.
	 */
	public static ServiceController<ConnTechService> connService() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Pad.setUpDevice(app());

		Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
		ServiceController<ConnTechService> service = Robolectric.buildService(ConnTechService.class, intent).create();
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(SERVICE_PACKAGE, ConnTechService.class.getName()),
				service.get().onBind(intent));
		return service;
	}

	/** Starts the stand-in content server and registers the EPG agent's provider row that points at it. */
	public static ContentServer contentServer() throws Exception {
		ContentServer server = ContentServer.start();
		Robolectric.setupContentProvider(EpgIpProvider.class, "com.le.xxl");
		return server;
	}

	/** The other app's row that EpgAgent.initIp reads: _id, ip, port. */
	public static class EpgIpProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "ip", "port" });
			cursor.addRow(new Object[] { 1, "127.0.0.1", String.valueOf(ContentServer.EPG_PORT) });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The device's download manager as a targetSdk 19 app meets it: a download may go to any folder
	 * of the external storage (Robolectric's own takes the standard folders only).
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	/**
	 * The centre of the view in its window, where a finger meets it on the pad, once the window has
	 * drawn its frames as the device does (frames move on and end the scrolls that run in them):
	 * fails unless the view is shown with a size and no other drawn view lies over that point.
	 */
	public static float[] spot(View view) {
		View window = view.getRootView();
		Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10 && (i == 0 || window.isDirty()); i++)
			window.draw(frame);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		String name = name(view);
		org.junit.Assert.assertTrue(name + " has no room", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View top = drawnAt(window, (int) x, (int) y);
		org.junit.Assert.assertNotNull(name + " is not in its window", top);
		boolean seen = false; // top is the view, lies in it, or shows through it where it draws nothing
		for (View v = top; v != null && !seen; v = parent(v))
			seen = v == view;
		for (View v = view; v != null && !seen; v = parent(v))
			seen = v == top;
		org.junit.Assert.assertTrue(name + " lies under " + name(top), seen);
		return new float[] { x, y };
	}

	/** Taps the view as a finger does: a touch on its window where the view is drawn. */
	public static void tap(View view) {
		float[] p = spot(view);
		long t = SystemClock.uptimeMillis();
		View window = view.getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
	}

	/** The view drawn last at (x, y) of the window: a shown one with no children or a background that shows. */
	private static View drawnAt(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (!v.isShown() || v.getAlpha() == 0 || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight())
			return null;
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View top = drawnAt(((ViewGroup) v).getChildAt(i), x, y);
			if (top != null)
				return top;
		}
		boolean drawn = !(v instanceof ViewGroup) || v.getBackground() != null && v.getBackground().getOpacity() != PixelFormat.TRANSPARENT;
		return drawn ? v : null;
	}

	private static View parent(View v) {
		return v.getParent() instanceof View ? (View) v.getParent() : null;
	}

	private static String name(View v) {
		return v.getId() > 0xffffff ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; false when it did not within the time. */
	public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}
}
