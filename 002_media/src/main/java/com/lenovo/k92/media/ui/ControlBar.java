/*
 * Drives the bottom playback control bar over a VideoView: showing it, refreshing the seek bar and
 * time labels, toggling play and pause, and hiding it with a 500 ms fade. All timing runs through
 * one Handler with two message kinds. SHOW_PROGRESS refreshes the position and reschedules itself
 * near the next whole second, while FADE_OUT hides the bar after a delay. show re-arms both and
 * hide cancels both. setPlayContent must be called before the bar is shown or dragged, because
 * those paths read the VideoView without null checks.
 */
package com.lenovo.k92.media.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lenovo.k92.media.R;
import com.lenovo.k92.media.constant.UtilityConst;

import java.util.Formatter;
import java.util.Locale;

/**
 * @description 新版控制胶片，
 * 选集按钮点击功能，按钮和view级联隐藏，过渡动画
 */
public class ControlBar implements OnClickListener, UtilityConst {
    private static final String TAG = "LeControlBar";

    /** when seekbar moving from pos A to pos B use it to seek actual pos. */
    private int mProgressSeekPos = 0;

    private Button mPauseButton;
    private Button mSeriesButton;

    private ProgressBar mProgress;
    private TextView mCurrentView;
    private TextView mDurationView;

    private TextView mVideoTitle;
    private TextView mVideoTitleSeries;

    /**
     * mFormatter appends into this builder, so stringForTime must clear the builder before each
     * format call.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    private WindowManager mWindowManager;

    private Context mContext;

    private MovieViewGroup mParentView;
    private View mBottomView;

    /**
     * One opacity fade from 1 to 0 over 500 ms, created once and replayed on the bottom view every
     * time hide runs while the bar is visible.
     */
    private AlphaAnimation animFadeout;

    private VideoView mPlayView;

    /**
     * Tracks visibility apart from the view itself. show and hide use it to skip repeated work,
     * and refreshSeekbar and sendFadeOutMessage act only while it is true.
     */
    private boolean mShowing;

    private ControlBarSeriesClickListener mControlBarSeriesClickListener;

    private OnTrackingFinishedListener mOnTrackingFinishedListener;

    public interface ControlBarSeriesClickListener {
        public void onSeriesClick();
    }

    /**
     * Looks up the bottom container and the controls in the parent's layout. The fade animation is
     * built once here for reuse by hide.
     */
    public ControlBar(Context context, MovieViewGroup parent, boolean isSeriesBtnShow) {
        mContext = context;
        mParentView = parent;
        mBottomView = mParentView.findViewById(R.id.bottom_ctrl);
        // add alpha animation for controller fade out
        animFadeout = new AlphaAnimation(1.0f, 0.0f);
        animFadeout.setDuration(500);
        initControllerView(parent, isSeriesBtnShow);
    }

    public void setPlayContent(VideoView vv) {
        mPlayView = vv;
    }

    @Override
    public void onClick(final View v) {
        // A pause press toggles playback and then restarts the fade timer, so the bar stays for a
        // full CONTROL_BAR_TIMEOUT after each press. The series button restarts the timer before
        // notifying its listener.
        if (v.getId() == R.id.pause) {
            doPauseResume();
            show(CONTROL_BAR_TIMEOUT);
        } else if (v.getId() == R.id.showseries) {
            show(CONTROL_BAR_TIMEOUT);// show controller
            if (mControlBarSeriesClickListener != null) {
                mControlBarSeriesClickListener.onSeriesClick();
            }
        }

    }

    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Titles are updated before showing, so the text is already in place when the bar becomes
     * visible.
     */
    public void show(int currentIndex, String title, boolean tVSeries) {
        updateTitleView(currentIndex, title, tVSeries);
        show(CONTROL_BAR_TIMEOUT);
    }

    /**
     * Schedules a hide only while visible. An existing FADE_OUT is not removed, so two calls queue
     * two messages.
     */
    public void sendFadeOutMessage() {
        if (mShowing) {
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.sendMessageDelayed(msg, CONTROL_BAR_TIMEOUT);
        }
    }

    public void removeFadeOutMessage() {
        if (mHandler.hasMessages(FADE_OUT)) {
            mHandler.removeMessages(FADE_OUT);
        }
    }

