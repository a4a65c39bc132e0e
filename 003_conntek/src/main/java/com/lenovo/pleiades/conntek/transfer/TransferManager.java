package com.lenovo.pleiades.conntek.transfer;

/**
 * interface for sender
 */
public interface TransferManager {

	/**
	 * send data
	 * 
	 * @param originalData  will send data buffer
	 * @param pid  the package id
	 * @param priority  the priority of the package
	 * 
	 */
	public void sendDataPackage(byte[] originalData, int pid, int priority);

	/**
	 * clear data
	 * 
	 * @param pid  the package id
	 * @param priority  the priority of the package
	 * 
	 */
	public void clearDataPackage(int pid, int priority);
}
