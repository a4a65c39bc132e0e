/*
 * Drives the browsing screens through Robolectric against the content server and holds helpers the
 * other test classes import. connect binds a fresh ConnTechService before each test; release
 * recycles the app's ConnTech singleton, ends the service and empties EpgBaseActivity's screen
 * list, so static state does not pass from one test to the next. settle is the wait the tests use:
 * it runs bounded batches of main-looper tasks and moves the device clock one frame each round so
 * animations can finish. pass, swipe and hold build on it to let time run, drag a gallery and hold
 * AsyncTask's serial queue back. galleryNames reads a gallery's names from its adapter.
 */
package com.lenovo.pleiades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.activity.RecommendItem;
import com.lenovo.pleiades.activity.VodCategoryActivity;
import com.lenovo.pleiades.activity.VodProgramDetailActivity;
import com.lenovo.pleiades.activity.VodProgramHistoryActivity;
import com.lenovo.pleiades.activity.VodProgramListActivity;
import com.lenovo.pleiades.conntek.ConnTechService;
import com.lenovo.pleiades.dialog.ThreeButtonPromptDialog;
import com.lenovo.pleiades.setting.SetupManageActivity;
import com.lenovo.pleiades.util.ConnTech;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stub.content.ContentServer;

/** The browsing screens against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class VodBrowseTest {

	/**
	 * Set by connect and cleared by release; static so that release, called from other classes'
	 * tearDown, reaches the service they bound.
	 */
	static ServiceController<ConnTechService> service;

	@Before
	public void setUp() throws Exception {
		connect();
		// Each test starts with the app not joined to a TV but allowed to play, whatever an
		// earlier test left in these statics.
		LeCtrlApplication.IsConnected = false;
		LeCtrlApplication.IsCouldPlay = true;
	}

	@After
	public void tearDown() throws Exception {
		release();
	}

	/** 003's service for the screens' ConnTech to bind, as Host.connService gives it. */
	static void connect() throws Exception {
		service = Host.connService();
	}

	/** Unbinds and ends the service and drops the app's ConnTech and screen list, so that no test leaves them to the next. */
	static void release() throws Exception {
		// The singleton is a static field read by reflection; it may hold null, so recycle runs
		// only on an instance.
		java.lang.reflect.Field instance = ConnTech.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		ConnTech conn = (ConnTech) instance.get(null);
		if (conn != null)
			conn.recycle();
		// Lets the main looper run for 100 ms so tasks left queued after recycle are handled
		// before the service ends.
		settle(() -> false, 100);
		try {
			if (service != null)
				service.get().onDestroy(); // not service.destroy(): its unbounded idle would spin on a gallery's animation
		} catch (IllegalArgumentException e) {
			// the service restarts itself by an implicit intent, which Robolectric refuses
		}
		service = null;
		// Nulling the field means the next test does not meet the recycled instance.
		instance.set(null, null);
		java.lang.reflect.Field screens = com.lenovo.pleiades.activity.EpgBaseActivity.class.getDeclaredField("mActivityList");
		screens.setAccessible(true);
		((java.util.List<?>) screens.get(null)).clear(); // the screens of this test, which the app's handler would still address
	}

	/**
	 * Like Host.await, but runs the main looper's due tasks a bounded number at a time and moves
	 * the clock on, so that a gallery's self-posting scroll animation ends instead of spinning.
	 */
	static boolean settle(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
		long end = System.currentTimeMillis() + millis;
		do {
			// At most 500 tasks a round: a task that posts itself again keeps the looper from
			// going idle, and the cap hands control back to the condition check.
			for (int i = 0; i < 500 && !looper.isIdle(); i++)
				looper.runOneTask();
			// Puts the device clock 16 ms past its uptime, about one frame, so time-driven
			// animations move on between rounds even when no task is due.
			android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 16);
			if (condition.getAsBoolean())
				return true;
			// The real sleep gives background threads, such as the loads from the server, time to
			// work; millis is measured on the wall clock, not the device clock.
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Lets the device's clock run on by millis, in settle's steps. */
	static void pass(long millis) throws InterruptedException {
		// The target is on the device clock, which moves only by settle's 16 ms steps; e.g. 1000
		// ms takes about 63 rounds, bounded by 60 real seconds.
		long end = android.os.SystemClock.uptimeMillis() + millis;
		settle(() -> android.os.SystemClock.uptimeMillis() >= end, 60000);
	}

	/** Taps the cell at slot (0-2) of the gallery's column at position, as a finger does. */
	static void tap(android.widget.Gallery gallery, int position, int slot) {
		// A gallery's children are only the columns it has laid out, so the adapter position
		// becomes a child index by subtracting the first visible position; a column not laid out
		// gives null.
		android.view.View column = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
		Host.tap(((android.view.ViewGroup) column).getChildAt(slot));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that the screen asked to start, built and shown. */
	static Activity follow(Activity from) {
		// Takes the intent out of the screen's queue, so a second call sees the next started
		// activity, not this one again.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(type, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeLoadsChannelsBannerAndTilesRetryingAFailedRequest() throws Exception {
		// Starting the server and stopping it at once leaves nothing answering, so the home
		// screen's first requests fail and it offers the retry dialog.
		ContentServer.start().stop();
		VodCategoryActivity home = start(VodCategoryActivity.class, null);
		assertTrue(settle(() -> ShadowDialog.getLatestDialog() instanceof ThreeButtonPromptDialog, 10000));
		ThreeButtonPromptDialog retry = (ThreeButtonPromptDialog) ShadowDialog.getLatestDialog();
		assertEquals("", text(home, R.id.menu_layout_btn1));

		// The server is back before the retry is tapped, so the retried requests answer.
		Host.contentServer();
		Host.tap(retry.getLeftButton());
		assertTrue(settle(() -> text(home, R.id.menu_layout_btn1).length() > 0, 10000));
		assertEquals("Movies", text(home, R.id.menu_layout_btn1));
		assertEquals("Documentaries", text(home, R.id.menu_layout_btn4));
		assertEquals("History", text(home, R.id.menu_layout_btn5));
		String[] tiles = { "Mountain Road", "Night Harbour", "Ocean Family", "Weekend Show", "Wild Coast" };
		int[] ids = { R.id.recommend_1_layout, R.id.recommend_2_layout, R.id.recommend_3_layout, R.id.recommend_4_layout, R.id.recommend_5_layout };
		for (int i = 0; i < 5; i++)
			assertEquals(tiles[i], ((RecommendItem) home.findViewById(ids[i])).getRecommendTextView().getText().toString());
		// The banner image arrives separately from the texts, so it has its own wait.
		assertTrue(settle(() -> ((android.widget.ImageView) home.findViewById(R.id.recommend_big)).getDrawable() != null, 10000));
		RecommendItem tile = (RecommendItem) home.findViewById(R.id.recommend_2_layout);
		assertEquals("¥5.0", text(tile, R.id.video_price));
		assertEquals("8.8", text(tile, R.id.bean_score));
		assertEquals(false, retry.isShowing());

		Host.tap(home.findViewById(R.id.recommend_big));
		// A short settle after each tap lets the click's work run before the started intent is
		// read.
		settle(() -> false, 100);
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(VodProgramListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("movie", list.getStringExtra("but_id"));
		Host.tap(home.findViewById(R.id.menu_layout_btn5));
		settle(() -> false, 100);
		assertEquals(VodProgramHistoryActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Host.tap(home.findViewById(R.id.setting));
		settle(() -> false, 100);
		assertEquals(SetupManageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Any one broadcast with the launcher's shortcut action among those recorded is enough.
		boolean shortcut = false;
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents())
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
		assertTrue("launcher shortcut", shortcut);
	}

	/** The names that the gallery's cells show, one per loaded slot, in order. */
	static java.util.List<String> galleryNames(Activity a, int galleryId) {
		android.widget.AdapterView<?> gallery = (android.widget.AdapterView<?>) a.findViewById(galleryId);
		java.util.List<String> names = new java.util.ArrayList<String>();
		// Asks the adapter for a fresh view at each position, with none to recycle, so the names
		// come from the adapter's data and not from what the gallery has laid out; disabled
		// columns are skipped.
		for (int p = 0; gallery.getAdapter() != null && p < gallery.getAdapter().getCount(); p++) {
			android.view.View v = gallery.getAdapter().getView(p, null, (android.view.ViewGroup) gallery);
			if (!v.isEnabled())
				continue;
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View cell = ((android.view.ViewGroup) v).getChildAt(i);
				// Only shown cells that have a name text count, so the hidden slots of a short
				// column add nothing.
				if (cell.getVisibility() == android.view.View.VISIBLE && cell.findViewById(R.id.second_classify_item_textView) != null)
					names.add(text(cell, R.id.second_classify_item_textView));
			}
		}
		return names;
	}

	/** Opens a channel's list screen from the content server, as its home button does, once its tags are in. */
	static VodProgramListActivity channel(String id, String name) throws Exception {
		// Starts the content server itself; the wait is on the tag grid's adapter, whose count
		// stays 0 until the tags answer.
		Host.contentServer();
		VodProgramListActivity list = start(VodProgramListActivity.class, new Intent(Host.app(), VodProgramListActivity.class)
				.putExtra("but_id", id).putExtra("but_name", name));
		android.widget.GridView tags = (android.widget.GridView) list.findViewById(R.id.second_categoryMenu);
		assertTrue(settle(() -> tags.getAdapter().getCount() > 0, 10000));
		return list;
	}

	@Test
	public void channelShowsTagsAndItsProgramsAndATagMovesTheList() throws Exception {
		VodProgramListActivity list = channel("movie", "Movies");
		android.widget.GridView tags = (android.widget.GridView) list.findViewById(R.id.second_categoryMenu);
		assertEquals("Hot movies", tags.getAdapter().getItem(0).toString());
		assertEquals(2, tags.getAdapter().getCount());
		// both tags' first pages: the first holds fewer than a window, so the next tag's follows
		assertTrue(settle(() -> !galleryNames(list, R.id.second_classify_list_gallery).contains(list.getString(R.string.loading_text)), 10000));
		// Five names from two tags, with River Town in both.
		assertEquals(java.util.Arrays.asList("Mountain Road", "River Town", "Night Harbour", "River Town", "Old Garden"),
				galleryNames(list, R.id.second_classify_list_gallery));

		android.widget.Gallery gallery = (android.widget.Gallery) list.findViewById(R.id.second_classify_list_gallery);
		// Position 0 is the first tag's name column, so movie-hot's columns start at 1, and
		// position 3 already belongs to movie-classic.
		assertEquals("movie-hot", gallery.getAdapter().getItem(1)); // a column's tag
		assertEquals("movie-classic", gallery.getAdapter().getItem(3));
		android.view.View name = gallery.getAdapter().getView(0, null, gallery); // a tag's name column, offered back for a programme's column as a list recycles
		assertEquals("Mountain Road", text(gallery.getAdapter().getView(1, name, gallery), R.id.second_classify_item_textView));
		Host.tap(tags.getChildAt(1));
		// The selection passes 1 once the gallery heads for the second tag, before its scroll
		// ends, hence the pass that follows.
		assertTrue(settle(() -> gallery.getSelectedItemPosition() > 1, 5000));
		pass(1000); // the gallery scrolls to the tag
		tap(gallery, gallery.getSelectedItemPosition() + 1, 0); // the tag's first programme, after its name
		settle(() -> false, 300);
		// assertEquals compares objects here, so pk must come back as an Integer equal to the
		// boxed 102.
		assertEquals(102, shadowOf(list).getNextStartedActivity().getSerializableExtra("pk"));
	}

	/** Drags the gallery by dx pixels slowly, as a finger does without flinging, and lets it settle. */
	static void swipe(android.widget.Gallery gallery, float dx) throws InterruptedException {
		// Coordinates are the gallery's own, since the events go to the gallery directly and not
		// through the window.
		float x = gallery.getWidth() / 2f, y = gallery.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 100 ms apart spread dx evenly; e.g. dx = -300 moves 30 px each step.
		for (int i = 1; i <= 10; i++)
			gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		// A last move at the same point 1.9 s later leaves no speed at the lift, so the gallery
		// settles where it was dragged instead of flinging.
		gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_MOVE, x + dx, y, 0));
		gallery.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2100, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
		settle(() -> false, 300);
	}

	/** Holds the screens' downloads (AsyncTask's serial queue) back until the latch opens, as a slow network does. */
	static java.util.concurrent.CountDownLatch hold() {
		// One task on the serial executor blocks it until countDown or 20 seconds, so each
		// AsyncTask queued after it waits; tasks already running are not held.
		java.util.concurrent.CountDownLatch slow = new java.util.concurrent.CountDownLatch(1);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slow.await(20, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		return slow;
	}

	@Test
	public void scrollingATagPastItsFirstPageLoadsTheNextPage() throws Exception {
		VodProgramListActivity list = channel("documentary", "Documentaries");
		android.widget.GridView tags = (android.widget.GridView) list.findViewById(R.id.second_categoryMenu);
		assertEquals("Archive", tags.getAdapter().getItem(0).toString()); // 130 items: pages of 100
		// Archive 100 present and Archive 101 absent show that the first page stopped at 100
		// items.
		assertTrue(settle(() -> galleryNames(list, R.id.second_classify_list_gallery).contains("Archive 100"), 10000));
		assertTrue(!galleryNames(list, R.id.second_classify_list_gallery).contains("Archive 101"));

		// the second tag's page comes after the user went back to the first tag: it fills the second tag's columns
		android.widget.Gallery gallery = (android.widget.Gallery) list.findViewById(R.id.second_classify_list_gallery);
		// The second tag's load is held while the user taps that tag and then the first again, so
		// its page arrives after the selection has moved away.
		java.util.concurrent.CountDownLatch slow = hold();
		Host.tap(tags.getChildAt(1));
		assertTrue(settle(() -> gallery.getSelectedItemPosition() > 1, 5000));
		Host.tap(tags.getChildAt(0));
		assertTrue(settle(() -> gallery.getSelectedItemPosition() == 0, 5000));
		slow.countDown();
		assertTrue(settle(() -> galleryNames(list, R.id.second_classify_list_gallery).contains("Wild Coast"), 10000));
		// The late page goes after the first tag's columns, not in front of them: the list still
		// begins with Archive 1.
		assertEquals("Archive 1", galleryNames(list, R.id.second_classify_list_gallery).get(0));

		// columns of 3: item 100 is in column 33; swipe on a third of the gallery at a time past it;
		// page 2 comes after the user went on to the next tag
		slow = hold();
		// At most 60 swipes of a third of the gallery's width each, stopping once the selection
		// reaches column 34.
		for (int i = 0; i < 60 && gallery.getSelectedItemPosition() < 34; i++)
			swipe(gallery, -gallery.getWidth() / 3f);
		assertTrue(gallery.getSelectedItemPosition() >= 34);
		Host.tap(tags.getChildAt(1));
		settle(() -> false, 300);
		slow.countDown();
		assertTrue("page 2", settle(() -> galleryNames(list, R.id.second_classify_list_gallery).contains("Archive 130"), 10000));
		java.util.List<String> names = galleryNames(list, R.id.second_classify_list_gallery);
		// Indices 100 and 129 hold Archive 101 and 130, so page 2 follows page 1 directly, ahead
		// of the second tag's names.
		assertEquals("Archive 101", names.get(100));
		assertEquals("Archive 130", names.get(129));
	}

	@Test
	public void detailShowsItemEpisodesAndRelatedAndOpensAllRelated() throws Exception {
		Host.contentServer();
		VodProgramDetailActivity detail = start(VodProgramDetailActivity.class,
				new Intent(Host.app(), VodProgramDetailActivity.class).putExtra("pk", 201));
		// Waits on the name, then separately on the third related tile, since the related items
		// arrive apart from the item.
		assertTrue(settle(() -> text(detail, R.id.detail_movie_name).length() > 0, 10000));
		assertEquals("Ocean Family", text(detail, R.id.detail_movie_name));
		// Only the end is compared, as the label before the number is not checked.
		assertTrue(text(detail, R.id.detail_movie_Length).endsWith(" 26"));
		RecommendItem third = (RecommendItem) detail.findViewById(R.id.recommend_3_layout);
		assertTrue(settle(() -> third.getRecommendTextView().getText().length() > 0, 10000));
		assertEquals("Director: Wang Lin", text(detail, R.id.detail_movie_Director));
		assertEquals("Price: Free", text(detail, R.id.detail_movie_Price));
		assertEquals("Night Harbour", third.getRecommendTextView().getText().toString());

		Host.tap(detail.findViewById(R.id.detail_teleplay_list));
		pass(600); // the tab strip scrolls to its first tab
		android.widget.GridView tabs = (android.widget.GridView) detail.findViewById(R.id.title_tag);
		assertEquals(2, tabs.getAdapter().getCount());
		android.widget.GridView episodes = (android.widget.GridView) detail.findViewById(R.id.show_list_gridview);
		// A page holds 20 episodes; tapping the second tab turns the pager to the next page.
		assertEquals(20, episodes.getAdapter().getCount());
		Host.tap(tabs.getChildAt(1));
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) detail.findViewById(R.id.vPager);
		assertTrue(settle(() -> pages.getCurrentItem() == 1, 5000));
		pass(600); // the pager scrolls to the tab's page
		android.widget.GridView second = (android.widget.GridView) pages.getChildAt(1).findViewById(R.id.show_list_gridview);
		// The second page starts at episode 21, so its child 5 is episode 26.
		Host.tap(second.getChildAt(5).findViewById(R.id.show_list_btn)); // episode 26
		Intent play = VodPlayTest.awaitPlayer(detail);
		assertEquals(26, play.getIntExtra("CurrentIndex", 0));

		Host.tap(detail.findViewById(R.id.connected_movie_more));
		settle(() -> false, 100);
		Activity more = follow(detail);
		android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) more.findViewById(R.id.grid_layout);
		// The all-related screen fills its grid with the six related items.
		assertTrue(settle(() -> grid.getAdapter().getCount() == 6, 10000));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void shortAnswersFillTheSlotsTheyHaveAndAClipOfNoLengthShows() throws Exception {
		Host.contentServer();
		// Each change edits the answer the server gives for one path: tvhome loses entries 2 to 4,
		// item 101's related list keeps its first two, and its clip's length becomes null.
		ContentServer.change("/api/mobile/section/tvhome/", a -> {
			((java.util.List<?>) ((java.util.Map<?, ?>) a).get("objects")).subList(2, 5).clear();
			return a;
		});
		ContentServer.change("/api/mobile/relate/101/", a -> ((java.util.List<?>) a).subList(0, 2));
		ContentServer.change("/api/item/101/", a -> {
			((java.util.Map<String, Object>) ((java.util.Map<?, ?>) a).get("clip")).put("length", null);
			return a;
		});
		try {
			VodCategoryActivity home = start(VodCategoryActivity.class, null);
			RecommendItem tile = (RecommendItem) home.findViewById(R.id.recommend_2_layout);
			// Entry 1 survives the cut, so the second tile still shows Night Harbour.
			assertTrue(settle(() -> tile.getRecommendTextView().getText().toString().equals("Night Harbour"), 10000));
			VodProgramHistoryActivity history = start(VodProgramHistoryActivity.class, null); // no history: the recommendations
			RecommendItem second = (RecommendItem) history.findViewById(R.id.recommend_2_layout);
			assertTrue(settle(() -> second.getRecommendTextView().getText().toString().equals("Night Harbour"), 10000));

			VodProgramDetailActivity detail = start(VodProgramDetailActivity.class,
					new Intent(Host.app(), VodProgramDetailActivity.class).putExtra("pk", 101));
			assertTrue(settle(() -> text(detail, R.id.detail_movie_name).equals("Mountain Road"), 10000));
			settle(() -> false, 2000); // the two related items come
			Host.tap(detail.findViewById(R.id.recommend_3_layout)); // a slot with no related item
			settle(() -> false, 300);
			// With two related items only, a tap on the third slot must start nothing.
			assertEquals(null, shadowOf(detail).getNextStartedActivity());
		} finally {
			ContentServer.start().stop();
		}
	}

	@Test
	public void searchOffersHotWordsAndSuggestionsAndShowsHitsButRefusesAnEmptyKeyword() throws Exception {
		Host.contentServer();
		VodProgramHistoryActivity screen = start(VodProgramHistoryActivity.class, null);
		android.widget.AutoCompleteTextView box = (android.widget.AutoCompleteTextView) screen.findViewById(R.id.actvSearch);
		settle(() -> false, 1000);
		assertFalse("the screen opens with the search box focused", box.isFocused());
		assertFalse("the screen opens with suggestions over it", box.isPopupShowing());
		// Tapping the box loads the hot words: eight of them, Ocean Family first.
		Host.tap(box);
		assertTrue(settle(() -> box.getAdapter() != null && box.getAdapter().getCount() == 8, 10000));
		assertEquals("Ocean Family", box.getAdapter().getItem(0));

		// The typed text with a stray space still matches one suggestion, Wang Lin.
		box.setText("wan g");
		assertTrue(settle(() -> box.getAdapter().getCount() == 1, 10000));
		android.view.View word = box.getAdapter().getView(0, null, (android.view.ViewGroup) box.getParent());
		assertEquals("Wang Lin", ((TextView) word).getText().toString());
		// The listener is called directly with the suggestion's view at position 0, as a tap on
		// the popup would call it.
		box.getOnItemClickListener().onItemClick(null, word, 0, 0);
		Activity results = follow(screen);
		assertTrue(settle(() -> text(results, R.id.search_count).equals("3 results found"), 10000));
		java.util.List<String> hits = galleryNames(results, R.id.search_classify_list_gallery);
		assertEquals(3, hits.size());
		assertTrue(hits.containsAll(java.util.Arrays.asList("Mountain Road", "River Town")));

		android.widget.AutoCompleteTextView again = (android.widget.AutoCompleteTextView) results.findViewById(R.id.actvSearch);
		// Two spaces count as an empty keyword: the search shows the invalid-search toast and
		// starts nothing.
		again.setText("  ");
		Host.tap(results.findViewById(R.id.search_btn));
		settle(() -> false, 100);
		assertEquals(results.getString(R.string.invalide_search), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(results).getNextStartedActivity());
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aGallerysAnimatedMoveReportsTheItemItStopsOn() throws Exception {
		VodProgramListActivity list = channel("movie", "Movies");
		android.widget.Gallery gallery = (android.widget.Gallery) list.findViewById(R.id.second_classify_list_gallery);
		assertTrue(settle(() -> gallery.getCount() > 2, 10000));
		// A one-element array lets the anonymous listener hand the position back to the test.
		int[] reported = { -1 };
		gallery.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
				reported[0] = position;
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
			}
		});
		int last = gallery.getCount() - 1;
		// setSelection with animate set to true starts a scroll; pass lets it end so the listener
		// hears the last position, not one it passed on the way.
		gallery.setSelection(last, true);
		pass(1000);
		assertEquals(last, gallery.getSelectedItemPosition());
		assertEquals(last, reported[0]);
	}
}
