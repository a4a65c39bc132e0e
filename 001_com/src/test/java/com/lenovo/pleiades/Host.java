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
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.os.Looper;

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
	 * Sets the Wi-Fi to the pad's address, creates 003's service and lets a bind of its action
	 * reach it, as the device does across the two apps.
	 */
	public static ServiceController<ConnTechService> connService() throws Exception {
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
