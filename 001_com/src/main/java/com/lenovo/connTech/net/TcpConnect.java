/*
 * Owns one TCP socket and does all socket work on a Handler thread. start() builds a SocketHandler
 * on the looper from setLooper, or on a new HandlerThread, and posts SOCKET_CONNECT. connect then
 * opens the socket if none was given, sets keep-alive and no-delay, and starts a ReceiveThread if
 * a receive listener is already set. send() wraps bytes in a Bundle and posts SEND_DATA, so writes
 * leave in call order through the overridable writeTo. close() takes effect once: it clears the
 * working flag, stops the receive thread, closes the stream and socket, quits only a looper this
 * class created, and notifies the OnDisconnectListener.
 */
package com.lenovo.connTech.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.server.conntech.DMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TcpConnect implements NetDef {

	public static interface OnConnectedListener {
		void onConnected(boolean isSuccess);
	}

	public static interface OnDisconnectListener {
		void onDisconnect();
	}

	private static final String TAG = "TcpConnect";
	private static final String TAG_DATA = "SEND_DATA";

	private static final int TIMEOUT_SOCKET_CONNECT = 30 * 1000; // 30s

	private static final int SOCKET_CONNECT = 258;
	private static final int SEND_DATA = 259;

	private Socket m_socket;

	/**
	 * Set to false once by close() and never set back, so a closed connection cannot be started or
	 * used again.
	 */
	private boolean isWorking = true;
	private OnDisconnectListener mDisconnectListener;
	/**
	 * Read and written under this object's lock by both setOnReceiveListener and connect, so at
	 * most one receive thread is started.
	 */
	private ReceiveThread mReceiveThread;
	private SocketHandler mHandler;
	private HandlerThread mHandlerThread;
	private Looper mLooper;
	private ReceiveThread.OnReceiveListener mOnReceiveListener;
	private OnConnectedListener mConnectedListener;
	private InetAddress mInetAddress;
	private int mPort;
	private String mReceiverName;
	/**
	 * Fetched on the first write and reused after that; close() closes it.
	 */
	private OutputStream mOutputStream;

	/**
	 * The default writes the raw bytes and flushes; it runs on the handler thread once for each
	 * SEND_DATA message.
	 */
	protected void writeTo(OutputStream os, byte[] buf) throws IOException {
		os.write(buf);
		os.flush();
	}
	private class SocketHandler extends Handler {

		public SocketHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages still queued after close() are dropped here.
			if (getWorkingState()) {
				switch (msg.what) {
				case SOCKET_CONNECT:
					connect();
					break;
				case SEND_DATA:
					byte[] data = msg.getData().getByteArray(TAG_DATA);
					send_data(data);
					break;

				}
				super.handleMessage(msg);
			}
		}

		private boolean connect() {
			try {
				// A socket passed to the Socket constructor is used as is, with no connect call.
				if (m_socket == null) {
					DMessage.Dprintf(TAG, "connect to " + mInetAddress.getHostAddress() + ":" + mPort);
					m_socket = new Socket();
					// add new connect timout control
					m_socket.connect(new InetSocketAddress(mInetAddress, mPort),
							TIMEOUT_SOCKET_CONNECT);
				}
				m_socket.setKeepAlive(true);
				m_socket.setTcpNoDelay(true);
				// If the listener was set before the socket connected, the receive thread is
				// started here rather than in setOnReceiveListener. Both hold this connection's
				// lock, so only one of them starts it.
				synchronized (TcpConnect.this) {
					if (mOnReceiveListener != null && mReceiveThread == null) {
						mReceiveThread = new ReceiveThread(m_socket,
								mOnReceiveListener, TcpConnect.this);
						DMessage.Wprintf(TAG, "new ReceiveThread()"
								+ mReceiveThread.toString());
						mReceiveThread.setName("ReceiveThread" + mReceiverName);
						mReceiveThread.start();
					}
				}

			} catch (Exception e) {
				if (e.getMessage() != null) {
					DMessage.Eprintf(TAG, e.getMessage());
				}
				e.printStackTrace();
			}
			// A failed connect ends in close(), which fires the disconnect listener. onConnected
			// is reached only when the connection is ready, so it always receives true.
			if (!isReady()) {
				close();
			} else {
				if (mConnectedListener != null) {
					mConnectedListener.onConnected(isReady());
				}
			}
			return isReady();
		}

		private void send_data(byte[] buf) {
			try {
				if (mOutputStream == null) {
					mOutputStream = m_socket.getOutputStream();
				}
				writeTo(mOutputStream, buf);
			} catch (IOException e) {
				DMessage.Eprintf(TAG,
						e.toString());
				e.printStackTrace();
				// A write error closes the whole connection, so later send() calls are dropped.
				close();
			}
		}
	}

	public TcpConnect(String addr, int port, OnConnectedListener listener)
			throws UnknownHostException {
		this.mConnectedListener = listener;
		mInetAddress = InetAddress.getByName(addr);
		mPort = port;
	}

	public TcpConnect(InetAddress addr, int port,
			OnConnectedListener listener) {
		this.mConnectedListener = listener;
		mInetAddress = addr;
		mPort = port;
	}

	public TcpConnect(Socket socket) {
		this.m_socket = socket;
	}

	public Socket getSocket() {
		return this.m_socket;
	}

	public void setOnDisconnectListener(OnDisconnectListener listener) {
		mDisconnectListener = listener;
	}

	public void setLooper(Looper looper) {
		// Only the first looper is kept, and it must be set before start() to take effect.
		if (mLooper == null) {
			mLooper = looper;
		}
	}

	public void setReceiverName(String name) {
		mReceiverName = name;
	}

	private synchronized boolean getWorkingState() {
		return isWorking;
	}

	private synchronized void setWorkingState(boolean isWorking) {
		this.isWorking = isWorking;
	}

	/**
	 * Null stops and forgets the receive thread. A new listener either replaces the running
	 * thread's callback or starts a thread when isReady() holds; otherwise connect() starts the
	 * thread later.
	 */
	public synchronized void setOnReceiveListener(ReceiveThread.OnReceiveListener listener) {
		mOnReceiveListener = listener;

		if (mOnReceiveListener == null) {
			if (mReceiveThread != null) {
				mReceiveThread.close();
			}
			mReceiveThread = null;
		} else {
			// mOnReceiveListener != null
			if (mReceiveThread == null) {
				if (isReady()) {
					mReceiveThread = new ReceiveThread(m_socket, listener,
							this);
					DMessage.Wprintf(TAG,
							"new ReceiveThread()" + mReceiveThread.toString());
					mReceiveThread.setName("ReceiveThread" + mReceiverName);
					mReceiveThread.start();
				}
			} else {
				mReceiveThread.setOnReceiveListener(listener);
			}
		}
	}

	public void send(byte[] buf) {
		if (!getWorkingState()) {
			DMessage.Wprintf(TAG, "false == getWorkingState()");
			return;
		}

		// Before start() the handler is null, so the data is dropped and an error is logged.
		if (mHandler != null && buf != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = SEND_DATA;
			Bundle bundle = new Bundle();
			bundle.putByteArray(TAG_DATA, buf);
			msg.setData(bundle);
			msg.sendToTarget();
		} else {
			DMessage.Eprintf(TAG,
					"send(): mHandler == null");
		}
	}

	public void send(byte[] buf, int off, int length, int tag) {
		if (!getWorkingState()) {
			return;
		}
	}

	public void send(byte[] buf, int off, int length) {
		if (!getWorkingState()) {
			return;
		}
		// Copies the slice so later changes to the caller's array don't reach the queued data; for
		// example, off 2 and length 3 on a 10-byte array queue bytes 2, 3 and 4.
		byte[] dest = new byte[length];
		System.arraycopy(buf, off, dest, 0, length);
		send(dest);
	}

	public void start() {
		if (!getWorkingState()) {
			DMessage.Wprintf(
					TAG,
					"this connection is dead, not start() again");
			return;
		}
		Looper looper = mLooper;
		// Without a looper from setLooper, a dedicated HandlerThread is created, and close() later
		// quits it.
		if (looper == null) {
			mHandlerThread = new HandlerThread("TcpConnect" + mReceiverName);
			mHandlerThread.start();
			looper = mHandlerThread.getLooper();
		}
		mHandler = new SocketHandler(looper);
		mHandler.sendEmptyMessage(SOCKET_CONNECT);
	}

	public void close() {
		DMessage.Dprintf(TAG,
				"==>close(): state = " + getWorkingState());
		if (getWorkingState()) {
			setWorkingState(false);
			if (mReceiveThread != null) {
				mReceiveThread.close();
			}
			if (mOutputStream != null) {
				try {
					mOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (m_socket != null && !m_socket.isClosed()) {
				try {
					m_socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mHandlerThread != null && mHandlerThread.isAlive()) {
				mHandlerThread.getLooper().quit();
			}
			if (mDisconnectListener != null) {
				mDisconnectListener.onDisconnect();
			}
		}
	}

	public boolean isReady() {
		// mHandler is set only by start(), so isReady() is false before that, even for a socket
		// that was passed in already connected.
		return mHandler != null && m_socket != null && m_socket.isConnected();
	}
}
