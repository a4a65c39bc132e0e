/*
 * Turns replies and notifications from the TV into calls on application listeners. A reply arrives
 * at onReceiveData with the sequence id of its request. The CallbackInfo registered under that id
 * in the CallbackManager supplies the listener, and the module id picks a response parser. A
 * per-module handler then casts the listener to the interface the action expects and calls
 * onSuccess, while failures go through onErrorCommand to onFail. Once a reply or error has been
 * reported, the entry for that id is deleted. Unsolicited notifications take a separate path,
 * through onReceiveNotifyData and onNotifyCommand, to the NotificationCallback held by
 * ConnTechAPI.
 */
package com.lenovo.connTech;

import com.android.server.conntech.ActionId;
import com.android.server.conntech.AppInfo;
import com.android.server.conntech.CommandConstant;
import com.android.server.conntech.CommonResponseCmd;
import com.android.server.conntech.DMessage;
import com.android.server.conntech.ErrorCode;
import com.android.server.conntech.ErrorResponseCmd;
import com.android.server.conntech.ModuleId;
import com.android.server.conntech.TvResponseCmd;
import com.android.server.conntech.TvStateNotifyCmd;
import com.android.server.conntech.TvStateResponseCmd;
import com.android.server.conntech.UpdateResponseCmd;
import com.android.server.conntech.VodMetaData;
import com.android.server.conntech.VodResponseCmd;
import com.android.server.conntech.VolumeResponseCmd;
import com.lenovo.connTech.service.CallbackInfo;
import com.lenovo.connTech.service.CallbackManager;

/**
 * Implementing ActionId makes the action constants used unqualified in the case labels below, such
 * as DTV_GET_PROGRAMME_ID and VOD_COMMAND_GETPOSITION, available without a prefix.
 */
public class CallbackProcessor  implements ActionId{
	

	private String TAG = "CallbackProcessor";
	/**
	 * Pending requests keyed by sequence id; this class only looks entries up and deletes them, it
	 * never adds them.
	 */
	private CallbackManager mCallbackManager = null;
	/**
	 * Source of the notification listener, the TV address and the IME connection used by
	 * onNotifyCommand.
	 */
	private ConnTechAPI mConnTechApi = null;
	
