package com.lenovo.connTech;

import com.android.server.conntech.ImeCommand;
import com.android.server.conntech.VodMetaData;
import com.lenovo.connTech.net.NetDef;

/**
 * Remote-control surface for a TV. Request methods take a caller-supplied requestId next to their
 * callback, and return their immediate outcome as a NetDef.ResultValue.
 */
public interface ConnTechInterface {
	public static final int UI_DATA = 1;
	public static final int UI_CONTROLLER = 2;
	
	void destroy();
	
	NetDef.ResultValue connectTv(int furtherOperation, String addr, String token,ConnTechCallback.ConnectTvCallback callback);
	
	NetDef.ConnectionStatus getConnectionStatus();	
	
	/*
	 * Get the latest channel&program version information. This method is used to
	 * get tv program version.
	 */
	NetDef.ResultValue getTvTabVersion(int requestId,ConnTechCallback.GetTvTabVersionCallback callback);

	/*
	 * call this method if want to set the current play program & channel. This method is
	 * used for update the latest channel & program infromation.
	 */
	NetDef.ResultValue prepareUpdate(int requestId,ConnTechCallback.PrepareUpdateCallback callback);

	/*
	 * scan TV is to update the available TVs on current WIFI network.
	 */

	NetDef.ResultValue scanTv(int requestId,ConnTechCallback.ScanTvCallback callback);
	/*
	 * Get current TV state. 
	 */
	NetDef.ResultValue getTvState(int requestId,ConnTechCallback.GetTvStateCallback deleg);
	NetDef.ResultValue getCurrentProgrammeId(int requestId,ConnTechCallback.GetCurrentProgrammeIdCallback callback);
	
	NetDef.ResultValue vodGetCurrentMetaData(int requestId,ConnTechCallback.GetCurrentMetaData callback);
	NetDef.ResultValue vodGetCurrentPos(int requestId,ConnTechCallback.GetCurrentPosCallback callback);
	
	NetDef.ResultValue vodPlaySpecificVod(int requestId,VodMetaData vodMetaData, ConnTechCallback.ControlCallback callback); 
	
	NetDef.ResultValue vodPause(int requestId, ConnTechCallback.ControlCallback callback);
	
	NetDef.ResultValue vodResume(int requestId, int speed, ConnTechCallback.ControlCallback callback);
	
	NetDef.ResultValue vodSetCurrentPos(int requestId,int secondTime,
			ConnTechCallback.ControlCallback callback);
	
	NetDef.ResultValue vodForward(int requestId, ConnTechCallback.ControlCallback callback);
	NetDef.ResultValue vodBackward(int requestId, ConnTechCallback.ControlCallback callback);
	
	NetDef.ResultValue volumeUp(int requestId, ConnTechCallback.ControlCallback callback);
	NetDef.ResultValue volumeDown(int requestId, ConnTechCallback.ControlCallback callback);
	NetDef.ResultValue getCurrentVolume(int requestId, ConnTechCallback.GetVolumeCallback callback);
	NetDef.ResultValue setCurrentVolume(int requestId,int vol, ConnTechCallback.ControlCallback callback);
	NetDef.ResultValue mute(int requestId, ConnTechCallback.ControlCallback callback);
	/**
	 * Unlike the request methods, this takes no requestId or callback.
	 */
	NetDef.ResultValue disconnectTv();
	
	NetDef.ResultValue getAccountInfo(int requestId, ConnTechCallback.GetAccountInfoCallback callback);
	
	NetDef.ResultValue notifyUiState(int optional);
	
	NetDef.ResultValue sendKeyEvent(int keyCode, int downUp);
	NetDef.ResultValue sendTouchEvent(float[] point, boolean downUp);
	NetDef.ResultValue sendMouseEvent(float[] point, boolean downUp);
	NetDef.ResultValue enableSensor();
	NetDef.ResultValue disableSensor();

	
	/**
	 * MagicEditText sends every filtered edit, non-empty selection and editor action through here.
	 * A false return makes its filter discard the edit locally, so true should mean the command
	 * was accepted.
	 */
	boolean sendImeCommand(ImeCommand ImeCommand);	
	/**
	 * The edit text is handed over whole, so the implementation can drive it, e.g. through
	 * initMagicInformation().
	 */
	boolean startInput(MagicEditText edt);
	boolean stopInput();
									
}
