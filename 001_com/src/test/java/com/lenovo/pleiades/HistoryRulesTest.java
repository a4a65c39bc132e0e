/*
 * Checks the play history's rules against ItemUtils' table. played writes rows stamped in UTC the
 * given minutes back, and ids folds a query's result into one number to assert on. One test fills
 * the table to fifty rows, then plays a new item through the status broadcast and checks which
 * rows remain.
 */
package com.lenovo.pleiades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lenovo.pleiades.db.ItemUtils;
import com.lenovo.pleiades.db.Items;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the play history rests on: grouping by age in ItemUtils' SQL and the fifty-row limit. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

	/** A row as the status broadcast writes it, added the given minutes ago. */
	static Items played(ItemUtils db, int pk, long minutesAgo) {
		// UTC and Locale.US keep the stamp the same whatever the machine's zone or language; e.g.
		// 1440 minutes ago gives yesterday's date at the same UTC clock time.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Items items = new Items();
		items.setMediaId(pk);
		items.setMediaTitle("item " + pk);
		items.setContentModel("movie");
		items.setCurrentIndex(1);
		items.setAddTime(utc.format(new Date(System.currentTimeMillis() - minutesAgo * 60000)));
		db.add(items);
		return items;
	}

	/**
	 * A single row yields its media id and any other count yields its negation, so a failing
	 * assertion shows -2 for two rows or 0 for none rather than a wrong id.
	 */
	static int ids(List<Items> l) {
		return l.size() == 1 ? l.get(0).getMediaId() : -l.size();
	}

	@After
	public void tearDown() throws Exception {
		VodBrowseTest.release();
	}

	@Test
	public void itemsAreGroupedByTheDayTheyWerePlayed() {
		ItemUtils db = new ItemUtils(Host.app());
		played(db, 1, 60 * 24);
		played(db, 2, 60 * 24 * 5);
		played(db, 3, 60 * 24 * 10);
		assertEquals(1, ids(db.listLastThreeDays()));
		assertEquals(2, ids(db.listLastSevenDays()));
		assertEquals(3, ids(db.listEarlierDays()));
	}

	@Test
	public void theFiftyFirstItemReplacesTheOldest() throws Exception {
		VodBrowseTest.connect();
		Host.contentServer();
		VodPlayTest.home();
		ItemUtils db = new ItemUtils(Host.app());
		// Row pk is twenty days minus pk minutes old, so pk 1 is the oldest row and pk 50 the
		// newest.
		for (int pk = 1; pk <= 50; pk++)
			played(db, pk, 60 * 24 * 20 - pk);
		Host.app().sendBroadcast(VodPlayTest.status(101, "Mountain Road", "movie", 1, 1, 5000));
		VodBrowseTest.settle(() -> false, 200);
		assertEquals(50, db.getRecordCount());
		// isExist gives -1 for a missing id: only row 1, the oldest, gives way, and the count
		// stays at fifty.
		assertEquals(-1, db.isExist(1));
		assertNotEquals(-1, db.isExist(2));
		assertNotEquals(-1, db.isExist(101));
	}

	@Test
	public void theWholeListKeepsEachItemsLogo() {
		ItemUtils db = new ItemUtils(Host.app());
		Items items = new Items();
		items.setMediaId(1);
		items.setLogo("logo-1.png");
		db.add(items);
		assertEquals("logo-1.png", db.listAll().get(0).getLogo());
	}
}
