/*
 * Splits outgoing byte arrays into fixed-size chunks and queues them in one shared list ordered by
 * priority. A send thread writes the head of that list to the socket. A heartbeat thread adds a
 * small package whenever the list is empty. sendDataPackage first discards queued packages to make
 * room on the caller's thread, then posts the data to a handler thread, which divides it into
 * chunks. clearDataPackage only marks a pid, and the send thread later purges it and may queue a
 * clear command. Callers set the socket before start(); stop() ends the threads and leaves a
 * clear-buffer command at the head of the list.
 */
package com.lenovo.pleiades.conntek.transfer;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lenovo.pleiades.conntek.TvInfo;
import com.lenovo.pleiades.conntek.common.ConnTeckConstant;
import com.lenovo.pleiades.conntek.utils.DMessage;
import com.lenovo.pleiades.conntek.utils.DataParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * create the sub data package, add it into send list, and then send out
 */
public class DataPackageSender implements TransferManager {
	private static final String TAG = "DataPackageSender";
	private static final boolean Debug = true;
	/**
	 * Message code for PuterHandler, produced only by buildPutMessage.
	 */
	protected static final int PUT_DATA = 0x00;
	/**
	 * Single instance created lazily by getInstance.
	 */
	private static DataPackageSender mSender = null;
	private SendThread mSendThread;
	private HeartBeatThread mHeartBeatThread;
	private PuterHandler mPutHandler;
	private HandlerThread mPutHandlerThread;
	private Looper mPutLooper;
	private Handler mHandler;
	private Socket mSocket;
	/**
	 * Set to true by the send thread on a socket failure and reset to false by start().
	 */
	private boolean mException = false;
	private TvInfo mTvInfo;
	/**
	 * Shared outgoing queue: index 0 is written next, and higher priority values sit nearer the
	 * head. It is filled by the handler thread, the heartbeat thread and clearBufferPackage, and
	 * drained by the send thread.
	 */
	private LinkedList<SubDataPackage> mSubDataList;
	/**
	 * Scratch list for the discard pass: chunks are collected here and then removed from
	 * mSubDataList.
	 */
	private ArrayList<SubDataPackage> mDeletedList;
	/**
	 * Scratch list for searchClearPackage, holding the chunks of one pid being purged.
	 */
	private ArrayList<SubDataPackage> mClearedList;
	/**
	 * pid to flag: false when a clear is requested, true once the divider has stopped for it.
	 * Concurrent because the caller, the handler thread and the send thread all touch it.
	 */
	private Map<Integer, Boolean> mClearedMap;
	private boolean mThreadStopFlag;
	private boolean mThreadPauseFlag;

	private DataPackageSender() {
		DMessage.Dprintf(TAG, "DataPackageSender create=====>");
		mSubDataList = new LinkedList<SubDataPackage>();
		mDeletedList = new ArrayList<SubDataPackage>();
		mClearedList = new ArrayList<SubDataPackage>();
		mClearedMap = new ConcurrentHashMap<Integer, Boolean>();
		// Starting as stopped makes the first start() call resume() and create the worker threads.
		mThreadStopFlag = true;
	}

	/**
	 * Double-checked creation so concurrent first callers share one instance.
	 */
	public static DataPackageSender getInstance() {
		if (mSender == null) {
			synchronized (DataPackageSender.class) {
				if (mSender == null) {
					mSender = new DataPackageSender();
				}
			}
		}
		return mSender;
	}

	public void start() {
		DMessage.Dprintf(TAG, "DataPackageSender start=====>");
		// Ends any earlier heartbeat loop before a new one starts, so two heartbeat threads do not
		// both queue packages.
		if (mHeartBeatThread != null) {
			mHeartBeatThread.setHeartBeatStopFlag(true);
		}
		mHeartBeatThread = new HeartBeatThread();
		mHeartBeatThread.start();
		mHeartBeatThread.setHeartBeatStopFlag(false);
		setException(false);
		// After stop(), fresh handler and send threads are built. Otherwise the existing send
		// thread is reused with the current socket.
		if (mThreadStopFlag) {
			mThreadPauseFlag = false;
			mThreadStopFlag = false;
			resume();
		} else {
			mThreadPauseFlag = false;
			if (mSendThread != null) {
				mSendThread.setSocket(mSocket);
				mSendThread.setSendPauseFlag(false);
			}
			// On a resume, queued chunks below PRIORITY4 are dropped and higher ones are kept; i--
			// re-checks the index that the next element slid into.
			synchronized (mSubDataList) {
				for (int i = 0; i < mSubDataList.size(); i++) {
					SubDataPackage sub = mSubDataList.get(i);
					if (sub != null) {
						if (sub.getPriority() < ConnTeckConstant.DATA_HEADER_PRIORITY4) {
							mSubDataList.remove(sub);
							i--;
						}
					}
				}
			}
		}
	}

