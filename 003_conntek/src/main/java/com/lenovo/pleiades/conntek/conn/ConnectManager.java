/*
 * Declares the connection contract: Bluetooth checks and device scanning, sensor start and stop,
 * connecting by TV IP and port strings, disconnecting, and an int state.
 */
package com.lenovo.pleiades.conntek.conn;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface ConnectManager {
	public boolean checkBluetoothSupported();

	public boolean checkBluetoothEnable();

	public List<BluetoothDevice> scanBluetoothDevices();

	public void endDeviceScan();

	public boolean startSensor();

	public boolean stopSensor();

	public void connect(String tvIp, String tvPort);

	public void disconnect();
	
	public int getState();

}
