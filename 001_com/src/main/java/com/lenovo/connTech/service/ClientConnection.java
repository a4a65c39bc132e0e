/*
 * Manages one client link to a remote host on a fixed port, with the work done on its own handler
 * thread. startWorking creates that thread and must come before connect, which only records the
 * target and posts ConnectRunnable. The runnable builds a MagicConnect, whose callbacks
 * onConnected, onDisconnect and onReceive update mState and forward to the two listeners. On the
 * control port, a keep-alive task pings a silent peer and closes the link if it stays silent.
 * mConnectLocker guards the link, mHandlerLock guards the handler, and the object monitor guards
 * the state fields.
 */
package com.lenovo.connTech.service;

import android.os.Handler;
import android.os.HandlerThread;

import com.android.server.conntech.DMessage;
import com.android.server.conntech.KeepAliveCmd;
import com.android.server.conntech.MagicCommand;
import com.lenovo.connTech.Utils.Utils;
import com.lenovo.connTech.net.MagicConnect;
import com.lenovo.connTech.net.NetDef;
import com.lenovo.connTech.net.TcpConnect;

import java.net.UnknownHostException;

public class ClientConnection implements NetDef, TcpConnect.OnConnectedListener,
TcpConnect.OnDisconnectListener, MagicConnect.OnMagicCommandListener {
	public static final int TYPE_CONTROL_CONNECT = 0;
	public static final int TYPE_DATA_CONNECT = 1;
	public static final int TYPE_IME_CONNECT = 2;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

	/**
	 * Current link. It is read and replaced only under mConnectLocker, because the handler thread,
	 * the keep-alive task and callers of sendCommand or disconnect all use it.
	 */
	private MagicConnect mMagicConnect;

	private Object mConnectLocker = new Object();

	private boolean isWorking = false;
	private int mState = STATE_DISCONNECTED;

	private Handler mHandler;
	private Object mHandlerLock = new Object();

	private ConnectRunnable mConnectRunnable = new ConnectRunnable();
	private String mRemoteAddress;
	private int mPort;

	private OnConnectionChangedListener mListener;
	private OnMagicClientReceive mRecieverListener;
	private long mPeerActivitedTime;
	private boolean isKeepAlive = false;

	/**
	 * Runs every POST_DELAY_INTERVAL, measuring silence since the last connect or received
	 * command. For example, 7000 ms of silence sends a KeepAliveCmd and reschedules. 16000 ms
	 * exceeds 3 × 5000, so the task closes the link and does not reschedule.
	 */
	private Runnable mKeepAliveTask = new Runnable() {
		@Override
		public void run() {
			synchronized(ClientConnection.this) {
				if(isKeepAlive == false) {
					return;
				}
			}
			long elapse = System.currentTimeMillis() - getPeerActivitedTime();
			DMessage.Dprintf(TAG, "mKeepAliveTask.run():elapse " + elapse);
			if (elapse > 3 * KEEP_ALIVE_INTERVAL) {
				synchronized(mConnectLocker) {
					if (null != mMagicConnect) {
						DMessage.Eprintf(TAG, "KeepAlive time out, disconnect");
						mMagicConnect.close();
					}
				}
			} else {
				if (elapse > KEEP_ALIVE_INTERVAL) {
					sendCommand(new KeepAliveCmd("Client2TV"));
				}
				synchronized(mHandlerLock) {
					if (null != mHandler) {
						mHandler.postDelayed(mKeepAliveTask, POST_DELAY_INTERVAL);
					}
				}
			}
		}
	};
	private String TAG;
	private static final long POST_DELAY_INTERVAL = 3000;
	private static final long KEEP_ALIVE_INTERVAL = 5000;

	private synchronized boolean getWorkingState() {
		return isWorking;
	}

	private synchronized void setWorkingState(boolean working) {
		isWorking = working;
	}

	public synchronized int getConnectionState() {
        return mState;
    }

	public synchronized void setConnectionState(int state) {
        mState = state;
    }

	public ClientConnection(OnConnectionChangedListener l, OnMagicClientReceive r, int port, String tag) {
		mListener = l;
		mRecieverListener = r;
		mPort = port;
		TAG = tag;
	}

	/**
	 * A second call while working returns before starting another thread, and the handler is
	 * created only if none exists.
	 */
	public void startWorking() {
		synchronized(this) {
			if(isWorking) {
				return;
			}

			isWorking = true;
		}

		//Worker thread for connection and keep-alive tasks
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();

		synchronized(mHandlerLock) {
			if(mHandler == null) {
				mHandler = new Handler(thread.getLooper());
			}
		}
	}

	/**
	 * The working flag is cleared first, then the link is closed and keep-alive cancelled before
	 * the looper quits. Clearing mHandler turns later posts from connect and keep-alive into
	 * no-ops.
	 */
	public void stopWorking() {
		if(!getWorkingState()) {
			return;
		}

		setWorkingState(false);
		disconnect();
		stopKeepAlive();
		synchronized(mHandlerLock) {
			if(null != mHandler)
				mHandler.getLooper().quit();
			mHandler = null;
		}
	}

	public boolean isConnected(){
	    return getConnectionState() == STATE_CONNECTED;
	}

	public String getRemoteAddress(){
		return mRemoteAddress;
	}

	/**
	 * When already disconnected, the listener is told false at once. Otherwise the link is closed
	 * and dropped, and this method leaves mState unchanged.
	 */
	public void disconnect(){
		DMessage.Dprintf(TAG, "==>disconnect()" + getConnectionState());

		if ((STATE_DISCONNECTED == getConnectionState())) {
			if((null != mListener)){
				mListener.onConnectionChanged(ClientConnection.this,false);
			}
		} else {
			synchronized (mConnectLocker) {
				if(null != mMagicConnect){
					mMagicConnect.close();
					mMagicConnect = null;
				} else
					DMessage.Dprintf(TAG, "null == mMagicConnect");
			}
		}
	}

	public boolean isConnectingWith(String host) {
		return (STATE_DISCONNECTED != getConnectionState())
				&&host.equalsIgnoreCase(mRemoteAddress);
	}

	/**
	 * Only numeric addresses are accepted, and a null parse result does nothing. Asking again for
	 * the host already in progress just reports true. Otherwise mState becomes CONNECTING before
	 * the runnable is posted, since the runnable checks it.
	 */
	public void connect(String host){
		DMessage.Dprintf(TAG, "connect() host " + host);

		String s = Utils.parseNumericAddress(host);
		if (s != null) {
			if (isConnectingWith(s)) {
				DMessage.Dprintf(TAG, " already connect :" + getConnectionState());
				if((null != mListener)){
					mListener.onConnectionChanged(ClientConnection.this,true);
				}
			} else {
				setConnectionState(STATE_CONNECTING);
				mRemoteAddress = s;
				synchronized(mHandlerLock) {
					if(null != mHandler){
						mHandler.post(mConnectRunnable);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the command was handed to a ready link. A null command, a missing
	 * link or a link that is not ready logs an error and returns false.
	 */
	public boolean sendCommand(MagicCommand mc){
		boolean ret = false;
		if (null == mc) {
			DMessage.Eprintf(TAG, "sendCommand: MagicCommand = null");
		} else {
			synchronized(mConnectLocker){
				if(null == mMagicConnect){
					DMessage.Eprintf(TAG, "sendCommand: mMagicConnect = null & mState = " + getConnectionState());
				}
				else{
					if(!mMagicConnect.isReady())
						DMessage.Eprintf(TAG, "sendCommand: mMagicConnect not ready!");
					else {
						mMagicConnect.sendCommandPacket(mc);
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void onDisconnect() {
		DMessage.Dprintf(TAG, "==>onDisconnect()");
		stopKeepAlive();
		setConnectionState(STATE_DISCONNECTED);
		if(null != mListener) {
			mListener.onConnectionChanged(ClientConnection.this,false);
		}
	}

	/**
	 * Reports the IME type for every instance, whatever its port.
	 */
	public int getType() {
		return TYPE_IME_CONNECT;
	}

	/**
	 * A failed attempt is handled exactly like a disconnect. On success, the activity time is
	 * stamped before keep-alive starts.
	 */
	@Override
	public void onConnected(boolean success) {
		DMessage.Dprintf(TAG, "==>onConnected():" + success);
		if(success){
			setConnectionState(STATE_CONNECTED);
			updatePeerActivitedTime();
			startKeepAlive();
			if(null != mListener)
				mListener.onConnectionChanged(ClientConnection.this,true);
		}else{
			onDisconnect();
		}
	}

	/**
	 * Every incoming command counts as peer activity. The listener's result is returned, or false
	 * when there is no listener.
	 */
	@Override
	public boolean onReceive(MagicCommand mc,MagicConnect connection) {
		updatePeerActivitedTime();

		return (null != mRecieverListener) ? mRecieverListener.onReceive(mc, ClientConnection.this)
				: false;
	}

	/**
	 * Runs on the handler thread, and does nothing if the state has left CONNECTING by the time it
	 * runs.
	 */
	private class ConnectRunnable implements Runnable {

		@Override
		public void run() {
			if (STATE_CONNECTING == getConnectionState()) {
				try {
					DMessage.Dprintf(TAG, "ConnectRunnable.run():"+mRemoteAddress+" "+mPort);
					synchronized(mConnectLocker){
                    	// The old link's disconnect listener is removed before closing, so the old
                    	// link can no longer report a disconnect to this object.
                    	if (null != mMagicConnect) {
                    		mMagicConnect.setOnDisconnectListener(null);
                    		mMagicConnect.close();
                    	}
                    	mMagicConnect = new MagicConnect(mRemoteAddress, mPort, ClientConnection.this);
                    	// If stopWorking has cleared the handler, the new link stays unstarted and
                    	// mState stays CONNECTING.
                    	synchronized(mHandlerLock){
                    		if(null == mHandler)
                    			return;
                    		mMagicConnect.setLooper(mHandler.getLooper());
                    	}
                    	mMagicConnect.setReceiverName(TAG + mRemoteAddress);
                    	mMagicConnect.setOnDisconnectListener(ClientConnection.this);
                    	mMagicConnect.setCommandReciever(ClientConnection.this);
                    	mMagicConnect.start();
                    }
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}

			}
		}

	}

	private synchronized void updatePeerActivitedTime() {
		DMessage.Dprintf(TAG, "==>updatePeerActivitedTime():");
		mPeerActivitedTime = System.currentTimeMillis();
	}

	private synchronized long getPeerActivitedTime() {
		return mPeerActivitedTime;
	}

	/**
	 * Only the control port gets keep-alive, and only once until stopKeepAlive resets the flag.
	 * Any stale runs are removed before the first run is posted 3 s later.
	 */
	private synchronized void startKeepAlive() {
		DMessage.Dprintf(TAG, "==>startKeepAlive():isKeepAlive="+isKeepAlive);

		if (mPort == CONTROL_PORT && false == isKeepAlive) {
			isKeepAlive = true;
			updatePeerActivitedTime();
			synchronized(mHandlerLock){
				if (null != mHandler) {
					mHandler.removeCallbacks(mKeepAliveTask);
					mHandler.postDelayed(mKeepAliveTask, POST_DELAY_INTERVAL);
				}
			}
		}
	}

	/**
	 * Clears the flag and cancels posted runs. A run that has already started sees the cleared
	 * flag and stops.
	 */
	private synchronized void stopKeepAlive() {
		DMessage.Wprintf(TAG, "==>stopKeepAlive():isKeepAlive="+isKeepAlive);
		if (isKeepAlive) {
			isKeepAlive = false;
			synchronized(mHandlerLock){
				if (null != mHandler) {
					mHandler.removeCallbacks(mKeepAliveTask);
				}
			}
		}
	}

	public interface OnConnectionChangedListener{
		public void onConnectionChanged(ClientConnection connection,boolean isConnected);
	}

	public interface OnMagicClientReceive{
		public boolean onReceive(MagicCommand mc,ClientConnection connection);
	}
}
