/*
 * Follows 001's start through its screens as a user meets them: a missing or mismatched companion
 * is installed, the terms are agreed or refused, TVs are scanned and the default one joined, the
 * guide pages run once, then the home screen, the settings, the update download and the crash
 * handler. Each test runs in the fresh process state set up by StartBase and follows each screen
 * 001 starts with next or nextIntent. The "isfirst" preferences hold the agreement, the first-run
 * flag and the last TV, and they carry over from one start to the next within a test. Exits are
 * caught through expectExit, and the TV settings come from tv().
 */
package com.lenovo.pleiades.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.pleiades.Host;
import com.lenovo.pleiades.setting.SetLawActivity;
import com.lenovo.pleiades.setting.SetupManageActivity;
import com.lenovo.pleiades.util.UpdateDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

import stub.tv.TvControl;

/** One test for each job of 001's start, through its screens as a user meets them. */
public class StartFlowTest extends StartBase {

	@Test
	public void startInstallsAMissingCompanionThenOpensTheTerms() throws Exception {
		// The companions are installed relative to 001's own versionCode: the service matches it
		// and the player is one higher.
		int own = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		Host.install(Host.SERVICE_PACKAGE, own);
		// A player whose version differs from 001's counts as lacking, so the toast appears and an
		// installer is started for it.
		Host.install(Host.PLAYER_PACKAGE, own + 1);
		service = Host.connService();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();

		assertEquals(app.getString(R.string.main_lack_or_incompatible), ShadowToast.getTextOfLatestToast());
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		assertEquals(new File(app.getFilesDir(), "LeFFPlayer.apk"), apk);
		try (InputStream asset = app.getAssets().open("LeFFPlayer.jpg")) {
			// The installer's file is a byte-for-byte copy of the bundled asset, written into the
			// app's files folder.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		// Only one installer is started, so the service, whose version matches, is not replaced.
		assertNull("only the player is missing", shadowOf(app).getNextStartedActivity());

		// Pausing and resuming copies the user's return from the installer; Host.idle delivers
		// PACKAGE_ADDED in between so that the resume sees the player installed.
		main.pause();
		Host.install(Host.PLAYER_PACKAGE, own);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Host.PLAYER_PACKAGE)));
		Host.idle();
		main.resume();
		next(SetLawActivity.class, 5000);
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void termsAgreedGoOnToTheTvAndRefusedLeave() throws Exception {
		launch();
		SetLawActivity law = next(SetLawActivity.class, 5000);
		click(law, R.id.law_agree_button);
		assertTrue(app.getSharedPreferences("isfirst", 0).getBoolean("isAgreeLaw", false));
		// Zero wait time is enough because the agree click starts the TV screen before it returns.
		nextIntent(TVConnectionActivity.class, 0);
		assertTrue(law.isFinishing());

		// Clearing the flag makes the next terms screens behave as on a first start.
		app.getSharedPreferences("isfirst", 0).edit().clear().commit();
		SetLawActivity again = Robolectric.buildActivity(SetLawActivity.class).setup().get();
		expectExit(() -> click(again, R.id.law_disagree_button));
		assertTrue(again.isFinishing());
		assertFalse(app.getSharedPreferences("isfirst", 0).getBoolean("isAgreeLaw", false));
		SetLawActivity third = Robolectric.buildActivity(SetLawActivity.class).setup().get();
		// Back on the terms screen also exits with status 0, just like refusing.
		expectExit(third::onBackPressed);
		assertTrue(third.isFinishing());
	}

	@Test
	public void tvScreenListsTheTvsAndJoinsTheOnlyDefaultOne() throws Exception {
		// Only tv1 is marked as the default device, so it is the one the screen joins by itself.
		assertEquals("DEFAULT_DEVICE", tv("tv1", "priority"));
		assertFalse("DEFAULT_DEVICE".equals(tv("tv2", "priority")));
		prefs().edit().putBoolean("isAgreeLaw", true).commit();
		launch();
		TVConnectionActivity screen = next(TVConnectionActivity.class, 5000);
		TextView hint = screen.findViewById(R.id.tvscanhint);
		assertEquals(app.getString(R.string.tv_connect_scanning_device), hint.getText().toString());

		ListView list = screen.findViewById(R.id.devicelistview);
		// The scan can take up to 15 s before the list has any rows.
		assertTrue(Host.await(() -> list.getAdapter().getCount() > 0, 15000));
		assertEquals(View.VISIBLE, list.getVisibility());
		shadowOf(list).populateItems();
		for (String tv : new String[] { "tv1", "tv2" })
			assertNotNull(tv + " listed", shadowOf(list).findItemContainingText(tv(tv, "ip")));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.tv_connect_linking_tv)));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.connecting_hint),
				((TextView) wait.findViewById(R.id.tv_dialog_failed_text)).getText().toString());

		nextIntent(GuidePageActivity.class, 15000);
		// The wait dialog was shown during the connect and is dismissed once the guide starts.
		assertTrue(ShadowDialog.getShownDialogs().contains(wait));
		assertFalse(wait.isShowing());
		assertTrue(screen.isFinishing());
		assertTrue(LeCtrlApplication.IsConnected);
		// A successful join sets the TV id in memory and saves the TV's ip and model for the next
		// start.
		assertEquals(tv("tv1", "id"), LeCtrlApplication.TvId);
		assertEquals(tv("tv1", "ip"), prefs().getString("tvip", null));
		assertEquals(tv("tv1", "model"), prefs().getString("tvmodel", null));
	}

	@Test
	public void guidePagesEndWithTheStartButtonAndShowOnce() throws Exception {
		saveTv("tv1");
		launch();
		TVConnectionActivity screen = next(TVConnectionActivity.class, 5000);
		// A saved TV makes the screen try it directly, naming its model, without scanning first.
		assertEquals(app.getString(R.string.tv_connect_linking_default_device) + " " + tv("tv1", "model"),
				((TextView) screen.findViewById(R.id.tvscanhint)).getText().toString());
		assertTrue(Host.await(() -> LeCtrlApplication.IsConnected, 15000));
		// IsConnected turns true a moment before the guide is started, so the clock is run on
		// until it is.
		untilNextScreen();
		GuidePageActivity guide = next(GuidePageActivity.class, 0);

		ViewPager pager = guide.findViewById(R.id.ScrollLayout);
		View start = guide.findViewById(R.id.startBtn);
		int pages = pager.getAdapter().getCount();
		assertTrue(pages > 1);
		for (int p = 0; p < pages; p++) {
			pager.setCurrentItem(p);
			// Idling runs the pager's page-change handling before the start button's visibility is
			// read.
			Host.idle();
			assertEquals(p == pages - 1 ? View.VISIBLE : View.GONE, start.getVisibility());
		}
		click(guide, R.id.startBtn);
		nextIntent(VodCategoryActivity.class, 0);
		assertTrue(guide.isFinishing());

		// the next start of 001 reconnects straight to the home screen
		endProcess();
		// The preferences survive the simulated restart, so the second start skips the guide and
		// goes from the TV screen straight to the home screen.
		freshProcess();
		launch();
		next(TVConnectionActivity.class, 5000);
		assertTrue(Host.await(() -> LeCtrlApplication.IsConnected, 15000));
		untilNextScreen();
		nextIntent(VodCategoryActivity.class, 0);
	}

	@Test
	public void settingsListConnectAndDropTvsAndShowTermsGuideAndVersion() throws Exception {
		// The terms are agreed and the first run is over, so the home screen can be built
		// directly.
		prefs().edit().putBoolean("isAgreeLaw", true).putBoolean("isFirstRun", false).commit();
		Host.installCompanions();
		service = Host.connService();
		Host.contentServer();
		VodCategoryActivity home = Robolectric.buildActivity(VodCategoryActivity.class).setup().get();
		click(home, R.id.setting);
		SetupManageActivity settings = next(SetupManageActivity.class, 0);
		ListView rows = settings.findViewById(R.id.settinglist);

		// the TV list: scan, connect, tap the connected row to disconnect, refresh
		ListView tvs = settings.findViewById(R.id.set_tv_listview);
		assertTrue(Host.await(() -> tvs.getAdapter().getCount() > 0, 15000));
		shadowOf(tvs).populateItems();
		int tv2 = shadowOf(tvs).findIndexOfItemContainingText(tv("tv2", "ip"));
		// Tapping a row that is not connected shows the wait dialog and connects to that TV within
		// 15 s.
		assertTrue(shadowOf(tvs).performItemClick(tv2));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Host.await(() -> tv("tv2", "id").equals(LeCtrlApplication.TvId), 15000));
		assertTrue(Host.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000));
		assertEquals(tv("tv2", "ip"), prefs().getString("tvip", null));
		// The rows are filled in again so the connected row's check mark reflects the new state.
		shadowOf(tvs).populateItems();
		assertTrue(((CheckedTextView) tvs.getChildAt(tv2).findViewById(R.id.set_tv_item_textView2)).isChecked());
		// Tapping the connected row a second time disconnects, with a toast.
		assertTrue(shadowOf(tvs).performItemClick(tv2));
		assertEquals(app.getString(R.string.tv_linked_break), ShadowToast.getTextOfLatestToast());
		assertFalse(LeCtrlApplication.IsConnected);
		click(settings, R.id.set_tv_refresh_button);
		// Refresh hides the list while it scans and shows it again when the scan ends.
		assertEquals(View.GONE, ((View) tvs.getParent()).getVisibility());
		assertTrue(Host.await(() -> ((View) tvs.getParent()).getVisibility() == View.VISIBLE, 15000));

		// manual connect
		assertTrue(shadowOf(rows).performItemClick(1));
		Host.idle();
		// tv1's ip is split at the dots into four parts, one for each input box.
		type(settings.findViewById(R.id.handinputip), tv("tv1", "ip").split("\\."));
		click(settings, R.id.handconnect);
		assertTrue(Host.await(() -> tv("tv1", "ip").equals(LeCtrlApplication.TvIp), 15000));
		assertEquals(tv("tv1", "ip"), prefs().getString("tvip", null));

		// about
		assertTrue(shadowOf(rows).performItemClick(4));
		Host.idle();
		assertEquals(app.getString(R.string.version, "1.0"),
				((TextView) settings.findViewById(R.id.setting_about_version)).getText().toString());

		// the guide, shown again, closes back to the settings
		assertTrue(shadowOf(rows).performItemClick(3));
		GuidePageActivity guide = next(GuidePageActivity.class, 0);
		((ViewPager) guide.findViewById(R.id.ScrollLayout)).setCurrentItem(3);
		click(guide, R.id.startBtn);
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// the terms: withdrawing them leaves the app
		assertTrue(shadowOf(rows).performItemClick(2));
		SetLawActivity law = next(SetLawActivity.class, 0);
		// Terms that are already agreed hide the agree buttons; cancel instead offers to withdraw.
		assertEquals(View.GONE, law.findViewById(R.id.isAgreeBtn_layout).getVisibility());
		click(law, R.id.law_cancel_button);
		Dialog withdraw = ShadowDialog.getLatestDialog();
		assertTrue(withdraw.isShowing());
		expectExit(() -> withdraw.findViewById(R.id.wlan_setting_button).performClick());
		assertFalse(prefs().getBoolean("isAgreeLaw", true));
		// Withdrawing clears the agreement, finishes the open screens and exits with status 0.
		assertTrue(settings.isFinishing() && home.isFinishing());
	}

	@Test
	@Config(shadows = Host.LegacyDownloadRequest.class)
	public void connectedHomeScreenFetchesANewerVersionAndOffersToInstallIt() throws Exception {
		String tv1 = tv("tv1", "ip");
		File dir = Environment.getExternalStoragePublicDirectory(".IDEACONTROL_UPDATE_DIR");
		// The TV reports pad version 2, which makes the home screen download an update; the
		// finally block restores the TV's configured value.
		TvControl.send(tv1, "set update_pad_version 2");
		try {
			saveTv("tv1");
			prefs().edit().putBoolean("isFirstRun", false).commit();
			launch();
			next(TVConnectionActivity.class, 5000);
			assertTrue(Host.await(() -> LeCtrlApplication.IsConnected, 15000));
			untilNextScreen();
			Intent home = nextIntent(VodCategoryActivity.class, 0);
			Host.contentServer();
			Robolectric.buildActivity(VodCategoryActivity.class, home).setup();

			DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
			// Exactly one request is queued, and its id is stored under DOWNLOAD_ID for later
			// status checks.
			assertTrue(Host.await(() -> shadowOf(downloads).getRequestCount() == 1, 15000));
			long id = PreferenceManager.getDefaultSharedPreferences(app).getLong(UpdateDownloadManager.DOWNLOAD_ID, 0);
			DownloadManager.Request request = shadowOf(downloads).getRequest(id);
			assertEquals(tv("tv1", "update_url"), shadowOf(request).getUri().toString());
			File apk = new File(dir, "2.apk");
			// The file is named after the TV's version, so version 2 gives 2.apk in the public
			// update folder.
			assertEquals(apk.getPath(), shadowOf(request).getDestination().getPath());

			// the download has finished: the next start of the home screen offers to install it
			Files.write(apk.toPath(), new byte[] { 1 });
			shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			// On its next start the home screen sees the finished download and shows the update
			// prompt.
			Robolectric.buildActivity(VodCategoryActivity.class, home).setup();
			assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing(), 15000));
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals(app.getString(R.string.dialog_update),
					((TextView) prompt.findViewById(R.id.tv_dialog_failed_text)).getText().toString());
			// Confirming starts the package installer on the downloaded file.
			prompt.findViewById(R.id.wlan_setting_button).performClick();
			Intent installer = shadowOf(app).getNextStartedActivity();
			assertEquals(Uri.fromFile(apk), installer.getData());
			assertEquals("application/vnd.android.package-archive", installer.getType());

			// the TV's version is 001's own: the update folder is cleared
			TvControl.send(tv1, "set update_pad_version 1");
			// With the TV now reporting version 1, a restart of the home screen deletes the
			// downloaded file.
			Robolectric.buildActivity(VodCategoryActivity.class, home).setup();
			assertTrue(Host.await(() -> !apk.exists(), 15000));
		} finally {
			TvControl.send(tv1, "set update_pad_version " + tv("tv1", "update_pad_version"));
		}
	}

	@Test
	public void crashHandlerLogsAnUncaughtExceptionAndHandsItOn() throws Exception {
		CrashHandler crash = CrashHandler.getInstance();
		// By the time the test runs, the app's start has already made the handler the process
		// default.
		assertSame(crash, Thread.getDefaultUncaughtExceptionHandler());
		Field previous = CrashHandler.class.getDeclaredField("mDefaultHandler");
		previous.setAccessible(true);
		Thread.UncaughtExceptionHandler system = (Thread.UncaughtExceptionHandler) previous.get(crash);
		List<Throwable> handedOn = new ArrayList<>();
		// A collector is set as the default so that re-running onCreate stores it as the handler
		// to pass exceptions on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			((LeCtrlApplication) app).onCreate();
			// After onCreate the crash handler is the default again, with the collector as its
			// next in line.
			assertSame(crash, Thread.getDefaultUncaughtExceptionHandler());
			IllegalStateException boom = new IllegalStateException("boom");
			Thread t = new Thread(() -> {
				throw boom;
			}, "worker");
			t.start();
			t.join(5000);
			// The exception reaches the collector exactly once after the handler has run.
			assertEquals(Collections.singletonList(boom), handedOn);
			LogItem logged = ShadowLog.getLogsForTag("CrashHandler").get(0);
			assertEquals(Log.ERROR, logged.type);
			assertSame(boom, logged.throwable);
			// The error log entry names both the thread and the package, and carries the exception
			// itself.
			assertTrue(logged.msg.contains("worker") && logged.msg.contains(app.getPackageName()));
		} finally {
			// Restoring the saved handler and running onCreate again puts the crash handler back
			// in front of the system's handler.
			Thread.setDefaultUncaughtExceptionHandler(system);
			((LeCtrlApplication) app).onCreate();
		}
	}

	private SharedPreferences prefs() {
		// Every start-flow flag and the last TV live in this file; it is a different file from the
		// default preferences that the downloads use.
		return app.getSharedPreferences("isfirst", 0);
	}

	/** The terms agreed and the stand-in TV saved as an earlier connect saves it. */
	private void saveTv(String name) throws Exception {
		// tvnumber holds the TV id, stored next to its model and ip.
		prefs().edit().putBoolean("isAgreeLaw", true).putString("tvnumber", tv(name, "id"))
				.putString("tvmodel", tv(name, "model")).putString("tvip", tv(name, "ip")).commit();
	}

	@Test
	public void aFailedUpdateDownloadForgetsOnlyItsOwnId() throws Exception {
		// init is called first so the update manager has the app's context before it is queried.
		UpdateDownloadManager.init(app);
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = downloads.enqueue(new DownloadManager.Request(Uri.parse(tv("tv1", "update_url"))));
		shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putLong(UpdateDownloadManager.DOWNLOAD_ID, id).putBoolean("other", true).commit();
		// A failed download makes the query return true and removes only DOWNLOAD_ID, while
		// unrelated keys in the same preferences remain.
		assertTrue(UpdateDownloadManager.queryDownloadStatus(new File(app.getFilesDir(), "2.apk")));
		assertFalse(settings.contains(UpdateDownloadManager.DOWNLOAD_ID));
		assertTrue(settings.getBoolean("other", false));
	}
}
