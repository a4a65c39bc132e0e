package com.lenovo.pleiades.remotectrl;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lenovo.pleiades.Host;
import com.lenovo.pleiades.activity.ConnectedVodActivity;
import com.lenovo.pleiades.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 10, job 8: a poster flung up from a grid plays its item on the TV. */
@RunWith(RobolectricTestRunner.class)
public class PosterFlingTest extends TvCase {
	private Activity activity;

	@Override
	protected ActivityController<? extends Activity> open() {
		try {
			Host.contentServer();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Intent intent = new Intent(Host.app(), ConnectedVodActivity.class).putExtra("pk", 101);
		ActivityController<ConnectedVodActivity> c = Robolectric.buildActivity(ConnectedVodActivity.class, intent).setup();
		activity = c.get();
		return c;
	}

	/** A touch at the screen point (x, y), given to the view in its own coordinates. */
	private static void touchAt(View v, long down, int action, float x, float y) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		e.offsetLocation(-at[0], -at[1]);
		e.setLocation(x - at[0], y - at[1]);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void job8_aPosterFlungUpPlaysItsItemOnTheTv() throws Exception {
		GridView grid = activity.findViewById(R.id.grid_layout);
		assertTrue("posters", Host.await(() -> grid.getChildCount() > 0, 10000));
		View poster = grid.getChildAt(0).findViewById(R.id.second_classify_item_image);
		int[] at = new int[2];
		poster.getLocationOnScreen(at);
		float x = at[0] + poster.getWidth() / 2f, y = at[1] + poster.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touchAt(grid, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			idleFor(10);
			touchAt(grid, down, MotionEvent.ACTION_MOVE, x, y - 30 * i);
		}
		touchAt(grid, down, MotionEvent.ACTION_UP, x, y - 120);
		idleFor(1000);
		String line = await("VOD PLAY");
		assertTrue(line, line.matches(".*VOD PLAY vod \\d+ model \\w+ index 1 position 0"));
	}
}
