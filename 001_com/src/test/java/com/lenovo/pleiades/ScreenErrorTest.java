/*
 * Opens three browsing screens with an id the content server does not know and checks that each
 * ends the same way. failsAndCloses waits for a WaitPromptDialog to show, compares its text with
 * the request error string and clicks its button, which must leave the screen finishing. The
 * service and the content server are set up inside the test, and tearDown releases them.
 */
package com.lenovo.pleiades;

import static com.lenovo.pleiades.VodBrowseTest.settle;
import static com.lenovo.pleiades.VodBrowseTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lenovo.pleiades.activity.IdeaChannelActivity;
import com.lenovo.pleiades.activity.R;
import com.lenovo.pleiades.activity.VodProgramDetailActivity;
import com.lenovo.pleiades.activity.VodProgramListActivity;
import com.lenovo.pleiades.dialog.WaitPromptDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The error path the browsing screens share: what the server does not know shows the request error, whose button closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenErrorTest {

	/**
	 * Reads ShadowDialog's latest dialog, so the screens must be checked one after another, each
	 * only after the previous one has shown its dialog and closed.
	 */
	static void failsAndCloses(Activity screen) throws InterruptedException {
		assertTrue(settle(() -> ShadowDialog.getLatestDialog() instanceof WaitPromptDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		WaitPromptDialog dialog = (WaitPromptDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.request_date_error), dialog.getContent().getText().toString());
		dialog.getUnderstand().performClick();
		assertTrue(screen.isFinishing());
	}

	@After
	public void tearDown() throws Exception {
		VodBrowseTest.release();
	}

	@Test
	public void unknownChannelItemOrProgrammeShowsTheRequestErrorAndCloses() throws Exception {
		VodBrowseTest.connect();
		Host.contentServer();
		failsAndCloses(start(VodProgramListActivity.class, new Intent(Host.app(), VodProgramListActivity.class)
				.putExtra("but_id", "opera").putExtra("but_name", "Opera")));
		failsAndCloses(start(VodProgramDetailActivity.class,
				new Intent(Host.app(), VodProgramDetailActivity.class).putExtra("pk", 999)));
		failsAndCloses(start(IdeaChannelActivity.class,
				new Intent(Host.app(), IdeaChannelActivity.class).putExtra("contentID", "39999")));
	}
}