    /**
     * Hiding cancels both message kinds. That stops the once-per-second refresh loop until show or
     * continueRefreshPos starts it again.
     */
    public void hide() {
        if (mShowing) {
            mBottomView.setVisibility(View.INVISIBLE);
            mBottomView.startAnimation(animFadeout);
            mShowing = false;
        }
        if (mHandler != null)
            mHandler.removeMessages(SHOW_PROGRESS);
        if (mHandler != null)
            mHandler.removeMessages(FADE_OUT);
    }

    public void stopRefreshPos() {
        if (mHandler != null) {
            if (mHandler.hasMessages(SHOW_PROGRESS))
                mHandler.removeMessages(SHOW_PROGRESS);
        }
    }

    /**
     * The hasMessages check stops a second refresh message from being queued when one is already
     * pending.
     */
    public void continueRefreshPos() {
        if (mHandler != null) {
            if (!mHandler.hasMessages(SHOW_PROGRESS))
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    }

    /**
     * Removes only FADE_OUT, leaving any pending progress refresh in place.
     */
    public void clean() {
        if (mHandler != null)
            mHandler.removeMessages(FADE_OUT);
    }

    /**
     * Reads the default display metrics through the lazily fetched window manager; getScreenWidth
     * below works the same way.
     */
    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * toggle pause/play, then update the background of the pause button
     */
    private void doPauseResume() {
        // With no VideoView set, nothing is toggled, and updatePausePlay then shows the play
        // background.
        if (mPlayView != null && mPlayView.isPlaying()) {
            mPlayView.pause();
        } else if (mPlayView != null) {
            mPlayView.start();
        }
        updatePausePlay();
    }

    /**
     * call this method, to set background of pause button
     */
    public void setDefaultPlayIcon() {
        if (mPauseButton != null)
            mPauseButton.setBackgroundResource(R.drawable.button_pause_background);
    }

    /**
     * call this method, to change background of pause button if video paused
     * then shows play background
     */
    public void updatePausePlay() {
        if (mPauseButton == null)
            return;
        if (mPlayView != null && mPlayView.isPlaying()) {
            mPauseButton.setBackgroundResource(R.drawable.button_pause_background);
        } else {
            mPauseButton.setBackgroundResource(R.drawable.button_play_background);
        }
    }

    /**
     * refresh sekbar process after seeked a position
     */
    public void refreshSeekbar(int msec) {
        // msec is clamped into the clip: above the duration it becomes duration minus 500, and
        // zero or below becomes 500. Example: duration 60000 and msec 70000 give position 59500,
        // progress 1000*59500/60000 = 991, and the label 00:59. Nothing happens while the bar is
        // hidden.
        if (mShowing) {
            long duration = mPlayView.getDuration();
            if (msec > duration)
                msec = (int) duration - 500;
            long position = msec > 0 ? msec : 500;
            if (mProgress != null && duration > 0) {
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            if (mCurrentView != null)
                mCurrentView.setText(stringForTime((int) position));
            show(CONTROL_BAR_TIMEOUT);
        }
    }

    /**
     * Only the first call after hiding refreshes the labels and makes the view visible. Every call
     * updates the pause icon and sends a SHOW_PROGRESS. A nonzero timeout replaces any pending
     * FADE_OUT with a new one, while 0 leaves a pending FADE_OUT as it is.
     */
    private void show(int timeout) {
        if (!mShowing) {
            setCurrentProcess();
            if (mBottomView != null)
                mBottomView.setVisibility(View.VISIBLE);
            mShowing = true;
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }

    }

    /**
     * The seek bar's range is fixed at 0..1000, so progress means position in thousandths of the
     * duration. The series button is shown and wired only when seriesBtnShow is true; otherwise
     * its visibility stays as the layout sets it.
     */
    private void initControllerView(MovieViewGroup parent, boolean seriesBtnShow) {
        mPauseButton = (Button)parent.findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(this);
        }

        mSeriesButton = (Button)parent.findViewById(R.id.showseries);
        if (mSeriesButton != null && seriesBtnShow) {
            mSeriesButton.requestFocus();
            mSeriesButton.setVisibility(View.VISIBLE);
            mSeriesButton.setOnClickListener(this);
        }

        mProgress = (ProgressBar) parent.findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            mProgress.setMax(1000);
        }

        mCurrentView = (TextView) parent.findViewById(R.id.time_current);
        mDurationView = (TextView) parent.findViewById(R.id.time_duration);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mVideoTitle = (TextView) parent.findViewById(R.id.video_title);
        mVideoTitleSeries = (TextView) parent.findViewById(R.id.video_title_series);
    }

