/*
 * Drives the home, detail and history screens and the player's broadcasts under Robolectric, and
 * checks what the app hands to the player: the extras of the play intent, a refusal while playing
 * is not allowed or the item is unpaid, the history it builds from status broadcasts, and its
 * answer to a next-episode request. setUp connects, starts the content server and sets the static
 * LeCtrlApplication flags the tests depend on, and tearDown restores the ones the tests change.
 * Every wait goes through VodBrowseTest.settle, which polls a condition up to a time limit.
 */
package com.lenovo.pleiades;

import static com.lenovo.pleiades.VodBrowseTest.settle;
import static com.lenovo.pleiades.VodBrowseTest.start;
import static com.lenovo.pleiades.VodBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;

import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.activity.RecommendItem;
import com.lenovo.pleiades.activity.VodCategoryActivity;
import com.lenovo.pleiades.activity.VodProgramDetailActivity;
import com.lenovo.pleiades.activity.VodProgramHistoryActivity;
import com.lenovo.pleiades.db.ItemUtils;
import com.lenovo.pleiades.db.Items;
import com.lenovo.pleiades.dialog.WaitPromptDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.content.ContentServer;

/** Playing on the pad through 002, the play history and the next episode. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayTest {
	/**
	 * Action of the intent that starts the player; each play check compares against it.
	 */
	static final String START = "com.lenovo.tvtab.intent.action.start";
	/**
	 * Prefix of every media and poster URL that the tests expect.
	 */
	static final String BASE = "http://cord.tvxio.com";

	@Before
	public void setUp() throws Exception {
		VodBrowseTest.connect();
		Host.contentServer();
		// These flags are static and outlive a test, so each test starts with no TV connection,
		// playing allowed and no TV token.
		LeCtrlApplication.IsConnected = false;
		LeCtrlApplication.IsCouldPlay = true;
		LeCtrlApplication.TvToken = "";
	}

	@After
	public void tearDown() throws Exception {
		// Both values are changed by the first test, so they are put back here for the tests that
		// follow.
		VodBrowseTest.release();
		LeCtrlApplication.TvToken = "";
		LeCtrlApplication.IsCouldPlay = true;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so the intent is kept in a one-element
	 * array, which the lambda can write to, instead of being read a second time.
	 */
	static Intent awaitPlayer(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
		return next[0];
	}

	/**
	 * Tile 4 only shows text once the recommendations have loaded, so a returned screen is ready
	 * to be tapped; after 10 s without text the test fails.
	 */
	static VodCategoryActivity home() throws InterruptedException {
		VodCategoryActivity home = start(VodCategoryActivity.class, null);
		RecommendItem tile = (RecommendItem) home.findViewById(R.id.recommend_4_layout);
		assertTrue(settle(() -> tile.getRecommendTextView().getText().length() > 0, 10000));
		return home;
	}

	@Test
	public void freeItemPlaysOnThePadOnlyWhenAllowedAndPaidOneOnceMarkedPaid() throws Exception {
		VodCategoryActivity home = home();
		RecommendItem variety = (RecommendItem) home.findViewById(R.id.recommend_4_layout);
		assertEquals("Weekend Show", variety.getRecommendTextView().getText().toString());

		LeCtrlApplication.IsCouldPlay = false;
		Host.tap(variety);
		// The condition is never true, so this only lets 300 ms pass for the toast to appear.
		settle(() -> false, 300);
		assertEquals(home.getString(R.string.no_available_tv_link), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		LeCtrlApplication.IsCouldPlay = true;
		Host.tap(variety);
		Intent play = awaitPlayer(home);
		assertEquals(START, play.getAction());
		assertEquals("IdeaControl", play.getStringExtra("IntentSource"));
		assertEquals(BASE + "/media/30100/low.mp4", play.getStringExtra("ContentUrl"));
		assertEquals(301, play.getIntExtra("MediaId", 0));
		assertEquals("Weekend Show", play.getStringExtra("MediaTitle"));
		// A single-episode item is sent as episode 1 of 1, starting at 0 ms.
		assertEquals(1, play.getIntExtra("CurrentIndex", 0));
		assertEquals(1, play.getIntExtra("TotalIndex", 0));
		assertEquals(0, play.getIntExtra("StartPosition", -1));

		// With a token set, the detail screen for pk 103 shows a price, and play asks the server
		// whether this token has paid.
		LeCtrlApplication.TvToken = "token-of-the-tv";
		VodProgramDetailActivity paid = start(VodProgramDetailActivity.class,
				new Intent(Host.app(), VodProgramDetailActivity.class).putExtra("pk", 103));
		assertTrue(settle(() -> text(paid, R.id.detail_movie_name).length() > 0, 10000));
		assertEquals("Price: ¥5.0", text(paid, R.id.detail_movie_Price));
		Host.tap(paid.findViewById(R.id.detail_movie_play));
		assertTrue(settle(() -> ShadowDialog.getLatestDialog() instanceof WaitPromptDialog
				&& ((WaitPromptDialog) ShadowDialog.getLatestDialog()).getContent().getText().toString()
						.equals(paid.getString(R.string.no_pay_msg)), 10000));
		assertNull(shadowOf(paid).getNextStartedActivity());

		// Once the server records the payment, the prompt is dismissed and play is tried again,
		// and this time the player starts with item 103's URL.
		ContentServer.markPaid(103, "token-of-the-tv");
		((WaitPromptDialog) ShadowDialog.getLatestDialog()).getUnderstand().performClick();
		paid.findViewById(R.id.detail_movie_play).performClick();
		play = awaitPlayer(paid);
		assertEquals(BASE + "/media/10300/low.mp4", play.getStringExtra("ContentUrl"));
		assertEquals(103, play.getIntExtra("MediaId", 0));
	}

	/**
	 * Builds the broadcast the player sends about its state; the ContentUrl is derived from pk, so
	 * pk 301 gives BASE/media/30100/low.mp4.
	 */
	static Intent status(int pk, String title, String model, int index, int total, int positionMs) {
		return new Intent("com.lenovo.tvtab.intent.action.status").putExtra("MediaId", pk)
				.putExtra("MediaTitle", title).putExtra("ContentModel", model)
				.putExtra("PosterUrl", BASE + "/static/img/poster-movie.png").putExtra("LogoUrl", "")
				.putExtra("ContentUrl", BASE + "/media/" + (pk * 100) + "/low.mp4").putExtra("CurrentIndex", index)
				.putExtra("ExitStatus", 0).putExtra("StartPosition", positionMs).putExtra("TotalIndex", total);
	}

	@Test
	public void historyRecordsThePlayersStatusAndResumesFromIt() throws Exception {
		VodCategoryActivity home = home();
		VodProgramHistoryActivity empty = start(VodProgramHistoryActivity.class, null);
		RecommendItem tile = (RecommendItem) empty.findViewById(R.id.recommend_1_layout);
		// The history screen is opened before any status arrives, and the test waits until tile 1
		// shows its title.
		assertTrue(settle(() -> "Mountain Road".equals(tile.getRecommendTextView().getText().toString()), 10000));

		// Two statuses arrive for the same item; the history keeps one row holding the later 70000
		// ms position.
		Host.app().sendBroadcast(status(301, "Weekend Show", "variety", 1, 1, 30000));
		Host.app().sendBroadcast(status(301, "Weekend Show", "variety", 1, 1, 70000));
		// Gives the receiver 200 ms to store both broadcasts before the database is read.
		settle(() -> false, 200);
		List<Items> recent = new ItemUtils(home).listLastThreeDays();
		assertEquals(1, recent.size());
		assertEquals(70000, recent.get(0).getStartPosition());

		VodProgramHistoryActivity history = start(VodProgramHistoryActivity.class, null);
		// With a single recent entry, only the first tag (last three days) is shown and the other
		// two are gone.
		assertEquals(android.view.View.VISIBLE, history.findViewById(R.id.title_tag_1).getVisibility());
		assertEquals(history.getString(R.string.last_three_day), text(history, R.id.title_tag_1));
		assertEquals(android.view.View.GONE, history.findViewById(R.id.title_tag_2).getVisibility());
		assertEquals(android.view.View.GONE, history.findViewById(R.id.title_tag_3).getVisibility());
		Gallery gallery = (Gallery) history.findViewById(R.id.second_classify_list_gallery);
		assertEquals("Weekend Show", VodBrowseTest.galleryNames(history, R.id.second_classify_list_gallery).get(0));
		assertTrue(settle(() -> gallery.getChildCount() > 1, 5000));
		VodBrowseTest.tap(gallery, 1, 0);
		Intent play = awaitPlayer(history);
		assertEquals(START, play.getAction());
		assertEquals(301, play.getIntExtra("MediaId", 0));
		// The history holds 70000 ms, but the player is told 60000 ms, so the resume point is not
		// the raw stored position.
		assertEquals(60000, play.getIntExtra("StartPosition", 0));
	}

	@Test
	public void nextEpisodeRequestIsAnsweredWithItsAddress() throws Exception {
		home();
		// Asks for episode 3 of item 201, as the player does at the end of an episode.
		Host.app().sendBroadcast(new Intent("com.lenovo.tvtab.intent.action.next").putExtra("NeedIndex", 3)
				.putExtra("MediaId", 201));
		Intent[] add = new Intent[1];
		assertTrue(settle(() -> {
			// Each poll scans every broadcast sent so far and keeps the last "add" one it finds.
			for (Intent i : shadowOf(Host.app()).getBroadcastIntents())
				if ("com.lenovo.tvtab.intent.action.add".equals(i.getAction()))
					add[0] = i;
			return add[0] != null;
		}, 10000));
		assertEquals(BASE + "/media/20103/low.mp4", add[0].getStringExtra("ContentUrl"));
		assertEquals(3, add[0].getIntExtra("CurrentIndex", 0));
		// The reply carries the series length, 26, together with the requested index.
		assertEquals(26, add[0].getIntExtra("TotalIndex", 0));
		assertEquals(201, add[0].getIntExtra("MediaId", 0));
	}
}