	public CallbackProcessor(ConnTechAPI connTechApi,CallbackManager callbackManager){
		mCallbackManager = callbackManager;
		mConnTechApi = connTechApi;
	}
	/**
	 * Entry point for a reply to an earlier request: validate it, report failure or dispatch by
	 * module, then delete the pending entry for seqID.
	 */
	public void onReceiveData(int seqID, int module_Id, int action_Id, int length, byte[] buffer) {

		DMessage.Dprintf(TAG, "onReceiveData(): seqId " + seqID
				+ " moduleId " + module_Id + " actionId " + action_Id + " length " + length);
		boolean isSuccess = true;
		// The lookup comes before any buffer check, so a reply whose seqID has no registered entry
		// is dropped without touching the manager.
		CallbackInfo currCallbackInfo = mCallbackManager.getCallbackInfo(seqID);
		if (currCallbackInfo == null) {
			DMessage.Wprintf(TAG, " seqid " + seqID + "  have no callbackInfo !!!!");
			return;
		}
		// This check and the length check below return without calling onFail and without deleting
		// the entry. Example: length 3 with a 4-byte buffer is rejected at the next check.
		if (buffer == null || buffer.length == 0) {
			DMessage.Wprintf(TAG, " data error ,because it's null ");
			return;
		}
		if (length != buffer.length) {
			DMessage.Wprintf(TAG, " length " + length + " is not the size of data " + buffer.length);
			return;
		}


		// the first byte is the success flag
		if (buffer[0] == 0) {
			isSuccess = false;
		}
		DMessage.Dprintf(TAG, " isSuccess " + isSuccess);



		// The failure path hands the whole buffer, flag byte included, to ErrorResponseCmd. If
		// that parse fails, ERROR_RESPONSE_DATA_PARSRE_FAIL is reported instead. The early return
		// keeps failure replies out of the module switch. Example: seqID 7 with buffer[0] == 0
		// leads to onFail(code) and then deleteCallback(7).
		if (!isSuccess) {
			ErrorResponseCmd errResponCmd = ErrorResponseCmd.createFromBytes(buffer,module_Id, action_Id);
			if (errResponCmd == null) {
				onErrorCommand(currCallbackInfo,ErrorCode.ERROR_RESPONSE_DATA_PARSRE_FAIL);
			} else {
				onErrorCommand(currCallbackInfo,errResponCmd.getErrorCode());
			}

			mCallbackManager.deleteCallback(seqID);
			return;
		}

		// Each known module parses with its own response class, and a null parse result becomes a
		// parse-fail onFail. An unknown module is only logged: the listener gets no call, yet the
		// entry is still deleted below.
		switch (module_Id) {
		case ModuleId.COMMAND_TV_CONTENT_ID: {
			TvResponseCmd tvResponseCmd = TvResponseCmd.createFromBytes(buffer, module_Id, action_Id);
			if (tvResponseCmd == null) {
				onErrorCommand(currCallbackInfo, ErrorCode.ERROR_RESPONSE_DATA_PARSRE_FAIL);
			} else {
				onTvChannelCommand(currCallbackInfo, tvResponseCmd);
			}
			break;
		}
		case ModuleId.COMMAND_VOD: {
			VodResponseCmd responseCmd = VodResponseCmd.createFromBytes(buffer, module_Id, action_Id);
			if (responseCmd == null) {
				onErrorCommand(currCallbackInfo, ErrorCode.ERROR_RESPONSE_DATA_PARSRE_FAIL);
			} else {
				onVodCommand(currCallbackInfo, responseCmd);
			}
			break;
		}

		case ModuleId.COMMAND_VOLUME: {
			VolumeResponseCmd volumeResponseCmd = VolumeResponseCmd.createFromBytes(buffer, module_Id, action_Id);
			if (volumeResponseCmd == null) {
				onErrorCommand(currCallbackInfo, ErrorCode.ERROR_RESPONSE_DATA_PARSRE_FAIL);
			} else {
				onVolumeCommand(currCallbackInfo, volumeResponseCmd);
			}

			break;
		}

		case ModuleId.COMMAND_COMMON: {
			CommonResponseCmd commonCmd = CommonResponseCmd.createFromBytes(buffer, module_Id, action_Id);
			if (commonCmd == null) {
				onErrorCommand(currCallbackInfo, ErrorCode.ERROR_RESPONSE_DATA_PARSRE_FAIL);
			} else {
				onCommonCommand(currCallbackInfo, commonCmd);
			}

			break;
		}
		case ModuleId.COMMAND_TV_STATE: {
			TvStateResponseCmd tvstateCmd = TvStateResponseCmd.createFromBytes(buffer, module_Id, action_Id);
			if (tvstateCmd == null) {
				onErrorCommand(currCallbackInfo, ErrorCode.ERROR_RESPONSE_DATA_PARSRE_FAIL);
			} else {
				onTvStateCommand(currCallbackInfo, tvstateCmd);
			}
			break;
		}
		case ModuleId.COMMAND_UPDATE: {
			UpdateResponseCmd updateCmd = UpdateResponseCmd.createFromBytes(buffer, module_Id, action_Id);
			if (updateCmd == null) {
				onErrorCommand(currCallbackInfo, ErrorCode.ERROR_RESPONSE_DATA_PARSRE_FAIL);
			} else {
				onUpdateCommand(currCallbackInfo, updateCmd);
			}
			break;
		}
		default:
			DMessage.Wprintf(TAG, " moduleId " + module_Id + " is not exist ");

		}

		// This runs only after the handler returns. If a handler throws, for example
		// ClassCastException from a listener of the wrong interface, the entry is not deleted.
		mCallbackManager.deleteCallback(seqID);
	}
	



