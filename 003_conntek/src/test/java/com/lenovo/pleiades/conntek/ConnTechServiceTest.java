/*
 * Binds the service through Pad and talks to it as an IConnService. A Pad.Client callback records
 * events, and await(name, timeout) returns one as an Object[] whose entries from index 1 on are
 * the event's arguments, or null if none comes. Tv objects name the TVs: control() changes how a
 * TV behaves, and mark()/awaitLog() find log lines written after a mark, which shows what reached
 * it. Some tests skip the network and feed hand-built sub-packages straight into the
 * DataPackageReceiver singleton. Each test binds afresh in setUp and closes the binding in
 * tearDown.
 */
package com.lenovo.pleiades.conntek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import com.lenovo.pleiades.conntek.common.ConnTeckConstant;
import com.lenovo.pleiades.conntek.discovery.DiscoverClient;
import com.lenovo.pleiades.conntek.transfer.DataPackageReceiver;
import com.lenovo.pleiades.conntek.transfer.DataPackageSender;
import com.lenovo.pleiades.conntek.utils.DataParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The jobs of ConnTechService, driven through its binder the way 001 uses it, against the
 * stand-in TVs of stubs/netns.sh (the test JVM runs in the pad's network namespace).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnTechServiceTest {
	private Pad pad;
	private IConnService service;
	/**
	 * JUnit makes a new test instance per test, so each test starts with an empty client.
	 */
	private final Pad.Client client = new Pad.Client();
	private Tv tv1, tv2;

	@Before
	public void setUp() throws Exception {
		pad = Pad.bind();
		service = pad.service;
		tv1 = new Tv("tv1");
		tv2 = new Tv("tv2");
	}

	@After
	public void tearDown() throws Exception {
		pad.close();
	}

	/** Connects by the TV's id and address as 001 does; returns the client's id. */
	private int connect(Tv tv) throws Exception {
		// -1 asks for a new id rather than offering an old one.
		int id = service.registerCallback(-1, client);
		service.connectTv(id, tv.id, tv.ip, 10);
		assertStatus(0, tv.id);
		return id;
	}

	private void assertStatus(int state, String tvId) throws Exception {
		// e[1] is the state and e[2] the TvInfo it concerns; the wait is up to 15 s.
		Object[] e = client.await("status", 15000);
		assertNotNull("no status " + state, e);
		assertEquals(state, e[1]);
		// A null tvId skips the id check, for states reported without a known TV.
		if (tvId != null) {
			assertEquals(tvId, ((TvInfo) e[2]).getId());
		}
	}

	/** Hands the pad's receiver one sub-package as a TV sends it: pid, brother count, index, priority 4, size, data. */
	private static void feed(int pid, int brothers, int index, int size, byte[] data) throws Exception {
		// DataOutputStream writes each int as four big-endian bytes, so the header is 20 bytes
		// followed by the data.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int v : new int[] { pid, brothers, index, 4, size }) {
			out.writeInt(v);
		}
		out.write(data);
		DataPackageReceiver.getInstance().readSubDataPackage(new ByteArrayInputStream(bytes.toByteArray()));
	}

	/** Chunks from..to of a frame, cut in 1400 bytes as a TV cuts it. */
	private static void feed(int pid, byte[] frame, int from, int to) throws Exception {
		for (int k = from; k <= to; k++) {
			// The brother count is (length - 1) / 1400, the number of chunks after the first. A
			// 2000-byte frame gives 1999 / 1400 = 1, so chunk 0 holds bytes 0..1399 and chunk 1
			// holds bytes 1400..1999. Every chunk carries the whole frame length as its size.
			feed(pid, (frame.length - 1) / 1400, k, frame.length,
					Arrays.copyOfRange(frame, k * 1400, Math.min(frame.length, k * 1400 + 1400)));
		}
	}

	@Test
	public void registerGivesIdsAndARegisteredClientGetsItsCallbacks() throws Exception {
		int first = service.registerCallback(-1, client);
		int second = service.registerCallback(-1, new Pad.Client());
		// New ids fall between 11 and 255.
		assertTrue(first > 10 && first <= 255);
		assertNotEquals(first, second);
		assertTrue(service.unregisterCallback(first));
		// a client that comes back offers its old id and keeps it
		assertEquals(first, service.registerCallback(first, client));
		service.scanTv(first, 1);
		assertNotNull(client.await("scan", 5000));
		// A null callback is refused with -1.
		assertEquals(-1, service.registerCallback(-1, null));
	}

	@Test
	public void scanReportsTheTvsThatAnswerAndFailsWhenNoneDoes() throws Exception {
		int id = service.registerCallback(-1, client);
		service.scanTv(id, 2);
		Object[] e = client.await("scan", 6000);
		List<String> found = new ArrayList<String>();
		// For a successful scan, e[1] is the list of TvInfo found.
		for (TvInfo tv : (List<TvInfo>) e[1]) {
			found.add(tv.getId() + "@" + tv.getLocalIp());
		}
		assertTrue(found.toString(), found.contains(tv1.id + "@" + tv1.ip) && found.contains(tv2.id + "@" + tv2.ip));

		tv1.control("away");
		tv2.control("away");
		try {
			service.scanTv(id, 2);
			// With both TVs silent, the scan reports 3 in e[1] instead of a list.
			assertEquals(3, client.await("scan", 6000)[1]);
		} finally {
			tv1.control("back");
			tv2.control("back");
		}
	}

	@Test
	public void aScanStoppedBeforeItsReportStillCountsDown() throws Exception {
		// Built directly, outside the service, so its counter can be read.
		DiscoverClient discover = new DiscoverClient(RuntimeEnvironment.getApplication());
		discover.startScan(20, 300);
		discover.stopRecvThread(); // as the service's onDestroy does
		Thread.sleep(1000);
		assertEquals(0, discover.mScanDevicesCount.get()); // else no later scan sends a request
	}

	@Test
	public void connectsByIdAndByTypedAddressAndFailsWhereNoTvIs() throws Exception {
		int id = connect(tv1);
		// a typed address: 001 passes no id; the pad switches TVs (6), then is connected (0)
		service.connectTv(id, null, tv2.ip, 10);
		assertStatus(6, null);
		assertStatus(0, tv2.id);
		// Keeps tv1's address up to its last dot and puts 99 after it.
		String noTv = tv1.ip.substring(0, tv1.ip.lastIndexOf('.')) + ".99"; // no TV there (stubs/netns.sh)
		service.connectTv(id, null, noTv, 10);
		assertStatus(6, null);
		assertStatus(1, null);
	}

	@Test
	public void disconnectEndsTheLinkAndTheStatusSaysSo() throws Exception {
		connect(tv1);
		assertEquals(0, service.getConnectionStatus()); // 001's ConnectionStatus.CONNECTED
		int mark = tv1.mark();
		service.disconnectTv();
		Pad.idle();
		assertEquals(1, service.getConnectionStatus()); // DISCONNECTED
		assertNotNull(tv1.awaitLog(mark, "tcp closed", 5000));
	}

	@Test
	public void aReplyReachesTheClientThatAskedAndLongMessagesReachTheTvWhole() throws Exception {
		int low = connect(tv1);
		// ids run up to 255; fill them up to 128
		Pad.Client other = new Pad.Client();
		int high;
		do {
			high = service.registerCallback(-1, other);
		} while (high < 128);
		for (int id : new int[] { low, high }) {
			int seqId = id << 24 | 1;
			// 001's TV-state request: module 7, action 2, reply wanted (3), priority 4
			service.sendData(seqId, 7, 2, (byte) 3, 4, new byte[0], 0);
			Pad.Client asker = id == high ? other : client;
			Object[] e = asker.await("data", 5000);
			assertNotNull("no reply for client " + id, e);
			// The reply echoes the sequence id in e[1] and the module in e[2].
			assertEquals(seqId, e[1]);
			assertEquals(7, e[2]);
			assertEquals(1, ((byte[]) e[4])[0]); // success
		}

		int mark = tv1.mark();
		byte[] keys = new byte[3000];
		keys[3] = 66;
		// 3000 bytes need three 1400-byte chunks (1400, 1400, 200). Setting byte 3 to 66 is what
		// the TV logs as keycode 66.
		service.sendData(4 << 24 | 2, 1, 0, (byte) 2, 3, keys, keys.length);
		String line = tv1.awaitLog(mark, "seq 0x04000002", 5000);
		assertNotNull(line);
		assertTrue(line, line.contains("len 3000 chunks 3: KEY keycode 66"));
	}

	@Test
	public void aDroppedMessageLeavesNoChunksAndAFileIsReportedOnlyWhenStored() throws Exception {
		// The connected client's id goes in the top byte and 9 in the low bits.
		int seq = connect(tv1) << 24 | 9;
		byte[] payload = new byte[2000];
		payload[0] = 7;
		byte[] frame = DataParser.data2Byte(seq, 4, 7, 0x82, (byte) 3, payload, payload.length);
		// First only chunk 0 arrives. After the drop below, the whole frame is sent again, and the
		// payload must come out unchanged, so the early chunk must not be mixed into it.
		feed(seq, frame, 0, 0);
		feed(seq, -1, 0, 1, new byte[] { 1 }); // the TV drops it after its first chunk
		feed(seq, frame, 0, 1);
		Object[] e = client.await("data", 5000);
		assertNotNull(e);
		assertArrayEquals(payload, (byte[]) e[4]);

		// a reply over 14000 bytes goes to a file on the card
		byte[] file = DataParser.data2Byte(seq + 1, 4, 12, 0x80, (byte) 3, new byte[15000], 15000);
		// With the card removed the file cannot be stored: no file event arrives, and the client
		// gets an error whose e[2] is ERROR_DATA_CHECK_FAIL.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		feed(seq + 1, file, 0, 10);
		assertNull(client.await("file", 0));
		assertEquals(ConnTeckConstant.ERROR_DATA_CHECK_FAIL, client.await("error", 0)[2]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A new sequence id keeps these chunks apart from those of seq + 1.
		feed(seq + 2, DataParser.data2Byte(seq + 2, 4, 12, 0x80, (byte) 3, new byte[15000], 15000), 0, 10);
		assertEquals(seq + 2, client.await("file", 0)[1]);
	}

	@Test
	public void aClearFromTheTvDropsAMessageStillQueued() throws Exception {
		int seq = connect(tv1) << 24 | 7;
		DataPackageSender sender = DataPackageSender.getInstance();
		sender.pause(); // the send thread holds on, as while the link is rebuilt
		int mark = tv1.mark();
		service.sendData(seq, 1, 0, (byte) 2, 4, new byte[3000], 3000);
		// Gives the service time to queue the message before the clear arrives.
		Thread.sleep(300);
		// The clear frame has no payload, and the 12 passed as size is its whole length.
		feed(seq, 0, 0, 12, DataParser.data2Byte(seq, 4, 1, 0, (byte) 1, null, 0)); // the TV clears it
		Thread.sleep(300);
		sender.start();
		// null after 2 s means the TV never logged this sequence id once the sender was running
		// again.
		assertNull(tv1.awaitLog(mark, String.format("seq 0x%08x", seq), 2000));
	}

	@Test
	public void aNotificationFromTheTvReachesEveryClient() throws Exception {
		connect(tv1);
		Pad.Client other = new Pad.Client();
		service.registerCallback(-1, other);
		// The TV answers "ok" once it has sent the notification; both clients must then get it.
		assertEquals("ok", tv1.control("notify 8 3 2"));
		for (Pad.Client c : new Pad.Client[] { client, other }) {
			Object[] e = c.await("notify", 5000);
			assertNotNull(e);
			assertEquals(8, e[1]);
			assertEquals(3, e[2]);
			// The value 2 arrives as four big-endian bytes.
			assertArrayEquals(new byte[] { 0, 0, 0, 2 }, (byte[]) e[3]);
		}
	}

	@Test
	public void theHeartbeatKeepsTheLinkAndTheServiceReconnectsWhenTheTvIsBack() throws Exception {
		connect(tv1);
		// longer than the 6 s that the pad waits for a sign of life
		assertNull(client.await("status", 7500));
		assertEquals(0, service.getConnectionStatus());

		// A silent TV makes the pad report 6 for the same TV. Once the TV speaks again, the status
		// returns to 0 without a new connectTv call.
		tv1.control("silent on");
		try {
			assertStatus(6, tv1.id);
		} finally {
			tv1.control("silent off");
		}
		assertStatus(0, tv1.id);

		// An absent TV gives 6, then 1. When it comes back, the service connects again by itself
		// and reports 0.
		tv1.control("away");
		try {
			assertStatus(6, tv1.id);
			assertStatus(1, tv1.id);
		} finally {
			tv1.control("back");
		}
		assertStatus(0, tv1.id);
	}

	@Test
	public void theSensorStreamsToTheTvUntilStopped() throws Exception {
		connect(tv1);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		int mark = tv1.mark();
		assertTrue(service.startSensor());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 1.5f, -2f, 9.75f }).build());
		// Each value is sent times 1000 as a whole number: 1.5 becomes 1500, -2 becomes -2000 and
		// 9.75 becomes 9750.
		assertNotNull(tv1.awaitLog(mark, "SENSOR x 1500 y -2000 z 9750", 5000));
		assertTrue(service.stopSensor());
		// Stopping must remove every listener from the sensor manager.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
