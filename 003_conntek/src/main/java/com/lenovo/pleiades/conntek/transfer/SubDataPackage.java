package com.lenovo.pleiades.conntek.transfer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * transmission unit object
 */
public class SubDataPackage {

	private int pid;
	private int priority;
	private int brotherCount;
	private int index;
	private int size;
	private byte[] data;


	/**
	 * data is this chunk; size is the whole package's size, which goes into the header.
	 */
	public SubDataPackage(int pid, int priority, int brotherCount, int index, int size, byte[] data) {
		this.pid = pid;
		this.priority = priority;
		this.brotherCount = brotherCount;
		this.index = index;
		this.size = size;
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, data.length);
	}

	/**
	 * package id
	 */
	public int getPid() {
		return pid;
	}

	/**
	 * number of the other sub data packages that belong to the same package
	 */
	public int getBrotherCount() {
		return brotherCount;
	}

	/**
	 * index of sub data packages, display the sending order
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * priority of sub data packages
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * The wire layout is five big-endian ints (pid, brotherCount, index, priority, size) followed
	 * by the data, which is a 20-byte header. A 1400-byte chunk becomes 1420 bytes. The field
	 * order differs from the constructor's argument order.
	 */
	public byte[] subDataPackageBeanTobytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(pid);
		dos.writeInt(brotherCount);
		dos.writeInt(index);
		dos.writeInt(priority);
		dos.writeInt(size);
		dos.write(data);
		byte[] bytes = baos.toByteArray();
		dos.close();
		baos.close();
		return bytes;
	}
}
