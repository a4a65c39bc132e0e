/*
 * Process-wide static state shared by the activities: TV connection details, the control app's
 * version, and its screen size, which defaults to 1280x800 until MainActivity measures it. It
 * installs the crash handler at startup and creates ConnTech lazily on first request.
 */
package com.lenovo.pleiades.activity;

import android.app.Application;

import com.android.server.conntech.CommandConstant;
import com.lenovo.pleiades.util.ConnTech;

public class LeCtrlApplication extends Application{

	
	public static String TvToken = "";
	public static String TvId = "";
	public static String TvIp = "";
	public static boolean IsConnected = false;
	public static boolean IsConnValible = false;
	public static int TvState = CommandConstant.TvState.TV_STATE_OTHER;
	/**当前控制端的VersionName*/
	public static String versionName="";
	/**当前控制端的VerionCode*/
	public static int versionCode=0;
    /**获取当前控制端的分辨**/
	public static int widthPixels = 1280;
	public static int heightpixels = 800;
	
	public static boolean needRestart = true;
	public static String TvModel="";
	
	public static boolean IsCouldPlay = true;
	
	@Override
	public void onCreate() {
		super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();  
		crashHandler.init(getApplicationContext());
	}
	private ConnTech mConnTech;
	/**
	 * The first call creates the instance; later calls return that same object.
	 */
	public ConnTech getConnTech() {
		if (mConnTech == null) {
			mConnTech = ConnTech.getInstance(this);
		}
		
		return mConnTech;
	}
}
