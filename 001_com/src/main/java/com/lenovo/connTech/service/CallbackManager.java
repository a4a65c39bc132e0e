/*
 * Keeps a process-wide table of pending callbacks keyed by sequence id, and expires them by ticks.
 * Callers register an entry with saveCallback, then look it up or delete it when a reply comes.
 * Some periodic caller drives callbackTimer, which posts each expired entry as a timeout message
 * to the handler given through setHandler. setHandler must therefore run before the first expiry.
 * One lock, mLock, guards the map in every operation.
 */
package com.lenovo.connTech.service;

import android.os.Message;

import com.android.server.conntech.DMessage;
import com.lenovo.connTech.ConnTechAPI;
import com.lenovo.connTech.ConnTechCallback;
import com.lenovo.connTech.net.NetDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CallbackManager implements NetDef {
	private static final String TAG = "CallbackManager";
	/**
	 * This field is volatile so that the double-checked creation in getInstance hands other
	 * threads a fully built instance.
	 */
	private static volatile CallbackManager manager = null;
	private static Object mManagerLock = new Object();
	private Map<Integer,CallbackInfo> mCallbackMap = null;
	private Object mLock = new Object();
	private ConnTechAPI.CallbackManagerHandler mCallbackHandler = null;

	private CallbackManager() {
		mCallbackMap = new HashMap<Integer,CallbackInfo>();
	}

    public static CallbackManager getInstance() {
    	if(manager == null) {
    		synchronized(mManagerLock) {
    			if(manager == null) {
    				manager = new CallbackManager();
    			}
    		}
    	}

    	return manager;
    }

    public void setHandler(ConnTechAPI.CallbackManagerHandler handler) {
    	mCallbackHandler = handler;
    }

	/**
	 * A repeated seqId replaces the earlier entry, and that earlier callback will then never get a
	 * timeout.
	 */
	public void saveCallback(int seqId,int moduleId, int actionId, int timeout, ConnTechCallback.CallbackBase callback) {
		DMessage.Dprintf(TAG,"saveCallback seqId "+seqId+" moduleId "+moduleId+" actionId "+actionId+" timeout "+timeout+" callback "+callback);
        synchronized(mLock) {
            CallbackInfo info = new CallbackInfo(moduleId,actionId,callback,timeout);
            mCallbackMap.put(seqId,info);
	    }
	}

	public CallbackInfo getCallbackInfo(int seqId) {
		DMessage.Dprintf(TAG,"getCallbackInfo seqId "+seqId);
		CallbackInfo info = null;
		synchronized(mLock) {
			if(mCallbackMap.containsKey(seqId)) {
				info = mCallbackMap.get(seqId);
			}
		}

		return info;
	}

	public void deleteCallback(int seqId) {
		DMessage.Dprintf(TAG,"deleteCallback seqId "+seqId);
        synchronized(mLock) {
		    mCallbackMap.remove(seqId);
		}
	}

	/**
	 * Each call is one tick. Every entry counts down once, and those reaching zero are reported
	 * and dropped.
	 */
	public void callbackTimer() {
        synchronized(mLock) {
		    if(mCallbackMap.size() == 0) {
		    	return;
		    }

		    Set<Integer> keys = mCallbackMap.keySet();
		    ArrayList<Integer> deleteKeys = new ArrayList<Integer>();
		    Iterator<Integer> itr = keys.iterator();
		    while(itr.hasNext()) {
		    	Integer key = itr.next();
		    	CallbackInfo info = mCallbackMap.get(key);
		    	info.timer();
		    	if(info.getTimeout() == 0) {
		    		Message msg = new Message();
		    		msg.what = MSG_CALLBACK_TIMEOUT;
		    		ConnTechCallback.CallbackBase callback = info.getCallback();
		    		msg.obj = callback;
		    		// The message is sent while mLock is still held, and the callback travels as
		    		// msg.obj so the handler can notify it.
		    		mCallbackHandler.sendMessage(msg);
		    		deleteKeys.add(key);
		    	}
		    }

		    // Removal waits until iteration ends, because removing from the map during keySet
		    // iteration would throw ConcurrentModificationException.
		    if(deleteKeys.size() > 0) {
		    	for(int i = 0; i < deleteKeys.size(); i++) {
		    		mCallbackMap.remove(deleteKeys.get(i));
		    	}
		    }
		}

	}
}
