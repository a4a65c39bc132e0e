/*
 * Tests of the remote-control panel on VodCategoryActivity, each run against the TV the test case
 * connects to. They check how the lower panel opens and closes, the key codes that the function
 * keys and gesture pads send, and how the TV's pad state switches the gesture view and the visible
 * keys. They also check mouse scaling, the video knob's key repeat, text input mirrored both ways,
 * banner pulls, the player's broadcast, and how connection loss and return show on screen. The
 * tests touch the views with stroke and touch, drive the TV with tv(...) commands, read its log
 * with await and count, and let time pass with idleFor. As these tests use them, an awaited line
 * is no longer counted, so count shows the requests still unread.
 */
package com.lenovo.pleiades.remotectrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.pleiades.Host;
import com.lenovo.connTech.MagicEditText;
import com.lenovo.pleiades.activity.IdeaChannelActivity;
import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.activity.VodCategoryActivity;
import com.lenovo.pleiades.setting.SetupManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The remote-control views of the home screen against the stand-in TV. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends TvCase {
	private Activity activity;
	private RemoteController controller;

	@Override
	protected ActivityController<? extends Activity> open() {
		// open() cannot throw a checked exception, so a failure of the content server is rethrown
		// as an AssertionError.
		try {
			Host.contentServer();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ActivityController<VodCategoryActivity> c = Robolectric.buildActivity(VodCategoryActivity.class).setup();
		activity = c.get();
		controller = activity.findViewById(R.id.remote_controller);
		return c;
	}

	private RemoteCtrlPartDown partDown() {
		return activity.findViewById(R.id.remote_ctrl_down);
	}

	/** Drags the handle of the lower panel up on the window, as a finger does, and lets its slide run. */
	private void dragHandle() {
		// The stroke runs from the handle 300 px upward in 100 px steps on the decor view, so the
		// window passes it on as a real finger's touch; the 2 s idle lets the slide finish.
		float[] p = Host.spot(activity.findViewById(R.id.downhandle));
		stroke(activity.getWindow().getDecorView(), p[0], p[1], p[0], p[1] - 100, p[0], p[1] - 200, p[0], p[1] - 300);
		idleFor(2000);
	}

	@Test
	public void panelOpensFromItsHandleAndClosesOnBackAndTheTvIsTold() throws Exception {
		// while the panel is closed, the screen's header shows and takes touches
		Host.tap(activity.findViewById(R.id.setting));
		idleFor(100);
		assertEquals(SetupManageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		View handle = activity.findViewById(R.id.downhandle);
		dragHandle();
		// An open panel shows the handle's back background; a press of back restores
		// ctrl_down_handle_bg below.
		assertEquals(R.drawable.ctrl_down_handle_back_bg, shadowOf(handle.getBackground()).getCreatedFromResId());
		awaitEach("ime GET_EDITORINFO", "CLIENT_STATE CONTROLLER"); // by the input link and by 003's service
		RemoteCtrlPartUp up = activity.findViewById(R.id.remote_ctrl_up);
		up.startFling(false); // the upper panel slides back above its slot
		Host.idle();
		// After sliding back, the upper panel sits exactly its own height above its slot.
		assertEquals(-up.getHeight(), up.getY(), 0);
		activity.onBackPressed();
		idleFor(2000);
		assertEquals(R.drawable.ctrl_down_handle_bg, shadowOf(handle.getBackground()).getCreatedFromResId());
		await("CLIENT_STATE DATA");
		// a short quick flick up from the closed handle opens the panel too
		float[] p = Host.spot(handle);
		// Only 36 px in three 12 px steps: a short, quick flick must open the panel too.
		stroke(activity.getWindow().getDecorView(), p[0], p[1], p[0], p[1] - 12, p[0], p[1] - 24, p[0], p[1] - 36);
		idleFor(2000);
		assertEquals(R.drawable.ctrl_down_handle_back_bg, shadowOf(handle.getBackground()).getCreatedFromResId());
	}

	@Test
	public void functionKeysSendTheirKeyCodes() throws Exception {
		// ids and codes are matched by position: key_mute sends 6, btn4 sends 72, and so on for
		// all 14.
		int[] ids = { R.id.key_search, R.id.key_main, R.id.key_menu, R.id.key_mute, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
				R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btna };
		int[] codes = { 1, 2, 3, 6, 7, 8, 15, 72, 71, 73, 35, 16, 10, 11 };
		for (int i = 0; i < ids.length; i++) {
			TextView key = activity.findViewById(ids[i]);
			// A key's label fits when its height is at least the text layout's height plus its top
			// and bottom padding; keys hidden by the TV's mode are skipped.
			assertTrue(key.getText() + "'s label is cut", key.getVisibility() == View.GONE // hidden by the TV's mode
					|| key.getHeight() >= key.getLayout().getHeight() + key.getPaddingTop() + key.getPaddingBottom());
			key.performClick();
			assertTrue(await("KEY keycode ").endsWith("KEY keycode " + codes[i] + " action 2"));
		}
		// Every key sent exactly one code, so no key lines are left after each one was awaited.
		assertEquals(0, count("KEY keycode"));
	}

	/** The TV tells the pad which app it shows; the pad's gesture view after that. */
	private View padState(int state) throws Exception {
		// The TV reports a new state for its app; the result of the wait is not checked, and the
		// 100 ms idle lets the pad swap in its view.
		tv("notify 8 5 " + TV.getProperty("tv_package") + " " + state + " " + TV.getProperty("pad_package"));
		Host.await(() -> RemoteController.padstate == state, 5000);
		idleFor(100);
		return gestureView();
	}

	private View gestureView() {
		// The gesture view is the first child of the lower panel's second child.
		return ((ViewGroup) partDown().getChildAt(1)).getChildAt(0);
	}

	/** The function keys shown, by their labels' ids. */
	private String functionKeys() {
		// Returns the resource names of the visible children of function_layout, joined by spaces.
		ViewGroup keys = activity.findViewById(R.id.function_layout);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < keys.getChildCount(); i++)
			if (keys.getChildAt(i).getVisibility() == View.VISIBLE)
				b.append(activity.getResources().getResourceEntryName(keys.getChildAt(i).getId())).append(' ');
		return b.toString().trim();
	}

	private static void twoFingers(View v, float dx, float dy) {
		long down = SystemClock.uptimeMillis();
		float x = 400, y = 250;
		touch(v, down, MotionEvent.ACTION_DOWN, x, y);
		// Pointer index 1 is put into the action, so the second finger goes down 60 px to the
		// right of the first.
		touch(v, down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x + 60, y);
		for (int i = 1; i <= 4; i++) {
			idleFor(20);
			// Four equal steps move both fingers together: with dx = -60 they end 240 px to the
			// left.
			touch(v, down, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, x + 60 + dx * i, y + dy * i);
		}
		touch(v, down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + dx * 4, y + dy * 4,
				x + 60 + dx * 4, y + dy * 4);
		touch(v, down, MotionEvent.ACTION_UP, x + dx * 4, y + dy * 4);
	}

	@Test
	public void gesturePadSendsItsCodesAndTheTvsAppSwitchesItsMode() throws Exception {
		View pad = gestureView();
		assertTrue(pad instanceof GridListCtrl);
		// A stroke of a single point is a tap and sends 140. Strokes to the left, right, up and
		// down send 136, 137, 134 and 135, and the curve below sends 141.
		stroke(pad, 300, 250, 300, 250);
		assertTrue(await("KEY keycode").endsWith("keycode 140 action 2"));
		stroke(pad, 500, 250, 420, 250, 340, 250, 260, 250);
		assertTrue(await("KEY keycode").endsWith("keycode 136 action 2"));
		stroke(pad, 260, 250, 340, 250, 420, 250, 500, 250);
		assertTrue(await("KEY keycode").endsWith("keycode 137 action 2"));
		stroke(pad, 400, 400, 400, 320, 400, 240, 400, 160);
		assertTrue(await("KEY keycode").endsWith("keycode 134 action 2"));
		stroke(pad, 400, 160, 400, 240, 400, 320, 400, 400);
		assertTrue(await("KEY keycode").endsWith("keycode 135 action 2"));
		stroke(pad, 300, 300, 360, 290, 420, 280, 360, 270, 300, 260);
		assertTrue(await("KEY keycode").endsWith("keycode 141 action 2"));
		twoFingers(pad, 0, 0); // two fingers that rest send nothing, whatever the fling before
		Host.await(() -> false, 500);
		assertEquals(0, count("KEY keycode"));
		twoFingers(pad, -60, 0);
		assertTrue(await("KEY keycode").endsWith("keycode 139 action 2"));

		// Each pad state picks a gesture view and a set of function keys: 101 gives the grid pad,
		// 104 and 107 the two video pads, 108 the mouse, 109 the five-way pad, and 100 the grid
		// pad again.
		assertTrue(padState(101) instanceof GridListCtrl);
		assertEquals("btn1 btn2 btn8 btn9 btna", functionKeys());
		assertTrue(padState(104) instanceof VideoPlayCtrl);
		assertEquals("btn1 btn2 btn7 btn9 btna", functionKeys());
		assertTrue(padState(107) instanceof VideoPlayCtrl2);
		assertEquals("btn1 btn2 btn4 btn5 btn6 btn9 btna", functionKeys());
		assertTrue(padState(108) instanceof MouseCtrl);
		assertEquals("btn1 btn2 btn9 btna", functionKeys());
		assertTrue(padState(109) instanceof GestureFive);
		assertTrue(padState(100) instanceof GridListCtrl);
		assertEquals("btn1 btn2 btn9 btna", functionKeys());
	}

	@Test
	public void mouseMovesScaledTo1920x1080AndClicksReachTheTv() throws Exception {
		View mouse = padState(108);
		long down = SystemClock.uptimeMillis();
		touch(mouse, down, MotionEvent.ACTION_DOWN, 100, 100);
		touch(mouse, down, MotionEvent.ACTION_MOVE, 130, 100); // leaves the tap region
		touch(mouse, down, MotionEvent.ACTION_MOVE, 140, 100); // the baseline
		touch(mouse, down, MotionEvent.ACTION_MOVE, 200, 140);
		touch(mouse, down, MotionEvent.ACTION_UP, 200, 140);
		// The move is measured from the baseline (140,100) to (200,140), that is 60 by 40 px, and
		// scaled to 1920x1080: on a screen 1080 px wide, 60 * 1920 / 1080 gives 106.
		int dx = (int) (60f * 1920 / LeCtrlApplication.widthPixels), dy = (int) (40f * 1080 / LeCtrlApplication.heightpixels);
		assertTrue(await("MOUSE").endsWith("MOUSE (1," + dx + "," + dy + ")"));
		stroke(mouse, 300, 300, 300, 300);
		// A tap sends a press (2,21,0) followed by a release (2,21,1).
		assertTrue(await("MOUSE").endsWith("MOUSE (2,21,0)"));
		assertTrue(await("MOUSE").endsWith("MOUSE (2,21,1)"));
	}

	/** Puts a finger on the knob at its centre and drags it right past the ring's edge; returns the down time. */
	private static long knobToRightEdge(View video, int cx, int cy) {
		long down = SystemClock.uptimeMillis();
		touch(video, down, MotionEvent.ACTION_DOWN, cx, cy);
		// Five moves, from cx + 30 to cx + 150, carry the knob past the ring's edge.
		for (int x = cx + 30; x <= cx + 150; x += 30) {
			idleFor(20);
			touch(video, down, MotionEvent.ACTION_MOVE, x, cy);
		}
		return down;
	}

	@Test
	public void videoKnobRepeatsItsKeyWhileHeldAndStopsOnRelease() throws Exception {
		View video = padState(104);
		assertTrue(video instanceof VideoPlayCtrl);
		int cx = video.getMeasuredWidth() / 2, cy = 231;
		long down = knobToRightEdge(video, cx, cy);
		idleFor(1600);
		touch(video, down, MotionEvent.ACTION_UP, cx + 150, cy);
		await("keycode 137 action 2");
		Host.await(() -> count("keycode 137") >= 3, 3000);
		// held adds the one line already awaited to those still counted; about 1.6 s of holding
		// must give at least 4 keys.
		long held = count("keycode 137") + 1;
		assertTrue("repeats " + held, held >= 4);
		idleFor(2000);
		Host.await(() -> false, 500);
		// After the release and two more seconds, no further 137 keys may arrive.
		assertEquals(held - 1, count("keycode 137"));

		// held at the edge, then brought back inside the ring while still held: the repeat stops
		long again = knobToRightEdge(video, cx, cy);
		idleFor(600);
		touch(video, again, MotionEvent.ACTION_MOVE, cx, cy);
		Host.await(() -> false, 500);
		// mark() comes after the knob is back inside the ring, so only keys sent after that are
		// checked: there must be none.
		mark();
		idleFor(2000);
		Host.await(() -> false, 500);
		assertEquals(0, count("keycode 137"));
		touch(video, again, MotionEvent.ACTION_UP, cx, cy);
	}

	@Test
	public void textInputMirrorsTheTvsFieldBothWays() throws Exception {
		MagicEditText box = activity.findViewById(R.id.magictext);
		// The TV starts an input field that already holds "hello"; the box must show it.
		tv("input start hello");
		assertTrue("box shown", Host.await(() -> box.getVisibility() == View.VISIBLE, 5000));
		assertEquals("hello", box.getText().toString());
		box.getText().append(" tv");
		// A local edit sends the whole text to the TV as one TEXT_REPLACE.
		assertTrue(await("ime TEXT_REPLACE").endsWith("-> text \"hello tv\""));
		assertEquals("hello tv", box.getText().toString());
		// the screen comes back while the TV still takes input: the box stays
		screen.pause().resume();
		Host.idle();
		assertEquals(View.VISIBLE, box.getVisibility());
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(await("ime PERFORM_ACTION").endsWith("PERFORM_ACTION " + EditorInfo.IME_ACTION_DONE));
		tv("input stop");
		assertTrue("box hidden", Host.await(() -> box.getVisibility() == View.GONE, 5000));
	}

	/** Pulls the banner down on the window, as a finger does. */
	private void pullBanner() {
		float[] p = Host.spot(activity.findViewById(R.id.system_banner_hint));
		stroke(activity.getWindow().getDecorView(), p[0], p[1], p[0], p[1] + 55, p[0], p[1] + 115, p[0], p[1] + 175);
	}

	@Test
	public void bannerPullOpensTheTvsProgrammeOrPlaysItsVodOnThePad() throws Exception {
		// State 2 makes a banner pull ask for the programme id and open IdeaChannelActivity with
		// that id as contentID.
		tv("notify 8 3 2");
		assertTrue(Host.await(() -> LeCtrlApplication.TvState == 2, 5000));
		pullBanner();
		await("PROGRAMME_ID");
		assertTrue(Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
		Intent channel = shadowOf(activity).getNextStartedActivity();
		assertEquals(IdeaChannelActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals(TV.getProperty("programme_id"), channel.getStringExtra("contentID"));

		// A programme id of -1 shows the no-detail toast instead; the finally block restores the
		// TV's id.
		tv("set programme_id -1");
		try {
			pullBanner();
			await("PROGRAMME_ID");
			String noDetail = activity.getString(R.string.lechannel_no_detail_msg);
			assertTrue(Host.await(() -> noDetail.equals(ShadowToast.getTextOfLatestToast()), 5000));
		} finally {
			tv("set programme_id " + TV.getProperty("programme_id"));
		}

		// In state 1 the pull asks for the item's metadata and starts the player for item 101; its
		// StartPosition is the TV's position times 1000, so a position of 10 gives 10000.
		tv("set vod_id 101");
		try {
			tv("notify 8 3 1");
			assertTrue(Host.await(() -> LeCtrlApplication.TvState == 1, 5000));
			pullBanner();
			await("VOD GET_METADATA");
			assertTrue(Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
			Intent play = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.lenovo.tvtab.intent.action.start", play.getAction());
			assertEquals(101, play.getIntExtra("MediaId", 0));
			assertEquals("Mountain Road", play.getStringExtra("MediaTitle"));
			assertEquals(Integer.parseInt(TV.getProperty("vod_position")) * 1000, play.getIntExtra("StartPosition", 0));
			assertTrue(play.getStringExtra("ContentUrl").startsWith("http"));
		} finally {
			tv("set vod_id " + TV.getProperty("vod_id"));
		}
	}

	@Test
	public void thePlayersMoveBroadcastPlaysTheItemOnTheTv() throws Exception {
		// A StartPosition of 95000 reaches the TV as position 95, and a teleplay reaches it as
		// model subitem with index 3.
		activity.sendBroadcast(new Intent("com.lenovo.tvtab.intent.action.move").putExtra("MediaId", 201)
				.putExtra("ContentModel", "teleplay").putExtra("CurrentIndex", 3).putExtra("StartPosition", 95000));
		assertTrue(await("VOD PLAY").endsWith("VOD PLAY vod 201 model subitem index 3 position 95"));
	}

	@Test
	public void theTvsAccountAndStateReachTheAppAndConnectionChangesTheScreens() throws Exception {
		// On connecting, the app has taken the TV's token and its state.
		assertEquals(TV.getProperty("token"), LeCtrlApplication.TvToken);
		assertEquals(Integer.parseInt(TV.getProperty("tv_state")), LeCtrlApplication.TvState);
		TextView state = activity.findViewById(R.id.connect_state);
		String connected = activity.getString(R.string.connect_hint) + " " + TV.getProperty("model");
		assertEquals(connected, state.getText().toString());
		TextView banner = activity.findViewById(R.id.banner_connect_hint);
		assertEquals(activity.getString(R.string.connect_hint), banner.getText().toString());
		tv("notify 8 3 1");
		TextView vodHint = activity.findViewById(R.id.banner_vod_hint);
		assertTrue(Host.await(() -> vodHint.getVisibility() == View.VISIBLE, 5000));
		assertEquals(activity.getString(R.string.vod_hint), vodHint.getText().toString());
		assertEquals(1, LeCtrlApplication.TvState);

		// "away" makes the TV unreachable. The finally block always sends "back", so the TV
		// returns even if a check fails.
		tv("away");
		try {
			assertTrue("lost", Host.await(() -> !LeCtrlApplication.IsConnected, 15000));
			Host.idle();
			assertEquals(activity.getString(R.string.disconnect_hint), state.getText().toString());
			assertEquals(activity.getString(R.string.disconnect_hint), banner.getText().toString());
			// While disconnected, the lower panel shows its no-connection hint in place of the
			// gesture view.
			assertEquals(R.id.ctrl_partdown_noconn_hint, gestureView().getId());
		} finally {
			tv("back");
		}
		// Within 20 s the app reconnects by itself and the grid pad comes back.
		assertTrue("reconnected", Host.await(() -> LeCtrlApplication.IsConnected && gestureView() instanceof GridListCtrl, 20000));
		assertEquals(connected, state.getText().toString());

		// "kick" takes the TV from this pad: the app shows the occupied toast and counts itself
		// disconnected.
		tv("kick");
		String occupied = activity.getString(R.string.tv_connect_occupy);
		assertTrue("occupied", Host.await(() -> occupied.equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(LeCtrlApplication.IsConnected);
	}
}
