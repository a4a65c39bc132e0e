/*
 * Finds TVs on the local Wi-Fi network over UDP and reports them to remote callbacks keyed by
 * callback ID. A scan sends one search datagram to the broadcast address and then to each host
 * under the local IP's prefix. A long-lived receive thread, started by setHandler, parses replies
 * and adds each responding TV to the list of every pending scan; online announcements and WAIT4U
 * replies go to the state machine handler instead. When a scan's timeout expires, a ScanReportTask
 * hands that scan's list, or a failure, to its callback. setHandler, setCallbacks and
 * setCallbackMap must be called before scans can collect and report results.
 */
package com.lenovo.pleiades.conntek.discovery;

import android.content.Context;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lenovo.pleiades.conntek.ConnTechService;
import com.lenovo.pleiades.conntek.IConnCallback;
import com.lenovo.pleiades.conntek.StateMachineHandler;
import com.lenovo.pleiades.conntek.TvInfo;
import com.lenovo.pleiades.conntek.common.ConnTeckConstant;
import com.lenovo.pleiades.conntek.utils.DMessage;
import com.lenovo.pleiades.conntek.utils.WifiUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DiscoverClient {

	/**
	 * Build the UDP search message by using the DiscoveryMessage class, and
	 * collect the TvInfo of the devices that respond to the search
	 */

	private static final String TAG = "DiscoverClient";

	private WifiUtils mWifiUtils;
	private SendThread mDiscoverySendThread;
	private RecvThread mDiscoveryRecvThread;
	private StateMachineHandler mServiceHandler;
	private Context mContext;
	/**
	 * Number of scans in progress. startScan starts a new send sweep only when this is zero, and
	 * each ScanReportTask lowers it. Example: scan 7 starts at 0, so its SendThread raises the
	 * count to 1; scan 8 then raises it to 2 without sending; the two reports bring it back to 0.
	 */
	public AtomicInteger mScanDevicesCount;
	/**
	 * Holds only the report task of the most recent scan, because each startScan overwrites it;
	 * stopRecvThread therefore stops only that one.
	 */
	private ScanReportTask mScanReportTask;
	/**
	 * Result list per callback ID. The receive thread adds to every list present, and startScan
	 * puts a fresh list when an ID starts again.
	 */
	private Map<Integer,ArrayList<TvInfo>> mScanHashMap;
	/**
	 * Callback IDs, as strings, whose scan window is still open. An ID stays here until its
	 * timeout Timer removes it, so a repeat request for the same ID within that window is only
	 * logged.
	 */
	private ArrayList<String> mScanCallbackList;
	private RemoteCallbackList<IConnCallback> mCallbacks;
	/**
	 * Map from callback ID to its callback, supplied by setCallbackMap. ScanReportTask uses it to
	 * pick the single recipient of each report.
	 */
	private Hashtable<Integer, IConnCallback> mCallbackMap;

	public DiscoverClient(Context context) {
		mContext = context;
		mWifiUtils = new WifiUtils(mContext);
		mScanDevicesCount = new AtomicInteger(0);
		mScanHashMap = new ConcurrentHashMap<Integer, ArrayList<TvInfo>>();
		mScanCallbackList = new ArrayList<String>();
	}

	// Release the search resource

	public void stopRecvThread() {
		// Closing the receive socket through setRecvThreadCancel unblocks receive(), so the thread
		// sees the flag and ends. The latest scan's report is suppressed, but its timer still
		// lowers the scan count.
		if(mDiscoveryRecvThread!=null)
			mDiscoveryRecvThread.setRecvThreadCancel(true);
		if(mScanReportTask!=null){
			mScanReportTask.StopScanTimeTask();
		}
	}

	/**
	 * Registers a scan for callbackId that reports after timeout milliseconds. The empty list is
	 * stored before any send, so replies that arrive during the sweep are collected. If a scan is
	 * already running, no new sweep starts, and this scan only gets the responses that arrive
	 * while its list exists.
	 */
	public void startScan(int callbackId, int timeout) {
		DMessage.Dprintf(TAG, "startScan DevicesCount:"+mScanDevicesCount);
		final String s_callbackid=callbackId+"";
		if (!mScanCallbackList.contains(s_callbackid)) {
			mScanCallbackList.add(s_callbackid);
			// Frees the ID after the timeout. This timer runs separately from the report timer
			// below, with the same delay.
			Timer timer=new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					mScanCallbackList.remove(s_callbackid);
				}},timeout);
			ArrayList<TvInfo> scanlist=new ArrayList<TvInfo>();
			mScanHashMap.put(callbackId,scanlist);
			if(mScanDevicesCount.get()==0){
				mDiscoverySendThread = new SendThread(ConnTeckConstant.SEARCH_SERVER_PORT, timeout);
				mDiscoverySendThread.start();
			} else {
				mScanDevicesCount.addAndGet(1);
				DMessage.Eprintf(TAG, "mScanDevicesCount + 1");
			}
			mScanReportTask=new ScanReportTask(callbackId);
			Timer reportTimer=new Timer();
			reportTimer.schedule(mScanReportTask, timeout);
		} else {
			DMessage.Wprintf(TAG, "CallBackId Is Exist");
		}
	}
	
	/**
	 * Each ScanReportTask run calls this once, whether or not it was stopped, so every increment
	 * made for a scan is matched.
	 */
	public void stopScan(){
		mScanDevicesCount.decrementAndGet();
		DMessage.Eprintf(TAG, "mScanDevicesCount - 1");
		DMessage.Dprintf(TAG, "stopScan DevicesCount:"+mScanDevicesCount);
	}
	
	// Send thread process :build the search request message and send it by
	// udpsocket
	private class SendThread extends Thread {

		private int serverPort;
		private int timeout;

		public SendThread(final int port, final int timeout) {
			setName("DiscoverClient SendThread");
			this.serverPort = port;
			this.timeout = timeout;
		}

		// Transfer the search message to all existed IP addresses in current
		// wifi domain
		public void run() {
			// The first scan is counted here, not in startScan; later scans are counted in
			// startScan while this count is nonzero.
			mScanDevicesCount.addAndGet(1);
			DMessage.Dprintf(TAG, "mScanDevicesCount + 1");
			DatagramSocket socket = null;
			String szLocalIp = mWifiUtils.getWifiIp();
			DiscoveryMessage packSend = new DiscoveryMessage(
					ConnTeckConstant.MSGTYPE_SEARCH_TV_REQUEST, null,
					szLocalIp, null,
					ConnTeckConstant.MSG_PRIORITY_NORMAL, null,
					ConnTeckConstant.MSG_VERSION_CODE, null);
			int indexOfLastDot = szLocalIp.lastIndexOf(".");
			String szIpPrefix = new String(szLocalIp.getBytes(), 0, indexOfLastDot + 1);
			// The datagram is the head text followed directly by the JSON. The request leaves ID,
			// EXPECT_IP, MODEL and MIN_PAD_VERSION null, so those keys are absent from it.
			String szData = ConnTeckConstant.MSGTYPE_IDENTIFICATION_HEAD
					+ packSend.toJsonString();
			// One packet object is reused for every send; only its address and port change.
			DatagramPacket packet = new DatagramPacket(szData.getBytes(),
					szData.length());
			try {
				socket = new DatagramSocket();
				socket.setReuseAddress(true);
			} catch (IOException e) {
				DMessage.Eprintf(TAG, "SendThread Failed to create socket");
				e.printStackTrace();
				if (socket != null) {
					socket.close();
				}
				return;
			}
			try {
				socket.setSoTimeout(timeout);
			} catch (SocketException e) {
				e.printStackTrace();
				socket.close();
				return;
			}
			// A failed broadcast is only logged, and the unicast sweep below still runs.
			try {
				packet.setAddress(mWifiUtils.getBroadcast());
				packet.setPort(serverPort);
				socket.send(packet);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			int netCount = mWifiUtils.getNetCount();
			// Hosts 2 to netCount-2 are tried; with netCount 256 that is .2 to .254. The 20 ms
			// pause makes a full sweep take about 253 × 20 ms ≈ 5 s.
			for (int i = 2; !isInterrupted()&& (i < (netCount-1)); i++) {
				String szDestIp = szIpPrefix + i;
				// Skips the pad's own address.
				if (szDestIp.equalsIgnoreCase(szLocalIp)) {
					continue;
				}
				try {
					packet.setAddress(InetAddress.getByName(szDestIp));
					packet.setPort(serverPort);
					socket.send(packet);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed send moves to the next host without the 20 ms pause.
					continue;
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			socket.close();
			DMessage.Wprintf(TAG, "Sacn SendThread Terminate");
		}
	}

	/**
	 * Listens on SEARCH_SERVER_PORT for replies and announcements until cancelled. setHandler
	 * starts a new instance only when none is alive.
	 */
	private class RecvThread extends Thread {

		private int serverPort;
		private StateMachineHandler serviceHandler;
		private DatagramSocket serverSocket;
		/**
		 * Set from another thread by setRecvThreadCancel; the loop checks it before each receive.
		 */
		private boolean isRecvThreadCancel;

		public RecvThread(final int port, final StateMachineHandler serviceHandler) {
			setName("DiscoverClient RecvThread");
			this.serviceHandler = serviceHandler;
			this.serverPort = port;
			isRecvThreadCancel = false;
			serverSocket = null;
		}
		
		/**
		 * Closing the socket is what stops a blocked receive(): the call throws, the loop
		 * continues, and the set flag ends it. If this is called before run has created the
		 * socket, the flag alone ends the loop before the first receive.
		 */
		public void setRecvThreadCancel(boolean recvThreadCancel) {
			isRecvThreadCancel = recvThreadCancel;
			if(serverSocket!=null)
				serverSocket.close();
		}

		public void run() {
			DMessage.Dprintf(TAG, "SCAN RECEIVETHREAD RUN");
			// One buffer is reused for every packet, and each string is built from the received
			// length only.
			byte[] dataReceived = new byte[ConnTeckConstant.SCANMESSAGE_MAX_LENGTH];
			try {
				serverSocket = new DatagramSocket(serverPort);
				serverSocket.setReuseAddress(true);
			} catch (IOException e) {
				DMessage.Eprintf(TAG, "RECVTHREAD CREATE SOCKET FAIL");
				return;
			}
			while (!isRecvThreadCancel) {
				DatagramPacket packet = new DatagramPacket(dataReceived,
						ConnTeckConstant.SCANMESSAGE_MAX_LENGTH);
				try {
					serverSocket.receive(packet);
				} catch (IOException e) {
					e.printStackTrace();
					DMessage.Eprintf(TAG, "SOCKET RECEIVE MESSAGE FAIL");
					continue;
				}
				String szData = new String(packet.getData(), packet.getOffset(),
						packet.getLength());

				JSONObject jsonObject;
				// Expected form: the head text, then exactly one JSON object. Anything else is
				// logged and skipped.
				if (szData.startsWith(ConnTeckConstant.MSGTYPE_IDENTIFICATION_HEAD)) {
					szData = szData.substring(
							ConnTeckConstant.MSGTYPE_IDENTIFICATION_HEAD.length(),
							szData.length());
					JSONTokener tokener = new JSONTokener(szData);
					try {
						Object dataValue = tokener.nextValue();
						if (dataValue instanceof JSONObject) {
							jsonObject = (JSONObject) dataValue;
						} else {
							DMessage.Eprintf(TAG, "TYPE CHANGE FAIL");
							continue;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						DMessage.Eprintf(TAG, "TYPE CHANGE FAIL");
						continue;
					}
				} else {
					DMessage.Eprintf(TAG, "UDP PACKET FORMMAT ERROR");
					continue;
				}
				DMessage.Dprintf(TAG, "RECEIVE A PACKET: "+jsonObject);
				// Returns null when a key is missing or the IP or ID is empty, and the packet is
				// then ignored.
				DiscoveryMessage discoveryMessage = DiscoveryMessage
						.parceFromJson(jsonObject);

				if (discoveryMessage != null) {
					TvInfo tvInfo = discoveryMessage.getTvInfo();
					String messageType = discoveryMessage.getType();
					String messagePriority = tvInfo.getPriority();

					if (!VerifyIP(tvInfo.getLocalIp())) {
						DMessage.Eprintf(TAG, "MESSAGE IP ILLEGAL");
						continue;
					}

					// WAIT4U is checked before the message type, so such a message never reaches
					// the scan lists or the online path. It is acted on only when the expected TV
					// has the same IP. The stored expected TvInfo is replaced with the received
					// one before MSG_Connect_TV_Found is posted.
					if (messagePriority
							.equals(ConnTeckConstant.MSG_PRIORITY_WAIT4U)) {
						if ((mServiceHandler.getExpectedTvInFo() == null)
								|| (!mServiceHandler.getExpectedTvInFo()
										.getLocalIp()
										.equals(tvInfo.getLocalIp()))) {
							continue;
						}
						mServiceHandler.setExpectedTvInFo(tvInfo);
						Message connectingMessage = mServiceHandler
								.obtainMessage();
						connectingMessage.what = ConnTeckConstant.MSG_Connect_TV_Found;
						connectingMessage.obj = tvInfo;
						connectingMessage.sendToTarget();
						continue;
					}
					if (messageType
							.equals(ConnTeckConstant.MSGTYPE_SEARCH_TV_ONLINE_ADVERTISEMEMT)) {
						DMessage.Wprintf(TAG, "A new TV Online");
						// Announcements go to the handler given to this thread's constructor,
						// while the WAIT4U path uses mServiceHandler. setHandler changes only
						// mServiceHandler while this thread is alive.
						Message message = new Message();
						message.what = ConnTeckConstant.MSG_TvOnline;
						message.obj = tvInfo;
						serviceHandler.sendMessage(message);
					} else if (messageType.equals(ConnTeckConstant.MSGTYPE_SEARCH_TV_RESPONSE)) {
						DMessage.Dprintf(TAG, "Find A Device:IP "+tvInfo.getLocalIp()+"ID "+tvInfo.getId());
						// Add or replace the device in every pending scan list
						Set<Integer> set=mScanHashMap.keySet();
		            	Iterator<Integer> iter=set.iterator();
		            	while(iter.hasNext()){
		            		ArrayList<TvInfo> list =  mScanHashMap.get(iter.next());
		            		boolean existflag=false;
		            		for (TvInfo listed : list) {
		            			// A device already listed with the same ID is replaced by the new
		            			// TvInfo, which moves it to the end. The break right after the
		            			// removal stops the for-each before it goes on over the changed
		            			// list.
		            			if(listed.getId().equals(tvInfo.getId())){
		            				list.remove(listed);
		            				list.add(tvInfo);
		            				existflag=true;
		            				break;
		            			}
		            		}
		            		if(!existflag){
		            			list.add(tvInfo);
		            			DMessage.Dprintf(TAG, "Add Device:Priority "+tvInfo.getPriority()+"IP "+tvInfo.getLocalIp());
		            		}
		            	}
					}
				} 
			}
			if(serverSocket!=null)
			serverSocket.close();
		}
	}

	/**
	 * Returns true only when the whole string is four dot-separated numbers, each 0 to 255. The
	 * first branch takes one- or two-digit values, since its lookahead refuses three digits; the
	 * others take 100-199, 200-249 and 250-255. Leading zeros such as 01 pass.
	 */
	private boolean VerifyIP(String ip) {
		Pattern pattern=Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
		Matcher matcher=pattern.matcher(ip);
		return matcher.matches();
	}
	
	/**
	 * Runs once on its Timer thread when a scan's timeout expires, and reports that scan's list to
	 * the one callback mapped to its ID.
	 */
	private class ScanReportTask extends TimerTask{
		private int callBackId;
		private boolean stopScanTimeTask;
		
		public ScanReportTask (int callBackId){
			Thread.currentThread().setName("ScanTimeTask");
			this.callBackId = callBackId;
			stopScanTimeTask=false;
		}
		
		/**
		 * The timer still fires, but run() then skips the report; the scan is still counted down.
		 */
		public void StopScanTimeTask() {
			stopScanTimeTask=true;
		}
		
		/**
		 * stopScan runs before the flag check, so a stopped task still lowers the scan count. The
		 * task calls only the registered callback equal to mCallbackMap.get(callBackId), and
		 * nothing if the ID has no mapping. A non-empty list goes to onScanTvSucceed; an empty or
		 * missing list goes to onScanTvFailed with ERROR_CONNECT_TIMEOUT.
		 */
		@Override
		public void run() {
			stopScan();
			if(!stopScanTimeTask){
				ArrayList<TvInfo> scanlist=mScanHashMap.get(callBackId);
				// RemoteCallbackList allows one broadcast at a time and needs finishBroadcast
				// after each beginBroadcast. The class lock serializes this with any other code
				// that takes the same lock.
				synchronized (ConnTechService.class) {
					final int N = mCallbacks.beginBroadcast();
					for (int i = 0; i < N; i++) {
						IConnCallback cc = mCallbacks.getBroadcastItem(i);
						if (cc.equals(mCallbackMap.get(callBackId))) {
							DMessage.Dprintf(TAG, "Scan Over CallbackId:"+callBackId);
							try {
								if (scanlist!=null&&scanlist.size()!=0) {
									cc.onScanTvSucceed(scanlist);
								} else {
									cc.onScanTvFailed(ConnTeckConstant.ERROR_CONNECT_TIMEOUT);
								}
							} catch (RemoteException e) {
								DMessage.Eprintf(TAG, "CALLBACK INTERFACE FAIL");
							}
						}
					}
					mCallbacks.finishBroadcast();
				}
			}
		}
	}

	/**
	 * Must be set before the first report fires, because ScanReportTask reads it on every run.
	 */
	public void setCallbackMap(Hashtable<Integer, IConnCallback> mCallbackMap) {
		this.mCallbackMap = mCallbackMap;
	}
	
	/**
	 * Must be set before the first report fires, because every ScanReportTask run broadcasts
	 * through it.
	 */
	public void setCallbacks(RemoteCallbackList<IConnCallback> mCallbacks) {
		this.mCallbacks = mCallbacks;
	}
	
	/**
	 * Stores the handler and starts the receive thread if none is running. Replies that arrive
	 * before the first call are not received.
	 */
	public void setHandler(final StateMachineHandler serviceHandler) {
		this.mServiceHandler = serviceHandler;
		if((mDiscoveryRecvThread==null||!mDiscoveryRecvThread.isAlive())){
			mDiscoveryRecvThread = new RecvThread(ConnTeckConstant.SEARCH_SERVER_PORT, serviceHandler);
			mDiscoveryRecvThread.start();
		} 
	}
}
