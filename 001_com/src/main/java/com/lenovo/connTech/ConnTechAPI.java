/*
 * Binds to a remote connection service over AIDL and turns app calls into commands for a TV: key,
 * touch and mouse input, VOD and volume control, TV queries, scanning and connecting. Binder
 * callbacks arrive in receiveCallback, which repackages them as Messages for
 * CallbackManagerHandler on its own HandlerThread, so results, scan and connect outcomes and
 * connection changes reach app callbacks on that one thread. Bind and unbind events go through
 * ApiHandler on the main looper, and a Timer ticks CallbackManager once a second. Requests with a
 * callback are saved in CallbackManager under a composed sequence id so replies and timeouts can
 * find them. Scan and connect each keep one pending callback under its own lock, cleared by the
 * service result or a delayed timeout Runnable, and destroy() releases the binding, timer, IME
 * link and callback thread.
 */
package com.lenovo.connTech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputMethodManager;

import com.android.server.conntech.ClientStateCommand;
import com.android.server.conntech.CommonRequestCmd;
import com.android.server.conntech.ConnTechCommand;
import com.android.server.conntech.DMessage;
import com.android.server.conntech.ErrorCode;
import com.android.server.conntech.ImeCommand;
import com.android.server.conntech.KeyEventCommand;
import com.android.server.conntech.MouseEventCommand;
import com.android.server.conntech.TouchEventCommand;
import com.android.server.conntech.TvRequestCmd;
import com.android.server.conntech.TvStateRequestCmd;
import com.android.server.conntech.UpdateRequestCmd;
import com.android.server.conntech.VodMetaData;
import com.android.server.conntech.VodRequestCmd;
import com.android.server.conntech.VolumeRequestCmd;
import com.lenovo.connTech.net.NetDef;
import com.lenovo.connTech.net.NetworkConnectivityListener;
import com.lenovo.connTech.service.CallbackManager;
import com.lenovo.connTech.service.ClientConnection;
import com.lenovo.pleiades.conntek.IConnCallback;
import com.lenovo.pleiades.conntek.IConnService;
import com.lenovo.pleiades.conntek.TvInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * The object registers itself as the listener for both IME connection changes and network
 * connectivity changes, so those events arrive through onConnectionChanged and
 * onConnectivityChange below.
 */
