/*
 * Runs a blocking read loop on one socket for a TcpConnect, handing the input stream to an
 * OnReceiveListener that parses one message per call. A 3-second read timeout wakes the loop so it
 * can recheck the working flag. close() clears the flag, interrupts the thread and closes the
 * stream. When the loop ends on its own, for example on a read error, the thread closes its owning
 * TcpConnect.
 */
package com.lenovo.connTech.net;

import com.android.server.conntech.DMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ReceiveThread extends Thread {
	private static final String TAG = "ReceiveThread";

	private Socket m_socket;
	private OnReceiveListener m_callback;
	private TcpConnect m_tcpclient;
	private boolean isWorking = true;
	private InputStream mInputStream;

	public static interface OnReceiveListener {

		/**
		 * return true if the stream is consumed by outside, otherwise the
		 * stream will skip all the data that in buffer.
		 */
		boolean onReceive(InputStream is, Socket socket) throws IOException;
	}

	public ReceiveThread(Socket socket, OnReceiveListener callback,
			TcpConnect tcpclient) {
		m_socket = socket;
		m_tcpclient = tcpclient;
		m_callback = callback;
	}

	public void setOnReceiveListener(OnReceiveListener listener) {
		m_callback = listener;
	}

	private synchronized boolean getWorkingState() {
		return isWorking;
	}

	private synchronized void setWorkingState(boolean isWorking) {
		this.isWorking = isWorking;
	}

	public void close() {
		DMessage.Dprintf(TAG, "==>close(): state = " + getWorkingState());
		if (getWorkingState()) {
			setWorkingState(false);
			this.interrupt();
			if(null != mInputStream){
				try {
					mInputStream.close();
				} catch (IOException e) {
					DMessage.Wprintf(TAG,e.toString());
				}
			}
		}
	}

	@Override
	public void run() {
		try {
			// Timeouts are caught inside the loop and just start the next pass.
			m_socket.setSoTimeout(3000);
			mInputStream = m_socket.getInputStream();
			while (getWorkingState() && !isInterrupted()) {

				try {
					if (!m_callback.onReceive(mInputStream, m_socket)) {
						DMessage.Wprintf(TAG,
								"not be consumed, so skip:"
										+ mInputStream.available());
						// Drops only what is already buffered; bytes that arrive later are offered
						// to the listener on the next pass.
						mInputStream.skip(mInputStream.available());
					}
				} catch (SocketTimeoutException e) {
				}

			}
			mInputStream.close();
		} catch (Exception e) {
			DMessage.Eprintf(getName(), getId() + e.toString());
			e.printStackTrace();
		}
		// Still true only if the loop ended without close(). TcpConnect.close then calls back into
		// close(), which sees false and returns.
		if (getWorkingState()) {
			DMessage.Dprintf(TAG, "connect disconnect ");
			setWorkingState(false);
			m_tcpclient.close();
		}
	}
}
