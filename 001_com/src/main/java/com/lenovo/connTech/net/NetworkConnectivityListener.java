/*
 * Tracks whether the device has network connectivity by listening for the system connectivity
 * broadcast. startListening registers this receiver for CONNECTIVITY_ACTION, and stopListening
 * unregisters it and clears the stored extras. In between, each broadcast updates mState and the
 * stored network details, then reports connected or not to the OnConnectivityChangeListener. The
 * listening flag is guarded by the object's lock, so a broadcast that arrives after stopListening
 * is only logged.
 */
package com.lenovo.connTech.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.server.conntech.DMessage;

public class NetworkConnectivityListener extends BroadcastReceiver {
	private static final String TAG = "NetworkConnectivityListener";
	private static final boolean DBG = true;

	public enum State {
		UNKNOWN,
		CONNECTED,
		NOT_CONNECTED
	}

	private Context mContext;

	private boolean mListening = false;

	private OnConnectivityChangeListener mListener;

	/**
	 * Starts as UNKNOWN and keeps its last value after stopListening, which does not reset it.
	 */
	private State mState;

	private NetworkInfo mNetworkInfo;
	private NetworkInfo mOtherNetworkInfo;
	private String mReason;
	private boolean mIsFailover;

	public NetworkConnectivityListener(OnConnectivityChangeListener listener) {
		mListener = listener;
		mState = State.UNKNOWN;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
				&& isListening()) {
			// A missing extra reads as false, so a broadcast without it counts as connected.
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (noConnectivity) {
				mState = State.NOT_CONNECTED;
			} else {
				mState = State.CONNECTED;
			}

			mNetworkInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			mOtherNetworkInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
			mReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
			mIsFailover = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_IS_FAILOVER, false);

			if (DBG) {
				DMessage.Dprintf(TAG, "onReceive(): mNetworkInfo=" + mNetworkInfo
						+ " mOtherNetworkInfo = "
						+ (mOtherNetworkInfo == null ? "[none]" : mOtherNetworkInfo +
						" noConn=" + noConnectivity) + " mState="
						+ mState.toString());
			}
			if (mListener != null) {
				// The listener gets true only for CONNECTED; NOT_CONNECTED maps to false.
				mListener.onConnectivityChange((mState == State.CONNECTED));
			}
		} else {
			if (DBG) {
				DMessage.Wprintf(TAG, "onReceived() called with " + mState.toString()
						+ " and " + intent);
			}
		}

	}

	private synchronized boolean isListening() {
		return mListening;
	}

	public synchronized void startListening(Context context) {
		// A repeat call is ignored, even with a different context, so the receiver is registered
		// only once.
		if (!mListening) {
			// Kept so that stopListening unregisters from the same context that registered.
			mContext = context;

			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(this, filter);
			mListening = true;
		}
	}

	public synchronized void stopListening() {
		if (mListening) {
			mContext.unregisterReceiver(this);
			mContext = null;
			mNetworkInfo = null;
			mOtherNetworkInfo = null;
			mIsFailover = false;
			mReason = null;
			mListening = false;
		}
	}

	public NetworkInfo getNetworkInfo() {
		return mNetworkInfo;
	}

	public NetworkInfo getOtherNetworkInfo() {
		return mOtherNetworkInfo;
	}

	public boolean isFailover() {
		return mIsFailover;
	}

	public String getReason() {
		return mReason;
	}

	public interface OnConnectivityChangeListener {
		void onConnectivityChange(boolean connect);
	}

}
