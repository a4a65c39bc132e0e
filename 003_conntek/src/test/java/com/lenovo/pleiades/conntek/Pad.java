package com.lenovo.pleiades.conntek;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The pad side of a test: the device's Wi-Fi set to the address of the pad's network namespace,
 * and ConnTechService bound by its action as 001 binds it.
 */
public class Pad {
	static final String ACTION = "com.lenovo.pleiades.conntek.pad";

	final ServiceController<ConnTechService> controller;
	final IConnService service;
	final String ip;

	private Pad(ServiceController<ConnTechService> controller, IConnService service, String ip) {
		this.controller = controller;
		this.service = service;
		this.ip = ip;
	}

	/** Sets up the device, then creates the service that the action resolves to and binds it. */
	static Pad bind() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		InetAddress address = setUpDevice(context);
		Intent intent = new Intent(ACTION);
		ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
		if (resolved == null || !ConnTechService.class.getName().equals(resolved.serviceInfo.name)) {
			throw new AssertionError("no service for " + ACTION);
		}
		ServiceController<ConnTechService> controller =
				Robolectric.buildService(ConnTechService.class, intent).create();
		IConnService service = IConnService.Stub.asInterface(controller.get().onBind(intent));
		return new Pad(controller, service, address.getHostAddress());
	}

	/**
	 * The device's part: Wi-Fi on, with the address of the pad's network namespace, and an
	 * accelerometer. Returns the address.
	 */
	public static InetAddress setUpDevice(Context context) throws Exception {
		InetAddress address = padAddress();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(address);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		byte[] b = address.getAddress();
		dhcp.ipAddress = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
		dhcp.netmask = 0x00FFFFFF; // 255.255.255.0
		shadowOf(wifi).setDhcpInfo(dhcp);
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		return address;
	}

	/** The IPv4 address of the pad's interface in its namespace. */
	static InetAddress padAddress() throws Exception {
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (nif.isLoopback() || !nif.isUp()) {
				continue;
			}
			for (InetAddress a : Collections.list(nif.getInetAddresses())) {
				if (a instanceof Inet4Address) {
					return a;
				}
			}
		}
		throw new AssertionError("no pad network; run in the pad namespace (stubs/padns/java)");
	}

	void close() throws Exception {
		service.disconnectTv();
		idle();
		controller.destroy();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A client app's callback; it keeps what the service reports. */
	static class Client extends IConnCallback.Stub {
		private final List<Object[]> events = new ArrayList<Object[]>();

		private synchronized void add(Object... e) {
			events.add(e);
		}

		/** Waits for the next event of that kind, idling the main looper; null when none came in time. */
		Object[] await(String kind, long millis) throws InterruptedException {
			long end = System.currentTimeMillis() + millis;
			do {
				idle();
				synchronized (this) {
					for (int i = 0; i < events.size(); i++) {
						if (events.get(i)[0].equals(kind)) {
							return events.remove(i);
						}
					}
				}
				Thread.sleep(20);
			} while (System.currentTimeMillis() < end);
			return null;
		}

		synchronized void clear() {
			events.clear();
		}

		public void onRecvData(int seqId, int moduleId, int actionId, byte[] data, int length) {
			add("data", seqId, moduleId, actionId, data);
		}

		public void onRecvFile(int seqId, int moduleId, int actionId, String filepath) {
			add("file", seqId, filepath);
		}

		public void onConnectSucceed(String id, String ip) {
		}

		public void onConnectFailed(String id, String ip, int errorCode) {
		}

		public void onScanTvFailed(int errorCode) {
			add("scan", errorCode);
		}

		public void onScanTvSucceed(List<TvInfo> devices) {
			add("scan", devices);
		}

		public void onConnectionStatusChanged(TvInfo info, int state) {
			add("status", state, info);
		}

		public void onRecvNotify(int moduleId, int actionId, byte[] data, int length) {
			add("notify", moduleId, actionId, data);
		}

		public void onError(int seqId, int errorCode) {
			add("error", seqId, errorCode);
		}
	}
}
