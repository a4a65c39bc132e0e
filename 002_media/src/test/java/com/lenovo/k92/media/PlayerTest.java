/*
 * Drives the media player's activities under Robolectric and checks them from outside: which
 * activity each start intent leads to, what ShadowMediaPlayer is playing and at what position,
 * which dialogs and popups show, and which broadcasts go out. The @Before method registers two
 * ten-minute sources and a create listener that stores each new MediaPlayer and its shadow in mp
 * and player, so every test reads the player made last. Time moves only when idle advances the
 * main looper's clock, while waitFor also sleeps in real time for work done on other threads.
 * Static helpers build the start intent, synthesize touches and find the last broadcast of an
 * action.
 */
package com.lenovo.k92.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.k92.media.ui.LoadingDialog;
import com.lenovo.k92.media.ui.NetWorkErrorDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The player's jobs, from the intents 001 sends; the media is the host's (ShadowMediaPlayer). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveSurfaceView.class)
public class PlayerTest {
    /**
     * Sources the tests play; media() registers each with a length and an open delay, which is
     * what lets ShadowMediaPlayer prepare and play them.
     */
    static final String EP1 = "http://127.0.0.1/ep1.m3u8";
    static final String EP2 = "http://127.0.0.1/ep2.m3u8";
    /**
     * START is the action of the intent from001 builds; STATUS is the broadcast whose ExitStatus
     * extra the tests check (0 on back or a finished film, 1 after a swipe to the TV, 2 after a
     * play error, 3 after an exit broadcast).
     */
    static final String START = "com.lenovo.tvtab.intent.action.start";
    static final String STATUS = "com.lenovo.tvtab.intent.action.status";
    static final String CONTROL = "com.lenovo.k92.media.permission.CONTROL";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Overwritten by the create listener each time a MediaPlayer is made, so after a retry or an
     * episode change both refer to the newest player.
     */
    MediaPlayer mp;
    ShadowMediaPlayer player;

