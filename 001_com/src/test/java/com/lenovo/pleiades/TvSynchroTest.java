/*
 * Checks the two TV-synchro screens against the content server's programme data, with the service
 * bound and the server started before each test and released after it. The programme screen,
 * opened by contentID, shows title, plot and six related names, then a grid of people; tapping the
 * first person opens a LeChannelDialog whose plot text arrives later. The no-detail screen, given
 * no extra, shows the recommended list.
 */
package com.lenovo.pleiades;

import static com.lenovo.pleiades.VodBrowseTest.galleryNames;
import static com.lenovo.pleiades.VodBrowseTest.settle;
import static com.lenovo.pleiades.VodBrowseTest.start;
import static com.lenovo.pleiades.VodBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.lenovo.pleiades.activity.IdeaChannelActivity;
import com.lenovo.pleiades.activity.IdeaChannelNoDetailActivity;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.dialog.LeChannelDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The TV-synchro screens fed by the EPG agent. */
@RunWith(RobolectricTestRunner.class)
public class TvSynchroTest {

	@Before
	public void setUp() throws Exception {
		VodBrowseTest.connect();
		Host.contentServer();
	}

	@After
	public void tearDown() throws Exception {
		VodBrowseTest.release();
	}

	@Test
	public void programmeShowsDetailRelatedVideosAndACharactersBaike() throws Exception {
		IdeaChannelActivity screen = start(IdeaChannelActivity.class,
				new Intent(Host.app(), IdeaChannelActivity.class).putExtra("contentID", "30001"));
		// Waits on the title alone; the plot and the related gallery are read straight after it,
		// so they must be filled by then.
		assertTrue(settle(() -> text(screen, R.id.tv_synchro_title).length() > 0, 10000));
		assertEquals("Mountain Road", text(screen, R.id.tv_synchro_title));
		assertEquals("A driver and a teacher cross the mountains before the snow.",
				text(screen, R.id.tv_synchro_plot_introduce_text));
		List<String> related = galleryNames(screen, R.id.related_list_gallery);
		assertEquals(6, related.size());
		assertEquals("Mountain Road", related.get(0));

		GridView people = (GridView) screen.findViewById(R.id.idea_channel_left_picture_gridview);
		// The people grid lays out its cells later than the title, so it gets its own wait for
		// three children.
		assertTrue(settle(() -> people.getChildCount() == 3, 5000));
		assertEquals("Wang Lin", text(people.getChildAt(0), R.id.left_recommended_text));
		Host.tap(people.getChildAt(0));
		assertTrue(settle(() -> ShadowDialog.getLatestDialog() instanceof LeChannelDialog, 5000));
		Dialog baike = ShadowDialog.getLatestDialog();
		// The dialog's views live in its own window, so its decor view is searched, and its plot
		// fills in only after it shows.
		assertTrue(settle(() -> text(baike.getWindow().getDecorView(), R.id.tv_synchro_plot_introduce_text).length() > 0, 10000));
		assertEquals("Film director, born 1965.", text(baike.getWindow().getDecorView(), R.id.tv_synchro_plot_introduce_text));
	}

	@Test
	public void noDetailScreenShowsTheRecommendedList() throws Exception {
		IdeaChannelNoDetailActivity screen = start(IdeaChannelNoDetailActivity.class,
				new Intent(Host.app(), IdeaChannelNoDetailActivity.class));
		assertTrue(settle(() -> galleryNames(screen, R.id.related_list_gallery).size() > 0, 10000));
		List<String> related = galleryNames(screen, R.id.related_list_gallery);
		assertEquals(6, related.size());
		assertEquals("Ocean Family", related.get(0));
	}
}
