package com.lenovo.pleiades.conntek;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): ConnTechService in Robolectric, used the way 001 uses it. It binds
 * the service by its action, registers a callback, scans, connects to the first stand-in TV found,
 * asks for the TV's state and prints what comes back. Not a test: its name keeps it out of
 * "mvn test"; run it with -Dtest=StartConnTek.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConnTek {
	private static void say(String line) {
		System.out.println("conntek: " + line);
	}

	private static Object[] await(Pad.Client client, String kind, long millis) throws Exception {
		Object[] e = client.await(kind, millis);
		if (e == null) {
			throw new AssertionError("no " + kind + " came back");
		}
		return e;
	}

	@Test
	public void start() throws Exception {
		Pad pad = Pad.bind();
		try {
			IConnService service = pad.service;
			say("bound " + ConnTechService.class.getName() + " by " + Pad.ACTION + "; pad Wi-Fi address " + pad.ip);
			Pad.Client client = new Pad.Client();
			int id = service.registerCallback(-1, client);
			say("registered callback, client id " + id);

			service.scanTv(id, 2);
			Object[] scan = await(client, "scan", 6000);
			if (!(scan[1] instanceof List)) {
				throw new AssertionError("scan failed, error " + scan[1]);
			}
			List<TvInfo> tvs = (List<TvInfo>) scan[1];
			for (TvInfo tv : tvs) {
				say("found " + tv);
			}

			TvInfo tv = tvs.get(0);
			service.connectTv(id, tv.getId(), tv.getLocalIp(), 10);
			Object[] status = await(client, "status", 15000);
			say("connection status " + status[1] + " (0 connected) to " + status[2]);

			int seqId = id << 24 | 1;
			service.sendData(seqId, 7, 2, (byte) 3, 4, new byte[0], 0); // TV state, reply wanted
			say("sent TV-state request, module 7 action 2, seqId " + Integer.toHexString(seqId));
			Object[] reply = await(client, "data", 5000);
			byte[] data = (byte[]) reply[4];
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			boolean ok = in.readBoolean();
			say("reply seqId " + Integer.toHexString((Integer) reply[1]) + " module " + reply[2] + " action "
					+ ((Integer) reply[3] & 0x7F) + ": success " + ok + (ok ? ", TV state " + in.readInt()
					+ ", TV app " + in.readUTF() + ", pad state " + in.readInt() + ", pad app " + in.readUTF() : ""));
			say("connection status now " + service.getConnectionStatus() + " (0 connected)");
		} finally {
			pad.close();
		}
	}
}
