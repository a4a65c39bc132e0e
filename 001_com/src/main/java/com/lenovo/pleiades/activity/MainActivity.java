/*
 * Launcher activity. It records this app's version and screen size in LeCtrlApplication, then
 * checks that two companion packages are installed with the same versionCode. For each one
 * missing, it copies a bundled asset to the files directory as an .apk and opens the package
 * installer. Once both are present, it creates ConnTech and initializes AccessProxy. The static
 * handler waits for onServiceAvailable, then opens SetLawActivity or TVConnectionActivity and
 * finishes. Resuming after a pause while either package is still missing exits the process.
 */
package com.lenovo.pleiades.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.ismartv.api.AccessProxy;
import com.lenovo.pleiades.setting.SetLawActivity;
import com.lenovo.pleiades.util.IdeaToast;
import com.lenovo.pleiades.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Set in onCreate and cleared by the first onServiceAvailable call, so later calls send
	 * nothing.
	 */
	public static Handler handler;
	private AppInstallStateReceiver appInstallStateReceiver;
	private boolean isExistService=false;
	private boolean isExistPlayer=false;
	private boolean isInstallService=false;
	private boolean isInstallPlayer=false;
	private boolean isOnPopupWindows = false;
	
	/**
	 * Synchronized so that only one caller can send the message before the handler is cleared;
	 * handleMessage ignores the message code.
	 */
	public static synchronized void onServiceAvailable() {	
		if (handler != null) {
			handler.sendEmptyMessage(1);
			handler = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-zero versionCode means checkApp already ran in this process. finish() does not
		// return, so onCreate returns after it.
		if(LeCtrlApplication.versionCode!=0){
			finish();
			Log.d("beta_test", "xxxxx");
			return;
		}
		Log.d("beta_test", "xxxxx====");
		LeCtrlApplication.needRestart = false;
		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm);     
		LeCtrlApplication.widthPixels = dm.widthPixels; 
		LeCtrlApplication.heightpixels = dm.heightPixels; 
		com.lenovo.pleiades.util.Log.d("idea_resoultion", "the current pad resoultion is "+LeCtrlApplication.widthPixels+"==="+LeCtrlApplication.heightpixels);
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// isAgreeLaw defaults to false, so until it is stored as true the user is sent to
				// SetLawActivity.
				SharedPreferences preferences = getSharedPreferences("isfirst", MODE_PRIVATE);
				boolean isAgreeLaw = preferences.getBoolean("isAgreeLaw", false);
				
				if(!isAgreeLaw){
					startActivity(new Intent(MainActivity.this, SetLawActivity.class));
				}else{
					startActivity(new Intent(MainActivity.this, TVConnectionActivity.class));
				}
				
				MainActivity.this.finish();
			}
		};
		
		// checkApp also launches the installer for each missing package as a side effect.
		if (checkApp()) {
			((LeCtrlApplication)MainActivity.this.getApplication()).getConnTech();
			AccessProxy.init(Utils.getDeviceType(), Utils.getDeviceVersion(), Utils.getSerialNumber());
		} else { // 软件包安装监听
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package broadcasts carry a "package:" data URI, so the filter needs this scheme to
			// match them.
			filter.addDataScheme("package");
			appInstallStateReceiver = new AppInstallStateReceiver();
			registerReceiver(appInstallStateReceiver, filter);

			IdeaToast.show(this, getResources().getString(R.string.main_lack_or_incompatible), Toast.LENGTH_LONG);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//暂停后返回时，依赖应用仍未安装则退出
		if(isOnPopupWindows){
			if(!isInstallService||!isInstallPlayer){
				IdeaToast.show(MainActivity.this,getResources().getString(R.string.main_lack_and_mount), Toast.LENGTH_SHORT);
				finish();
				System.runFinalization();
				System.exit(0);
			}	
		}
		isOnPopupWindows=false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isOnPopupWindows=true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is only registered when checkApp failed, hence the null check.
		if(appInstallStateReceiver!=null){
			unregisterReceiver(appInstallStateReceiver);
		}
	}
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
		((LeCtrlApplication)MainActivity.this.getApplication()).getConnTech().recycle();
		System.runFinalization();//回收任何垂死的系统资源
		System.exit(0);
	}

	/**
	 * 检查依赖应用是否满足
	 * @return boolean
	 */
	public boolean checkApp(){
		PackageManager pm = getPackageManager();
		try {
			// If this lookup fails, versionCode stays 0 and neither companion package can match
			// below.
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			LeCtrlApplication.versionName = packInfo.versionName;
			LeCtrlApplication.versionCode = packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		com.lenovo.pleiades.util.Log.i("ideacontrol_version_check","本应用版本号:"+LeCtrlApplication.versionName+"  "+LeCtrlApplication.versionCode);
		List<PackageInfo> pakageinfos=pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo packageInfo : pakageinfos) {
			String str_name= packageInfo.applicationInfo.loadLabel(
					pm).toString();
			String pkg_name = packageInfo.packageName;
			String version = packageInfo.versionName;
			int versionCode = packageInfo.versionCode;
			// A companion package only counts if its versionCode equals this app's; any other
			// version is treated as missing.
			if ("com.lenovo.pleiades.conntek".equals(pkg_name)
					&& LeCtrlApplication.versionCode == versionCode) {
				 isExistService=true;
				 isInstallService=true;
				 com.lenovo.pleiades.util.Log.i("ideacontrol_version_check","=============service have been installed=============");
			}
			if ("com.lenovo.k92.media".equals(pkg_name)
					&& LeCtrlApplication.versionCode == versionCode) {
				 isExistPlayer=true;
				 isInstallPlayer=true;
				 com.lenovo.pleiades.util.Log.i("ideacontrol_version_check","=============Player have been installed=============");
			}
			com.lenovo.pleiades.util.Log.i("ideacontrol_version_check","版本号:"+version+ "程序名称:" + str_name + " pkg Name :" + pkg_name);
		}
		if (!isExistService) {
			// Writes files/IConnService.apk, the exact path the installer intent below opens.
			getFromAsset("IConnService.jpg");
			Intent intent = new Intent();
			// The activity is started from the application context, which requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(getFilesDir()
					+ "/IConnService.apk")),
					"application/vnd.android.package-archive");
			getApplicationContext().startActivity(intent);
		}
		if (!isExistPlayer) {
			getFromAsset("LeFFPlayer.jpg");
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(getFilesDir()
					+ "/LeFFPlayer.apk")),
					"application/vnd.android.package-archive");
			getApplicationContext().startActivity(intent);
		}
		if (isExistService && isExistPlayer) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 把assets中的文件以.apk后缀复制到应用的files目录，之后就可以进行安装了。
	 * @param fileName
	 * @return
	 */
	public String getFromAsset(String fileName) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getResources().getAssets().open(fileName);
			byte[] buffer = new byte[1024];
			int len = 0;
			// The name is the text before the first dot plus ".apk", so "LeFFPlayer.jpg" becomes
			// "LeFFPlayer.apk". World-readable mode lets the installer read the file from private
			// storage.
			out = openFileOutput(fileName.split("\\.")[0] + ".apk",
					Context.MODE_WORLD_READABLE);
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Returns "" on success and null after an exception; the callers ignore the value.
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in!=null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (out!=null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	public class AppInstallStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The data string is "package:<name>", and substring(8) removes the
				// eight-character "package:" prefix.
				String packageName = intent.getDataString().substring(8);
				System.out.println("---------------" + packageName);
				if("com.lenovo.pleiades.conntek".equals(packageName)){
					isInstallService=true;
				}
				if("com.lenovo.k92.media".equals(packageName)){
					isInstallPlayer=true;
				}
				// Runs the same setup as the successful path in onCreate once both packages have
				// been seen.
				if (isInstallService&&isInstallPlayer) {
					((LeCtrlApplication) MainActivity.this.getApplication()).getConnTech();
					AccessProxy.init(Utils.getDeviceType(),
							Utils.getDeviceVersion(), Utils.getSerialNumber());
				}
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				System.out.println("********************************");
			}
		}
	}
}
