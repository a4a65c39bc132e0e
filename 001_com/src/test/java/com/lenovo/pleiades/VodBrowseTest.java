package com.lenovo.pleiades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.pleiades.activity.LeCtrlApplication;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.activity.RecommendItem;
import com.lenovo.pleiades.activity.VodCategoryActivity;
import com.lenovo.pleiades.activity.VodProgramHistoryActivity;
import com.lenovo.pleiades.activity.VodProgramListActivity;
import com.lenovo.pleiades.dialog.ThreeButtonPromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.content.ContentServer;

/** Issue 11, jobs 1-4: the browsing screens against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
public class VodBrowseTest {

	@Before
	public void setUp() throws Exception {
		Host.connService();
		LeCtrlApplication.IsConnected = false;
		LeCtrlApplication.IsCouldPlay = true;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that the screen asked to start, built and shown. */
	static Activity follow(Activity from) {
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
		ContentServer.start().stop();
		VodCategoryActivity home = start(VodCategoryActivity.class, null);
		assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() instanceof ThreeButtonPromptDialog, 10000));
		ThreeButtonPromptDialog retry = (ThreeButtonPromptDialog) ShadowDialog.getLatestDialog();
		assertEquals("", text(home, R.id.menu_layout_btn1));

		Host.contentServer();
		retry.getLeftButton().performClick();
		assertTrue(Host.await(() -> text(home, R.id.menu_layout_btn1).length() > 0, 10000));
		assertEquals("Movies", text(home, R.id.menu_layout_btn1));
		assertEquals("Documentaries", text(home, R.id.menu_layout_btn4));
		assertEquals("History", text(home, R.id.menu_layout_btn5));
		RecommendItem tile = (RecommendItem) home.findViewById(R.id.recommend_2_layout);
		assertEquals("Night Harbour", tile.getRecommendTextView().getText().toString());
		assertEquals("¥5.0", text(tile, R.id.video_price));
		assertEquals("8.8", text(tile, R.id.bean_score));
		assertEquals(retry, ShadowDialog.getLatestDialog());

		home.findViewById(R.id.recommend_big).performClick();
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(VodProgramListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("movie", list.getStringExtra("but_id"));
		((Button) home.findViewById(R.id.menu_layout_btn5)).performClick();
		assertEquals(VodProgramHistoryActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		boolean shortcut = false;
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents())
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
		assertTrue("launcher shortcut", shortcut);
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
