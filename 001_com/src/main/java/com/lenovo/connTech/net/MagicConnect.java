/*
 * Sends and receives MagicCommand objects over a TcpConnect. sendCommandPacket queues a command
 * and passes only its hash code through the inherited send path. writeTo then runs on the
 * connection's handler thread, takes the oldest queued command and writes the MAGIC_CODE marker
 * followed by the command's own serialization. On the receive side, setCommandReciever installs
 * onReceive as the ReceiveThread callback; it checks for the marker, parses one command and hands
 * it to the OnMagicCommandListener. mPacketList is touched by both the caller's thread and the
 * handler thread, so every access holds its lock.
 */
package com.lenovo.connTech.net;

import com.android.server.conntech.DMessage;
import com.android.server.conntech.MagicCommand;
import com.lenovo.connTech.Utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;

public class MagicConnect extends TcpConnect implements
		ReceiveThread.OnReceiveListener, NetDef {

	// ==============================================

	private static final String TAG = "MagicConnect";

	private OnMagicCommandListener mListener;
	/**
	 * Commands are added at the head and taken from the tail, so they leave in the order they were
	 * sent.
	 */
	private LinkedList<MagicCommand> mPacketList = new LinkedList<MagicCommand>();

	// ===============================================
	// public interface

	public MagicConnect(String addr, int port, OnConnectedListener listener)
			throws UnknownHostException {
		super(addr, port, listener);
	}

	public MagicConnect(InetAddress addr, int port, OnConnectedListener listener) {
		super(addr, port, listener);
	}

	public MagicConnect(Socket socket) {
		super(socket);
	}

	/**
	 * this method don't be recomended to use
	 */
	@Override
	@Deprecated
	public void setOnReceiveListener(ReceiveThread.OnReceiveListener listener) {

	}

	/**
	 * Installs this object as the raw stream listener only while a command listener exists;
	 * passing null also stops the receive thread through TcpConnect.setOnReceiveListener.
	 */
	public void setCommandReciever(OnMagicCommandListener listener) {
		mListener = listener;
		if (mListener != null) {
			super.setOnReceiveListener(this);
		} else {
			super.setOnReceiveListener(null);
		}
	}

	public void sendCommandPacket(MagicCommand packet) {
		synchronized (mPacketList) {
			mPacketList.addFirst(packet);
		}
		// The hash is the only thing that goes through the handler queue; writeTo reads it back
		// with Utils.byte_to_int at offset 0 to match it against the queued command.
		int hash = packet.hashCode();
		send(Utils.int_to_byte(hash));
	}

	@Override
	protected void writeTo(OutputStream os, byte[] buf) throws IOException {
		// write the magic code
		DataOutputStream dos = new DataOutputStream(os);
		int hash_code = Utils.byte_to_int(buf, 0);
		MagicCommand cmd;
		synchronized (mPacketList) {
			cmd = mPacketList.getLast();
			if (cmd != null && cmd.hashCode() == hash_code) {
				mPacketList.removeLast();
			}
		}
		if (null != cmd) {
			DMessage.Dprintf(TAG, "==>writeTo():" + cmd.toString());
			dos.writeUTF(MAGIC_CODE);
			dos.flush();
			cmd.writeTo(dos);
			dos.flush();
		} else {
			dos.write(buf);
		}
	}

	// ====================================================
	// implements methods of interface OnReceiveListener
	@Override
	public boolean onReceive(InputStream is, Socket socket) throws IOException {
		DataInputStream dis = new DataInputStream(is);
		// readUTF consumes a 2-byte length and the string, so when the marker does not match,
		// those bytes are already gone and ReceiveThread skips the rest once this returns false.
		boolean handled = dis.readUTF().equalsIgnoreCase(MAGIC_CODE);
		if (handled) {
			long start_time = System.currentTimeMillis();
			MagicCommand mc = null;
			int receive_timeout = socket.getSoTimeout();
			// A zero timeout lets the command be read in full without the ReceiveThread's 3-second
			// timeout cutting it off partway; the earlier value is put back afterwards.
			socket.setSoTimeout(0);
			mc = MagicCommand.createFromStream(dis);
			handled = (mListener != null) ? mListener.onReceive(mc, this)
					: false;
			long end_time = System.currentTimeMillis();
			long consumed_time = end_time - start_time;
			// Example: a command that takes 70 ms to parse and handle is logged as a warning, and
			// one that takes 120 ms as an error.
			if(consumed_time >= 100){
				DMessage.Eprintf(TAG, "Attention: one command consume " + consumed_time);
			}else if(consumed_time >= 50){
				DMessage.Wprintf(TAG, "Attention: one command consume " + consumed_time);
			}else{
				DMessage.Dprintf(TAG, "process one magic command:" + consumed_time);
			}
			socket.setSoTimeout(receive_timeout);
		}
		return handled;
	}

	// ===============================================
	// inner definitions

	public interface OnMagicCommandListener {

		/**
		 * return true if the command has been handled, or else return false
		 */
		boolean onReceive(MagicCommand command, MagicConnect connect);
	}

	@Override
	public String toString() {
		String str = null;
		try {
			// Falls back to the default description when the socket is not yet created or the
			// lookup throws.
			str = getSocket().getInetAddress().getHostAddress();
		} catch (Exception e) {
			str = super.toString();
		}
		return str;
	}
}
