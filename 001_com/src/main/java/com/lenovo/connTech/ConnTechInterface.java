package com.lenovo.connTech;

import com.android.server.conntech.ImeCommand;
import com.android.server.conntech.VodMetaData;
import com.lenovo.connTech.net.NetDef;

/**
 * Remote-control surface for a TV. Request methods take a timeout next to their callback, and
 * return their immediate outcome as a NetDef.ResultValue.
 */
public interface ConnTechInterface {
	public static final int UI_DATA = 1;
	public static final int UI_CONTROLLER = 2;
	
	void destroy();
	
	NetDef.ResultValue connectTv(int timeout, String id, String ip,ConnTechCallback.ConnectTvCallback callback);
	
	NetDef.ConnectionStatus getConnectionStatus();	
	
	/*
	 * Get the latest channel&program version information. This method is used to
	 * get tv program version.
	 */
	NetDef.ResultValue getTvTabVersion(int timeout,ConnTechCallback.GetTvTabVersionCallback callback);

	/*
	 * call this method if want to set the current play program & channel. This method is
	 * used for update the latest channel & program infromation.
	 */
	NetDef.ResultValue prepareUpdate(int timeout,ConnTechCallback.PrepareUpdateCallback callback);

	/*
	 * scan TV is to update the available TVs on current WIFI network.
	 */

	NetDef.ResultValue scanTv(int timeout,ConnTechCallback.ScanTvCallback callback);
	/*
	 * Get current TV state. 
	 */
	NetDef.ResultValue getTvState(int timeout,ConnTechCallback.GetTvStateCallback callback);
	NetDef.ResultValue getCurrentProgrammeId(int timeout,ConnTechCallback.GetCurrentProgrammeIdCallback callback);
	
	NetDef.ResultValue vodGetCurrentMetaData(int timeout,ConnTechCallback.GetCurrentMetaData callback);
	NetDef.ResultValue vodGetCurrentPos(int timeout,ConnTechCallback.GetCurrentPosCallback callback);
	
	NetDef.ResultValue vodPlaySpecificVod(int timeout,VodMetaData vodMetaData, ConnTechCallback.ControlCallback callback); 
	
	NetDef.ResultValue vodPause(int timeout, ConnTechCallback.ControlCallback callback);
	
	NetDef.ResultValue vodResume(int timeout, int pos, ConnTechCallback.ControlCallback callback);
	
	NetDef.ResultValue vodSetCurrentPos(int timeout,int secondTime,
			ConnTechCallback.ControlCallback callback);
	
	NetDef.ResultValue vodForward(int timeout, ConnTechCallback.ControlCallback callback);
	NetDef.ResultValue vodBackward(int timeout, ConnTechCallback.ControlCallback callback);
	
	NetDef.ResultValue volumeUp(int timeout, ConnTechCallback.ControlCallback callback);
	NetDef.ResultValue volumeDown(int timeout, ConnTechCallback.ControlCallback callback);
	NetDef.ResultValue getCurrentVolume(int timeout, ConnTechCallback.GetVolumeCallback callback);
	NetDef.ResultValue setCurrentVolume(int timeout,int vol, ConnTechCallback.ControlCallback callback);
	NetDef.ResultValue mute(int timeout, ConnTechCallback.ControlCallback callback);
	/**
	 * Unlike the request methods, this takes no timeout or callback.
	 */
	NetDef.ResultValue disconnectTv();
	
	NetDef.ResultValue getAccountInfo(int timeout, ConnTechCallback.GetAccountInfoCallback callback);
	
	NetDef.ResultValue notifyUiState(int state);
	
	NetDef.ResultValue sendKeyEvent(int keyCode, int downUp);
	NetDef.ResultValue sendTouchEvent(float[] point, boolean isEnd);
	NetDef.ResultValue sendMouseEvent(float[] point, boolean isEnd);
	NetDef.ResultValue enableSensor();
	NetDef.ResultValue disableSensor();

	
	/**
	 * MagicEditText sends every filtered edit, non-empty selection and editor action through here.
	 * A false return makes its filter discard the edit locally, so true should mean the command
	 * was accepted.
	 */
	boolean sendImeCommand(ImeCommand cmd);	
	/**
	 * The edit text is handed over whole, so the implementation can drive it, e.g. through
	 * initMagicInformation().
	 */
	boolean startInput(MagicEditText edt);
	boolean stopInput();
									
}