public class ConnTechAPI implements NetDef, ConnTechInterface,
		ClientConnection.OnConnectionChangedListener,
		NetworkConnectivityListener.OnConnectivityChangeListener {

	private static final String TAG = "ConnTechAPI";
	/**
	 * Runs on mCallbackThread's looper, so every service result, scan or connect outcome,
	 * connection change and error is handled here in arrival order, off both the binder thread and
	 * the main thread.
	 */
	public class CallbackManagerHandler extends Handler {
		String className = "CallbackManagerHandler";

		public CallbackManagerHandler(Looper looper) {
			super(looper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj must hold the ConnTechCallback.CallbackBase whose reply did not arrive in
			// time; it is failed with ERROR_RESPONSE_TIMEOUT.
			case MSG_CALLBACK_TIMEOUT:
				DMessage.Dprintf(TAG, " MSG_CALLBACK_TIMEOUT ");
				ConnTechCallback.CallbackBase callback = (ConnTechCallback.CallbackBase) msg.obj;
				callback.onFail(ErrorCode.ERROR_RESPONSE_TIMEOUT);
				break;
			// Unpacks exactly what onRecvData packed: arg1 is the module, arg2 the action, and the
			// bundle holds seq id, length and bytes; CallbackProcessor matches the seq id to a
			// saved callback.
			case MSG_ON_RECV_DATA:
				DMessage.Dprintf(TAG, "CallbackManagerHandler  MSG_ON_RECV_DATA");
				int moduleId = msg.arg1;
				int actionId = msg.arg2;
				Bundle bundle = msg.getData();
				int recv_lenght = bundle.getInt(KEY_RECV_DATA_LENGTH);
				int recv_seq_id = bundle.getInt(KEY_RECV_SEQ_ID);
				byte[] recv_data = bundle.getByteArray(KEY_RECV_DATA);
				DMessage.Dprintf(TAG, "seqid " + recv_seq_id + " moduleId  "
						+ moduleId + " actionId " + actionId);
				if (recv_data != null) {
					// Only the first byte is logged, or "none" for an empty array.
					DMessage.Dprintf(TAG, "data " + (recv_data.length > 0 ? recv_data[0] : "none"));
					mCallbackProcessor.onReceiveData(recv_seq_id, moduleId,
							actionId, recv_lenght, recv_data);
				} else {
					// Null data is only logged, so any callback saved for this seq id stays
					// pending until its timeout.
					DMessage.Wprintf(TAG, "recv data is null !!!");
				}

				break;

			// Both scan outcomes clear mScanTvCallback under mScanTvLock and cancel mScanTvTask,
			// so the app hears either the service result or the timeout, never both; a result
			// arriving after the timeout finds null and is dropped.
			case MSG_SCAN_TV_FAILED:
				DMessage.Dprintf(TAG, "CallbackManagerHandler MSG_SCAN_TV_FAILED");
				int errorCode = msg.arg1;

				synchronized (mScanTvLock) {
					DMessage.Wprintf(TAG, "MSG_SCAN_TV_FAILED mScanTvCallback "
							+ mScanTvCallback);
					if (mScanTvCallback != null) {
						DMessage.Dprintf(TAG, "mScanTvCallback onFail");
						mScanTvCallback.onFail(errorCode);
						mScanTvCallback = null;
						removeCallbacks(mScanTvTask);
					}
				}
				break;

			case MSG_SCAN_TV_SUCCEED:
				DMessage.Dprintf(TAG, "CallbackManagerHandler MSG_SCAN_TV_SUCCEED");
				// msg.obj is the list set by onScanTvSucceed, which forwards a null list as well,
				// so onSuccess may receive null.
				List<TvInfo> devices = (List<TvInfo>) msg.obj;
				DMessage.Dprintf(TAG, " devices " + devices);
				synchronized (mScanTvLock) {
					DMessage.Wprintf(TAG, "MSG_SCAN_TV_SUCCEED mScanTvCallback "
							+ mScanTvCallback);
					if (mScanTvCallback != null) {
						DMessage.Dprintf(TAG, "mScanTvCallback onSuccess");
						mScanTvCallback.onSuccess(devices);
						mScanTvCallback = null;
						removeCallbacks(mScanTvTask);
					}
				}
				break;
			// Notifications carry no seq id, so CallbackProcessor gets only module, action, length
			// and bytes.
			case MSG_ON_RECV_NOTIFY_DATA:
				DMessage.Dprintf(TAG, "MSG_ON_RECV_NOTIFY_DATA");

				int notifyModuleId = msg.arg1;
				int notifyActionId = msg.arg2;

				Bundle notifyBundle = msg.getData();
				int notifyLength = notifyBundle.getInt(KEY_NOTIFY_LENGTH);
				byte[] notifyData = notifyBundle.getByteArray(KEY_NOTIFY_DATA);

				DMessage.Dprintf(TAG, " notifyModuleId  " + notifyModuleId
						+ " notifyActionId " + notifyActionId);

				mCallbackProcessor.onReceiveNotifyData(notifyModuleId,
						notifyActionId, notifyLength, notifyData);

				break;

			// State 0 is treated as connected throughout the methods below; every other value
			// counts as not connected.
			case MSG_CONNECTION_CHANGED:
				DMessage.Dprintf(TAG, "MSG_CONNECTION_CHANGED");
				Bundle connection = msg.getData();
				TvInfo info = connection.getParcelable(KEY_TV_INFO);
				int state = connection.getInt(KEY_CONNECTION_STATE);
				notifyAppConnectionStatus(info, state);

				break;
			case MSG_AIDL_ON_ERROR:
				DMessage.Dprintf(TAG, "MSG_AIDL_ON_ERROR");
				// The seq id in arg1 lets CallbackProcessor find the callback saved for that
				// request; the errorCode variable is the one declared in the MSG_SCAN_TV_FAILED
				// case, which shares the switch's scope.
				int seqId = msg.arg1;
				errorCode = msg.arg2;
				mCallbackProcessor.onReceiveError(seqId, errorCode);
				break;
				
			default:
				super.handleMessage(msg);
				break;
			}
		}

		/**
		 * A null info is logged and nothing else changes. Otherwise the address is saved, then a
		 * pending connectTv callback receives the result only if mKey matches the reported id or
		 * ip; any other report goes to mNotifyCallback. Example: connectTv(t, "abc", null, cb)
		 * sets mKey to "abc"; a report with id "abc" and state 0 calls cb.onConnectSuccess, clears
		 * mKey and cancels the timeout, while a report with id "xyz" goes to mNotifyCallback
		 * instead.
		 */
		private void notifyAppConnectionStatus(TvInfo info, int state) {
			DMessage.Dprintf(TAG, "notifyAppConnectionStatus  info " + info
					+ " state " + state);

			if (info == null) {
				DMessage.Eprintf(TAG, "tv info is null !");

			} else if (6 == state) {

				// State 6 only closes the IME link; the saved address, mTvConnected and all app
				// callbacks are left untouched.
				DMessage.Eprintf(TAG, "service notify disconnect IME");
				getImeConnect().disconnect();

			} else {

				// Any non-zero state closes the IME link first; state 0 keeps it so
				// checkImeReconnect can decide later.
				if (state != 0) {
					DMessage.Eprintf(TAG, "service notify disconnect IME");
					getImeConnect().disconnect();
				}

				String tvIp = info.getLocalIp();
				String tvId = info.getId();
				DMessage.Dprintf(TAG, "info id " + tvId + " ip " + tvIp);

				// Runs before the callback checks, so mTvConnected and the address follow the
				// report even when no callback is listening.
				saveConnectAddress(tvIp, state);

				ConnTechCallback.ConnectTvCallback connectTvCallback = null;
				synchronized (mConnTvLock) {
					DMessage.Dprintf(TAG, "mConnectTvCallback "
							+ mConnectTvCallback + " mNotifyCallback "
							+ mNotifyCallback + " mKey " + mKey);
					if (mConnectTvCallback == null && mNotifyCallback == null) {
						DMessage.Wprintf(TAG, " no callback to notify connect status ");
						return;
					} else {
						// mKey holds the id or ip given to connectTv; id is tried first, then ip,
						// so a report naming either one claims the pending callback.
						if (tvId != null && mKey.equals(tvId)) {
							connectTvCallback = mConnectTvCallback;
						} else if (tvIp != null && mKey.equals(tvIp)) {
							connectTvCallback = mConnectTvCallback;
						}
					}

				}

				DMessage.Dprintf(TAG, "connectTvCallback " + connectTvCallback);
				if (connectTvCallback == null) {
					notifyConnectionStateChanged(info, state,
							mNotifyCallback);
				} else {
					// The pending connect is cleared and its timeout task removed under the lock
					// before the callback runs, so mConnectTvTask cannot fire a second
					// onConnectFail; the callback itself is invoked outside the lock.
					synchronized (mConnTvLock) {
						mConnectTvCallback = null;
						mKey = "";
						removeCallbacks(mConnectTvTask);
					}
					notifyConnectTvCallback(info, state, connectTvCallback);
				}
			}

		}

		/**
		 * The values set here gate sendCommand, sendNotifyCommand, notifyUiState, the sensor calls
		 * and sendImeCommand through isTVConnected, and supply the address that checkImeReconnect
		 * connects to.
		 */
		private void saveConnectAddress(String tvIp, int state) {
			DMessage.Dprintf(TAG, "saveConnectAddress tvIp " + tvIp + " state "
					+ state);
			if (state == 0) {

				mConnectedAddress = tvIp;
				mTvConnected = true;
			} else {

				mConnectedAddress = "";
				mTvConnected = false;
			}

		}

		/**
		 * On success the IME link is checked against the new address; on failure the raw state is
		 * passed as the error code and the app is told to stop IME input.
		 */
		private void notifyConnectTvCallback(TvInfo info, int state,
				ConnTechCallback.ConnectTvCallback callback) {
			DMessage.Dprintf(TAG, "notifyConnectTvCallback  info " + info
					+ " state " + state + " callback " + callback);
			if (callback == null) {
				DMessage.Wprintf(TAG, "connectTvCallback is nulll");
			} else {

				if (state == 0) {

					DMessage.Dprintf(TAG, " ConnectTvCallback onConnectSuccess ");
					callback.onConnectSuccess(info);
					checkImeReconnect();

				} else {

					DMessage.Dprintf(TAG, " ConnectTvCallback onConnectFail ");
					callback.onConnectFail(info, state);
					DMessage.Dprintf(TAG, "notify stop Input ,mNotifyCallback "
							+ mNotifyCallback);
					if (mNotifyCallback != null) {
						mNotifyCallback.onImeStopInput();
					}

				}
			}
		}

		/**
		 * State 0 maps to CONNECTED, every other state to DISCONNECTED, and the raw state is
		 * passed alongside; the calls go through the mNotifyCallback field, which is the object
		 * passed in at the only call site.
		 */
		private void notifyConnectionStateChanged(TvInfo info, int state,
				ConnTechCallback.NotificationCallback notifyCallback) {
			DMessage.Dprintf(TAG, "notifyConnectionStateChanged  info " + info
					+ " state " + state + " notifyCallback " + notifyCallback);
			if (notifyCallback == null) {
				DMessage.Wprintf(TAG, "notifyCallback is nulll");
			} else {
				if (state == 0) {

					DMessage.Dprintf(TAG, " NotifyCallback onConnectionStateChanged CONNECTED");
					mNotifyCallback.onConnectionStateChanged(info,
							ConnectionStatus.CONNECTED, state);
					checkImeReconnect();

				} else {
					
					DMessage.Dprintf(TAG, " NotifyCallback onConnectionStateChanged DISCONNECTED");
					mNotifyCallback.onConnectionStateChanged(info,
							ConnectionStatus.DISCONNECTED, state);
					mNotifyCallback.onImeStopInput();
				}
			}

		}
		
		/**
		 * Depends on saveConnectAddress having just stored the new address; if the IME link is not
		 * already with it, app input is stopped and the link is pointed at that address.
		 */
		private void checkImeReconnect() {
			DMessage.Dprintf(TAG, "checkImeReconnect()");
			if(!getImeConnect().isConnectingWith(getTVAddress())){
				DMessage.Dprintf(TAG, "reconnect IME");
				if (mNotifyCallback != null) {
					mNotifyCallback.onImeStopInput();
				}
				getImeConnect().connect(getTVAddress());
			}
				
		}
	}

	/**
	 * Created in initialize before the service is bound, so receiveCallback always has a handler
	 * to post to.
	 */
	private CallbackManagerHandler mCallbackHandler = null;
	private ClientConnection mImeConnect;

	public ConnTechCallback.NotificationCallback getNotifyCallback() {
		return mNotifyCallback;
	}

	/**
	 * mSeqId keeps the last composed request id; mSequenceId is the running counter behind it;
	 * mCallbackId is -1 until registerCallback returns an id.
	 */
	private int mSeqId = 0;

	private int mCallbackId = -1;
	private int mSequenceId = 0;

	/**
	 * Starts true; saveConnectAddress and disconnectTv are what change it.
	 */
	private boolean mTvConnected = true;

	private IConnService mConnTechService = null;

	private CallbackManager mCallbackManager = null;
	private CallbackProcessor mCallbackProcessor = null;

	private HandlerThread mCallbackThread = null;
	private CommandManager mCommandManager = null;

	private String mConnectedAddress = "";
	private ConnTechCallback.NotificationCallback mNotifyCallback = null;

	/**
	 * Lowest timeout, in seconds, passed to the service for scanTv and connectTv.
	 */
	private static final int THREDHOLD_SCAN_TV_TIMEOUT = 10;

	private EditorInfo mEditorInfo = null;
	private ExtractedText mExtractedText = null;
	private MagicEditText mEditor = null;
	private NetworkConnectivityListener mConnectivityListener = null;
	private ApiHandler mApiHandler = null;
	private Context mContext;
	/**
	 * The Timer runs mCallbackScanTask on its own thread, calling CallbackManager.callbackTimer
	 * once per second.
	 */
	private Timer mCallbackScanTimer = new Timer();
	private TimerTask mCallbackScanTask = new TimerTask() {

		@Override
		public void run() {

			mCallbackManager.callbackTimer();
		}
	};

	private static String SERVICE_NAME = "com.lenovo.pleiades.conntek.pad";

	/**
	 * The binder is stored here and registration is deferred to ApiHandler, so registerCallback
	 * and the availability callbacks run on the main looper.
	 */
	private ServiceConnection mConnTechConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			DMessage.Dprintf(TAG, "==> onServiceConnected  mConnTechService "
					+ mConnTechService);
			mConnTechService = IConnService.Stub.asInterface(service);

			DMessage.Dprintf(TAG, "mApiHandler " + mApiHandler);
			if (mApiHandler != null) {
				mApiHandler.sendEmptyMessage(MSG_ON_SERVICE_CONNECTED);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			DMessage.Dprintf(TAG, "==>onServiceDisconnected():");
			mConnTechService = null;

			DMessage.Dprintf(TAG, "mApiHandler " + mApiHandler);
			if (mApiHandler != null) {
				mApiHandler.sendEmptyMessage(MSG_ON_SERVICE_DISCONNECTED);
			}
		}
	};

	/**
	 * After a bind it registers receiveCallback and reports availability; after a disconnect it
	 * reports failure and rebinds.
	 */
	public class ApiHandler extends Handler {

		public ApiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DMessage.Dprintf(TAG, " mApiHandler thread id :"
					+ Thread.currentThread().getId());
			switch (msg.what) {

			case MSG_ON_SERVICE_CONNECTED:

				DMessage.Dprintf(TAG, "MSG_ON_SERVICE_CONNECTED mNotifyCallback "
						+ mNotifyCallback);
				try {
					// The previous mCallbackId, -1 on the first bind, is passed in and replaced by
					// the returned id, which becomes the top byte of every request seq id and is
					// sent with scanTv and connectTv.
					mCallbackId = mConnTechService.registerCallback(
							mCallbackId, receiveCallback);
					DMessage.Dprintf(TAG, " mCallbackId " + mCallbackId);

					if (mNotifyCallback != null) {
						mNotifyCallback.onServiceAvailable(true,
								ErrorCode.ERROR_CREATE_SUCCESS);
					}
				} catch (RemoteException e) {

					// A failed registration is reported to the app with
					// ERROR_REGISTER_CALLBACK_FAIL, and the stack trace is printed only when a
					// notify callback exists.
					if (mNotifyCallback != null) {
						mNotifyCallback.onServiceAvailable(false,
								ErrorCode.ERROR_REGISTER_CALLBACK_FAIL);
						e.printStackTrace();
					}
				}

				break;

			case MSG_ON_SERVICE_DISCONNECTED:

				DMessage.Dprintf(TAG, "MSG_ON_SERVICE_DISCONNECTED mNotifyCallback "
						+ mNotifyCallback);
				if (mNotifyCallback != null) {
					mNotifyCallback.onServiceAvailable(false,
							ErrorCode.ERROR_SERVICE_BIND_FAIL);
					// Rebinding happens only inside this null check, so without a notify callback
					// the service is not rebound after a disconnect.
					bindAIDLService();

				}

				break;

			}

		}

	}

	/**
	 * Called on binder threads; each method copies its arguments into a Message for
	 * mCallbackHandler rather than touching shared state. onRecvFile, onConnectSucceed and
	 * onConnectFailed do nothing, so connect outcomes reach the app only through
	 * onConnectionStatusChanged.
	 */
	private IConnCallback receiveCallback = new IConnCallback.Stub() {
		String className = "IConnCallback";

		@Override
		public void onRecvData(int seqId, int moduleId, int actionId,
				byte[] data, int length) throws RemoteException {
			DMessage.Dprintf(className, "onRecvData(): moduleId " + moduleId
					+ "  actionId " + actionId + " length" + length);

			Message msg = new Message();

			msg.what = MSG_ON_RECV_DATA;
			msg.arg1 = moduleId;
			msg.arg2 = actionId;

			Bundle bundle = new Bundle();
			bundle.putInt(KEY_RECV_SEQ_ID, seqId);
			bundle.putInt(KEY_RECV_DATA_LENGTH, length);
			bundle.putByteArray(KEY_RECV_DATA, data);
			msg.setData(bundle);

			mCallbackHandler.sendMessage(msg);

		}

		@Override
		public void onRecvFile(int seqId, int moduleId, int actionId,
				String filepath) throws RemoteException {

		}

		@Override
		public void onConnectSucceed(String id, String ip)
				throws RemoteException {

		}

		@Override
		public void onConnectFailed(String id, String ip, int errorCode)
				throws RemoteException {

		}

		@Override
		public void onScanTvFailed(int errorCode) throws RemoteException {
			DMessage.Dprintf(className, "onScanTvFailed errorCode " + errorCode);

			Message msg = new Message();
			msg.what = MSG_SCAN_TV_FAILED;
			msg.arg1 = errorCode;
			mCallbackHandler.sendMessage(msg);

		}

		@Override
		public void onScanTvSucceed(List<TvInfo> devices)
				throws RemoteException {
			DMessage.Dprintf(className, "onScanTvSucceed  devices " + devices);

			// The size check only adds a log line; the list is forwarded as is, including null or
			// empty.
			if (devices != null) {
				if (devices.size() > 0) {
					DMessage.Dprintf(className, " devices size :" + devices.size());

				}
			}

			Message msg = new Message();
			msg.what = MSG_SCAN_TV_SUCCEED;
			msg.obj = devices;

			mCallbackHandler.sendMessage(msg);

		}

		// The TvInfo travels as a Parcelable in the bundle, together with the raw state, and is
		// read back in MSG_CONNECTION_CHANGED.
		@Override
		public void onConnectionStatusChanged(TvInfo info, int state)
				throws RemoteException {

			DMessage.Dprintf(className, "onConnectionStatusChanged  " + "info "
					+ info);
			Message msg = new Message();
			msg.what = MSG_CONNECTION_CHANGED;

			Bundle tvBundle = new Bundle();
			tvBundle.putParcelable(KEY_TV_INFO, info);
			tvBundle.putInt(KEY_CONNECTION_STATE, state);

			msg.setData(tvBundle);

			mCallbackHandler.sendMessage(msg);
		}

		@Override
		public void onRecvNotify(int moduleId, int actionId, byte[] data,
				int length) throws RemoteException {
			DMessage.Dprintf(className, "onRecvNotify moduleId " + moduleId
					+ " actionId " + actionId + " length " + length);

			Message msg = new Message();
			msg.what = MSG_ON_RECV_NOTIFY_DATA;
			msg.arg1 = moduleId;
			msg.arg2 = actionId;

			Bundle notifyBundle = new Bundle();
			notifyBundle.putByteArray(KEY_NOTIFY_DATA, data);
			notifyBundle.putInt(KEY_NOTIFY_LENGTH, length);
			msg.setData(notifyBundle);

			mCallbackHandler.sendMessage(msg);

		}

		// The seq id and error code travel in arg1 and arg2, with no bundle.
		@Override
		public void onError(int seqId, int errorCode) throws RemoteException {
			DMessage.Dprintf(className,"onError seqId " + seqId + " errorCode " + errorCode);
			Message msg = new Message();
			msg.what = MSG_AIDL_ON_ERROR;
			msg.arg1 = seqId;
			msg.arg2 = errorCode;

			mCallbackHandler.sendMessage(msg);
			
		}

	};

	/**
	 * Posted on mCallbackHandler by resetTaskTimer from scanTv; it fails any scan still pending
	 * with ERROR_RESPONSE_TIMEOUT, and the scan result cases remove it when the service answers
	 * first.
	 */
	private Runnable mScanTvTask = new Runnable() {

		@Override
		public void run() {
			synchronized (mScanTvLock) {
				DMessage.Wprintf(TAG, "ScanTv Timeout mScanTvCallback "
						+ mScanTvCallback);
				if (mScanTvCallback != null) {
					mScanTvCallback.onFail(ErrorCode.ERROR_RESPONSE_TIMEOUT);
					mScanTvCallback = null;
				}
			}
		}
	};

	/**
	 * Fails a still-pending connect with ERROR_RESPONSE_TIMEOUT, building a TvInfo from the ip and
	 * id that connectTv recorded, then clears the callback and key so a late status report goes to
	 * mNotifyCallback.
	 */
	private Runnable mConnectTvTask = new Runnable() {

		@Override
		public void run() {
			synchronized (mConnTvLock) {
				if (mConnectTvCallback != null) {
					DMessage.Dprintf(TAG, "mConnectTvTask  onConnectFail mKey "
							+ mKey);
					TvInfo info = new TvInfo("", mTvIp, "", mTvId, "", "", "");
					mConnectTvCallback.onConnectFail(info,
							ErrorCode.ERROR_RESPONSE_TIMEOUT);
					mConnectTvCallback = null;
					mKey = "";
				}
			}

		}
	};
	/**
	 * Only one scan can be pending; a new scanTv call replaces this callback without notifying the
	 * previous one.
	 */
	private ConnTechCallback.ScanTvCallback mScanTvCallback = null;
	private Object mScanTvLock = new Object();

	private Object mConnTvLock = new Object();
	private String mTvId = "";
	private String mTvIp = "";
	/**
	 * The id, or the ip when id is null, from the last connectTv; reset to "" once the connect
	 * completes or times out.
	 */
	private String mKey = "";
	private ConnTechCallback.ConnectTvCallback mConnectTvCallback = null;

	/**
	 * notifyUiState stores its argument here before checking it, so this field can hold a value
	 * other than UI_CONTROLLER or UI_DATA.
	 */
	private int mUiState = UI_DATA;

	/**
	 * Set true by showMagicEditText and false by stopInput.
	 */
	boolean mIsInputing = false;
	
	/**
	 * State notifications use their own counter and CALLID_STATECHANGE as the top byte, so their
	 * seq ids stay apart from ordinary requests built with mCallbackId.
	 */
	private int mNotifySequenceId = 0;
	private int mNotifySeqId = 0;
	
	
	/**
	 * The notify callback is stored before initialize binds the service, so the first
	 * onServiceAvailable can reach it.
	 */
	public ConnTechAPI(Context c, ConnTechCallback.NotificationCallback callback) {
		DMessage.Dprintf(TAG, "ConnTechAPI() Context " + c + " NotificationCallback "
				+ callback);
		mContext = c;
		mNotifyCallback = callback;
		Looper looper = c.getMainLooper();
		mApiHandler = new ApiHandler(looper);
		initialize();
	}

	/**
	 * Order matters: the callback thread and handler come first because receiveCallback, the
	 * timeout tasks and CallbackManager all post to it; the service is bound afterwards, then the
	 * command manager, the IME connection and the connectivity listener.
	 */
	private void initialize() {
		mCallbackThread = new HandlerThread("ConnTechAPI callbackThread ");
		mCallbackThread.start();

		Looper looper = mCallbackThread.getLooper();
		mCallbackHandler = new CallbackManagerHandler(looper);

		mCallbackManager = CallbackManager.getInstance();
		mCallbackManager.setHandler(mCallbackHandler);

		// Constructing CallbackProcessor on the callback thread puts it first in that thread's
		// FIFO queue, so it exists before any later message that uses it is handled.
		mCallbackHandler.post(new Runnable() {

			@Override
			public void run() {
				mCallbackProcessor = new CallbackProcessor(ConnTechAPI.this,
						mCallbackManager);

			}
		});

		startCallbackTimer();
		bindAIDLService();

		mCommandManager = new CommandManager(this);
		mCommandManager.setImeStateNotifyCallback(mNotifyCallback);

		// The IME link reports back through onConnectionChanged and hands incoming IME data to
		// mCommandManager.
		mImeConnect = new ClientConnection(ConnTechAPI.this, mCommandManager,
				IME_PORT, "ImeConnect");
		mImeConnect.startWorking();
		
		mConnectivityListener = new NetworkConnectivityListener(this);
		mConnectivityListener.startListening(mContext);
		
	}

	/**
	 * On connect the editor info is requested at once so startInput has data to show; on loss the
	 * app is told to stop input.
	 */
	@Override
	public void onConnectionChanged(ClientConnection connection,
			boolean connected) {
		DMessage.Dprintf(TAG, "IME onConnectionChanged(): connected "
				+ connected);

		if (connected) {
			DMessage.Dprintf(TAG, " sendCommand: IME_GET_EDITORINFO");
			getImeConnect().sendCommand(
					ImeCommand.obtain(ImeCommand.IME_GET_EDITORINFO));
		} else {
			DMessage.Dprintf(TAG, "mNotifyCallback " + mNotifyCallback);
			if (mNotifyCallback != null) {
				mNotifyCallback.onImeStopInput();
			}

		}

	}

	public ClientConnection getImeConnect() {
		return mImeConnect;
	}

	public String getTVAddress() {
		return mConnectedAddress;
	}

	private void startCallbackTimer() {
		DMessage.Dprintf(TAG, "startCallbackTimer() mCallbackScanTimer "
				+ mCallbackScanTimer);

		// Starts at once with a fixed 1000 ms period, so each tick runs on the Timer thread
		// regardless of the handler threads.
		mCallbackScanTimer.scheduleAtFixedRate(mCallbackScanTask, 0, 1000);
	}

	/**
	 * Unregisters mCallbackId only while a binder is held; unbindService runs in every case.
	 */
	private void unbindAIDLService() {

		DMessage.Dprintf(TAG, "unbindAIDLService() mConnTechService "
				+ mConnTechService);
		if (mConnTechService != null) {

			try {
				DMessage.Dprintf(TAG, "mCallbackId  " + mCallbackId);
				mConnTechService.unregisterCallback(mCallbackId);
			} catch (RemoteException e) {
				DMessage.Eprintf(TAG, "RemoteException " + e.getMessage());
				e.printStackTrace();
			}

		}

		mContext.unbindService(mConnTechConnection);
	}

	/**
	 * Returns SERVICE_NOT_BOUND or TV_NOT_CONNECTED without sending. Otherwise the callback is
	 * saved before sending so even a fast reply finds it, and sendCommandData removes it again if
	 * the remote call throws.
	 */
	private ResultValue sendCommand(ConnTechCommand cmd,
			ConnTechCallback.CallbackBase callback, int timeout, int priority) {

		DMessage.Dprintf(TAG, "sendCommand cmd " + cmd + " callback " + callback
				+ " timeout " + timeout + " priority " + priority);


		ResultValue value = ResultValue.SUCCESS;

		DMessage.Dprintf(TAG, "mConnTechService " + mConnTechService + " isTVConnected() "
				+ isTVConnected());

		if (mConnTechService == null) {
			value = ResultValue.SERVICE_NOT_BOUND;
		} else if (!isTVConnected()) {
			value = ResultValue.TV_NOT_CONNECTED;
		} else {
			// 2: no response expected, 3: response expected
			if (callback == null) {
				cmd.setFlag(FLAG_NO_CALLBACK);
			} else {
				cmd.setFlag(FLAG_NORMAL);
			}
			// The counter advances only for requests that pass both checks. Example: mCallbackId 3
			// and mSequenceId 5 give seq id 0x03000005.
			mSequenceId++;
			mSeqId = getSeqId(mCallbackId, mSequenceId);

			if (callback != null) {
				mCallbackManager.saveCallback(mSeqId, cmd.getModuleId(),
						cmd.getActionId(), timeout, callback);
			}

			value = sendCommandData(cmd, callback, timeout, mSeqId, priority);
		}

		return value;

	}

	/**
	 * The command is serialised by writeDataToBytes and its array length is sent alongside; on
	 * RemoteException the saved callback for seqId is deleted and REMOTE_WRITE_ERROR returned.
	 */
	private ResultValue sendCommandData(ConnTechCommand cmd,
			ConnTechCallback.CallbackBase callback, int timeout, int seqId, int priority) {
		DMessage.Dprintf(TAG, "sendCommandData cmd " + cmd + " callback " + callback
				+ " timeout " + timeout + " seqId " + seqId + " priority "
				+ priority);
		byte[] data = cmd.writeDataToBytes();
		int length = data.length;
		try {
			DMessage.Dprintf(TAG, "AIDL sendData begin");

			mConnTechService.sendData(seqId, cmd.getModuleId(),
					cmd.getActionId(), cmd.getFlag(), priority, data, length);

			DMessage.Dprintf(TAG, "seqId " + seqId + " moduleId "
					+ cmd.getModuleId() + " actionId " + cmd.getActionId()
					+ "  ctrlFlag " + cmd.getFlag() + " priority " + priority
					+ "  length " + length);
			DMessage.Dprintf(TAG, "AIDL sendData end");

		} catch (RemoteException e) {
			e.printStackTrace();
			mCallbackManager.deleteCallback(seqId);
			return ResultValue.REMOTE_WRITE_ERROR;
		}

		return ResultValue.SUCCESS;

	}

	/**
	 * Same checks and flag rules as sendCommand, but seq ids come from mNotifySequenceId under
	 * CALLID_STATECHANGE.
	 */
	private ResultValue sendNotifyCommand(ConnTechCommand cmd,
			ConnTechCallback.CallbackBase callback, int timeout, int priority) {

		DMessage.Dprintf(TAG, "sendNotifyCommand cmd " + cmd + " callback " + callback
				+ " timeout " + timeout + " priority " + priority);


		ResultValue value = ResultValue.SUCCESS;

		DMessage.Dprintf(TAG, "mConnTechService " + mConnTechService + " isTVConnected() "
				+ isTVConnected());

		if (mConnTechService == null) {
			value = ResultValue.SERVICE_NOT_BOUND;
		} else if (!isTVConnected()) {
			value = ResultValue.TV_NOT_CONNECTED;
		} else {
			if (callback == null) {
				cmd.setFlag(FLAG_NO_CALLBACK);
			} else {
				cmd.setFlag(FLAG_NORMAL);
			}
			mNotifySequenceId++;
			mNotifySeqId = getSeqId(CALLID_STATECHANGE, mNotifySequenceId);

			if (callback != null) {
				mCallbackManager.saveCallback(mNotifySeqId, cmd.getModuleId(),
						cmd.getActionId(), timeout, callback);
			}

			value = sendCommandData(cmd, callback, timeout, mNotifySeqId, priority);
		}

		return value;

	}
	
	/**
	 * Setting the package pins the intent to one app; BIND_AUTO_CREATE starts the service if it is
	 * not running, and onServiceConnected follows asynchronously.
	 */
	private void bindAIDLService() {
		DMessage.Dprintf(TAG, "bindAIDLService  SERVICE_NAME " + SERVICE_NAME);
		Intent intent = new Intent(SERVICE_NAME);
		intent.setPackage("com.lenovo.pleiades.conntek");
		mContext.bindService(intent, mConnTechConnection,
				Context.BIND_AUTO_CREATE);

	}

	// callback id in the top byte, sequence number in the lower 24 bits
	private int getSeqId(int callbackId, int sequenceId) {

		// Example: callbackId 2 and sequenceId 0x1000001 give 0x02000000 plus 0x000001, that is
		// 0x02000001; bits of the sequence above 24 are dropped, so the low part restarts at 0
		// after 0xFFFFFF, and while mCallbackId is still -1 the top byte is 0xFF.
		int seqId = 0;
		seqId += callbackId << 24;

		seqId = seqId + (0x00FFFFFF & (sequenceId));
		return seqId;

	}

	/**
	 * Reflects the last saved connection state, not a live query to the service.
	 */
	private boolean isTVConnected() {
		return mTvConnected;
	}

	/**
	 * Key, touch and mouse events are fire-and-forget: no callback, timeout 0 and priority 3, so
	 * nothing is saved in CallbackManager.
	 */
	@Override
	public ResultValue sendKeyEvent(int keyCode, int action) {

		DMessage.Dprintf(TAG, "sendKeyEvent keyCode " + keyCode + " action " + action);
		KeyEventCommand cmd = KeyEventCommand
				.obtainKeyEventCmd(keyCode, action);
		return sendCommand(cmd, null, 0, 3);
	}

	@Override
	public ResultValue sendTouchEvent(float[] data, boolean isEnd) {
		DMessage.Dprintf(TAG, "sendKeyEvent");
		TouchEventCommand cmd = TouchEventCommand.obtainTouchEventCmd(data,
				isEnd);

		return sendCommand(cmd, null, 0, 3);
	}

	/**
	 * Timeout is in seconds. Example: timeout 20 sends 19 to the service and arms a local timer of
	 * 20 s; timeout 5 gives 4, raised to 10, so the service gets 10 and the local timer 11 s, one
	 * second after the service's own limit.
	 */
	@Override
	public ResultValue scanTv(int timeout, ConnTechCallback.ScanTvCallback callback) {

		DMessage.Dprintf(TAG, "scanTv timeout " + timeout + " ScanTvCallback " + callback);
		ResultValue value = ResultValue.SUCCESS;

		DMessage.Dprintf(TAG, "mConnTechService " + mConnTechService);

		if (mConnTechService == null) {
			value = ResultValue.SERVICE_NOT_BOUND;

		} else {

			try {
				int realTimeout = timeout - 1;
				realTimeout = (realTimeout >= THREDHOLD_SCAN_TV_TIMEOUT) ? realTimeout
						: THREDHOLD_SCAN_TV_TIMEOUT;

				// The lock covers re-arming the timer, storing the callback and the remote call,
				// so a scan result handled on the callback thread sees either the old or the new
				// request, never a mix.
				synchronized (mScanTvLock) {
					resetTaskTimer(realTimeout + 1, mScanTvTask);
					mScanTvCallback = callback;
					mConnTechService.scanTv(mCallbackId, realTimeout);
					DMessage.Dprintf(TAG, "scanTv mScanTvCallback "
							+ mScanTvCallback);
				}

			} catch (RemoteException e) {
				e.printStackTrace();
				value = ResultValue.SERVICE_NOT_BOUND;
			}
		}

		return value;
	}

	/**
	 * Any earlier post of the same task is removed first, so repeated calls keep only one pending
	 * timeout; seconds become milliseconds, e.g. 11 gives 11000 ms.
	 */
	private void resetTaskTimer(int timeout, Runnable task) {
		DMessage.Dprintf(TAG, "resetTaskTimer timeout " + timeout);

		long delayMillions = 1000L * timeout;
		mCallbackHandler.removeCallbacks(task);
		mCallbackHandler.postDelayed(task, delayMillions);
	}

	/**
	 * A given ip must be a dotted IPv4 string; with a valid request the same timeout clamp as
	 * scanTv applies, and mKey prefers the id. If the remote call throws, SERVICE_NOT_BOUND is
	 * returned while the callback and timeout stay armed, so the timeout later reports
	 * onConnectFail.
	 */
	@Override
	public ResultValue connectTv(int timeout, String id, String ip,
			ConnTechCallback.ConnectTvCallback callback) {

		DMessage.Dprintf(TAG, "connectTv  id " + id + " ip " + ip
				+ "  ConnectTvCallback " + callback);

		ResultValue value = ResultValue.SUCCESS;


		DMessage.Dprintf(TAG, " mConnTechService " + mConnTechService);

		// An ip that is given must be a dotted IPv4 string; a call with an id and no ip connects
		// by id. A call with both null is rejected.
		if ((id == null && ip == null)
				|| (ip != null && !InetAddressUtils.isIPv4Address(ip))) {
			DMessage.Dprintf(TAG, "return ResultValue PARAMETER INVALID");
			value = ResultValue.INVALID_PARAMETER;

		} else if (mConnTechService == null) {
			DMessage.Dprintf(TAG, "return ResultValue SERVICE_NOT_BOUND  ");
			value = ResultValue.SERVICE_NOT_BOUND;

		} else {

			try {
				int realTimeout = timeout - 1;

				realTimeout = (realTimeout >= THREDHOLD_SCAN_TV_TIMEOUT) ? realTimeout
						: THREDHOLD_SCAN_TV_TIMEOUT;
				synchronized (mConnTvLock) {
					resetTaskTimer(realTimeout + 1, mConnectTvTask);
					mConnectTvCallback = callback;
					if (id != null) {
						mKey = id;
					} else if (ip != null) {
						mKey = ip;
					}
					mConnTechService.connectTv(mCallbackId, id, ip, realTimeout);
					// The id and ip are recorded only after the remote call returns, for
					// mConnectTvTask to put in its failure TvInfo.
					mTvId = id;
					mTvIp = ip;

					DMessage.Dprintf(TAG, " mKey " + mKey + " mTvId " + mTvId
							+ " mTvIp " + mTvIp);

				}
			} catch (RemoteException e) {
				DMessage.Dprintf(TAG, "RemoteException " + e.getMessage());
				e.printStackTrace();
				return ResultValue.SERVICE_NOT_BOUND;
			}
		}

		return value;
	}

	/**
	 * mTvConnected is cleared as soon as the remote call returns, without waiting for a status
	 * callback.
	 */
	@Override
	public ResultValue disconnectTv() {
		DMessage.Dprintf(TAG, "disconnectTv()  mConnTechService " + mConnTechService);
		ResultValue value = ResultValue.SUCCESS;

		if (mConnTechService == null) {
			value = ResultValue.SERVICE_NOT_BOUND;
		} else {
			try {
				mConnTechService.disconnectTv();
				mTvConnected = false;
			} catch (RemoteException e) {
				e.printStackTrace();
				value = ResultValue.SERVICE_NOT_BOUND;
			}
		}
		return value;
	}

	@Override
	public ConnectionStatus getConnectionStatus() {

		DMessage.Dprintf(TAG, "getConnectionStatus()  mConnTechService " + mConnTechService);
		ConnectionStatus status = ConnectionStatus.DISCONNECTED;
		if (mConnTechService == null) {

			status = ConnectionStatus.DISCONNECTED;

		} else {

			try {
				// The service returns an ordinal into ConnectionStatus; an index outside the
				// enum's range is not caught here and throws ArrayIndexOutOfBoundsException.
				int stateIndex = mConnTechService.getConnectionStatus();
				status = ConnectionStatus.values()[stateIndex];

			} catch (RemoteException e) {
				e.printStackTrace();
				status = ConnectionStatus.DISCONNECTED;
			}
		}
		return status;
	}

	/**
	 * VOD, volume and query requests all use sendCommand with priority 4 and the caller's timeout;
	 * a null callback sends the command without awaiting a reply.
	 */
	@Override
	public ResultValue vodGetCurrentPos(int timeout, ConnTechCallback.GetCurrentPosCallback callback) {
		DMessage.Dprintf(TAG, "vodGetCurrentPos   timeout " + timeout
				+ " GetCurrentPosCallback " + callback);
		VodRequestCmd cmd = VodRequestCmd.obtainGetPositionCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue vodSetCurrentPos(int timeout, int pos,
			ConnTechCallback.ControlCallback callback) {

		DMessage.Dprintf(TAG,"vodSetCurrentPos  timeout "+timeout + " pos "
				+ pos+ " ControlCallback " + callback);
		
		VodRequestCmd cmd = VodRequestCmd.obtainSetPositionCmd(pos);
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue vodResume(int timeout, int pos, ConnTechCallback.ControlCallback callback) {

		ResultValue value = ResultValue.SUCCESS;
		DMessage.Dprintf(TAG, "vodResume pos " + pos);
		// A negative position is rejected before any command is built.
		if (pos < 0) {
			value = ResultValue.INVALID_PARAMETER;
		} else {
			VodRequestCmd cmd = VodRequestCmd.obtainResumePlayCmd(pos);
			value = sendCommand(cmd, callback, timeout, 4);
		}
		return value;
	}

	@Override
	public ResultValue vodPause(int timeout, ConnTechCallback.ControlCallback callback) {

		DMessage.Dprintf(TAG, "vodPause");
		VodRequestCmd cmd = VodRequestCmd.obtainPausePlayCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue vodForward(int timeout, ConnTechCallback.ControlCallback callback) {

		DMessage.Dprintf(TAG, "vodForward");
		VodRequestCmd cmd = VodRequestCmd.obtainForwardCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue vodBackward(int timeout, ConnTechCallback.ControlCallback callback) {

		DMessage.Dprintf(TAG, "vodBackward");
		VodRequestCmd cmd = VodRequestCmd.obtainBackwardCmd();
		return sendCommand(cmd, callback, timeout, 4);

	}

	@Override
	public ResultValue vodGetCurrentMetaData(int timeout,
			ConnTechCallback.GetCurrentMetaData callback) {

		DMessage.Dprintf(TAG, "vodGetCurrentMetaData  timeout "+timeout+
				" GetCurrentMetaData "+callback);
		VodRequestCmd cmd = VodRequestCmd.obtainGetMetaDataCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue vodPlaySpecificVod(int timeout, VodMetaData meta,
			ConnTechCallback.ControlCallback callback) {

		ResultValue value = ResultValue.SUCCESS;

		DMessage.Dprintf(TAG," vodPlaySpecificVod() timeout "+timeout
				+" meta "+meta+" ControlCallback "+callback);

		// A null meta is rejected before any command is built.
		if (meta == null) {

			value = ResultValue.INVALID_PARAMETER;

		} else {
			DMessage.Dprintf(TAG, " VodMetaData vodId " + meta.getVodId()
					+ " contentModel " + meta.getContentModel() + " vodIndex "
					+ meta.getVodIndex() + " playPostion "
					+ meta.getPlayPosition());
			VodRequestCmd cmd = VodRequestCmd.obtainPlaySpecificVodCmd(meta);
			value = sendCommand(cmd, callback, timeout, 4);
		}
		return value;
	}

	/**
	 * Teardown must run once the object is no longer used: it unbinds, cancels the timer, stops
	 * the IME link and the connectivity listener, and quits the callback looper, after which
	 * messages posted there are not handled.
	 */
	@Override
	public void destroy() {
		DMessage.Dprintf(TAG, "destroy()");
		unbindAIDLService();
		
		mCallbackScanTimer.cancel();
		mImeConnect.stopWorking();
		mConnectivityListener.stopListening();
		mCallbackHandler.getLooper().quit();
	}

	public int getUIState() {
		return mUiState;
	}

	/**
	 * Invalid states still overwrite mUiState; for a valid state on a connected TV the controller
	 * state first asks the IME link for editor info, then a ClientStateCommand goes out through
	 * the notify channel without a callback.
	 */
	@Override
	public ResultValue notifyUiState(int state) {
		
		DMessage.Dprintf(TAG, "notifyUiState state " + state);

		ResultValue value = ResultValue.SUCCESS;
		mUiState = state;
		// 2: control state, 1: data state
		if ((UI_CONTROLLER != state)
				&& (UI_DATA != state)) {

			value = ResultValue.INVALID_PARAMETER;
		} else if (!isTVConnected()) {
			value = ResultValue.TV_NOT_CONNECTED;
		} else {
			// getUIState() now returns the state just stored, so this is the same test as
			// UI_CONTROLLER == state.
			if (UI_CONTROLLER == getUIState()) {
				DMessage.Dprintf(TAG, "notifyUIState():IME_GET_EDITORINFO");
				sendImeCommand(ImeCommand
						.obtain(ImeCommand.IME_GET_EDITORINFO));
			}

			ClientStateCommand cmd;
			if (UI_CONTROLLER == state) {
				cmd = ClientStateCommand.obtainControlStateCmd();
			} else {
				cmd = ClientStateCommand.obtainDataStateCmd();
			}

			value = sendNotifyCommand(cmd, null, 0, 4);

		}

		return value;
	}

	/**
	 * Returns false without sending when the TV is not connected; otherwise the result comes from
	 * the IME connection.
	 */
	@Override
	public boolean sendImeCommand(ImeCommand cmd) {

		DMessage.Dprintf(TAG, "sendImeCommand() isTvConnected  " + isTVConnected());

		boolean result = false;
		if (isTVConnected()) {
			result = mImeConnect.sendCommand(cmd);
		}

		return result;
	}

	/**
	 * A null argument is ignored and the previous editor info kept.
	 */
	public void setEditorInfo(EditorInfo ei) {

		DMessage.Dprintf(TAG, "setEditorInfo  EditorInfo " + ei);

		if (ei != null) {
			mEditorInfo = ei;
		}

	}

	/**
	 * A null argument is ignored and the previous extracted text kept.
	 */
	public void setExtractedText(ExtractedText et) {

		DMessage.Dprintf(TAG, "setExtractedText  ExtractedText " + et);

		if (et != null) {
			mExtractedText = et;
		}

	}

	/**
	 * Needs both editor info and extracted text to have arrived; otherwise returns false and
	 * leaves the view alone. The editor is remembered so stopInput can hide it.
	 */
	@Override
	public boolean startInput(MagicEditText me) {

		DMessage.Dprintf(TAG, "startInput  mEditorInfo " + mEditorInfo + " mExtractedText "
				+ mExtractedText);

		boolean result = false;

		if (mEditorInfo != null && mExtractedText != null) {

			mEditor = me;
			showMagicEditText(me, mEditorInfo, mExtractedText);
			result = true;
		}

		return result;
	}

	/**
	 * mIsInputing is cleared in every case, but the view is hidden and the keyboard dismissed only
	 * when the remembered editor is visible, and only then is true returned.
	 */
	@Override
	public boolean stopInput() {

		DMessage.Dprintf(TAG, "stopInput ");
		boolean result = false;
		mIsInputing = false;
		if (mEditor != null && mEditor.getVisibility() == View.VISIBLE) {

			mEditor.setVisibility(View.GONE);
			mEditor.clearFocus();

			DMessage.Wprintf(TAG, "hide soft input ");
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditor.getWindowToken(), 0);

			result = true;

		}
		return result;

	}

	/**
	 * A visible editor is hidden first so it is re-initialised from a hidden state; it is
	 * initialised from the fields, which are the same objects startInput checked. Focus is
	 * requested before showSoftInput, which acts on the focused view.
	 */
	private void showMagicEditText(MagicEditText editor, EditorInfo ei,
			ExtractedText et) {

		DMessage.Dprintf(TAG, "showMagicEditText");
		mIsInputing = true;
		if (editor.getVisibility() == View.VISIBLE) {
			editor.setVisibility(View.GONE);
			editor.clearFocus();
		}

		editor.initMagicInformation(this, mEditorInfo, mExtractedText);
		editor.setVisibility(View.VISIBLE);
		editor.requestFocus();

		DMessage.Wprintf(TAG, "show soft input ");
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(editor, 0);

	}

	/**
	 * A false result from the service is reported as REMOTE_WRITE_ERROR, a RemoteException as
	 * SERVICE_NOT_BOUND.
	 */
	@Override
	public ResultValue enableSensor() {

		DMessage.Dprintf(TAG, "enableSensor() ");
		ResultValue value = ResultValue.SUCCESS;
		boolean result = false;
		DMessage.Dprintf(TAG, "mConnTechService " + mConnTechService + " isTVConnected() "
				+ isTVConnected());

		if (mConnTechService == null) {
			value = ResultValue.SERVICE_NOT_BOUND;

		} else if (!isTVConnected()) {
			value = ResultValue.TV_NOT_CONNECTED;
		} else {
			try {
				DMessage.Dprintf(TAG, "startSensor");
				result = mConnTechService.startSensor();
				value = result ? ResultValue.SUCCESS
						: ResultValue.REMOTE_WRITE_ERROR;
			} catch (RemoteException e) {
				e.printStackTrace();
				value = ResultValue.SERVICE_NOT_BOUND;
			}
		}
		return value;
	}

	/**
	 * Same checks and result mapping as enableSensor.
	 */
	@Override
	public ResultValue disableSensor() {

		DMessage.Dprintf(TAG, "disableSensor()");
		ResultValue value = ResultValue.SUCCESS;
		boolean result = false;
		DMessage.Dprintf(TAG, "mConnTechService " + mConnTechService + " isTVConnected() "
				+ isTVConnected());

		if (mConnTechService == null) {
			value = ResultValue.SERVICE_NOT_BOUND;

		} else if (!isTVConnected()) {
			value = ResultValue.TV_NOT_CONNECTED;
		} else {
			try {
				DMessage.Dprintf(TAG, "stopSensor");
				result = mConnTechService.stopSensor();
				value = result ? ResultValue.SUCCESS
						: ResultValue.REMOTE_WRITE_ERROR;
			} catch (RemoteException e) {
				e.printStackTrace();
				value = ResultValue.SERVICE_NOT_BOUND;
			}
		}
		return value;
	}

	@Override
	public ResultValue getCurrentVolume(int timeout,
			ConnTechCallback.GetVolumeCallback callback) {
		DMessage.Dprintf(TAG, "getCurrentVolume timeout " + timeout
				+ " GetVolumeCallback " + callback);
		VolumeRequestCmd cmd = VolumeRequestCmd.obtainGetVolumeCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue setCurrentVolume(int timeout, int volume,
			ConnTechCallback.ControlCallback callback) {
		DMessage.Dprintf(TAG, "setCurrentVolume timeout" + timeout + " volume "
				+ volume + " ControlCallback " + callback);
		ResultValue value = ResultValue.SUCCESS;

		// Only negative volumes are rejected here; no upper bound is checked.
		if (volume < 0) {
			value = ResultValue.INVALID_PARAMETER;
		} else {
			VolumeRequestCmd cmd = VolumeRequestCmd.obtainSetVolumeCmd(volume);
			value = sendCommand(cmd, callback, timeout, 4);
		}
		return value;
	}

	@Override
	public ResultValue volumeUp(int timeout, ConnTechCallback.ControlCallback callback) {

		DMessage.Dprintf(TAG, "volumeUp");
		VolumeRequestCmd cmd = VolumeRequestCmd.obtainVolumeUpCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue volumeDown(int timeout, ConnTechCallback.ControlCallback callback) {

		DMessage.Dprintf(TAG, "volumeDown");
		VolumeRequestCmd cmd = VolumeRequestCmd.obtainVolumeDownCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue mute(int timeout, ConnTechCallback.ControlCallback callback) {

		DMessage.Dprintf(TAG, "mute");
		VolumeRequestCmd cmd = VolumeRequestCmd.obtainMuteCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	/**
	 * Account info, TV state, version, prepare-update and programme id all follow the same request
	 * pattern with priority 4.
	 */
	@Override
	public ResultValue getAccountInfo(int timeout, ConnTechCallback.GetAccountInfoCallback callback) {
		DMessage.Dprintf(TAG, "getAccountInfo timeout " + timeout
				+ " GetAccountInfoCallback " + callback);
		CommonRequestCmd cmd = CommonRequestCmd.obtainGetAccountInfoCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue getTvState(int timeout, ConnTechCallback.GetTvStateCallback callback) {
		DMessage.Dprintf(TAG, "getTvState timeout " + timeout
				+ " GetTvStateCallback " + callback);
		TvStateRequestCmd cmd = TvStateRequestCmd.obtainTvStateCommand();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue getTvTabVersion(int timeout, ConnTechCallback.GetTvTabVersionCallback callback) {
		DMessage.Dprintf(TAG, "getTvTabVersion timeout " + timeout
				+ " GetTvTabVersionCallback " + callback);
		UpdateRequestCmd cmd = UpdateRequestCmd.obtainGetVersionCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue prepareUpdate(int timeout, ConnTechCallback.PrepareUpdateCallback callback) {
		DMessage.Dprintf(TAG, "prepareUpdate timeout " + timeout
				+ " PrepareUpdateCallback " + callback);
		UpdateRequestCmd cmd = UpdateRequestCmd.obtainPrepareUpdateCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	@Override
	public ResultValue getCurrentProgrammeId(int timeout,
			ConnTechCallback.GetCurrentProgrammeIdCallback callback) {
		DMessage.Dprintf(TAG, "getCurrentProgrammeId timeout " + timeout
				+ " GetCurrentProgrammeIdCallback " + callback);
		TvRequestCmd cmd = TvRequestCmd.obtainGetProgrammeIdCmd();
		return sendCommand(cmd, callback, timeout, 4);
	}

	/**
	 * Only loss of connectivity acts, by closing the IME link; regaining it does nothing here, and
	 * the link is reopened by checkImeReconnect on the next connected status.
	 */
	@Override
	public void onConnectivityChange(boolean isAvailable) {
		DMessage.Dprintf(TAG, " wifi onConnectivityChange isAvailable "
				+ isAvailable);
		if (!isAvailable) {
			DMessage.Dprintf(TAG, "");
			mImeConnect.disconnect();
		}

	}
	
	
	/**
	 * Mouse events are fire-and-forget like key and touch events, with priority 3 and no saved
	 * callback.
	 */
	@Override
	public ResultValue sendMouseEvent(float[] data, boolean isEnd){
		
		DMessage.Dprintf(TAG, "sendMouseEvent  isEnd "+isEnd);
		MouseEventCommand cmd = MouseEventCommand.obtainMouseEventCmd(data, isEnd);
		return sendCommand(cmd, null, 0, 3);
		
	}
}