	private void resume() {
		DMessage.Dprintf(TAG, "DataPackageSender resume=====>");
		// Each resume makes a new HandlerThread, because stop() quits the old looper; getLooper
		// waits until the new looper is ready.
		mPutHandlerThread = new HandlerThread("PuterThread");
		mPutHandlerThread.start();
		mPutLooper = mPutHandlerThread.getLooper();
		mPutHandler = new PuterHandler(mPutLooper);
		mSendThread = new SendThread();
		// The send thread keeps its own socket reference, so setSocket must come before this
		// point.
		mSendThread.setSocket(mSocket);
		mSendThread.start();
		mSendThread.setSendPauseFlag(false);
		mSendThread.setSendStopFlag(false);
	}

	public void pause() {
		DMessage.Dprintf(TAG, "DataPackageSender pause=====>");
		// Only writing pauses: the handler thread keeps dividing and the heartbeat keeps queueing
		// while paused.
		mThreadPauseFlag = true;
		if (mSendThread != null) {
			mSendThread.setSendPauseFlag(true);
		}
	}

	public void stop() {
		DMessage.Dprintf(TAG, "DataPackageSender stop=====>");
		mThreadStopFlag = true;
		mThreadPauseFlag = false;
		if (mSendThread != null) {
			mSendThread.setSendStopFlag(true);
		}

		if (mPutHandler != null && mPutLooper != null) {
			// Quitting the looper drops any PUT_DATA messages still pending. A null looper makes
			// sendDataPackage ignore new data.
			mPutLooper.quit();
			mPutLooper = null;
		}
		if (mHeartBeatThread != null) {
			mHeartBeatThread.setHeartBeatStopFlag(true);
		}
		// The list is emptied and the clear-buffer command stays queued for the send thread
		// created by the next start().
		clearBufferPackage();
	}

	public boolean getPauseStatus() {
		return mThreadPauseFlag;
	}

	/**
	 * send data package in non-main thread
	 * 
	 * @param originalData
	 * @param pid
	 * @param priority
	 */
	@Override
	public void sendDataPackage(byte[] originalData, int pid, int priority) {
		DMessage.Dprintf(TAG, "sendDataPackage priority===>" + priority);
		DMessage.Dprintf(TAG, "sendDataPackage originalData.length===>"
				+ originalData.length);
		// Runs on the caller's thread before the data is posted, using the chunk count the new
		// data will need.
		discardPackage(priority, originalData.length);

		// Before start() or after stop() there is no looper, so the data is not queued.
		if (mPutHandler != null && mPutLooper != null) {
			Message msg = buildPutMessage(pid, priority, originalData);
			mPutHandler.sendMessage(msg);
		}
	}

	@Override
	public void clearDataPackage(int pid, int priority) {
		DMessage.Dprintf(TAG, "clearDataPackage pid===>" + pid + ",priority===>" + priority);
		// Picked up by stopDividePackage while dividing and by searchClearPackage on the send
		// thread.
		mClearedMap.put(pid, false);
	}

	/**
	 * Clear the Buffer queue and put a clear buffer command at its head
	 */
	public void clearBufferPackage() {
		if (mSubDataList != null) {
			synchronized (mSubDataList) {
				mSubDataList.clear();
			}
		}
		DMessage.Eprintf(TAG, "sendClearBufferPackage=====>");
		// Builds a framed command payload through DataParser, with the sequence id of the
		// clear-buffer call id.
		byte[] boxData = DataParser.data2Byte(
				DataParser.getSeqIdByCallId(ConnTeckConstant.CALLID_CLEAR_BUFFER),
				ConnTeckConstant.DATA_HEADER_PRIORITY6, 5,
				6, ConnTeckConstant.FLAG_NORMAL,
				new byte[] { 1 },
				1);
		// Wrapped as a single chunk (no brothers, index 0) whose size is the whole payload length.
		SubDataPackage subDataPackage = new SubDataPackage(DataParser.getSeqIdByCallId(ConnTeckConstant.CALLID_CLEAR_BUFFER),
				ConnTeckConstant.DATA_HEADER_PRIORITY6,
				0, 0,
				boxData.length, boxData);
		if (mSubDataList != null) {
			synchronized (mSubDataList) {
				// Put at index 0 so it is written before anything queued afterwards with the same
				// or lower priority.
				mSubDataList.add(0, subDataPackage);
				DMessage.Eprintf(TAG, "sendClearBufferPackage mSubDataList.size()=====>" + mSubDataList.size());
			}
		}
	}

