/*
 * Gives one shared client to the TV connection service. It forwards scan, connect, playback,
 * volume, input and update requests to a ConnTechInterface, each with a fixed timeout. Unsolicited
 * service events arrive through mNotifyCallback. Those events, and the replies fetched by
 * updateState, are written into static fields of LeCtrlApplication and then announced as
 * MessageCode messages on one shared LeCtrlHandler, so receivers should read the globals after the
 * message arrives. updateApp compares the TV's version code with the local one and either
 * downloads the newer APK or empties the download folder.
 */
package com.lenovo.pleiades.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.widget.Toast;

import com.android.server.conntech.CommandConstant;
import com.android.server.conntech.ErrorCode;
import com.android.server.conntech.AppInfo;
import com.android.server.conntech.VodMetaData;
import com.lenovo.connTech.ConnTechAPI;
import com.lenovo.connTech.ConnTechCallback;
import com.lenovo.connTech.ConnTechInterface;
import com.lenovo.connTech.MagicEditText;
import com.lenovo.connTech.net.NetDef;
import com.lenovo.pleiades.activity.EpgBaseActivity;
import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.MainActivity;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.conntek.TvInfo;

import java.io.File;

public class ConnTech implements NetDef {
	
	/**
	 * Created once in the constructor and used by every request method below.
	 */
	private ConnTechInterface connTechAPI = null;
	private static ConnTech mInstance;
	private Context mContext;
	private final static String TAG = "ConnTech";
	/**
	 * The one handler that receives every MessageCode notice this class posts; getHandler hands it
	 * out.
	 */
	private EpgBaseActivity.LeCtrlHandler mHandler = new EpgBaseActivity.LeCtrlHandler();

	private ConnTech(Context context) {
		mContext = context;
		// Instance field initializers run before the constructor body, so mNotifyCallback is
		// already set here even though it is declared further down.
		connTechAPI = new ConnTechAPI(context, mNotifyCallback);
	}

	public EpgBaseActivity.LeCtrlHandler getHandler() {
		return mHandler;
	}
	
	public void recycle() {
		// Disconnects before destroying; the field and mInstance keep their references afterwards.
		if(connTechAPI != null){
			connTechAPI.disconnectTv();
			connTechAPI.destroy();
		}
	}
	
