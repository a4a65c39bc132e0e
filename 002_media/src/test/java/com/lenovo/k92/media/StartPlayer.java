/*
 * Runs the player flow once under Robolectric and prints, rather than asserts, what each screen
 * shows. It registers media info for the episode so ShadowMediaPlayer can prepare it, and captures
 * the MediaPlayer that LeMoviePlay creates. Each activity is then built from the intent the
 * previous one started: EntryActivity, AnimationActivity, then LeMoviePlay. Between steps the main
 * looper is idled and the window's view tree, any showing dialogs and the latest popup are
 * printed. It ends with a click on Play/Pause, then Back, and prints the last broadcast.
 */
package com.lenovo.k92.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command, not a test: starts the player in Robolectric with the intent 001 sends (the
 * second episode of three, 20 s in) and prints what it shows.
 * Run: mvn -B -pl 002_media test -Dtest=StartPlayer
 * The stream is Robolectric's ShadowMediaPlayer: ten minutes long, opened in half a second.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveSurfaceView.class)
public class StartPlayer {
    /**
     * Set by the create listener and null until a MediaPlayer exists, so show() prints the player
     * line only once one has been created.
     */
    private MediaPlayer mPlayer;

    @Test
    public void start() {
        // Keyed by the same data source as the ContentUrl extra below, so the player's
        // setDataSource on EP2 finds this entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PlayerTest.EP2),
                new ShadowMediaPlayer.MediaInfo(600000, 500));
        // Keeps the most recently created MediaPlayer, whose state show() reads later.
        ShadowMediaPlayer.setCreateListener((p, s) -> mPlayer = p);
        Intent intent = PlayerTest.from001(3, 20000).putExtra("CurrentIndex", 2)
                .putExtra("ContentUrl", PlayerTest.EP2).putExtra("MediaTitle", "Series");
        System.out.println("001 sends: " + describe(intent));

        // create() is enough here because only the intent started in onCreate is needed.
        // getNextStartedActivity takes that intent from the shadow's queue; if none was started it
        // returns null and the next line throws.
        Activity entry = Robolectric.buildActivity(EntryActivity.class, intent).create().get();
        intent = shadowOf(entry).getNextStartedActivity();
        System.out.println("EntryActivity starts " + intent.getComponent().getShortClassName());
        Activity animation = Robolectric.buildActivity(AnimationActivity.class, intent).create()
                .get();
        System.out.println("AnimationActivity shows:");
        print(animation.getWindow().getDecorView(), "  ");
        intent = shadowOf(animation).getNextStartedActivity();
        System.out.println("AnimationActivity starts " + intent.getComponent().getShortClassName());

        // setup() runs through resume and makes the window visible, which attaches the
        // SurfaceView. ShadowLiveSurfaceView then posts its surface update to the main looper.
        Activity player = Robolectric.buildActivity(LeMoviePlay.class, intent).setup().get();
        PlayerTest.idle(100);
        show(player, "opening");
        // Together with the 100 ms above, this gives the 1.5 s named in the next label.
        PlayerTest.idle(1400);
        show(player, "one and a half seconds after its start");
        player.findViewById(R.id.pause).performClick();
        show(player, "after a click on Play/Pause");
        player.onBackPressed();
        // The last element of the application's broadcast list is the one sent most recently; an
        // empty list would throw here.
        System.out.println("Back: finishing=" + player.isFinishing() + ", 001 is told: "
                + describe(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                        .get(shadowOf(RuntimeEnvironment.getApplication())
                                .getBroadcastIntents().size() - 1)));
    }

    /**
     * Prints the player's position and playing state, then the window's readable views, each
     * dialog still showing and the latest popup if it is showing.
     */
    private void show(Activity player, String when) {
        System.out.println("LeMoviePlay, " + when + ":");
        if (mPlayer != null) {
            System.out.println("  player: playing=" + mPlayer.isPlaying() + ", at "
                    + mPlayer.getCurrentPosition() + " ms");
        }
        print(player.getWindow().getDecorView(), "  ");
        // getShownDialogs also lists dialogs that were dismissed since, so isShowing filters them
        // out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog " + dialog.getClass().getSimpleName() + ":");
                print(dialog.getWindow().getDecorView(), "    ");
            }
        }
        // Only the most recent popup is checked; earlier popups are not printed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("  episode popup:");
            print(popup.getContentView(), "    ");
        }
    }

    /** Prints the shown views that carry something to read. */
    private static void print(View v, String indent) {
        // Returning here also skips the whole subtree of a hidden view.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id (View.NO_ID is -1) gets an empty name; otherwise its resource entry
        // name is used.
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        // A TextView with empty text falls through to the later checks, so it is printed only if
        // it is named video_view.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + name + ": \""
                    + ((TextView) v).getText() + "\"");
        } else if (v instanceof ProgressBar) {
            // Every ProgressBar is labelled "SeekBar", including ones that are not seek bars.
            System.out.println(indent + "SeekBar " + name + ": " + ((ProgressBar) v).getProgress()
                    + "/" + ((ProgressBar) v).getMax());
        } else if (name.equals("video_view") || v instanceof android.widget.ImageView) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + name);
        }
        // Depth-first, in child order, with the same indent at every depth, so the output is a
        // flat list.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    private static String describe(Intent intent) {
        // The intent must carry an action and extras, because StringBuilder rejects a null string
        // and getExtras returns null when there are none.
        StringBuilder s = new StringBuilder(intent.getAction());
        Bundle extras = intent.getExtras();
        // The keys are sorted so the printed order stays stable from run to run.
        for (String key : new java.util.TreeSet<>(extras.keySet())) {
            s.append(' ').append(key).append('=').append(extras.get(key));
        }
        return s.toString();
    }
}
