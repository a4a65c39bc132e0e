package com.lenovo.pleiades.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lenovo.pleiades.Host;
import com.lenovo.pleiades.conntek.ConnTechService;
import com.lenovo.pleiades.util.ConnTech;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the start-flow tests share: each test is a fresh process for 001 (its static state reset),
 * the screens it opens are followed as the device opens them, and the process's exit is caught.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartBase {
	protected Application app;
	protected ServiceController<ConnTechService> service;

	@Before
	public void freshProcess() throws Exception {
		app = Host.app();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger uses the pad
		LeCtrlApplication.versionCode = 0;
		LeCtrlApplication.versionName = "";
		LeCtrlApplication.needRestart = true;
		LeCtrlApplication.IsConnected = false;
		LeCtrlApplication.TvId = LeCtrlApplication.TvIp = LeCtrlApplication.TvModel = LeCtrlApplication.TvToken = "";
		LeCtrlApplication.TvState = 0;
		MainActivity.handler = null;
		field(ConnTech.class, "mInstance").set(null, null);
		field(LeCtrlApplication.class, "mConnTech").set(app, null);
		((List<?>) field(EpgBaseActivity.class, "mActivityList").get(null)).clear();
		System.setSecurityManager(NO_EXIT);
	}

	@After
	public void endProcess() throws Exception {
		System.setSecurityManager(null);
		ConnTech conn = (ConnTech) field(ConnTech.class, "mInstance").get(null);
		if (conn != null)
			conn.recycle();
		Host.idle(); // the unbinding reaches the old connection while it is still this process's
		if (service != null)
			service.destroy();
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Both companions, the service and the launcher's start of 001. */
	protected MainActivity launch() throws Exception {
		Host.installCompanions();
		service = Host.connService();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** The next screen that 001 starts, within millis; it must be of the class given. */
	protected Intent nextIntent(Class<? extends Activity> cls, long millis) throws Exception {
		Intent[] next = new Intent[1];
		assertTrue("no " + cls.getSimpleName() + " started",
				Host.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis));
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/**
	 * Lets the device's clock run in short steps, at most 2 s, until 001 starts its next screen:
	 * the connect result reaches the main thread a moment after the connection state.
	 */
	protected void untilNextScreen() throws InterruptedException {
		for (int i = 0; i < 20 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Opens the next screen as the device does once 001 has started it. */
	protected <T extends Activity> T next(Class<T> cls, long millis) throws Exception {
		return Robolectric.buildActivity(cls, nextIntent(cls, millis)).setup().get();
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	protected static void type(View root, String... fields) {
		int[] ids = { R.id.ip1, R.id.ip2, R.id.ip3, R.id.ip4 };
		for (int k = 0; k < ids.length; k++)
			((EditText) root.findViewById(ids[k])).setText(fields[k]);
	}

	/** A setting of a stand-in TV (stubs/tv/NAME.properties). */
	protected static String tv(String name, String key) {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("../stubs/tv/" + name + ".properties")) {
			p.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return p.getProperty(key);
	}

	/** Runs what must end the process with System.exit(0); the exit is stopped and checked. */
	protected static void expectExit(Runnable action) {
		try {
			action.run();
			fail("the process did not exit");
		} catch (ExitException e) {
			assertEquals(0, e.status);
		}
	}

	/** Lets everything but an exit, which it turns into an ExitException in the calling thread. */
	private static final SecurityManager NO_EXIT = new SecurityManager() {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			throw new ExitException(status);
		}
	};

	static final class ExitException extends SecurityException {
		final int status;

		ExitException(int status) {
			super("exit " + status);
			this.status = status;
		}
	}
}
