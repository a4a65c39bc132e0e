package com.lenovo.pleiades.remotectrl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.pleiades.Host;
import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.conntek.ConnTechService;
import com.lenovo.pleiades.util.ConnTech;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stub.tv.TvControl;

/**
 * A pad app connected to the stand-in TV tv1 as the app connects: ConnTech of the application,
 * 003's service bound through Host, an activity of the app on screen. What reached the TV is read
 * from its log.
 */
public abstract class TvCase {
	protected static final Properties TV = new Properties();
	static {
		try (InputStream in = new FileInputStream("../stubs/tv/tv1.properties")) {
			TV.load(in);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	protected static final String IP = TV.getProperty("ip"), ID = TV.getProperty("id");

	protected ServiceController<ConnTechService> service;
	protected ActivityController<? extends Activity> screen;
	protected ConnTech conn;
	private int mark;

	@Before
	public void connect() throws Exception {
		java.lang.reflect.Field f = ConnTech.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		LeCtrlApplication.IsConnected = false;
		LeCtrlApplication.TvState = 0;
		LeCtrlApplication.TvToken = "";
		RemoteController.padstate = 100;
		RemoteController.isInputMode = false;
		tv("reset");
		Host.installCompanions();
		service = Host.connService();
		screen = open();
		conn = ((LeCtrlApplication) Host.app()).getConnTech();
		mark();
		assertTrue("service not bound", Host.await(() -> conn.connectTv(ID, IP, null), 5000));
		assertTrue("not connected", Host.await(() -> LeCtrlApplication.IsConnected, 15000));
		awaitEach("ime GET_EDITORINFO", "recv module 7 action 2");
		Host.await(() -> false, 300);
		mark();
	}

	/** The screen the test works on; created, started and shown. */
	protected abstract ActivityController<? extends Activity> open();

	@After
	public void disconnect() throws Exception {
		if (conn != null)
			conn.recycle();
		Host.idle();
		if (screen != null)
			screen.pause().stop().destroy();
		try {
			if (service != null)
				service.destroy();
		} catch (IllegalArgumentException e) {
			// the service ends by restarting itself by an implicit intent, which Robolectric refuses
		}
		tv("reset");
	}

	protected static String tv(String command) {
		return TvControl.send(IP, command);
	}

	/** Later awaits look only at what the TV logs from now on. */
	protected void mark() {
		mark = TvControl.log(IP).size();
	}

	/** The first TV log line after the mark that holds text, waiting up to 5 s while idling the app. */
	protected String await(String text) throws Exception {
		String[] hit = new String[1];
		Host.await(() -> {
			List<String> lines = TvControl.log(IP);
			for (int i = mark; i < lines.size(); i++) {
				if (lines.get(i).contains(text)) {
					hit[0] = lines.get(i);
					mark = i + 1;
					return true;
				}
			}
			return false;
		}, 5000);
		assertNotNull("TV did not log: " + text, hit[0]);
		return hit[0];
	}

	/**
	 * Each text in the TV log after the mark, in whatever order the lines came (they may travel by
	 * different links); afterwards the mark is past the line of the last text.
	 */
	protected void awaitEach(String... texts) throws Exception {
		int start = mark;
		for (String text : texts) {
			mark = start;
			await(text);
		}
	}

	/** The TV log lines after the mark that hold text. */
	protected long count(String text) {
		List<String> lines = TvControl.log(IP);
		return lines.subList(Math.min(mark, lines.size()), lines.size()).stream().filter(l -> l.contains(text)).count();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** One touch event at (x, y) of the view, at time t ms after down. */
	protected static boolean touch(View v, long down, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
			c[i].pressure = 1;
			c[i].size = 1;
		}
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
		boolean r = v.dispatchTouchEvent(e);
		e.recycle();
		return r;
	}

	/** A one-finger stroke through the points, 20 ms apart, ending with the finger lifted. */
	protected static void stroke(View v, float... xy) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			idleFor(20);
			touch(v, down, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(v, down, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}
}
