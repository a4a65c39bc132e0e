/*
 * Tests that dragging a poster upward quickly on the grid screen sends a VOD PLAY for that item to
 * the TV. They also test that a drag cancelled by a parent view flies the dragged copy back and
 * plays nothing, on both the grid screen and the detail screen. open() starts the content server
 * and opens the grid screen for item 101. touchAt turns screen points into the view's own
 * coordinates, so each test can aim at a poster's centre on screen. Touches are spread out with
 * idleFor, so the views measure a real speed from them.
 */
package com.lenovo.pleiades.remotectrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lenovo.pleiades.Host;
import com.lenovo.pleiades.activity.ConnectedVodActivity;
import com.lenovo.pleiades.activity.EpgBaseActivity;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.activity.RecommendItem;
import com.lenovo.pleiades.activity.VodProgramDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A poster flung up from a grid plays its item on the TV. */
@RunWith(RobolectricTestRunner.class)
public class PosterFlingTest extends TvCase {
	private Activity activity;

	@Override
	protected ActivityController<? extends Activity> open() {
		// open() cannot throw a checked exception, so a failure of the content server is rethrown
		// as an AssertionError.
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
		// The view's screen position is taken off the point: a view at (40,100) receives the
		// screen point (200,300) as (160,200).
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		e.offsetLocation(-at[0], -at[1]);
		// setLocation sets the final local position outright, whatever the earlier offset did; the
		// event goes back to its pool after it is dispatched.
		e.setLocation(x - at[0], y - at[1]);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void aPosterFlungUpPlaysItsItemOnTheTv() throws Exception {
		GridView grid = activity.findViewById(R.id.grid_layout);
		assertTrue("posters", Host.await(() -> grid.getChildCount() > 0, 10000));
		View poster = grid.getChildAt(0).findViewById(R.id.second_classify_item_image);
		int[] at = new int[2];
		poster.getLocationOnScreen(at);
		// The centre of the poster, in screen coordinates.
		float x = at[0] + poster.getWidth() / 2f, y = at[1] + poster.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touchAt(grid, down, MotionEvent.ACTION_DOWN, x, y);
		idleFor(10);
		touchAt(grid, down, MotionEvent.ACTION_MOVE, x + 2, y); // the finger trembles a little first
		// Four moves of 30 px, each 10 ms apart, lift the finger 120 px in about 40 ms; the lift
		// then happens at y - 120, which is fast enough to count as a fling.
		for (int i = 1; i <= 4; i++) {
			idleFor(10);
			touchAt(grid, down, MotionEvent.ACTION_MOVE, x, y - 30 * i);
		}
		touchAt(grid, down, MotionEvent.ACTION_UP, x, y - 120);
		idleFor(1000);
		String line = await("VOD PLAY");
		// The play request carries the item's model, index 1 and start position 0.
		assertTrue(line, line.matches(".*VOD PLAY vod \\d+ model \\w+ index 1 position 0"));
	}

	/** Drags the image up fast within v, then v's touch is cancelled (a parent takes it): true when the dragged copy goes. */
	private static boolean cancelledDragFliesBack(EpgBaseActivity screen, View v, View image) {
		Host.spot(image);
		int[] at = new int[2];
		image.getLocationOnScreen(at);
		float x = at[0] + image.getWidth() / 2f, y = at[1] + image.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touchAt(v, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			idleFor(10);
			touchAt(v, down, MotionEvent.ACTION_MOVE, x, y - 30 * i);
		}
		// The dragged copy must be showing before the cancel, or the check below would prove
		// nothing.
		assertEquals("dragged", View.VISIBLE, screen.mFlingView.getVisibility());
		// A cancel takes the place of the lift. After one second of idling, the copy must be
		// hidden again.
		touchAt(v, down, MotionEvent.ACTION_CANCEL, x, y - 120);
		idleFor(1000);
		return screen.mFlingView.getVisibility() != View.VISIBLE;
	}

	@Test
	public void aDragTheScreenCancelsFliesThePosterBack() throws Exception {
		GridView grid = activity.findViewById(R.id.grid_layout);
		assertTrue("posters", Host.await(() -> grid.getChildCount() > 0, 10000));
		View poster = grid.getChildAt(0).findViewById(R.id.second_classify_item_image);
		assertTrue("grid", cancelledDragFliesBack((EpgBaseActivity) activity, grid, poster));
		ActivityController<VodProgramDetailActivity> c = Robolectric.buildActivity(VodProgramDetailActivity.class,
				new Intent(Host.app(), VodProgramDetailActivity.class).putExtra("pk", 201)).setup();
		try {
			VodProgramDetailActivity detail = c.get();
			RecommendItem related = detail.findViewById(R.id.recommend_1_layout);
			// The related item is only dragged once its text has loaded.
			assertTrue(Host.await(() -> related.getRecommendTextView().getText().length() > 0, 10000));
			assertTrue("related", cancelledDragFliesBack(detail, related, related.getRecommendImageView()));
			View cover = detail.findViewById(R.id.detail_movie_imageView);
			assertTrue("cover", cancelledDragFliesBack(detail, cover, cover));
			// The condition is never true, so this simply waits 500 ms for a late play request
			// before counting.
			Host.await(() -> false, 500);
			assertEquals("flown back, not played", 0, count("VOD PLAY"));
		} finally {
			// The detail screen is always torn down, whether or not a check failed.
			c.pause().stop().destroy();
		}
	}
}