	/**
	 * build the message for the PuterHandler, which divides the data in its
	 * own thread
	 * 
	 * @param pid
	 * @param priority
	 * @param originalData
	 */
	private Message buildPutMessage(int pid, int priority, byte[] originalData) {
		// Carries the arguments in a Bundle, read back under the same keys by PuterHandler.
		Message msg = new Message();
		msg.what = PUT_DATA;
		Bundle data = new Bundle();
		data.putInt("pid", pid);
		data.putInt("priority", priority);
		data.putByteArray("originalData", originalData);
		msg.setData(data);
		return msg;
	}

	/**
	 * divide the big data into some sub data packages, at last put them into
	 * the list to waiting for sending to Pad
	 * 
	 * @param pid
	 * @param priority
	 * @param originalData
	 */
	private void divideToSubPackage(int pid, int priority, byte[] originalData)
			throws IOException {
		int subPackageCount;
		int size = originalData.length;

		// Ceiling division: data of 2.5 times SUB_PACKAGE_SIZE gives 3 chunks, and empty data
		// gives 0 chunks, so nothing is queued.
		if (size % ConnTeckConstant.SUB_PACKAGE_SIZE == 0) {
			subPackageCount = size / ConnTeckConstant.SUB_PACKAGE_SIZE;
		} else {
			subPackageCount = size / ConnTeckConstant.SUB_PACKAGE_SIZE + 1;
		}

		DMessage.Dprintf(TAG, "divideToSubPackag subPackageCount===>"
				+ subPackageCount);

		ByteArrayInputStream bais = new ByteArrayInputStream(originalData);
		for (int index = 0; index < subPackageCount; index++) {
			// Checked before each chunk, so chunks already queued stay until searchClearPackage
			// removes them.
			if (stopDividePackage(pid)) {
				break;
			}
			byte[] perData = new byte[ConnTeckConstant.SUB_PACKAGE_SIZE];
			// Each read takes up to SUB_PACKAGE_SIZE bytes; only the last chunk can be shorter,
			// and baos keeps exactly len bytes.
			int len = bais.read(perData);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(perData, 0, len);
			// brotherCount is count-1 (2 for a 3-chunk package), and size is the whole data
			// length, not the chunk length.
			SubDataPackage subDataPackage = new SubDataPackage(pid, priority,
					subPackageCount - 1, index,
					size, baos.toByteArray());
			baos.close();
			addSubDataPackage(priority, subDataPackage);
		}
	}

