/*
 * Holds one pending callback with its module and action ids, plus a tick count that a periodic
 * sweep counts down toward expiry.
 */
package com.lenovo.connTech.service;

import com.lenovo.connTech.ConnTechCallback;

public class CallbackInfo {
	private int moduleId = -1;
	private int actionId = -1;
	private ConnTechCallback.CallbackBase callback = null;
	private int timeout = 0;
	
	public CallbackInfo(int moduleId,int actionId,ConnTechCallback.CallbackBase callback,int timeout) {
		this.moduleId = moduleId;
		this.actionId = actionId;
		this.callback = callback;
		this.timeout = timeout;
	}
	
	public int getModuleId() {
		return this.moduleId;
	}
	
	public int getActionId() {
		return this.actionId;
	}
	
	public ConnTechCallback.CallbackBase getCallback() {
		return this.callback;
	}
	
	/**
	 * The timeout fires only when this reaches exactly zero, so a start of 3 expires on the third
	 * tick, and a start of 0 or less never does.
	 */
	public void timer() {
		timeout--;
	}
	
	public int getTimeout() {
		return this.timeout;
	}
}
