/*
 * Tests that reach ConnTechAPI through the application's ConnTech instance `conn`, and follow each
 * request to the TV and its reply back to the caller. Every callback appends a short text to
 * `heard`, and next() takes those texts out in the order they arrived. await(...) waits for the TV
 * to log the request line it received, and tv(...) sends the TV a control command. open() returns
 * no activity, so these tests use no screen. Private fields are reached by reflection to make
 * calls ConnTech does not offer and to feed replies straight into the API's receive callback.
 */
package com.lenovo.pleiades.remotectrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.inputmethod.EditorInfo;

import com.android.server.conntech.MagicCommand;

import com.lenovo.connTech.ConnTechAPI;
import com.lenovo.connTech.ConnTechCallback;
import com.lenovo.connTech.Utils.Utils;
import com.lenovo.connTech.net.NetDef.ResultValue;
import com.lenovo.pleiades.Host;
import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.conntek.IConnCallback;
import com.lenovo.pleiades.conntek.TvInfo;
import com.lenovo.pleiades.util.ConnTech;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The ConnTechAPI calls that no screen uses yet, through the application's own
 * ConnTech, against the stand-in TV; then the reply rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnTechApiTest extends TvCase {
	/** What the callbacks heard, in order: "ok", "volume 12", "fail 16777218", ... */
	private final List<String> heard = new CopyOnWriteArrayList<String>();

	/**
	 * No screen is opened for these tests; they talk to `conn` directly.
	 */
	@Override
	protected ActivityController<? extends Activity> open() {
		return null;
	}

	/**
	 * Reads ConnTech's private connTechAPI field from `conn` to reach the calls that ConnTech
	 * itself does not wrap.
	 */
	private ConnTechAPI api() throws Exception {
		java.lang.reflect.Field f = ConnTech.class.getDeclaredField("connTechAPI");
		f.setAccessible(true);
		return (ConnTechAPI) f.get(conn);
	}

	/**
	 * Records "ok" on success and "fail <code>" on failure, so a single string shows the outcome.
	 */
	private final ConnTechCallback.ControlCallback control = new ConnTechCallback.ControlCallback() {
		public void onSuccess() {
			heard.add("ok");
		}

		public void onFail(int errorCode) {
			heard.add("fail " + errorCode);
		}
	};

	private final ConnTechCallback.GetVolumeCallback volume = new ConnTechCallback.GetVolumeCallback() {
		public void onSuccess(int v) {
			heard.add("volume " + v);
		}

		public void onFail(int errorCode) {
			heard.add("fail " + errorCode);
		}
	};

	/** Waits for the next thing a callback heard. */
	private String next(long millis) throws Exception {
		// Fails with "no callback" if nothing arrives in time; remove(0) takes the oldest entry,
		// so the results are read in the order they came.
		assertTrue("no callback", Host.await(() -> !heard.isEmpty(), millis));
		return heard.remove(0);
	}

	@Test
	public void eachCallReachesTheTvAndItsReplyComesBackAndAnUnansweredOneTimesOut() throws Exception {
		assertEquals(ResultValue.SUCCESS, conn.getCurrentVolume(volume));
		await("VOLUME GET");
		// The volume reported back must equal the TV's configured "volume" property.
		assertEquals("volume " + TV.getProperty("volume"), next(5000));
		assertEquals(ResultValue.SUCCESS, conn.setCurrentVolume(30, control));
		await("VOLUME SET 30");
		assertEquals("ok", next(5000));
		conn.volumeUp(control);
		await("VOLUME UP");
		assertEquals("ok", next(5000));
		// After setting the volume to 30, one VOLUME UP must make the next read return 31.
		conn.getCurrentVolume(volume);
		assertEquals("volume 31", next(5000));

		conn.vodPause(control);
		await("VOD PAUSE");
		assertEquals("ok", next(5000));
		conn.vodResume(control);
		// Resuming sends position 10 to the TV, as its logged line shows.
		await("VOD RESUME position 10");
		assertEquals("ok", next(5000));
		conn.vodSetCurrentPos(120, control);
		await("VOD SET_POSITION position 120");
		assertEquals("ok", next(5000));
		conn.vodGetCurrentPos(new ConnTechCallback.GetCurrentPosCallback() {
			public void onSuccess(int duration, int position, int state) {
				heard.add(duration + " " + position + " " + state);
			}

			public void onFail(int errorCode) {
				heard.add("fail " + errorCode);
			}
		});
		await("VOD GET_POSITION");
		// The position set to 120 just before comes back between the TV's configured duration and
		// state.
		assertEquals(TV.getProperty("vod_duration") + " 120 " + TV.getProperty("vod_state"), next(5000));

		ConnTechAPI api = api();
		assertEquals(ResultValue.SUCCESS, api.sendTouchEvent(new float[] { 10, 20, 30, 40 }, false));
		// Each touch coordinate arrives 1.5 times larger: the points 10, 20, 30, 40 are logged as
		// (15,30) and (45,60).
		await("TOUCH (15,30) (45,60)");
		SensorManager sensors = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		assertEquals(ResultValue.SUCCESS, api.enableSensor());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 1f, 2f, 9.5f }).build());
		// Each accelerometer value is multiplied by 1000, so 1, 2 and 9.5 arrive as 1000, 2000 and
		// 9500.
		await("SENSOR x 1000 y 2000 z 9500");
		assertEquals(ResultValue.SUCCESS, api.disableSensor());
		// After disableSensor the sensor manager has no registered listener left.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// A silent TV logs the request but does not answer it. The call must then fail with code
		// 0x01000002, and not sooner than one second after it was made.
		tv("silent on");
		long start = System.currentTimeMillis();
		api.getCurrentVolume(2, volume);
		await("VOLUME GET");
		assertEquals("fail " + 0x01000002, next(5000));
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void aFailureReplyReachesTheCallerWithTheTvsCode() throws Exception {
		// The TV answers the next request with the failure code 0x01000005, which must reach the
		// caller unchanged.
		tv("fail 5 0x01000005");
		conn.getCurrentVolume(volume);
		assertEquals("fail " + 0x01000005, next(5000));
		// the next request of the module is answered again
		conn.mute(control);
		await("VOLUME MUTE");
		assertEquals("ok", next(5000));
	}

	@Test
	public void repliesGoToTheRequestThatAskedWhenSeveralAreOpen() throws Exception {
		ConnTechCallback.GetAccountInfoCallback account = new ConnTechCallback.GetAccountInfoCallback() {
			public void onSuccess(String id, String token) {
				heard.add("account " + id + " " + token);
			}

			public void onFail(int errorCode) {
				heard.add("fail " + errorCode);
			}
		};
		// The TV's token is set with no value, so the account reply carries the device id and a
		// null token.
		tv("set token");
		conn.getAccountInfo(account);
		conn.getCurrentVolume(volume);
		conn.setCurrentVolume(40, control);
		// Three requests are open at once; each reply lands in its own callback, and the results
		// arrive in the order the calls were made.
		assertTrue(Host.await(() -> heard.size() == 3, 5000));
		assertEquals(Arrays.asList("account " + TV.getProperty("device_id") + " null", "volume " + TV.getProperty("volume"), "ok"),
				heard);
		// an account without a token leaves the app none
		conn.updateState();
		await("ACCOUNT_INFO");
		// Refreshing the state asks for the account again; a missing token leaves TvToken empty
		// rather than null.
		assertTrue(Host.await(() -> "".equals(LeCtrlApplication.TvToken), 5000));
	}

	@Test
	public void nothingIsSentOnceTheTvIsDisconnected() throws Exception {
		conn.disConnectTv();
		await("tcp closed");
		// Once the TV is disconnected, both calls return TV_NOT_CONNECTED.
		assertEquals(ResultValue.TV_NOT_CONNECTED, conn.sendKeyEvent(140));
		assertEquals(ResultValue.TV_NOT_CONNECTED, conn.getCurrentVolume(volume));
	}

	@Test
	public void aReplyWithoutDataAndAnErrorOfTheServiceReachTheCaller() throws Exception {
		ConnTechAPI api = api();
		// The API's private receive callback is fetched so that replies can be fed to it by hand.
		java.lang.reflect.Field f = ConnTechAPI.class.getDeclaredField("receiveCallback");
		f.setAccessible(true);
		IConnCallback service = (IConnCallback) f.get(api);
		tv("silent on");
		api.getCurrentVolume(10, volume);
		await("VOLUME GET");
		// mSeqId is read after the request, so `seq` matches the request that is still open.
		f = ConnTechAPI.class.getDeclaredField("mSeqId");
		f.setAccessible(true);
		int seq = f.getInt(api);
		// A data reply with no bytes, then an error for the same sequence: the first thing heard
		// must be the error's code, so the empty reply adds no entry of its own.
		service.onRecvData(seq, 5, 2, new byte[0], 0);
		service.onError(seq, 0x01000001);
		assertEquals("fail " + 0x01000001, next(3000));
	}

	@Test
	public void aTvIsJoinedByItsIdAlone() throws Exception {
		// Connects with the TV's id alone; the second argument is null.
		assertEquals(ResultValue.SUCCESS, api().connectTv(10, ID, null, new ConnTechCallback.ConnectTvCallback() {
			public void onConnectSuccess(TvInfo device) {
				heard.add("joined " + device.getId());
			}

			public void onConnectFail(TvInfo device, int reason) {
				heard.add("fail " + reason);
			}
		}));
		assertEquals("joined " + ID, next(10000));
	}

	@Test
	public void theInputLinkReadsAnEditorWithoutLabelsAndItsEnd() throws Exception {
		// An empty EditorInfo packed and unpacked keeps a null action label and a null hint.
		EditorInfo editor = Utils.unpacketEditorInfo(Utils.packetEditorInfo(new EditorInfo()));
		assertNull(editor.actionLabel);
		assertNull(editor.hintText);
		try {
			// An empty stream must fail with EOFException before any command is read.
			MagicCommand.createFromStream(new DataInputStream(new ByteArrayInputStream(new byte[0])));
			fail("the link ended before the command");
		} catch (Exception expected) {
			assertTrue(expected instanceof EOFException);
		}
	}
}
