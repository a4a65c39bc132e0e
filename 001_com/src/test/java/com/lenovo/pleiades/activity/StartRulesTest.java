/*
 * Robolectric tests that drive the app's start and TV-connection screens through their rules and
 * failure paths. Each test first sets the "isfirst" preferences, the installed companion packages
 * or a TV's priority. It then launches, and checks the started intents, toasts, dialogs and the
 * static connection fields of LeCtrlApplication. Host.await polls a condition until it holds or
 * its timeout in milliseconds runs out. A changed TV priority is put back in a finally block, so
 * later tests see the TV as it was configured.
 */
package com.lenovo.pleiades.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.pleiades.Host;
import com.lenovo.pleiades.setting.SetupManageActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.tv.TvControl;

/** The rules and error paths that 001's start rests on. */
public class StartRulesTest extends StartBase {

	@Test
	public void companionsAtAnotherVersionOrMissingAreInstalledAndLeavingWithoutThemExits() throws Exception {
		// The service package is installed at this app's versionCode plus one, so its version
		// differs from the app's own: for example, an app at 7 sees the service at 8.
		int own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		Host.install(Host.SERVICE_PACKAGE, own + 1);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// Every started activity is drained, and the data path of each one is collected into a
		// set, so the check below holds whatever order the two installers start in.
		Set<String> installers = new HashSet<>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			installers.add(i.getData().getPath());
		assertEquals(new HashSet<>(Arrays.asList(new File(app.getFilesDir(), "IConnService.apk").getPath(),
				new File(app.getFilesDir(), "LeFFPlayer.apk").getPath())), installers);
		// While companions are still being installed, nothing may bind to the service yet.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

		// Pausing and then resuming stands for coming back from the installers without having
		// installed them; the resume is expected to end the app, so it runs inside expectExit.
		main.pause();
		expectExit(main::resume);
		assertEquals(app.getString(R.string.main_lack_and_mount), ShadowToast.getTextOfLatestToast());
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void tvScreenRefusesBadAddressesReportsASilentTvAndConnectsATappedRow() throws Exception {
		String tv1 = tv("tv1", "ip");
		// At NORMAL priority tv1 is no default device, so the screen lists TVs but joins none on
		// its own (checked below).
		TvControl.send(tv1, "set priority NORMAL");
		try {
			// With the agreement already accepted, launch goes straight on to the TV-connection
			// screen.
			app.getSharedPreferences("isfirst", 0).edit().putBoolean("isAgreeLaw", true).commit();
			launch();
			TVConnectionActivity screen = next(TVConnectionActivity.class, 5000);
			ListView list = screen.findViewById(R.id.devicelistview);
			assertTrue(Host.await(() -> list.getAdapter().getCount() > 1, 15000));
			assertNull("no DEFAULT_DEVICE, no join", shadowOf(app).getNextStartedActivity());

			click(screen, R.id.manualconnect);
			Button connect = screen.findViewById(R.id.left_button);
			assertEquals(app.getString(R.string.connect_device), connect.getText().toString());
			EditText first = screen.findViewById(R.id.ip1), second = screen.findViewById(R.id.ip2);
			// 234 is above the first field's limit, so the field refuses it with a toast and
			// empties itself; 256 does the same in the second field, whose limit is 255.
			first.setText("234");
			assertEquals(app.getString(R.string.ip_digit_233), ShadowToast.getTextOfLatestToast());
			assertEquals("", first.getText().toString());
			second.setText("256");
			assertEquals(app.getString(R.string.ip_digit_255), ShadowToast.getTextOfLatestToast());
			assertEquals("", second.getText().toString());
			// The fourth field is left empty, so 233.255.0. is not a lawful address and no
			// connection is tried.
			type(screen.findViewById(R.id.manualinputip), "233", "255", "0", "");
			connect.performClick();
			assertEquals(app.getString(R.string.ip_no_lawful), ShadowToast.getTextOfLatestToast());
			type(screen.findViewById(R.id.manualinputip), "0", "77", "0", "99");
			connect.performClick();
			assertEquals(app.getString(R.string.ip_start), ShadowToast.getTextOfLatestToast());
			assertNull("nothing connects", ShadowDialog.getLatestDialog());

			// a typed address where no TV answers (leading zeros dropped)
			type(screen.findViewById(R.id.manualinputip), TvControl.NO_TV.replace("10.", "010.").split("\\."));
			connect.performClick();
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			// Once the attempt fails, the wait dialog closes within 20 s, and the same failure
			// text shows as a toast and in the scan hint.
			assertTrue(Host.await(() -> !wait.isShowing(), 20000));
			assertEquals(app.getString(R.string.tv_connect_fail), ShadowToast.getTextOfLatestToast());
			TextView hint = screen.findViewById(R.id.tvscanhint);
			assertEquals(app.getString(R.string.tv_connect_fail), hint.getText().toString());
			assertFalse(LeCtrlApplication.IsConnected);

			// back on the list, a tapped row is joined behind the wait dialog
			click(screen, R.id.availabledevice);
			// The rows must be laid out before a row can be found by its text and clicked.
			shadowOf(list).populateItems();
			int row = shadowOf(list).findIndexOfItemContainingText(tv("tv2", "ip"));
			assertTrue(shadowOf(list).performItemClick(row));
			Dialog joining = ShadowDialog.getLatestDialog();
			// Joining opens a new dialog rather than reusing the earlier wait dialog; it closes
			// when the guide page starts.
			assertTrue(joining != wait && joining.isShowing());
			nextIntent(GuidePageActivity.class, 15000);
			assertFalse(joining.isShowing());
			// After the join, the TV's id and its saved address in the "isfirst" preferences both
			// point to tv2.
			assertEquals(tv("tv2", "id"), LeCtrlApplication.TvId);
			assertEquals(tv("tv2", "ip"), app.getSharedPreferences("isfirst", 0).getString("tvip", null));
		} finally {
			TvControl.send(tv1, "set priority " + tv("tv1", "priority"));
		}
	}

	@Test
	public void savedTvThatDoesNotAnswerFallsBackToHomeAndSkippingGoesHomeAtOnce() throws Exception {
		// A saved TV whose address never answers: on launch the app goes to the connection screen
		// instead of joining it.
		app.getSharedPreferences("isfirst", 0).edit().putBoolean("isAgreeLaw", true)
				.putString("tvnumber", "GONE-TV").putString("tvmodel", "Gone")
				.putString("tvip", TvControl.NO_TV).commit();
		launch();
		Intent start = nextIntent(TVConnectionActivity.class, 5000);
		// The screen is built from the captured intent, so it receives the same extras as the
		// launch gave it.
		TVConnectionActivity screen = Robolectric.buildActivity(TVConnectionActivity.class, start).setup().get();
		TextView hint = screen.findViewById(R.id.tvscanhint);
		assertTrue(Host.await(() -> app.getString(R.string.tv_connect_fail_browse).equals(hint.getText().toString()), 20000));
		assertFalse(LeCtrlApplication.IsConnected);
		// The failed attempt clears TvIp to an empty string, and no screen starts yet.
		assertEquals("", LeCtrlApplication.TvIp);
		assertNull(shadowOf(app).getNextStartedActivity());
		// The fallback to the home screen runs on a delay, so the main looper is idled for 3 s
		// before the VodCategoryActivity intent is expected.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		nextIntent(VodCategoryActivity.class, 0);
		assertTrue(screen.isFinishing());

		// A second screen from the same intent checks the skip button, which goes home at once
		// without waiting for the delay.
		TVConnectionActivity again = Robolectric.buildActivity(TVConnectionActivity.class, start).setup().get();
		click(again, R.id.right_button);
		nextIntent(VodCategoryActivity.class, 0);
		assertTrue(again.isFinishing());
	}

	@Test
	public void aTvJoinedByAddressInTheSettingsIsTheConnectedRowOfTheirTvList() throws Exception {
		Host.installCompanions();
		service = Host.connService();
		SetupManageActivity settings = Robolectric.buildActivity(SetupManageActivity.class).setup().get();
		ListView rows = settings.findViewById(R.id.settinglist);
		// Row 1 of the settings list opens manual address entry.
		assertTrue(shadowOf(rows).performItemClick(1));
		Host.idle();
		type(settings.findViewById(R.id.handinputip), tv("tv2", "ip").split("\\."));
		click(settings, R.id.handconnect);
		assertTrue(Host.await(() -> LeCtrlApplication.IsConnected, 15000));
		assertEquals(tv("tv2", "id"), LeCtrlApplication.TvId);

		// Row 0 opens the TV list; the row holding tv2's address must be the checked one.
		assertTrue(shadowOf(rows).performItemClick(0));
		Host.idle();
		ListView tvs = settings.findViewById(R.id.set_tv_listview);
		assertTrue(Host.await(() -> tvs.getAdapter().getCount() > 0, 15000));
		shadowOf(tvs).populateItems();
		int row = shadowOf(tvs).findIndexOfItemContainingText(tv("tv2", "ip"));
		assertTrue(((CheckedTextView) tvs.getChildAt(row).findViewById(R.id.set_tv_item_textView2)).isChecked());
	}
}