	/**
	 * A null info is ignored, but the listener it returns is used without a null check.
	 */
	public void onErrorCommand(CallbackInfo currCallbackInfo,
			int errorCode) {
		DMessage.Dprintf(TAG, "onErrorCommand(): errorCode " + errorCode);

		if(currCallbackInfo!=null){
			ConnTechCallback.CallbackBase callback = currCallbackInfo.getCallback();
			callback.onFail(errorCode);
		}
		
	}

	public void onTvChannelCommand(CallbackInfo currCallbackInfo,
			TvResponseCmd tvResponseCmd) {
		DMessage.Dprintf(TAG, "onTvChannelCommand(): cmd " + tvResponseCmd.toString());
		// Every reply handler switches on the action id decoded from the reply by the parser, not
		// on the action_Id passed to onReceiveData.
		int sub_id = tvResponseCmd.getParserActionId();
		ConnTechCallback.CallbackBase callback = null;

		if(currCallbackInfo!=null){
			callback = currCallbackInfo.getCallback();
		}

		switch (sub_id) {

		case DTV_GET_PROGRAMME_ID: {
			String programmeId = tvResponseCmd.getProgrammeContentId();
			DMessage.Dprintf(TAG, "contentId " + programmeId);
			// The cast assumes the request registered a GetCurrentProgrammeIdCallback. Another
			// listener type throws ClassCastException, and a null listener throws
			// NullPointerException on the next line.
			ConnTechCallback.GetCurrentProgrammeIdCallback getProgrameIdCallback = (ConnTechCallback.GetCurrentProgrammeIdCallback) callback;
			getProgrameIdCallback.onSuccess(programmeId);
			break;
		}

		default:
			DMessage.Wprintf(TAG, "actionId " + sub_id+" not exist!!!");

		}

	}

