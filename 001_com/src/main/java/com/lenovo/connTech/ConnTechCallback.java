/*
 * Declares the listener interfaces the API reports through. Each per-request listener extends
 * CallbackBase, so CallbackProcessor can report any failure through onFail and cast to the
 * specific interface for success. ConnectTvCallback and NotificationCallback do not extend it and
 * so have no onFail.
 */
package com.lenovo.connTech;

import com.android.server.conntech.AppInfo;
import com.android.server.conntech.VodMetaData;
import com.lenovo.connTech.net.NetDef;
import com.lenovo.pleiades.conntek.TvInfo;

import java.util.List;

public class ConnTechCallback implements NetDef{

	/**
	 * Common failure path. onFail receives either an error code parsed from the TV's reply or a
	 * local one such as a parse or transfer failure.
	 */
	public interface CallbackBase {
		void onFail(int errorCode);
	}
	public interface ConnectTvCallback  {
    	void onConnectSuccess(TvInfo device);
    	void onConnectFail(TvInfo device,int reason);
	}
	public interface ScanTvCallback extends CallbackBase {
		void onSuccess(List<TvInfo> device);
	}
	/**
	 * CallbackProcessor calls the TV, VOD and app notifications. CommandManager calls
	 * onImeStartInput and onImeStopInput on its own separately registered instance.
	 */
	public interface NotificationCallback {
		void onConnectionStateChanged(TvInfo device,NetDef.ConnectionStatus state,int reason);
    	void onServiceAvailable(boolean available, int reason);
    	void onTVStateChanged(int stateType);
    	void onVODContentChanged();
    	void onAppChanged(AppInfo app);
    	void onImeStartInput();
    	void onImeStopInput();
	}

    /**
     * Shared by every command that only needs a confirmation, such as the VOD playback controls
     * and the volume set, mute, up and down actions.
     */
    public interface ControlCallback extends CallbackBase {
    	void onSuccess();
    }
    public interface GetCurrentProgrammeIdCallback extends CallbackBase {
    	void onSuccess(String contentId);
    }
    public interface GetAccountInfoCallback extends CallbackBase {
    	void onSuccess(String deviceId, String token);
    }
    public interface GetVolumeCallback extends CallbackBase {
    	void onSuccess(int volume);
    }
    /**
     * playStatus receives the VOD state parsed from the same position reply.
     */
    public interface GetCurrentPosCallback  extends CallbackBase {
    	void onSuccess(int duration, int position,int playStatus);
    }
    
    public interface GetCurrentMetaData extends CallbackBase {
    	void onSuccess(VodMetaData metaData);
    }
    public interface GetTvStateCallback extends CallbackBase {
        void onSuccess(int stateType,AppInfo app);
    }
    public interface PrepareUpdateCallback extends CallbackBase {
        void onSuccess(String downloadUrl);
    }
    public interface GetTvTabVersionCallback extends CallbackBase {
        void onSuccess(String padVersion,String tvVersion);
    }
    public interface  CaptureScreenCallback extends CallbackBase{
    	void onSuccess(String str);
    }
}