    @Before
    public void media() {
        for (String url : new String[] {EP1, EP2}) {
            // ten minutes each, opened in half a second
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                    new ShadowMediaPlayer.MediaInfo(600000, 500));
        }
        // Set before any activity is built, so the first player a test makes is already captured.
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            mp = p;
            player = s;
        });
        // the add, exit and connect broadcasts the tests send stand for 001's, which holds this
        shadowOf(app).grantPermissions(CONTROL);
    }

    /** The start intent as 001 sends it. */
    static Intent from001(int total, int position) {
        // StartPosition is in ms and CurrentIndex counts from 1; every test starts on EP1 and
        // changes only the extras it needs.
        return new Intent(START).putExtra("IntentSource", "IdeaControl")
                .putExtra("StartAnimation", 1).putExtra("TotalIndex", total)
                .putExtra("StartPosition", position).putExtra("MediaTitle", "Film")
                .putExtra("MediaId", 7).putExtra("ContentModel", "movie")
                .putExtra("CurrentIndex", 1).putExtra("ContentUrl", EP1);
    }

    /** LeMoviePlay as EntryActivity hands it on, a second after its start. */
    static LeMoviePlay play(Intent intent) {
        // The one-second idle covers the 500 ms open delay set in media(), so the source is
        // prepared and has played about 500 ms when this returns.
        LeMoviePlay a = Robolectric.buildActivity(LeMoviePlay.class,
                intent.putExtra("Internal", true)).setup().get();
        idle(1000);
        return a;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (AsyncTasks run on real threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is real time; each round sleeps 10 ms and advances the looper 10 ms, so the
        // looper clock moves about as far as the wall clock before the assertion fails.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Thread.sleep(10);
            idle(10);
        }
    }

    /**
     * Searches from the newest broadcast backwards, so a test that triggers the same action twice
     * reads the later one; returns null when the action was never sent.
     */
    Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * A 300 ms tolerance: a start at 20000 with a 500 ms open and a one-second idle leaves 500 ms
     * played, so 20500 is expected.
     */
    static void assertNear(int expected, int position) {
        assertTrue(position + " is not near " + expected, Math.abs(position - expected) < 300);
    }

    /**
     * The parent of the video view is where taps and swipes are dispatched in these tests.
     */
    static View group(Activity a) {
        return (View) a.findViewById(R.id.video_view).getParent();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same for each event, with one pointer and no meta
        // state.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(View v) {
        // The up lands one or two pixels away from the down, so the pair still reads as a tap and
        // not as a drag.
        touch(v, MotionEvent.ACTION_DOWN, 300, 200);
        touch(v, MotionEvent.ACTION_UP, 302, 201);
    }

    /**
     * Taps the view as a finger does: a touch on its window where it is shown with a size, after a
     * frame of that window as the device draws one (a frame ends a scroll whose time is up).
     */
    static void tapOnWindow(View v) {
        View window = v.getRootView();
        // Drawing the root view into a throwaway bitmap runs one frame of the window, which the
        // javadoc needs before the touch.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Fails early if the view was never laid out, since a zero-sized view would take no touch
        // at its centre.
        assertTrue(v + " has no room", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        // The centre of the view in window coordinates, e.g. a view at (100, 40) sized 60 x 20 is
        // touched at (130, 50).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
        idle(500);
    }

    /** A MediaPlayer listener, to report what ShadowMediaPlayer does not. */
    <T> T host(String listenerField) {
        // Reads a private listener field of the real MediaPlayer by reflection, so a test can call
        // that callback itself with chosen values.
        return ReflectionHelpers.getField(mp, listenerField);
    }

    /** Taps the episode on the popup, in the tab that it shows. */
    void pickEpisode(int episode) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AdapterView<?> grid = popup.getContentView().findViewById(R.id.series_item_view);
        // Children are indexed from the first visible position, so episode 2 in a grid that shows
        // position 0 first is child 1.
        tapOnWindow(grid.getChildAt(episode - 1 - grid.getFirstVisiblePosition()));
    }

    @Test
    public void startFrom001PlaysTheUrlFromItsPosition() {
        // Follows the chain EntryActivity, then AnimationActivity, then LeMoviePlay, each started
        // by the intent the previous one queued.
        Activity entry = Robolectric.buildActivity(EntryActivity.class, from001(1, 20000))
                .create().get();
        Intent toAnimation = shadowOf(entry).getNextStartedActivity();
        assertEquals(AnimationActivity.class.getName(), toAnimation.getComponent().getClassName());
        Activity animation = Robolectric.buildActivity(AnimationActivity.class, toAnimation)
                .create().get();
        Intent toPlayer = shadowOf(animation).getNextStartedActivity();
        assertEquals(LeMoviePlay.class.getName(), toPlayer.getComponent().getClassName());
        Robolectric.buildActivity(LeMoviePlay.class, toPlayer).setup();
        idle(1000);
        assertEquals(DataSource.toDataSource(EP1), player.getDataSource());
        assertTrue(player.isReallyPlaying());
        // Started at 20000, 500 ms spent opening and 500 ms playing within the one-second idle.
        assertNear(20500, mp.getCurrentPosition());

        // The same intent with any IntentSource other than IdeaControl starts nothing and finishes
        // the entry activity.
        Intent foreign = from001(1, 0).putExtra("IntentSource", "Other");
        Activity refused = Robolectric.buildActivity(EntryActivity.class, foreign).create().get();
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(refused.isFinishing());

        // a StartAnimation other than 0 or 1 starts the player without the animation
        Activity plain = Robolectric.buildActivity(EntryActivity.class,
                from001(1, 0).putExtra("StartAnimation", 2)).create().get();
        assertEquals(LeMoviePlay.class.getName(),
                shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherStartTellsWhereToStartFrom() {
        Activity a = Robolectric.buildActivity(LeMoviePlay.class, new Intent(Intent.ACTION_MAIN))
                .create().get();
        assertEquals(a.getString(R.string.start_from), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void startBroadcastOpensThePlayer() {
        app.sendBroadcast(from001(1, 0).putExtra("StartAnimation", 0));
        // idle(0) runs the pending broadcast delivery, after which the receiver has queued the
        // player's start.
        idle(0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LeMoviePlay.class.getName(), started.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(LeMoviePlay.class, started).setup().get();
        idle(1000);
        assertFalse(a.isFinishing());
        assertTrue(player.isReallyPlaying());
    }

    @Test
    public void pauseAndPlayFromTheControlBarThatHidesItself() {
        Activity a = play(from001(1, 0));
        View bar = a.findViewById(R.id.bottom_ctrl);
        // The control bar starts hidden and a tap on the video group shows it.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        tap(group(a));
        assertEquals(View.VISIBLE, bar.getVisibility());
        a.findViewById(R.id.pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        a.findViewById(R.id.pause).performClick();
        assertTrue(player.isReallyPlaying());
        // With no further touch the bar hides itself within 10.5 s.
        idle(10500);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void seekResumesAtTheNewPositionAfterTheLoadingDialog() {
        Activity a = play(from001(1, 0));
        tap(group(a));
        SeekBar seekBar = a.findViewById(R.id.mediacontroller_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Progress 500 is expected to land at 300000 ms, half the 600000 ms length.
        seekBar.setProgress(500);
        drag.onStopTrackingTouch(seekBar);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // 100 ms of looper time is enough for the seek to complete and the loading dialog to
        // close.
        idle(100);
        assertFalse(loading.isShowing());
        assertTrue(player.isReallyPlaying());
        assertNear(300000, mp.getCurrentPosition());
    }

    @Test
    public void episodesFromThePopupFrom001AndAtCompletion() throws Exception {
        // 27 episodes split into a full tab of 20 and a second tab of the remaining 7.
        Activity a = play(from001(27, 0));
        // the popup opens by itself at the first start, with a tab of 20 episodes and one of 7
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        AdapterView<?> tabs = popup.findViewById(R.id.series_title_view);
        AdapterView<?> episodes = popup.findViewById(R.id.series_item_view);
        tapOnWindow(tabs.getChildAt(1));
        assertEquals(7, episodes.getAdapter().getCount());
        tapOnWindow(tabs.getChildAt(0));
        assertEquals(20, episodes.getAdapter().getCount());
        // episode 2 is not known yet
        pickEpisode(2);
        Intent next = lastBroadcast("com.lenovo.tvtab.intent.action.next");
        assertEquals(2, next.getIntExtra("NeedIndex", 0));
        app.sendBroadcast(new Intent("com.lenovo.tvtab.intent.action.add")
                .putExtra("ContentUrl", EP2).putExtra("CurrentIndex", 2));
        // waitFor is needed here because switching to EP2 finishes off the main thread.
        waitFor(() -> DataSource.toDataSource(EP2).equals(player.getDataSource())
                && player.isReallyPlaying());

        // Episode 1's URL is known already, so picking it again must send no broadcast; the count
        // before and after proves it.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        tap(group(a));
        tapOnWindow(a.findViewById(R.id.showseries));
        pickEpisode(1);
        idle(1000);
        assertEquals(DataSource.toDataSource(EP1), player.getDataSource());
        assertTrue(player.isReallyPlaying());
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());

        // 602000 ms runs EP1 past its 600000 ms end; the completion moves on to the next known
        // episode, EP2, instead of closing the player.
        idle(602000);
        assertEquals(DataSource.toDataSource(EP2), player.getDataSource());
        assertTrue(player.isReallyPlaying());
        assertFalse(a.isFinishing());

        // A single-episode film has no next episode, so its completion finishes the activity with
        // ExitStatus 0.
        Activity movie = play(from001(1, 0));
        idle(600000);
        assertTrue(movie.isFinishing());
        assertEquals(0, lastBroadcast(STATUS).getIntExtra("ExitStatus", -1));
    }

    @Test
    public void logoFromItsUrlAndLoadingPercent() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 x 3 PNG served from a local HttpServer on a free port (port 0), so the logo's width
        // identifies it.
        ImageIO.write(new java.awt.image.BufferedImage(6, 3,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Intent intent = from001(1, 0).putExtra("LogoUrl",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png");
            Activity a = Robolectric.buildActivity(LeMoviePlay.class,
                    intent.putExtra("Internal", true)).setup().get();
            idle(100);
            LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
            // ShadowMediaPlayer sends no buffering updates, so the real listener is called with 40
            // and the dialog must show "40 % ".
            this.<MediaPlayer.OnBufferingUpdateListener>host("mOnBufferingUpdateListener")
                    .onBufferingUpdate(mp, 40);
            idle(0);
            TextView percent = loading.findViewById(R.id.dialog_buffer_percent);
            assertEquals(View.VISIBLE, percent.getVisibility());
            assertEquals("40 % ", percent.getText().toString());

            View logo = a.findViewById(R.id.tv_logo_parent);
            // The logo arrives from the server off the main thread, hence waitFor rather than a
            // fixed idle.
            waitFor(() -> logo.getVisibility() == View.VISIBLE);
            ImageView image = a.findViewById(R.id.tv_logo_view);
            assertEquals(6, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void errorsShowTheirDialogsAndRetryReopensAtThePosition() {
        // Each row holds the extra passed with the error, the string the dialog must show and the
        // id of the text view that shows it.
        Object[][] cases = {
            {MediaPlayer.MEDIA_ERROR_MALFORMED, R.string.play_error, R.id.errorshow},
            {MediaPlayer.MEDIA_ERROR_UNSUPPORTED, R.string.resolution_error, R.id.errorshow},
            {MediaPlayer.MEDIA_ERROR_TIMED_OUT, R.string.network_error, R.id.neterrorshow},
            {MediaPlayer.MEDIA_ERROR_IO, R.string.network_error, R.id.neterrorshow},
        };
        Activity a = null;
        for (Object[] c : cases) {
            a = play(from001(1, 20000));
            // A 1280 x 720 size is reported first, so an unsupported error counts as a resolution
            // error (FFPlayer's toErrorCode checks a known video width).
            this.<MediaPlayer.OnVideoSizeChangedListener>host("mOnVideoSizeChangedListener")
                    .onVideoSizeChanged(mp, 1280, 720);
            // what is always MEDIA_ERROR_UNKNOWN; only the extra picks the dialog: timed out and
            // I/O show the network text, malformed the play error.
            player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, (Integer) c[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof NetWorkErrorDialog && dialog.isShowing());
            TextView text = dialog.findViewById((Integer) c[2]);
            assertEquals(a.getString((Integer) c[1]), text.getText().toString());
            // Only the play-error case presses the dialog's button, which finishes the player with
            // ExitStatus 2; the other cases leave their activity open.
            if (c[0].equals(MediaPlayer.MEDIA_ERROR_MALFORMED)) {
                dialog.findViewById(R.id.network_error_btn).performClick();
                assertTrue(a.isFinishing());
                assertEquals(2, lastBroadcast(STATUS).getIntExtra("ExitStatus", -1));
            }
        }
        // After the loop, a is the player that got the I/O error at about 20500 ms; retry reopens
        // there, and 500 ms opening plus 500 ms playing gives about 21000.
        ShadowDialog.getLatestDialog().findViewById(R.id.network_error_retry).performClick();
        idle(1000);
        assertTrue(player.isReallyPlaying());
        assertNear(21000, mp.getCurrentPosition());
        assertFalse(a.isFinishing());
    }

    @Test
    public void fastUpwardSwipePushesTheVideoToTheTv() {
        Activity a = play(from001(1, 20000));
        View g = group(a);
        // Seven moves of 25 px each then the up at 400 give a 200 px rise with almost no sideways
        // drift, all at the same clock time, which is the fast upward swipe.
        touch(g, MotionEvent.ACTION_DOWN, 400, 600);
        for (int k = 1; k <= 7; k++) {
            touch(g, MotionEvent.ACTION_MOVE, 400 + k, 600 - 25 * k);
        }
        touch(g, MotionEvent.ACTION_UP, 408, 400);
        Intent move = lastBroadcast("com.lenovo.tvtab.intent.action.move");
        assertEquals(EP1, move.getStringExtra("ContentUrl"));
        // The move broadcast carries the URL and the position reached, and playback stops at once.
        assertNear(20500, move.getIntExtra("StartPosition", 0));
        assertFalse(player.isReallyPlaying());
        // The activity finishes 1.5 s later with ExitStatus 1.
        idle(1500);
        assertTrue(a.isFinishing());
        assertEquals(1, lastBroadcast(STATUS).getIntExtra("ExitStatus", -1));
    }

    @Test
    public void exitStatusesAndAlarm() {
        Activity a = play(from001(1, 20000));
        // Back finishes at once and reports ExitStatus 0 together with the URL and the position
        // reached.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Intent status = lastBroadcast(STATUS);
        assertEquals(0, status.getIntExtra("ExitStatus", -1));
        assertNear(20500, status.getIntExtra("StartPosition", 0));
        assertEquals(EP1, status.getStringExtra("ContentUrl"));

        a = play(from001(1, 0));
        // An alarm pauses playback and its end resumes it.
        app.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        idle(0);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        app.sendBroadcast(new Intent("com.android.deskclock.ALARM_DONE"));
        idle(0);
        assertTrue(player.isReallyPlaying());

        // A connect arriving 60 s after an exit keeps the player open even 120 s later, while an
        // exit left alone finishes it within 120 s with ExitStatus 3.
        app.sendBroadcast(new Intent("com.lenovo.tvtab.intent.action.exit"));
        idle(60000);
        app.sendBroadcast(new Intent("com.lenovo.tvtab.intent.action.connect"));
        idle(120000);
        assertFalse(a.isFinishing());
        app.sendBroadcast(new Intent("com.lenovo.tvtab.intent.action.exit"));
        idle(120000);
        assertTrue(a.isFinishing());
        assertEquals(3, lastBroadcast(STATUS).getIntExtra("ExitStatus", -1));

        // only an app that holds the player's permission, as 001 does, reaches its receiver
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Every receiver registered for the exit action must require CONTROL, the permission
            // media() grants.
            if (w.intentFilter.hasAction("com.lenovo.tvtab.intent.action.exit")) {
                assertEquals(CONTROL, w.broadcastPermission);
            }
        }
    }

    @Test
    public void fortyEpisodesMakeTwoTabs() {
        // 40 episodes make two tab columns of 20 each.
        play(from001(40, 0));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        GridView tabs = popup.findViewById(R.id.series_title_view);
        assertEquals(2, tabs.getNumColumns());
        tapOnWindow(tabs.getChildAt(1));
        assertEquals(20, ((AdapterView<?>) popup.findViewById(R.id.series_item_view)).getCount());
    }
}