	/**
	 * Position and metadata replies carry data. The six playback-control actions only confirm
	 * through ControlCallback.onSuccess(). An unknown action falls through without a log entry,
	 * unlike the other handlers.
	 */
	public void onVodCommand(CallbackInfo currCallbackInfo,
			VodResponseCmd responseCmd) {
		DMessage.Dprintf(TAG, "onVodCommand(): cmd  "+ responseCmd.toString()+" callbackInfo  "+currCallbackInfo);
		int sub_id = responseCmd.getParserActionId();
		ConnTechCallback.CallbackBase callback = null;
		if(currCallbackInfo!=null){
			callback = currCallbackInfo.getCallback();
		}
		DMessage.Dprintf(TAG, "callback  "+callback);
		switch (sub_id) {
		case VOD_COMMAND_GETPOSITION:{
			int pos = responseCmd.getPosition();
			int duration = responseCmd.getDuration();
			int vodStatus = responseCmd.getVodState();
			ConnTechCallback.GetCurrentPosCallback posCallback = (ConnTechCallback.GetCurrentPosCallback) callback;
			// Arguments go in the order the interface declares them: duration, then position, then
			// playback state.
			posCallback.onSuccess(duration, pos,vodStatus);
			break;
		}
			
		case VOD_COMMAND_GETMETADATA:{
			VodMetaData metadata = responseCmd.getVodMetaData();
			ConnTechCallback.GetCurrentMetaData mataDataCallback = (ConnTechCallback.GetCurrentMetaData) callback;
			mataDataCallback.onSuccess(metadata);
			break;
		}
			
		case VOD_COMMAND_PLAY_SPECIFIC_VOD:{
			ConnTechCallback.ControlCallback playCallback = (ConnTechCallback.ControlCallback) callback;
			playCallback.onSuccess();
			break;
		}
		case VOD_COMMAND_PAUSE_PLAY:{
			ConnTechCallback.ControlCallback pauseCallback = (ConnTechCallback.ControlCallback) callback;
			pauseCallback.onSuccess();
			break;
		}
		case VOD_COMMAND_RESUME_PLAY:{
			ConnTechCallback.ControlCallback resumeCallback = (ConnTechCallback.ControlCallback) callback;
			resumeCallback.onSuccess();
			break;
		}
		case VOD_COMMAND_BACKWARD:{
			ConnTechCallback.ControlCallback backwardCallback = (ConnTechCallback.ControlCallback) callback;
			backwardCallback.onSuccess();
			break;
		}
		case VOD_COMMAND_FORWARD:{
			ConnTechCallback.ControlCallback forwardCallback = (ConnTechCallback.ControlCallback) callback;
			forwardCallback.onSuccess();
			break;
		}
		case VOD_COMMAND_SETPOSITION:{
			ConnTechCallback.ControlCallback setPosCallback = (ConnTechCallback.ControlCallback) callback;
			setPosCallback.onSuccess();
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Only VOLUME_CMD_GET_VOLUME returns a value. Set, mute, up and down all confirm through
	 * ControlCallback.
	 */
	public void onVolumeCommand(CallbackInfo currCallbackInfo,
			VolumeResponseCmd volumeResponseCmd) {
		DMessage.Dprintf(TAG, "onVolumeCommand(): cmd " + volumeResponseCmd.toString() +" callbackInfo  "+currCallbackInfo);

		int sub_id = volumeResponseCmd.getParserActionId();
		ConnTechCallback.CallbackBase callback = null;
		if(currCallbackInfo!=null){
			callback = currCallbackInfo.getCallback();
		}

		DMessage.Dprintf(TAG, "callback  "+callback);
		switch (sub_id) {
		case VOLUME_CMD_GET_VOLUME:{
			int volume = volumeResponseCmd.getVolume();
			ConnTechCallback.GetVolumeCallback volumeCallback = (ConnTechCallback.GetVolumeCallback) callback;
			volumeCallback.onSuccess(volume);
			break;
		}
		case VOLUME_CMD_SET_VOLUME:{
			ConnTechCallback.ControlCallback setVolumeCallback = (ConnTechCallback.ControlCallback) callback;
			setVolumeCallback.onSuccess();
			break;
		}
		case VOLUME_CMD_VOLUME_MUTE:{
			ConnTechCallback.ControlCallback muteCallback = (ConnTechCallback.ControlCallback) callback;
			muteCallback.onSuccess();
			break;
		}
		case VOLUME_CMD_VOLUME_UP:{
			ConnTechCallback.ControlCallback volumeUpCallback = (ConnTechCallback.ControlCallback) callback;
			volumeUpCallback.onSuccess();
			break;
		}
		case VOLUME_CMD_VOLUME_DOWN:{
			ConnTechCallback.ControlCallback volumeDownCallback = (ConnTechCallback.ControlCallback) callback;
			volumeDownCallback.onSuccess();
			break;
		}

		default:
			DMessage.Wprintf(TAG, "actionId " + sub_id+" not exist!!!");

		}

	}

	/**
	 * Only the account-info action is handled; it passes the device id and token parsed from the
	 * reply.
	 */
	public void onCommonCommand(CallbackInfo currCallbackInfo, CommonResponseCmd commonCmd) {
		DMessage.Dprintf(TAG, "onCommonCommand(): cmd " + commonCmd.toString() +"  callbackInfo  "+currCallbackInfo);
		int sub_id = commonCmd.getParserActionId();
		ConnTechCallback.CallbackBase callback = null;
		if(currCallbackInfo!=null){
			callback = currCallbackInfo.getCallback();
		}
	
		DMessage.Dprintf(TAG, "callback  "+callback);
		switch (sub_id) {
		case COMMON_GET_ACCOUNT_INFO: {
			String deviceId = commonCmd.getDeviceId();
			String token = commonCmd.getToken();
			ConnTechCallback.GetAccountInfoCallback getAccountInfoCallback = (ConnTechCallback.GetAccountInfoCallback) callback;
			getAccountInfoCallback.onSuccess(deviceId, token);
			break;
		}
		default:
			DMessage.Wprintf(TAG, "actionId " + sub_id+" not exist!!!");

		}

	}
	/**
	 * A TV state request returns the state type together with an AppInfo describing the state
	 * data.
	 */
	public void onTvStateCommand(CallbackInfo currCallbackInfo, TvStateResponseCmd stateCmd) {
		
		DMessage.Dprintf(TAG, "onTvStateCommand(): cmd " + stateCmd.toString() +"  callbackInfo  "+currCallbackInfo);
		int sub_id = stateCmd.getParserActionId();
		ConnTechCallback.CallbackBase callback = null;
		if(currCallbackInfo!=null){
			callback = currCallbackInfo.getCallback();
		}
		
		DMessage.Dprintf(TAG, "callback  "+callback);
		switch (sub_id)
        {
            case TV_STATE_REQUEST:
            {
                int stateType = stateCmd.getStateType();
                AppInfo stateData = stateCmd.getStateData();
                ConnTechCallback.GetTvStateCallback getTvStateCallback = (ConnTechCallback.GetTvStateCallback)callback;
                getTvStateCallback.onSuccess(stateType, stateData);
                break;
            }
            default:
                DMessage.Wprintf(TAG, "actionId " + sub_id+" not exist!!!");
        }
	}
	/**
	 * A version query yields the pad and TV version strings, and a prepare-update request yields a
	 * download URL; each goes to its own listener type.
	 */
	public void onUpdateCommand(CallbackInfo currCallbackInfo, UpdateResponseCmd updateCmd) {
		
		DMessage.Dprintf(TAG, "onUpdateCommand(): cmd "+updateCmd.toString() +"  callbackInfo  "+currCallbackInfo);
		int sub_id = updateCmd.getParserActionId();
		ConnTechCallback.CallbackBase callback = null;
		if(currCallbackInfo!=null){
			callback = currCallbackInfo.getCallback();
		}
		
		DMessage.Dprintf(TAG, "callback  "+callback);
		switch (sub_id)
        {
            case UPDATE_GET_VERSION:
            {
                String padVersion = updateCmd.getPadVersion();
                String tvVersion = updateCmd.getTvVersion();
                ConnTechCallback.GetTvTabVersionCallback getTvTabVersionCallback = (ConnTechCallback.GetTvTabVersionCallback)callback;
                getTvTabVersionCallback.onSuccess(padVersion, tvVersion);
                break;
            }
            case UPDATE_PREPARE_UPDATE:
            {
                String downloadUrl = updateCmd.getDownloadUrl();
                ConnTechCallback.PrepareUpdateCallback prepareUpdateCallback = (ConnTechCallback.PrepareUpdateCallback)callback;
                prepareUpdateCallback.onSuccess(downloadUrl);
                break;
            }
            default:
                DMessage.Wprintf(TAG, "actionId " + sub_id+" not exist!!!");
        }
	}
	
	
	/**
	 * this method will receive the notification from TV
	 */
	public void onReceiveNotifyData(int moduleId, int actionId, int length, byte[] buffer) {
		 DMessage.Dprintf(TAG,"onReceiveNotifyData() moduleId "+moduleId+
                 " actionId " +actionId + " length "+length);
		 
         DMessage.Dprintf(TAG, "moduleId " + moduleId + "  actionId "
                 + actionId);
         
         // A null buffer passes this check and reaches the parser, while a non-null buffer whose
         // size differs from length is dropped. Notifications carry no sequence id, so
         // CallbackManager is not involved.
         if(buffer!=null && length!=buffer.length){
         	DMessage.Wprintf(TAG, " length " + length + " is not the size of data " + buffer.length);
             return;
         }
 		
 		// Only the TV-state-notify module is handled, and only three action ids are parsed as
 		// TvStateNotifyCmd. A null parse result is dropped silently.
 		switch (moduleId)
 		{
 			case ModuleId.COMMAND_TV_STATE_NOTIFY:
 			{
 				 TvStateNotifyCmd tvStateCmd = null;
 		         switch (actionId)
 		         {
 		             case TV_STATE_NOTIFY:
 		             case TV_STATE_VOD_CONTENT_CHANGED_NOTIFY:
 		             case TV_STATE_APP_CHANGED_NOTIFY:
 		             	tvStateCmd = TvStateNotifyCmd.createFromBytes(buffer, moduleId, actionId);
 		             	if(tvStateCmd!=null){
 		             		onNotifyCommand(tvStateCmd);
 		             	}
 		                break;
 		             default:
 		            	 DMessage.Wprintf(TAG, "action Id error: " + actionId);
 		                 break;
 		         }
 		         
 		         break;
 			}
 			
 			default:
 				DMessage.Wprintf(TAG, " moduleId " + moduleId + " is not exist ");
 		}
         

	}
	public void onNotifyCommand(TvStateNotifyCmd tvStateCmd) {
		 DMessage.Dprintf(TAG, "onNotifyCommand(): tvStateCmd " + tvStateCmd.toString());
		 ConnTechCallback.NotificationCallback notifyCallback = null;
		 // The listener is fetched from ConnTechAPI on every notification, so setting or clearing
		 // it takes effect on the next one. While it is null, every notification is dropped.
		 notifyCallback =mConnTechApi.getNotifyCallback();
	
       if(notifyCallback==null){
    	   DMessage.Wprintf(TAG, "NotifyCallback is null ");
    	   return;
       }

       // This uses the command's own action id, not getParserActionId as the reply handlers do.
       int subId = tvStateCmd.getActionId();

       switch (subId)
       {
           case TV_STATE_NOTIFY:
           {
        	   int stateType = tvStateCmd.getStateType();
               // The input state is not forwarded to the listener; instead the IME connection is
               // opened to the TV address currently held by ConnTechAPI.
               if(CommandConstant.TvState.TV_STATE_INPUT == stateType)
               {
                  String host = mConnTechApi.getTVAddress();
                   DMessage.Dprintf(TAG, "IME connect host " + host);
                   mConnTechApi.getImeConnect().connect(host);
               }
               else
               {
                   // notify Tv state changed
            	   notifyCallback.onTVStateChanged(stateType);
               }
               break;
           }
           case TV_STATE_VOD_CONTENT_CHANGED_NOTIFY:
           {
        	   notifyCallback.onVODContentChanged();
               break;
           }
           case TV_STATE_APP_CHANGED_NOTIFY:
           {
               AppInfo stateData = tvStateCmd.getStateData();
         
               notifyCallback.onAppChanged(stateData);
               break;
           }
           default:
               DMessage.Wprintf(TAG, "error subId " + subId);
               break;
       }

	}
	/**
	 * Transport-level failure of a request. It uses the same seqID lookup as onReceiveData, and a
	 * missing entry is dropped.
	 */
	public void onReceiveError(int seqID, int errNo) {
		// the data check failure is reported as a transfer error, any other code as it is
		DMessage.Dprintf(TAG, "onReceiveError(): seqId " + seqID +"  errorCode "+errNo);
		
		CallbackInfo currCallbackInfo = mCallbackManager.getCallbackInfo(seqID);

		if (currCallbackInfo == null) {
			DMessage.Wprintf(TAG, " seqid " + seqID + "  have no callbackInfo !!!!");
			return;
		}
		
		// Any other error code reaches the callback unchanged, and the seqID entry is removed.
		if(ErrorCode.ERROR_DATA_CHECK_FAIL != errNo){
			DMessage.Wprintf(TAG, "unknown  errorCode from AIDL onError() "+errNo);
			onErrorCommand(currCallbackInfo,errNo);
			mCallbackManager.deleteCallback(seqID);
			return;
		}
		
		onErrorCommand(currCallbackInfo,ErrorCode.ERROR_NETWORK_DATA_TRANSFER_ERROR);
		mCallbackManager.deleteCallback(seqID);
	}
	
}