    /**
     * Returns the current position so the refresh loop can align its next tick. Progress is
     * skipped while the duration is not positive, which avoids division by zero. Example: position
     * 30000 of 120000 gives progress 250.
     */
    private int setCurrentProcess() {
        long duration = mPlayView.getDuration();
        long position = mPlayView.getCurrentPosition();
        if (mProgress != null && duration > 0) {
            long pos = 1000L * position / duration;
            mProgress.setProgress((int) pos);
        }
        if (mCurrentView != null) {
            mCurrentView.setText(stringForTime((int) position));
        }

        if (mDurationView != null) {
            mDurationView.setText(stringForTime((int) duration));
        }

        return (int) position;
    }

    /**
     * For a series, the label is built from four string resources, with the index placed between
     * the two middle ones. Otherwise the series label is removed from the layout with GONE.
     */
    private void updateTitleView(int currentIndex, String title, boolean tVSeries) {
        if (tVSeries) {
            if (mVideoTitleSeries != null) {
                mVideoTitleSeries.setVisibility(View.VISIBLE);
                mVideoTitleSeries.setText(mContext.getResources().getString(R.string.video_series_first)
                        + mContext.getResources().getString(R.string.video_series_middle)
                        + currentIndex
                        + mContext.getResources().getString(R.string.video_series_middle)
                        + mContext.getResources().getString(R.string.video_series_third));
            }

        } else if (mVideoTitleSeries != null) {
            mVideoTitleSeries.setVisibility(View.GONE);
        }
        if (mVideoTitle != null) {
            mVideoTitle.setText(title);
        }
    }

    /**
     * Example: 3725000 ms is 3725 s, giving hours 1, minutes 2, seconds 5 and the text 1:02:05.
     * Under one hour the hours part is dropped, as in 02:05.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Fetches the window manager on first use and caches it for later calls.
     */
    private WindowManager getWindowManager() {
        if (mWindowManager != null)
            return mWindowManager;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return mWindowManager;
    }

    public void setControlBarSeriesClickListener(
            ControlBarSeriesClickListener controlBarSeriesClickListener) {
        mControlBarSeriesClickListener = controlBarSeriesClickListener;
    }

    // what == 1: fade out, what == 2: refresh progress
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    int pos = setCurrentProcess();
                    msg = obtainMessage(SHOW_PROGRESS);
                    // The delay aims the next refresh at the next whole second of playback. For
                    // example, at 12340 ms it waits 660 ms.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;
                default:
                    break;
            }
        }
    };

    private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // While dragging, progress refreshes stop and the hide is pushed out by one hour, so
            // the bar stays up. Playback is paused if it was playing; the release path below does
            // not resume it.
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.removeMessages(FADE_OUT);
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.sendMessageDelayed(msg, 3600000);
            if (mPlayView.isPlaying()) {
                mPlayView.pause();
                updatePausePlay();
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Only user drags update the time label. For example, progress 250 on a 120000 ms clip
            // shows 00:30.
            if (!fromuser) {
                // We're not interested in programmatically generated changes
                // to the progress bar's position.
                return;
            }
            long duration = mPlayView.getDuration();
            long newposition = (duration * progress) / 1000L;
            if (mCurrentView != null)
                mCurrentView.setText(stringForTime((int) newposition));

        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            long duration = mPlayView.getDuration();
            // Converts thousandths back to milliseconds, and the listener is notified before
            // seekTo is issued. Progress refresh is not restarted here, and the one-hour FADE_OUT
            // set at drag start stays pending.
            long newposition = (bar.getProgress() * duration) / 1000L;
            mProgressSeekPos = (int) newposition;
            if (mOnTrackingFinishedListener != null) {
                mOnTrackingFinishedListener.onTrackingFinish();
            }
            mPlayView.seekTo(mProgressSeekPos);
        }
    };

    public void setOnTrackingFinishedListener(OnTrackingFinishedListener onTrackingFinishedListener) {
        mOnTrackingFinishedListener = onTrackingFinishedListener;
    }

    public static interface OnTrackingFinishedListener {
        public void onTrackingFinish();
    }
}