	/**
	 * Lazy singleton guarded by the class lock; only the context from the first call is kept,
	 * later contexts are ignored.
	 */
	public static synchronized ConnTech getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ConnTech(context);
		}
		return mInstance;
	}

	public void disConnectTv() {
		connTechAPI.disconnectTv();
	}
	
	/**
	 * Asks the TV for its version code, then either fetches a download URL and starts downloading
	 * "<code>.apk", or clears old downloads when the TV is not newer.
	 */
	public void updateApp(){
		connTechAPI.getTvTabVersion(10, new ConnTechCallback.GetTvTabVersionCallback() {
			
			@Override
			public void onSuccess(String tvVersionCode, String tvVersionName) {
				try{
					if(tvVersionCode != null) {
						Log.e("ConnTech","tvVersionCode is " + tvVersionCode);
						// Falls back to 1 when the code does not parse, so for example "abc"
						// counts as newer only if the local versionCode is below 1.
						int tvVersionCodeTemp = 1;
						try{
							tvVersionCodeTemp = Integer.parseInt(tvVersionCode);
						}catch(Exception e){}
						final int tvVersionCodeInt = tvVersionCodeTemp;
						if(tvVersionCodeInt > LeCtrlApplication.versionCode) {
							// For tvVersionCode "25" against a local code of 20, this names
							// "25.apk" inside the public download directory.
							final File updateVersion = new File(Environment.getExternalStoragePublicDirectory(UpdateDownloadManager.DOWNLOAD_DIR), tvVersionCodeInt+".apk");
							if(updateVersion.exists()){
								// An existing file whose download status check returns false is
								// deleted and fetched again; if the check returns true the file is
								// left alone and nothing is requested.
								if(!UpdateDownloadManager.queryDownloadStatus(updateVersion)) {
									updateVersion.delete();
									connTechAPI.prepareUpdate(10, new ConnTechCallback.PrepareUpdateCallback() {
										
										@Override
										public void onSuccess(String tvDownloadUrl) {
											// A null URL is ignored, so no download starts.
											if(tvDownloadUrl != null) {
												Log.e("ConnTech","tv download url is " + tvDownloadUrl);
												UpdateDownloadManager.startDownload(tvDownloadUrl, tvVersionCodeInt+".apk");
											}
										}
										
										@Override
										public void onFail(int errorCode) {
										}
									});
								}
							}else {
								connTechAPI.prepareUpdate(10, new ConnTechCallback.PrepareUpdateCallback() {
									
									@Override
									public void onSuccess(String tvDownloadUrl) {
										if(tvDownloadUrl != null) {
											Log.e("ConnTech","tv download url is " + tvDownloadUrl);
											UpdateDownloadManager.startDownload(tvDownloadUrl, tvVersionCodeInt+".apk");
										}
									}
									
									@Override
									public void onFail(int errorCode) {
									}
								});
							}
						}else {
								// Not newer: deletes every regular file in the download directory,
								// while subdirectories are kept.
								File dir = Environment.getExternalStoragePublicDirectory(UpdateDownloadManager.DOWNLOAD_DIR);
								if ( dir != null && dir.isDirectory() ){ 
									File[] files = dir.listFiles();
									for (File file : files) {
										if (file.isFile()) {
											 file.delete();
										}
									}
								}
						}
					}
				}catch(Exception e) {
					// Any exception from parsing, file access or the download manager is logged
					// and the update attempt ends.
					Log.e("ConnTech",e.toString());
				}
			}
			
			@Override
			public void onFail(int errorCode) {
			}
		});
	}
	
	public void updateState(){
		connTechAPI.getAccountInfo(10,new ConnTechCallback.GetAccountInfoCallback() {

			@Override
			public void onSuccess(String tvId, String tvToken) {
				// A null token is stored as an empty string.
				LeCtrlApplication.TvToken = tvToken == null ? "" : tvToken;
				Log.e("ConnTech","NotificationCallback updateState  TvToken " + tvToken + " TvId " + tvId);
			}

			@Override
			public void onFail(int errorCode) {
			}
		});
		
		 //get device state
		connTechAPI.getTvState(10,new ConnTechCallback.GetTvStateCallback() {
			
			@Override
			public void onSuccess(int tvState, AppInfo app) {
				// Posts the same message shape as onAppChanged, with the pad state in arg1, so one
				// handler case serves both paths.
				Message msg = Message.obtain();
				msg.arg1 = app.getPadState();
				msg.what = MessageCode.MSG_APPCHANGED;
				mHandler.sendMessage(msg);
				LeCtrlApplication.TvState = tvState;
				Log.e("ConnTech","NotificationCallback getTvState getPadState " + app.getPadState() + " TvState " + tvState);

			}
			
			@Override
			public void onFail(int errorCode) {
			}
		});
	}
	
	/**
	 * Returns false only for the four listed results; any other result counts as true.
	 */
	public boolean scanTv(ConnTechCallback.ScanTvCallback cb){
		ResultValue ret = this.connTechAPI.scanTv(SCAN_TIMEOUT, cb);
		if(ret == ResultValue.INVALID_PARAMETER || ret == ResultValue.REMOTE_WRITE_ERROR 
				|| ret == ResultValue.SERVICE_NOT_BOUND || ret == ResultValue.TV_NOT_CONNECTED)
			return false;
		else
			return true;	
	}
	
	public boolean connectTv(String tvId, String localIp,ConnTechCallback.ConnectTvCallback cb){
		ResultValue ret = connTechAPI.connectTv( CONN_TIMEOUT, tvId, localIp, cb);
		if(ret == ResultValue.INVALID_PARAMETER || ret == ResultValue.REMOTE_WRITE_ERROR 
				|| ret == ResultValue.SERVICE_NOT_BOUND || ret == ResultValue.TV_NOT_CONNECTED)
			return false;
		else
			return true;
	}
	
	public ResultValue vodGetCurrentPos(final ConnTechCallback.GetCurrentPosCallback cb){
		return this.connTechAPI.vodGetCurrentPos(OTHER_TIMEOUT, cb);
	}
	
	public void vodSetCurrentPos(int seekTimeInSeconds, final ConnTechCallback.ControlCallback cb){
		// The request result is only logged, so callers cannot see a refused request.
		Log.e("ConnTech",""+this.connTechAPI.vodSetCurrentPos(OTHER_TIMEOUT, seekTimeInSeconds, cb));
	}
	
	public void vodResume(final ConnTechCallback.ControlCallback cb){
		Log.e("ConnTech",""+this.connTechAPI.vodResume(OTHER_TIMEOUT, 10, cb));
	}
	
	public void vodPause(final ConnTechCallback.ControlCallback cb){
		Log.e("ConnTech",""+this.connTechAPI.vodPause(OTHER_TIMEOUT, cb));
	}
	
	public void vodForward(final ConnTechCallback.ControlCallback cb){
		Log.e("ConnTech",""+this.connTechAPI.vodForward(OTHER_TIMEOUT, cb));
	}
	
	public ResultValue vodBackward(final ConnTechCallback.ControlCallback cb){
		return this.connTechAPI.vodBackward(OTHER_TIMEOUT, cb);
	}
	
	public ResultValue vodPlaySpecificVod(int vodDlnaId, String vodMoidelCmsId, int catCmsId, int startPositionInSeconds){
		VodMetaData vod = new VodMetaData(vodDlnaId, vodMoidelCmsId, catCmsId, startPositionInSeconds);
		// Passes a null callback, so no reply is delivered for this request.
		return this.connTechAPI.vodPlaySpecificVod(OTHER_TIMEOUT, vod, null);
	}

	public ResultValue vodGetCurrentMetaData(ConnTechCallback.GetCurrentMetaData cb){
		return this.connTechAPI.vodGetCurrentMetaData(OTHER_TIMEOUT, cb);
	}

	public ResultValue getAccountInfo(ConnTechCallback.GetAccountInfoCallback cb){
		return this.connTechAPI.getAccountInfo(OTHER_TIMEOUT, cb);
	}

	public ResultValue getTvState(ConnTechCallback.GetTvStateCallback cb){
		return this.connTechAPI.getTvState(OTHER_TIMEOUT, cb);
	}

	public ResultValue getCurrentVolume(final ConnTechCallback.GetVolumeCallback cb){
		return this.connTechAPI.getCurrentVolume(OTHER_TIMEOUT, cb);
	}

	public ResultValue setCurrentVolume(int desiredVolume, ConnTechCallback.ControlCallback cb){
		return this.connTechAPI.setCurrentVolume(OTHER_TIMEOUT, desiredVolume, cb);
	}

	public ResultValue volumeUp(ConnTechCallback.ControlCallback cb){
		return this.connTechAPI.volumeUp(OTHER_TIMEOUT, cb);
	}

	public ResultValue volumeDown(ConnTechCallback.ControlCallback cb){
		return this.connTechAPI.volumeDown(OTHER_TIMEOUT, cb);
	}

	public ResultValue mute(ConnTechCallback.ControlCallback cb){
		return this.connTechAPI.mute(OTHER_TIMEOUT, cb);
	}

	public ResultValue getTvTabVersion(final ConnTechCallback.GetTvTabVersionCallback cb){
		return this.connTechAPI.getTvTabVersion(OTHER_TIMEOUT, cb);
	}

	public ResultValue prepareUpdate(ConnTechCallback.PrepareUpdateCallback cb){
		return this.connTechAPI.prepareUpdate(OTHER_TIMEOUT, cb);
	}

	public boolean startInput(MagicEditText v){
		return this.connTechAPI.startInput(v);
	}

	public boolean stopInput(){
		return this.connTechAPI.stopInput();
	}

	public ResultValue sendKeyEvent(int keycode){
		// Always sends the key as a click action.
		return this.connTechAPI.sendKeyEvent(keycode, CommandConstant.KEYEVENT_ACTION_CLICK);
	}
	
	public void getCurrentProgrammeId(ConnTechCallback.GetCurrentProgrammeIdCallback cb){
		this.connTechAPI.getCurrentProgrammeId(OTHER_TIMEOUT,cb);
	}
	
	public void notifyUiState(int state){
		this.connTechAPI.notifyUiState(state);
	}
	
	public void sendMouseEvent(float[] data,boolean flag){
		this.connTechAPI.sendMouseEvent(data, flag);
	}
	
	/**
	 * Notification Callback
	 */
	public ConnTechCallback.NotificationCallback mNotifyCallback = new ConnTechCallback.NotificationCallback() {

		@Override
		public void onVODContentChanged() {
			Log.e(TAG, "NotificationCallback   --- onVODContentChanged");
		}

		@Override
		public void onAppChanged(AppInfo data) {
			Log.e(TAG, "NotificationCallback  onAppChanged " + data);
			Message msg = Message.obtain();
			// Forwards only the pad state of the new app; the rest of AppInfo is logged.
			msg.arg1 = data.getPadState();
			msg.what = MessageCode.MSG_APPCHANGED;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onImeStopInput() {
			Log.e(TAG, "NotificationCallback onImeStopInput");
			mHandler.sendEmptyMessage(MessageCode.MSG_IME_STOP_INPUT);
		}

		@Override
		public void onImeStartInput() {
			Log.e(TAG, "NotificationCallback onImeStartInput");
			mHandler.sendEmptyMessage(MessageCode.MSG_IME_START_INPUT);
		}

		@Override
		public void onServiceAvailable(boolean success, int errorCode) {
			Log.e(TAG, "onCreateCompleted   "+success+", "+errorCode);
			Message msg = Message.obtain();
			Bundle bd   = new Bundle();
			bd.putBoolean("success", success);
			bd.putInt("errorcode", errorCode);
			msg.what = MessageCode.MSG_SERVICE_BOUND;
			// When the service is ready and no TV is connected yet, MainActivity is told; on
			// failure a short toast is shown instead.
			if (success) {
				if (!LeCtrlApplication.IsConnected)
					MainActivity.onServiceAvailable();
			} else {
				IdeaToast.show(mContext, mContext.getResources().getString(R.string.tv_service_no_use), Toast.LENGTH_SHORT);
			}

		}

		@Override
		public void onTVStateChanged(int tvState) {
			Log.e(TAG, "NotificationCallback onTVStateChanged "+tvState);
			// Stored before the message is posted, so the handler reads the new state.
			LeCtrlApplication.TvState = tvState;
			mHandler.sendEmptyMessage(MessageCode.MSG_TVSTATE_CHANGED);
		}

		@Override
		public void onConnectionStateChanged(TvInfo tvInfo,
				ConnectionStatus status, int errorCode) {
			Log.e(TAG, "NotificationCallback onConnectionStateChanged tvIp " + tvInfo.getLocalIp() + " tvId " + tvInfo.getId()
					+ " connectionStatus " + status + " ErrorCode " + errorCode);
			if (status.equals(NetDef.ConnectionStatus.CONNECTED)) {
				// Records the connected TV's address, id and model, then refreshes the token and
				// TV state through updateState.
				LeCtrlApplication.IsConnected = true;
				LeCtrlApplication.TvIp = tvInfo.getLocalIp();
				LeCtrlApplication.TvId = tvInfo.getId();
				LeCtrlApplication.TvModel = tvInfo.getModel();
				updateState();
			} else {
				// An occupied TV gets a toast; every non-connected status then clears the stored
				// TV details.
				if(errorCode == ErrorCode.ERROR_CONNECT_TV_OCCUPIED){
					IdeaToast.show(mContext, mContext.getResources().getString(R.string.tv_connect_occupy), Toast.LENGTH_SHORT);
				}
				LeCtrlApplication.IsConnected = false;
				LeCtrlApplication.TvIp = "";
				LeCtrlApplication.TvId = "";
				LeCtrlApplication.TvModel = "";
				LeCtrlApplication.TvState = CommandConstant.TvState.TV_STATE_OTHER;
			}
			// Posted in both branches after the globals are updated.
			mHandler.sendEmptyMessage(MessageCode.MSG_CONN_STATE_CHANGED);
		}
	};
	
	/**
	 * Timeout period for scan a device
	 */
	private static final int SCAN_TIMEOUT = 6;
	
	/**
	 * Timeout period for connecting a device
	 */
	private static final int CONN_TIMEOUT = 11;
	
	/**
	 * Timeout period for other commands  
	 */
	private static final int OTHER_TIMEOUT = 7;
	

}
