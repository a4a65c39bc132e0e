/*
 * Runs a TV connection state machine on an Android Handler. Each message is dispatched first on
 * the current state and then on msg.what, and each transition goes through an enter...State method
 * that sets mNetState and starts or stops that state's worker. The workers are discovery threads,
 * a TCP connect thread, and timer tasks for waiting and reconnecting. They run off the handler
 * thread and report back by posting messages through sendMassage, so handleMessage makes its
 * transitions on the handler's own thread. Once connected, the shared receiver and sender
 * singletons are bound to the socket and to this handler, and registered app callbacks hear of
 * status changes through onCallbackMethod.
 */
package com.lenovo.pleiades.conntek;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lenovo.pleiades.conntek.common.ConnTeckConstant;
import com.lenovo.pleiades.conntek.discovery.DiscoveryMessage;
import com.lenovo.pleiades.conntek.transfer.DataPackageReceiver;
import com.lenovo.pleiades.conntek.transfer.DataPackageSender;
import com.lenovo.pleiades.conntek.utils.DMessage;
import com.lenovo.pleiades.conntek.utils.WifiUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class StateMachineHandler extends Handler {
	private final static String TAG = "StateMachineHandler";

	/**
	 * Process-wide singletons. setDataThread binds them to the live socket and to this handler,
	 * and the enter...State methods start, pause or stop them.
	 */
	private DataPackageReceiver mRecvThread = DataPackageReceiver.getInstance();
	private DataPackageSender mSendThread = DataPackageSender.getInstance();

	/**
	 * Read first by handleMessage, so the meaning of a message depends on it; starts as idle.
	 */
	private int mNetState = ConnTeckConstant.State_idle;
	private TvInfo mCurrentTvInfo;
	/**
	 * The TV the caller asked for. ConnectThread and ReconnectingTask compare a connected TV's id
	 * with it and drop results that belong to an earlier request.
	 */
	private TvInfo mExpectedTvInfo;
	/**
	 * Total connect budget in seconds, 10 by default. ConnectThread gives its TCP connect this
	 * budget minus FOUND_TV_TIME_OUT.
	 */
	private int mTimeout = 10;

	private UserInputConnectThread mUserInputConnectThread;
	/**
	 * Ids of the app callbacks to notify. Each id is looked up in mCallbackMap and matched against
	 * the entries of mCallbacks.
	 */
	private ArrayList<Integer> mAppCallBackIdList;
	private Context mContext;

	private WifiUtils mWifiUtils;
	private FoundTvThread mFoundTvThread;
	private ConnectThread mConnectThread;
	private WaitingTask mWaitingTask;
	private ReconnectingTask mReconnectingTask;
	/**
	 * Socket of the active connection. The connect and reconnect workers set it, and closeSocket
	 * closes it when the connection is left.
	 */
	private Socket mCurrentSocket;

	/**
	 * Maps a callback id to the IConnCallback that is also registered in mCallbacks.
	 * onCallbackMethod reads both, so they must be set through the setters before any
	 * notification.
	 */
	private Hashtable<Integer, IConnCallback> mCallbackMap = null;

	private RemoteCallbackList<IConnCallback> mCallbacks = null;

	public StateMachineHandler(Context context) {
		mContext = context;
		mWifiUtils = new WifiUtils(mContext);
		mAppCallBackIdList = new ArrayList<Integer>();
	}

	/**
	 * Messages not listed for the current state are only logged. Outside the connected state,
	 * MSG_Connect always flags old workers to stop and restarts discovery.
	 */
	public void handleMessage(Message msg) {
		switch (mNetState) {
		case ConnTeckConstant.State_idle: // idle
			switch (msg.what) {
			case ConnTeckConstant.MSG_Connect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_idle +  ConnTeckConstant.MSG_Connect  ");
				// Stopping old workers first keeps their pending timeout timers from posting
				// MSG_Connect_TV_Not_Found into the new attempt.
				stopOldThread();
				enterFoundTVState((TvInfo) msg.obj);
				break;

			default:
				DMessage.Wprintf(TAG, " ConnTeckConstant.State_idle +  default: " + msg.what);
				break;
			}
			break;

		case ConnTeckConstant.State_FoundTV: // found TV
			switch (msg.what) {
			case ConnTeckConstant.MSG_Connect_TV_Found:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_FoundTV +  ConnTeckConstant.MSG_Connect_TV_Found  ");
				stopOldThread();
				enterConnectingState((TvInfo) msg.obj);
				break;

			// Posted by the FOUND_TV_TIME_OUT timer of FoundTvThread or UserInputConnectThread
			// when that thread was not stopped first.
			case ConnTeckConstant.MSG_Connect_TV_Not_Found:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_FoundTV +  ConnTeckConstant.MSG_Connect_TV_Not_Found  ");
				stopOldThread();
				enterWaitingState((TvInfo) msg.obj);
				break;

			case ConnTeckConstant.MSG_Disconnect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Connecting +  ConnTeckConstant.MSG_Disconnect  ");
				enterIdleState();
				break;

			case ConnTeckConstant.MSG_Connect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_FoundTV +  ConnTeckConstant.MSG_Connect ");
				stopOldThread();
				enterFoundTVState((TvInfo) msg.obj);
				break;

			default:
				DMessage.Wprintf(TAG, " ConnTeckConstant.State_FoundTV +  default: " + msg.what);
				break;
			}
			break;

		case ConnTeckConstant.State_Connecting: // connecting
			switch (msg.what) {
			// ConnectThread has already called setDataThread before posting success, so entering
			// connected only starts the data threads.
			case ConnTeckConstant.MSG_Connect_Success:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Connecting +  ConnTeckConstant.MSG_Connect_Success  ");
				enterConnectedState((TvInfo) msg.obj);
				break;
			// Covers both a TCP timeout and an id mismatch in ConnectThread. Waiting notifies
			// ERROR_CONNECT_LOST.
			case ConnTeckConstant.MSG_Connect_Fail:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Connecting +  ConnTeckConstant.MSG_Connect_Fail  ");
				enterWaitingState((TvInfo) msg.obj);
				break;
			case ConnTeckConstant.MSG_Disconnect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Connecting +  ConnTeckConstant.MSG_Disconnect  ");
				enterIdleState();
				break;
			case ConnTeckConstant.MSG_Connect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Connecting +  ConnTeckConstant.MSG_Connect ");
				stopOldThread();
				enterFoundTVState((TvInfo) msg.obj);
				break;
			default:
				DMessage.Wprintf(TAG, " ConnTeckConstant.State_Connecting +  default:  " + msg.what);
				break;
			}
			break;

		case ConnTeckConstant.State_Connected: // connected
			switch (msg.what) {
			case ConnTeckConstant.MSG_ConnException:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Connected +  ConnTeckConstant.MSG_IOException  " + mNetState);
				String oldIp = "/" + ((TvInfo) msg.obj).getLocalIp();
				InetAddress nowIp = mCurrentSocket.getInetAddress();
				DMessage.Eprintf(TAG, " oldIp" + oldIp);
				DMessage.Eprintf(TAG, " newIp" + nowIp.toString() + !oldIp.equals(nowIp.toString()));
				if (oldIp != null && oldIp.equals(nowIp.toString())) {
					onCallbackMethod(mAppCallBackIdList, (TvInfo) msg.obj, ConnTeckConstant.ERROR_CONNECT_DISCONNECT);
					enterReconnectingState((TvInfo) msg.obj);
				}
				break;

			case ConnTeckConstant.MSG_Connect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Connected +  ConnTeckConstant.MSG_Connect  ");

				TvInfo msgTvInfo = (TvInfo) msg.obj;
				// A non-null id equal to the current TV means it is already connected, so success
				// is reported again and nothing is touched. Any other TV tears down the data
				// threads and socket, reports disconnect, and discovery starts for the new TV.
				if (msgTvInfo.getId() != null && msgTvInfo.getId().equals(mCurrentTvInfo.getId())) {
					DMessage.Wprintf(TAG, "connect to the same tv");
					onCallbackMethod(mAppCallBackIdList, mCurrentTvInfo, ConnTeckConstant.ERROR_CONNECT_SUCCESS);
				} else {
					DMessage.Wprintf(TAG, "connect to the other tv");
					mRecvThread.stop();
					mSendThread.stop();
					closeSocket();
					stopOldThread();
					onCallbackMethod(mAppCallBackIdList, msgTvInfo, ConnTeckConstant.ERROR_CONNECT_DISCONNECT);
					enterFoundTVState(msgTvInfo);
				}
				break;

			case ConnTeckConstant.MSG_Disconnect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Connected +  ConnTeckConstant.MSG_Disconnect  ");
				enterIdleState();
				break;

			default:
				DMessage.Wprintf(TAG, " ConnTeckConstant.State_Connected +  default: " + msg.what);
				break;
			}
			break;

		case ConnTeckConstant.State_Waiting: // waiting
			switch (msg.what) {
			case ConnTeckConstant.MSG_Connect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Waiting +  ConnTeckConstant.MSG_Connect  ");
				if (mWaitingTask != null) {
					mWaitingTask.setWaitingTaskStop(true);
				}
				stopOldThread();
				enterFoundTVState((TvInfo) msg.obj);
				break;
			case ConnTeckConstant.MSG_Disconnect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Waiting +  ConnTeckConstant.MSG_Disconnect  ");
				enterIdleState();
				break;
			// Ends waiting early, but only when the online TV's id equals the expected TV's id.
			// Other TVs coming online are ignored.
			case ConnTeckConstant.MSG_TvOnline:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_Waiting +  ConnTeckConstant.MSG_TvOnline  ");
				if (mExpectedTvInfo != null) {
					TvInfo msgTvInfo = (TvInfo) msg.obj;
					DMessage.Dprintf(TAG, "msgTvInfo.getId()" + msgTvInfo.getId());
					DMessage.Dprintf(TAG, "mExpectedTvInfo.getId()" + mExpectedTvInfo.getId());
					if (msgTvInfo.getId().equals(mExpectedTvInfo.getId())) {
						if (mWaitingTask != null) {
							mWaitingTask.setWaitingTaskStop(true);
						}
						enterFoundTVState(msgTvInfo);
					}
				}
				break;
			default:
				DMessage.Wprintf(TAG, " ConnTeckConstant.State_Waiting +  default: " + msg.what);
				break;
			}
			break;

		case ConnTeckConstant.State_ReConnecting: // reconnecting
			switch (msg.what) {
			// The state is still ReConnecting when enterConnectedState runs, so the sender keeps
			// the packages it buffered while paused.
			case ConnTeckConstant.MSG_Connect_Success:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_ReConnecting +  ConnTeckConstant.MSG_Connect_Success  ");
				enterConnectedState((TvInfo) msg.obj);
				break;

			case ConnTeckConstant.MSG_Connect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_ReConnecting +  ConnTeckConstant.MSG_Connect  ");
				if (mReconnectingTask != null) {
					mReconnectingTask.setReconnectingTaskStop(true);
				}
				stopOldThread();
				enterFoundTVState((TvInfo) msg.obj);
				break;
			// A reconnect makes a single attempt, and its failure drops to waiting.
			case ConnTeckConstant.MSG_Connect_Fail:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_ReConnecting +  ConnTeckConstant.MSG_Connect_Fail  ");
				enterWaitingState((TvInfo) msg.obj);
				break;
			case ConnTeckConstant.MSG_Disconnect:
				DMessage.Dprintf(TAG, " ConnTeckConstant.State_ReConnecting +  ConnTeckConstant.MSG_Disconnect  ");
				enterIdleState();
				break;
			default:
				DMessage.Wprintf(TAG, " ConnTeckConstant.State_ReConnecting +  default: " + msg.what);
				break;
			}
			break;
		default:
			DMessage.Wprintf(TAG, " Handler +  State: " + mNetState);
			break;
		}
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it are seen by
	 * notifications.
	 */
	public void setmAppCallBackIdList(ArrayList<Integer> mAppCallBackIdList) {
		this.mAppCallBackIdList = mAppCallBackIdList;
	}

	public void setExpectedTvInFo(TvInfo tvInfo) {
		mExpectedTvInfo = tvInfo;
	}

	public TvInfo getExpectedTvInFo() {
		return mExpectedTvInfo;
	}

	/**
	 * Seconds; see mTimeout.
	 */
	public void setConnectTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void setCallbackMap(Hashtable<Integer, IConnCallback> mCallbackMap) {
		this.mCallbackMap = mCallbackMap;
	}

	public void setCallbacks(RemoteCallbackList<IConnCallback> mCallbacks) {
		this.mCallbacks = mCallbacks;
	}

	public void setCurrentSocket(Socket mCurrentSocket) {
		this.mCurrentSocket = mCurrentSocket;
	}

	/**
	 * A failed close is only logged, and mCurrentSocket keeps its reference either way.
	 */
	public void closeSocket() {
		try {
			if (mCurrentSocket != null) {
				DMessage.Eprintf(TAG, "Close Socket " + mCurrentSocket);
				mCurrentSocket.close();
			}
		} catch (IOException e) {
			DMessage.Eprintf(TAG, "Close Socket Fail");
		}
	}

	public TvInfo getCurrentTvInfo() {
		return mCurrentTvInfo;
	}

	/**
	 * Only sets stop flags; it neither interrupts nor joins. Each worker sees its flag at its next
	 * check, and timers already scheduled still fire but skip posting.
	 */
	public void stopOldThread() {
		if (mFoundTvThread != null) {
			mFoundTvThread.StopFoundTv(true);
		}
		if (mUserInputConnectThread != null) {
			mUserInputConnectThread.stopUserInputConnect(true);
		}
		if (mWaitingTask != null) {
			mWaitingTask.setWaitingTaskStop(true);
		}
		if (mConnectThread != null) {
			mConnectThread.setConnectThreadStop(true);
		}
		if (mReconnectingTask != null) {
			mReconnectingTask.setReconnectingTaskStop(true);
		}
	}

	/**
	 * Runs one broadcast over mCallbacks per id and calls onConnectionStatusChanged on each
	 * registered callback equal to the one mapped to that id. For example, ids [3, 7] give two
	 * broadcasts. Each beginBroadcast must be paired with finishBroadcast, which the
	 * RemoteException path also does before returning, so any remaining callbacks and ids are
	 * skipped.
	 */
	private void onCallbackMethod(ArrayList<Integer> appCallBackIdList, TvInfo info, int state) {
		Iterator<Integer> iter = appCallBackIdList.iterator();
		while (iter.hasNext()) {
			int callbackid = iter.next();
			// Uses the same lock as other code that synchronizes on ConnTechService.class, so
			// broadcasts never overlap.
			synchronized (ConnTechService.class) {
				int j = mCallbacks.beginBroadcast();
				for (int i = 0; i < j; i++) {
					IConnCallback callback = mCallbacks.getBroadcastItem(i);
					if (callback.equals(mCallbackMap.get(callbackid))) {
						DMessage.Dprintf(TAG, "callback find though callbackid:" + callbackid);
						try {
							callback.onConnectionStatusChanged(info, state);
							DMessage.Eprintf(TAG, "Callback onConnectionStatusChanged " + state + info.getModel());
						} catch (RemoteException e) {
							e.printStackTrace();
							DMessage.Eprintf(TAG, "Callback onConnectSucceed Fail");
							mCallbacks.finishBroadcast();
							return;
						}
					}
				}
				mCallbacks.finishBroadcast();
			}
		}
	}

	/**
	 * Must run before MSG_Connect_Success is posted, so the threads that enterConnectedState
	 * starts already use the new socket and TvInfo and report to this handler.
	 */
	public void setDataThread(Socket socket, TvInfo tvInfo) {
		mRecvThread.setSocket(socket);
		mSendThread.setSocket(socket);
		mSendThread.setCurrentTvInfo(tvInfo);
		mRecvThread.setCurrentTvInfo(tvInfo);
		mSendThread.setHandler(this);
		mRecvThread.setHandler(this);
	}

	/**
	 * Callable from any thread. The message is queued, and handleMessage handles it later on the
	 * handler's thread against whatever state is current then.
	 */
	public void sendMassage(int what, Object obj) {
		Message msg = obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}

	/**
	 * Full teardown of data threads, socket and workers. mCurrentTvInfo and mExpectedTvInfo are
	 * left as they are.
	 */
	private void enterIdleState() {
		mNetState = ConnTeckConstant.State_idle;
		DMessage.Dprintf(TAG, "enterIdleState:" + mNetState);
		mRecvThread.stop();
		mSendThread.stop();
		closeSocket();
		stopOldThread();
	}

	private void enterFoundTVState(TvInfo info) {
		mNetState = ConnTeckConstant.State_FoundTV;
		DMessage.Dprintf(TAG, "enterFoundTVState:" + mNetState);
		// A null id means only an address is known, so a directed UDP request goes to that IP.
		// With an id, FoundTvThread broadcasts and then unicasts across the subnet.
		if (info.getId() == null) {
			DMessage.Eprintf(TAG, "getId null");
			mUserInputConnectThread = new UserInputConnectThread(ConnTeckConstant.SEARCH_SERVER_PORT, info);
			mUserInputConnectThread.start();
		} else {
			mFoundTvThread = new FoundTvThread(ConnTeckConstant.SEARCH_SERVER_PORT, info);
			mFoundTvThread.start();
		}
	}

	private void enterConnectingState(TvInfo info) {
		mNetState = ConnTeckConstant.State_Connecting;
		DMessage.Dprintf(TAG, "enterConnectingState:" + mNetState);

		mConnectThread = new ConnectThread(info);
		mConnectThread.start();
	}

	/**
	 * From ReConnecting the sender buffer is kept, and from any other state it is cleared. The 30
	 * ms sleep blocks the handler thread before the state flips. Success is reported only if at
	 * least one of the receiver or sender is not paused.
	 */
	private void enterConnectedState(TvInfo info) {
		mCurrentTvInfo = info;

		if (mNetState != ConnTeckConstant.State_ReConnecting) {
			mSendThread.clearBufferPackage();
		}

		mRecvThread.start();
		mSendThread.start();
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mNetState = ConnTeckConstant.State_Connected;
		DMessage.Dprintf(TAG, "enterConnectedState:" + mNetState);

		if (!mRecvThread.getPauseStatus() || !mSendThread.getPauseStatus()) {
			onCallbackMethod(mAppCallBackIdList, info, ConnTeckConstant.ERROR_CONNECT_SUCCESS);
		}

	}

	/**
	 * Pauses rather than stops the data threads, so the sender's buffer survives. One reconnect
	 * attempt is scheduled ONE_SECOND later on a new Timer.
	 */
	private void enterReconnectingState(TvInfo info) {
		mNetState = ConnTeckConstant.State_ReConnecting;
		DMessage.Dprintf(TAG, "enterReconnectingState:" + mNetState);
		mRecvThread.pause();
		mSendThread.pause();
		closeSocket();

		mReconnectingTask = new ReconnectingTask(info);
		Timer timer = new Timer();
		timer.schedule(mReconnectingTask, ConnTeckConstant.ONE_SECOND);
	}

	/**
	 * ERROR_CONNECT_LOST is sent before teardown. WaitingTask then starts polling after
	 * ONE_SECOND.
	 */
	private void enterWaitingState(TvInfo info) {
		mNetState = ConnTeckConstant.State_Waiting;
		DMessage.Dprintf(TAG, "enterWaitingState:" + mNetState);
		onCallbackMethod(mAppCallBackIdList, info, ConnTeckConstant.ERROR_CONNECT_LOST);
		mRecvThread.stop();
		mSendThread.stop();
		closeSocket();

		mWaitingTask = new WaitingTask(info);
		Timer timer = new Timer();
		timer.schedule(mWaitingTask, ConnTeckConstant.ONE_SECOND);
	}

	/**
	 * Sets the state directly without an enter method's side effects, so no worker is started or
	 * stopped.
	 */
	public void changeNetState(int mNetState) {

		this.mNetState = mNetState;
	}

	public int getNetState() {
		return mNetState;
	}

	/**
	 * The stop flag is set from the handler thread by stopOldThread or the waiting-state cases.
	 * The loop reads it after each sleep.
	 */
	private class WaitingTask extends TimerTask {
		private TvInfo waitingTaskTvInfo;
		private boolean isWaitingTaskStop;

		public WaitingTask(TvInfo waitingTaskTvInfo) {
			Thread.currentThread().setName("Handler WaitingTask");
			this.waitingTaskTvInfo = waitingTaskTvInfo;
			isWaitingTaskStop = false;
		}

		public void setWaitingTaskStop(boolean isWaitingTaskStop) {
			this.isWaitingTaskStop = isWaitingTaskStop;
		}

		/**
		 * Polls every 10 s until Wi-Fi is on or the task is stopped. It then posts MSG_Connect, so
		 * the handler's thread enters the found-TV state.
		 */
		public void run() {
			while (!isWaitingTaskStop) {
				DMessage.Wprintf(TAG, " WaitingTask run");
				try {
					Thread.sleep(ConnTeckConstant.WAITTASK_CONNECT_TIMEOUT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The flag is checked again after the sleep, so a task stopped during the sleep
				// posts nothing.
				if (mWifiUtils.getWifiEnabled() && !isWaitingTaskStop) {
					sendMassage(ConnTeckConstant.MSG_Connect, waitingTaskTvInfo);
					break;
				}
			}

		}
	}

	/**
	 * Makes one TCP connect to the TV's IP on TCP_SERVER_PORT, waiting at most
	 * TCP_RECONNECT_TIME_OUT.
	 */
	private class ReconnectingTask extends TimerTask {
		private Socket reconnectingTaskSocket;
		private TvInfo reconnectingTaskTvInfo;
		private boolean isReconnectingTaskStop;

		public ReconnectingTask(TvInfo reconnectingTaskTvInfo) {
			Thread.currentThread().setName("Handler ReconnectingTask");
			this.reconnectingTaskTvInfo = reconnectingTaskTvInfo;
			isReconnectingTaskStop = false;
		}

		public void setReconnectingTaskStop(boolean isReconnectingTaskStop) {
			this.isReconnectingTaskStop = isReconnectingTaskStop;
		}

		public void run() {
			try {
				reconnectingTaskSocket = new Socket();
				InetSocketAddress endPoint = new InetSocketAddress(reconnectingTaskTvInfo.getLocalIp(), ConnTeckConstant.TCP_SERVER_PORT);
				reconnectingTaskSocket.connect(endPoint, ConnTeckConstant.TCP_RECONNECT_TIME_OUT);
				DMessage.Dprintf(TAG, " Reconnect Success");

				// Success is posted only when not stopped and when the id is null or equals the
				// expected id. Otherwise control falls through, and the new socket is closed.
				if (!isReconnectingTaskStop) {
					if (reconnectingTaskTvInfo.getId() == null || reconnectingTaskTvInfo.getId().equals(mExpectedTvInfo.getId())) {
						setDataThread(reconnectingTaskSocket, reconnectingTaskTvInfo);
						setCurrentSocket(reconnectingTaskSocket);
						sendMassage(ConnTeckConstant.MSG_Connect_Success, reconnectingTaskTvInfo);
						return;
					}
					DMessage.Wprintf(TAG, " connect to expected Tv fail,mybe from last connecting ");
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after an IOException or a rejected success. The fail message uses the same
			// stop and id checks as success.
			try {
				reconnectingTaskSocket.close();
			} catch (IOException e) {
			}
			DMessage.Eprintf(TAG, " Reconnect Fail ");
			if (!isReconnectingTaskStop) {
				if (reconnectingTaskTvInfo.getId() == null || reconnectingTaskTvInfo.getId().equals(mExpectedTvInfo.getId())) {
					sendMassage(ConnTeckConstant.MSG_Connect_Fail, reconnectingTaskTvInfo);
				} else {
					DMessage.Wprintf(TAG, " connect to expected Tv fail,mybe from last connecting ");
				}

			}
		}
	}

	/**
	 * Sends one UDP connect request straight to the TV's IP; this thread receives no reply. Its
	 * timer is armed before the socket exists, so not-found is still posted after
	 * FOUND_TV_TIME_OUT if socket creation fails, unless the thread was stopped.
	 */
	private class UserInputConnectThread extends Thread {
		private int serverPort;
		private TvInfo tvinfo;
		private boolean stopUserInputConnectFlag;

		public UserInputConnectThread(int serverPort, TvInfo tvinfo) {
			this.setName("SendConnectMsgThread");
			this.serverPort = serverPort;
			this.tvinfo = tvinfo;
			stopUserInputConnectFlag = false;
		}

		public void stopUserInputConnect(boolean stopUserInputConnectFlag) {
			this.stopUserInputConnectFlag = stopUserInputConnectFlag;
		}

		@Override
		public void run() {
			String ip = mWifiUtils.getWifiIp();
			DiscoveryMessage packSend = new DiscoveryMessage(ConnTeckConstant.MSGTYPE_CONNECT_TV_REQUEST, null, ip, tvinfo.getLocalIp(),
					ConnTeckConstant.MSG_PRIORITY_NORMAL, null, null, null);
			String szData = ConnTeckConstant.MSGTYPE_IDENTIFICATION_HEAD + packSend.toJsonString();
			final DatagramPacket packet = new DatagramPacket(szData.getBytes(), szData.length());
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					if (!stopUserInputConnectFlag) {
						DMessage.Eprintf(TAG, "UserInputConnectThread Connecting Found TV TIME OUT!!!");
						sendMassage(ConnTeckConstant.MSG_Connect_TV_Not_Found, tvinfo);
					}
				}
			}, ConnTeckConstant.FOUND_TV_TIME_OUT);
			DatagramSocket socket = null;
			try {
				socket = new DatagramSocket();
				socket.setReuseAddress(true);
			} catch (IOException e1) {
				DMessage.Eprintf(TAG, "UserInputConnectThread create socket fail");
				e1.printStackTrace();
				return;
			}
			packet.setPort(serverPort);
			try {
				packet.setAddress(InetAddress.getByName(tvinfo.getLocalIp()));
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (socket != null) {
				socket.close();
			}
			DMessage.Dprintf(TAG, "UserInputConnectThread Send A Connect Message");
		}
	}

	/**
	 * Broadcasts one UDP connect request carrying the TV id, then unicasts it across the subnet.
	 * Its timer posts not-found after FOUND_TV_TIME_OUT unless the thread is stopped.
	 */
	private class FoundTvThread extends Thread {
		private int serverPort;
		private TvInfo tvinfo;
		private boolean stopFoundTvFlag;

		public FoundTvThread(int port, TvInfo tvinfo) {
			this.setName("SendConnectMsgThread");
			this.serverPort = port;
			this.tvinfo = tvinfo;
			stopFoundTvFlag = false;
		}

		public void StopFoundTv(boolean stopFoundTvFlag) {
			this.stopFoundTvFlag = stopFoundTvFlag;
		}

		public void run() {
			DMessage.Dprintf(TAG, "FoundTvThread Start Connecting TV: " + tvinfo.getId());
			DatagramSocket socket = null;

			String szLocalIp = mWifiUtils.getWifiIp();
			DiscoveryMessage packSend = new DiscoveryMessage(ConnTeckConstant.MSGTYPE_CONNECT_TV_REQUEST, tvinfo.getId(), szLocalIp, null, ConnTeckConstant.MSG_PRIORITY_NORMAL,
					null, null, null);

			int indexOfLastDot = szLocalIp.lastIndexOf(".");
			String szIpPrefix = new String(szLocalIp.getBytes(), 0, indexOfLastDot + 1);
			final String szData = ConnTeckConstant.MSGTYPE_IDENTIFICATION_HEAD + packSend.toJsonString();
			final DatagramPacket packet = new DatagramPacket(szData.getBytes(), szData.length());
			try {
				socket = new DatagramSocket();
				socket.setReuseAddress(true);
			} catch (IOException e) {
				DMessage.Eprintf(TAG, "FoundTvThread Failed to create socket");
				e.printStackTrace();
				if (socket != null) {
					socket.close();
				}
				// Returns before the timeout timer is armed, so a socket failure here posts no
				// not-found message.
				return;
			}
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					if (!stopFoundTvFlag) {
						DMessage.Eprintf(TAG, "FoundTvThread Connecting TIME OUT!!!");
						sendMassage(ConnTeckConstant.MSG_Connect_TV_Not_Found, tvinfo);
					}
				}
			}, ConnTeckConstant.FOUND_TV_TIME_OUT);
			try {
				packet.setAddress(mWifiUtils.getBroadcast());
				packet.setPort(serverPort);
				socket.send(packet);
			} catch (IOException e) {
				e.printStackTrace();
			}
			DMessage.Dprintf(TAG, "FoundTvThread: begin unicast ");
			// netCount bounds the scan. With 256 the loop sends to .2 through .254 and skips this
			// device's own address.
			int netCount = mWifiUtils.getNetCount();

			// unicast to every host of the local subnet except this device
			for (int i = 2; !stopFoundTvFlag && (i < (netCount - 1)); i++) {
				String szDestIp = szIpPrefix + i;
				if (szDestIp.equalsIgnoreCase(szLocalIp)) {
					continue;
				}
				try {
					packet.setAddress(InetAddress.getByName(szDestIp));
					packet.setPort(serverPort);
					socket.send(packet);
				} catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				try {
					// The pause comes after each send. With netCount 256, about 252 sends take
					// roughly 5 s, unless the stop flag ends the scan earlier.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (socket != null) {
				socket.close();
			}

		}
	}

	/**
	 * The connect waits mTimeout seconds minus FOUND_TV_TIME_OUT. Only a success that is not
	 * stopped and has a matching id keeps the socket; every other path closes it.
	 */
	private class ConnectThread extends Thread {
		private Socket connectThreadSocket;
		private boolean isConnectThreadStop;
		private TvInfo connectThreadTvInfo;

		public ConnectThread(TvInfo connectThreadTvInfo) {
			Thread.currentThread().setName("Handler ConnectThread");
			isConnectThreadStop = false;
			this.connectThreadTvInfo = connectThreadTvInfo;
		}

		public void setConnectThreadStop(boolean isConnectThreadStop) {
			this.isConnectThreadStop = isConnectThreadStop;
		}

		public void run() {
			try {
				DMessage.Dprintf(TAG, " Device Connecting  " + connectThreadTvInfo.getLocalIp());
				connectThreadSocket = new Socket();
				InetSocketAddress endPoint = new InetSocketAddress(connectThreadTvInfo.getLocalIp(), ConnTeckConstant.TCP_SERVER_PORT);
				connectThreadSocket.connect(endPoint, mTimeout * ConnTeckConstant.ONE_SECOND - ConnTeckConstant.FOUND_TV_TIME_OUT);

				DMessage.Dprintf(TAG, " Device Connect Success  ");

				// When stopped after connecting, nothing is posted and the socket is closed below.
				// An id mismatch posts fail first.
				if (!isConnectThreadStop) {
					if (connectThreadTvInfo.getId() == null || connectThreadTvInfo.getId().equals(mExpectedTvInfo.getId())) {
						setDataThread(connectThreadSocket, connectThreadTvInfo);
						setCurrentSocket(connectThreadSocket);
						sendMassage(ConnTeckConstant.MSG_Connect_Success, connectThreadTvInfo);
						return;
					} else {
						DMessage.Wprintf(TAG, " connect to expected Tv fail,mybe from last connecting ");
						sendMassage(ConnTeckConstant.MSG_Connect_Fail, connectThreadTvInfo);
					}

				}

			} catch (IOException e) {
				DMessage.Eprintf(TAG, " IP Connect Error Time Out !!! ");
				// A timeout after stop posts nothing, so a newer attempt is not told of this
				// failure.
				if (!isConnectThreadStop) {
					sendMassage(ConnTeckConstant.MSG_Connect_Fail, connectThreadTvInfo);
				}
			}
			try {
				connectThreadSocket.close();
			} catch (IOException e) {
			}
		}
	}

}
