package com.lenovo.k92.media.core;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the player's native (FFmpeg based) decoder, which is not part of this source. It
 * keeps the decoder's Java face that VideoView uses (its listeners, prepareAsync(boolean), an
 * onSeekComplete that carries the position, the error codes of MessageCode) and hands decoding and
 * rendering to android.media.MediaPlayer.
 * <p>
 * Make it on the UI thread: MediaPlayer posts every callback to the looper of the thread that
 * made it. A call that MediaPlayer would refuse in its current state does not reach it: it is
 * ignored, or answered with the last value known.
 */
public class FFPlayer implements MessageCode {
    private static final String TAG = "LeFFPlayer";

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_END = 7;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private int mState = STATE_IDLE;
    // What MediaPlayer last told, kept to answer in its error state, where it may not be asked.
    private int mLastPosition = 0;
    private long mLastPositionTime;
    private int mDuration = -1;
    private int mVideoWidth;
    private int mVideoHeight;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnInfoListener mOnInfoListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;

    public interface OnPreparedListener {
        void onPrepared(FFPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(FFPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(FFPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(FFPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(FFPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        /**
         * @param msec the position the seek reached
         */
        void onSeekComplete(FFPlayer mp, int msec);
    }

    public FFPlayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mState = STATE_PREPARED;
                mDuration = mp.getDuration();
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(FFPlayer.this);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mState = STATE_COMPLETED;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(FFPlayer.this);
                }
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(FFPlayer.this, getCurrentPosition());
                }
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(FFPlayer.this, percent);
                }
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The decoder reported buffering only during playback: the opening is covered by
                // prepared, and a 702 before it would close the loading dialog too early.
                boolean buffering = (what == MEDIA_INFO_BUFFERING_START
                        || what == MEDIA_INFO_BUFFERING_END);
                if (buffering && !isPrepared()) {
                    return true;
                }
                if (mOnInfoListener != null) {
                    return mOnInfoListener.onInfo(FFPlayer.this, what, extra);
                }
                return false;
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                int code = toErrorCode(what, extra);
                Log.e(TAG, "MediaPlayer error " + what + "," + extra + " reported as " + code);
                // The position reached: the last one known, plus the time played since.
                if (mState == STATE_STARTED) {
                    mLastPosition += (int) (SystemClock.uptimeMillis() - mLastPositionTime);
                    if (mDuration > 0 && mLastPosition > mDuration) {
                        mLastPosition = mDuration;
                    }
                }
                mState = STATE_ERROR;
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(FFPlayer.this, code, mLastPosition);
                }
                // Handled: MediaPlayer must not go on to report a completion.
                return true;
            }
        });
    }

    /**
     * Maps MediaPlayer's error onto the codes of MessageCode that the player screen handles.
     */
    private int toErrorCode(int what, int extra) {
        if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            return MEDIA_ERROR_NETWORK_DISCONNECT;
        }
        if (extra == MediaPlayer.MEDIA_ERROR_IO || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            return MEDIA_ERROR_IO;
        }
        // The stream was opened and its size read, but no decoder takes it.
        if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED && mVideoWidth > 0) {
            return MEDIA_ERROR_UNSUPPORTED_RESOLUTION;
        }
        return MEDIA_ERROR_UNKNOWN;
    }

    private boolean isPrepared() {
        return mState >= STATE_PREPARED && mState <= STATE_COMPLETED;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    /**
     * @throws IOException the source cannot be read
     * @throws IllegalArgumentException the path is not a source
     */
    public void setDataSource(String path) throws IOException {
        if (mState == STATE_IDLE) {
            mPlayer.setDataSource(path);
            mState = STATE_INITIALIZED;
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (mState != STATE_END) {
            mPlayer.setDisplay(holder);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mState != STATE_END) {
            mPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    /**
     * Opens the source; onPrepared follows. MediaPlayer always opens at the start, so the decoder's
     * flag (false when a seek to a stored position will follow) changes nothing here.
     */
    public void prepareAsync(boolean fromStart) {
        if (mState == STATE_INITIALIZED) {
            mPlayer.prepareAsync();
            mState = STATE_PREPARING;
        }
    }

    public void start() {
        if (isPrepared()) {
            getCurrentPosition();
            mPlayer.start();
            mState = STATE_STARTED;
        }
    }

    public void pause() {
        if (mState == STATE_STARTED || mState == STATE_PAUSED) {
            mPlayer.pause();
            mState = STATE_PAUSED;
            getCurrentPosition();
        }
    }

    public boolean isPlaying() {
        return isPrepared() && mPlayer.isPlaying();
    }

    /**
     * @return the length in ms, or -1 before the source is prepared
     */
    public int getDuration() {
        if (isPrepared()) {
            mDuration = mPlayer.getDuration();
            return mDuration;
        }
        return -1;
    }

    /**
     * @return the position in ms; after an error, the one it reached
     */
    public int getCurrentPosition() {
        if (isPrepared()) {
            mLastPosition = mPlayer.getCurrentPosition();
            mLastPositionTime = SystemClock.uptimeMillis();
        }
        return mLastPosition;
    }

    /**
     * onSeekComplete follows every seek, also one made before start.
     */
    public void seekTo(int msec) {
        if (isPrepared()) {
            mPlayer.seekTo(msec);
            mLastPosition = msec;
            mLastPositionTime = SystemClock.uptimeMillis();
        }
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void reset() {
        if (mState != STATE_END) {
            mPlayer.reset();
            mState = STATE_IDLE;
            mLastPosition = 0;
            mDuration = -1;
            mVideoWidth = 0;
            mVideoHeight = 0;
        }
    }

    public void release() {
        mPlayer.release();
        mState = STATE_END;
    }
}