	/*
	 * stop dividing data once the package has been marked for clearing, and
	 * mark the clear request as ready to be handled by the send thread.
	 */
	private boolean stopDividePackage(int pid) {
		if (mClearedMap.containsKey(pid)) {
			DMessage.Dprintf(TAG, "stopDividePackage===>" + pid);
			// This flips the entry from false to true. searchClearPackage purges the queued chunks
			// of every entry, whether the divider has reached it or not.
			mClearedMap.remove(pid);
			mClearedMap.put(pid, true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * add sub data package into list
	 * 
	 * @param priority
	 * @param subDataPackage
	 */
	private void addSubDataPackage(int priority, SubDataPackage subDataPackage) {
		synchronized (mSubDataList) {
			// An empty list takes the chunk directly; otherwise its place is found by priority.
			if (mSubDataList.size() == 0) {
				mSubDataList.add(subDataPackage);
			} else {
				insertQueueByPrority(priority, subDataPackage);
			}
		}
	}

	/**
	 * insert queue by priority, if the priority of DataPackage is higher than
	 * a package of the list, it will be inserted before it, otherwise it is
	 * added to the tail.
	 * 
	 * @param priority
	 * @param subDataPackage
	 */
	private void insertQueueByPrority(int priority,
			SubDataPackage subDataPackage) {
		// Inserts before the first chunk with a strictly lower priority, so equal priorities keep
		// arrival order and one package's chunks stay in index order. Example: priorities
		// [6,4,4,1] plus a new 4 gives [6,4,4,4,1].
		int size = mSubDataList.size();
		boolean insertEqualPackage = false;
		for (int i = 0; i < size; i++) {
			SubDataPackage tmpPackage = mSubDataList.get(i);
			if (tmpPackage == null) {
				mSubDataList.add(subDataPackage);
			} else if (priority > tmpPackage.getPriority()) {
				insertEqualPackage = true;
				mSubDataList.add(i, subDataPackage);
				break;
			}
		}
		// No lower-priority chunk was found, so the new one goes to the tail.
		if (!insertEqualPackage) {
			mSubDataList.add(subDataPackage);
		}
	}

	/**
	 * discard package while the size of mSubDataList exceed 300
	 * 
	 * @param priority
	 * @param size
	 */
	public void discardPackage(int priority, int size) {
		DMessage.Dprintf(TAG, "discardPackage priority===>" + priority);
		int subPackageCount;
		int listLength;
		// Same ceiling count as divideToSubPackage. With 290 queued and 20 needed, 310 is compared
		// with MAX_SEND_BUFFER.
		if (size % ConnTeckConstant.SUB_PACKAGE_SIZE == 0) {
			subPackageCount = size / ConnTeckConstant.SUB_PACKAGE_SIZE;
		} else {
			subPackageCount = size / ConnTeckConstant.SUB_PACKAGE_SIZE + 1;
		}
		synchronized (mSubDataList) {
			listLength = mSubDataList.size() + subPackageCount;
			DMessage.Dprintf(TAG, "discardPackage mSubDataList.size()+count===>" + listLength);
		}
		// The data is posted afterwards even if discarding could not bring the list under the
		// limit.
		if (listLength > ConnTeckConstant.MAX_SEND_BUFFER) {
			judgeDiscardPackage(priority, subPackageCount);
		}
	}

	private void judgeDiscardPackage(int priority, int subPackageCount) {
		// Each pass removes whole packages, meaning every queued chunk of each chosen pid.
		discardQueueByPriority(priority);
		boolean deleted = mDeletedList.size() > 0;
		if (deleted) {
			synchronized (mSubDataList) {
				for (int j = 0; j < mDeletedList.size(); j++) {
					mSubDataList.remove(mDeletedList.get(j));
				}
			}
		}
		mDeletedList.clear();
		int listLength;
		synchronized (mSubDataList) {
			listLength = mSubDataList.size() + subPackageCount;
			DMessage.Dprintf(TAG, "discardPackage mSubDataList.size()+count===>" + listLength);
		}
		// only try again while packages could still be discarded
		if (deleted && listLength > ConnTeckConstant.MAX_SEND_BUFFER) {
			judgeDiscardPackage(priority, subPackageCount);
		}
	}

	/**
	 * Higher-priority chunks are never chosen. Equal-priority pids are chosen only when no
	 * lower-priority chunk exists.
	 */
	private void discardQueueByPriority(int priority) {
		boolean discardEqualPackage = false;
		synchronized (mSubDataList) {
			for (int i = 0; i < mSubDataList.size(); i++) {
				if (mSubDataList.get(i) != null) {
					SubDataPackage subDataPackage = mSubDataList.get(i);
					if (priority < subDataPackage.getPriority()) {
						DMessage.Dprintf(TAG, "discardQueueByPriority priority less===>");
					} else if (priority > subDataPackage.getPriority()) {
						DMessage.Dprintf(TAG, "discardQueueByPriority priority more===>");
						discardEqualPackage = true;
						// Called once per lower chunk, so a pid can appear in mDeletedList
						// repeatedly; the later remove of an already-removed chunk changes
						// nothing.
						discardPackageByPid(subDataPackage.getPid());
					}
				}
			}
			if (!discardEqualPackage) {
				for (int i = 0; i < mSubDataList.size(); i++) {
					if (mSubDataList.get(i) != null) {
						SubDataPackage subDataPackage = mSubDataList.get(i);
						if (priority == subDataPackage.getPriority()) {
							DMessage.Dprintf(TAG, "discardQueueByPriority priority equal===>");
							discardPackageByPid(subDataPackage.getPid());
						}
					}
				}
			}
		}
	}

	/**
	 * Runs while discardQueueByPriority holds the mSubDataList lock; it only collects chunks and
	 * removes nothing.
	 */
	private void discardPackageByPid(int pid) {
		DMessage.Dprintf(TAG, "discardPackageByPid pid===>" + pid);
		int size = mSubDataList.size();
		for (int i = 0; i < size; i++) {
			if (mSubDataList.get(i) != null) {
				if (pid == mSubDataList.get(i).getPid()) {
					mDeletedList.add(mSubDataList.get(i));
				}
			}
		}
	}

	/**
	 * write a sub data package into the Pad controller
	 * 
	 * @param outputStream
	 * @throws IOException
	 */
	public void writeSubDataPackage(OutputStream outputStream)
			throws IOException {
		int size;
		synchronized (mSubDataList) {
			size = mSubDataList.size();
		}
		// An empty list waits 5 ms so the send loop does not spin.
		if (size == 0) {
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (size > 0) {
			SubDataPackage subDataPackage;
			synchronized (mSubDataList) {
				// The head is only peeked here. The socket write happens outside the lock so
				// producers are not blocked, and the chunk is removed only after it was written.
				subDataPackage = mSubDataList.get(0);
			}
			if (subDataPackage != null) {
				outputStream.write(subDataPackage.subDataPackageBeanTobytes());
				DMessage.Dprintf(TAG, "writeSubDataPackage already=====>" + subDataPackage.getPid());
				synchronized (mSubDataList) {
					if (mSubDataList.size() > 0) {
						// Removes that exact object even if another chunk was inserted ahead of it
						// during the write. If the write throws, the chunk stays at the head.
						mSubDataList.remove(subDataPackage);
					}
				}
			}
		}
	}

	/**
	 * Runs on the send thread before every write, so a cleared pid is purged before its next chunk
	 * could go out.
	 */
	private void searchClearPackage() {
		Iterator<Map.Entry<Integer, Boolean>> iterator = mClearedMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iterator.next();
			int clearPid = entry.getKey();
			boolean clearFlag = entry.getValue();
			DMessage.Dprintf(TAG, "searchClearPackage clearFlag===>" + clearFlag);
			synchronized (mSubDataList) {
				for (int i = 0; i < mSubDataList.size(); i++) {
					SubDataPackage sub = mSubDataList.get(i);
					if (clearPid == sub.getPid()) {
						mClearedList.add(sub);
					}
				}
				DMessage.Dprintf(TAG, "searchClearPackage clearedList.size()===>" + mClearedList.size());
				if (mClearedList.size() > 0) {
					for (int j = 0; j < mClearedList.size(); j++) {
						// Removal happens under the same lock as the search, so no chunk of this
						// pid is written in between.
						mSubDataList.remove(mClearedList.get(j));
					}
					sendClearPackageToPad(clearPid);
					mClearedList.clear();
				}
			}
			// Each entry is handled in one pass and then dropped from the map.
			iterator.remove();
		}
	}

	/**
	 * tell the Pad to drop the package when part of it was already sent
	 * 
	 * @param clearPid
	 */
	private void sendClearPackageToPad(int clearPid) {
		// Fewer chunks found than the package holds means some were already written or never
		// divided. Example: brotherCount 4 with 3 removed gives 2 < 4, so a command is queued; 5
		// removed gives 4 < 4, false, so nothing is sent.
		if ((mClearedList.size() - 1) < mClearedList
				.get(0).getBrotherCount()) {
			// Command chunk marked with brotherCount -1, appended to the tail rather than placed
			// by priority; the caller holds the list lock.
			SubDataPackage clearSubPackage = new SubDataPackage(clearPid,
					ConnTeckConstant.DATA_HEADER_PRIORITY5,
					-1,
					0,
					1,
					new byte[] { 1 });
			mSubDataList.add(clearSubPackage);
			DMessage.Dprintf(TAG, "sendClearPackageToPad sending clear package command=====>");
		}
	}

	public void setSocket(Socket socket) {
		// A running send thread keeps its old socket until start() passes this one on.
		mSocket = socket;
	}

	/**
	 * set Handler for sending Exception Message
	 * 
	 * @param mHandler
	 */
	public void setHandler(Handler mHandler) {
		// Receives MSG_ConnException with the current TvInfo as obj when a write fails.
		this.mHandler = mHandler;
	}

	/**
	 * set current Pad's info
	 * 
	 * @param tvInfo
	 */
	public void setCurrentTvInfo(TvInfo tvInfo) {
		this.mTvInfo = tvInfo;
	}

	public boolean getException() {
		return mException;
	}

	public void setException(boolean exception) {
		this.mException = exception;
	}

	class HeartBeatThread extends Thread {

		private final int HEART_BEAT_TIME = ConnTeckConstant.HEARTBEAT_SEND_INTERVAL_TIME;
		private boolean heartBeatStopFlag;

		@Override
		public void run() {
			while (!heartBeatStopFlag) {
				// One cycle is HEART_BEAT_TIME one-second steps, checking the receiver's error
				// state and the stop flag at every step.
				for (int i = 0; i < HEART_BEAT_TIME; i++) {
					boolean hasException = DataPackageReceiver.getInstance().getException();
					if (hasException || heartBeatStopFlag) {
						heartBeatStopFlag = true;
						break;
					}
					DMessage.Wprintf("TAG", "HeartBeatTimerTask send i===>" + i + ",threadId:" + getId());
					// Only the first step of a cycle may queue a heartbeat, and only when nothing
					// else is waiting, so at most one is queued per cycle.
					if (i == 0) {
						if (mSubDataList.size() == 0) {
							DMessage.Wprintf("TAG", "HeartBeatTimerTask add HeartBeat Package=====>");
							int pid = DataParser.getSeqId(ConnTeckConstant.CALLID_HEARTBEAT);
							byte[] data = new byte[] { 1, 2, 3, 4 };
							SubDataPackage subDataPackage = new SubDataPackage(
									pid, ConnTeckConstant.DATA_HEADER_PRIORITY1,
									0,
									0, data.length,
									data);
							synchronized (mSubDataList) {
								mSubDataList.add(subDataPackage);
							}
						}
					}
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			DMessage.Eprintf("TAG", "HeartBeatTimerTask send terminal=====>" + this.getId());
		}

		public void setHeartBeatStopFlag(boolean flag) {
			this.heartBeatStopFlag = flag;
		}
	}
	
	class SendThread extends Thread {

		private boolean sendStopFlag;
		private boolean sendPauseFlag;
		private Socket socket;

		@Override
		public void run() {
			DMessage.Dprintf(TAG, "DataSendThread run=====>");
			// A paused thread polls every 10 ms until unpaused or stopped.
			while (!sendStopFlag) {
				if (sendPauseFlag) {
					try {
						Thread.sleep(10L);
					} catch (InterruptedException e) {
						DMessage.Eprintf(TAG, "DataSendThread sleep encounter InterruptedException");
					}
				} else {
					try {
						searchClearPackage();
						// Purging comes before writing, so a pending clear request takes effect
						// before the head is sent.
						writeSubDataPackage(socket.getOutputStream());
					} catch (IOException e) {
						DMessage.Eprintf(TAG, "DataSendThread encounter IOException");
						if (!sendStopFlag) {
							boolean hasException = DataPackageReceiver.getInstance().getException();
							// The failure is reported only if the receiver has not already
							// reported one and the thread is neither stopping nor paused.
							if (!hasException && !sendStopFlag && !sendPauseFlag) {
								setException(true);
								DMessage.Eprintf(TAG, "DataSendThread send IOException=====>");
								Message message = new Message();
								message.what = ConnTeckConstant.MSG_ConnException;
								message.obj = mTvInfo;
								mHandler.sendMessage(message);
							}
							// Pausing stops repeated failing writes until start() unpauses with a
							// socket.
							sendPauseFlag = true;
						} else {
							// An exception during stop() ends the loop without any report.
							DMessage.Eprintf(TAG, "DataSendThread IOException not send for socketClose activly ");
							break;
						}
					}
				}
			}
			DMessage.Eprintf("TAG", "DataSendThread terminal=====>");
		}

		public void setSocket(Socket s) {
			socket = s;
		}

		public void setSendStopFlag(boolean flag) {
			sendStopFlag = flag;
		}

		public void setSendPauseFlag(boolean flag) {
			sendPauseFlag = flag;
		}

	}
	
	/**
	 * Runs on the PuterThread looper, so large data is divided off the caller's thread, one
	 * message at a time in posting order.
	 */
	class PuterHandler extends Handler {

		public PuterHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUT_DATA:
				// These keys must match the ones written in buildPutMessage.
				int pid = (Integer) msg.getData().get("pid");
				int priority = (Integer) msg.getData().get("priority");
				byte[] originalData = (byte[]) msg.getData().get("originalData");
				try {
					divideToSubPackage(pid, priority, originalData);
				} catch (IOException e) {
					// The IOException can only come from the in-memory streams in
					// divideToSubPackage; it is logged and the rest of that package is not queued.
					DMessage.Eprintf(TAG, "handleMessage encounter IOException");
				}
				break;
			default:
				DMessage.Dprintf(TAG, "handleMessage msg.what =>" + msg.what);
				break;
			}
		}
	}
}
