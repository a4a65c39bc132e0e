/*
 * Wraps a SurfaceView around an FFPlayer and drives it through a small state machine, keeping
 * mCurrentState (what the player has reached) apart from mTargetState (what callers asked for). A
 * path given to setDataSource is opened only once both the path and a surface holder exist;
 * surfaceCreated normally triggers openVideo, which builds a fresh player, wires the internal
 * listeners and starts asynchronous preparation. The internal listeners update both states, apply
 * any seek saved before preparation, resize the view to the video's aspect ratio, and pass each
 * event on to the listener the caller registered. Destroying the surface restores the saved view
 * size and releases the player.
 */
package com.lenovo.k92.media.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.lenovo.k92.media.constant.UtilityConst;
import com.lenovo.k92.media.core.FFPlayer;
import com.lenovo.k92.media.core.MessageCode;

import java.io.IOException;

/**
 * 播放器主View，可通过构造函数或者布局文件将控件添加到布局
 */
public class VideoView extends SurfaceView implements UtilityConst {
    private static final String TAG = "LeVideoView";

    /**
     * Set only by setDataSource, which rejects null or empty values, and read by openVideo each
     * time it builds a new player.
     */
    private String mPath;

    private SurfaceCallback mSHCallback = new SurfaceCallback();
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; openVideo returns early while it
     * is null.
     */
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Non-null from openVideo until release; isInPlaybackState checks it, so public calls that use
     * it skip the player while it is null.
     */
    private FFPlayer mMediaPlayer = null;

    /**
     * Read from the player in onPrepared and used by setVideoScale; while either is zero, no
     * scaling is done.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * View size captured at the first surfaceCreated that finds the view visible, and restored by
     * resetViewScale when the surface goes away; zero means nothing has been saved yet.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_BUFFERING = 6;

    // mCurrentState is a VideoView object's current state.
    // mTargetState is the state that a method caller intends to reach.
    // For instance, regardless the VideoView object's current state,
    // calling pause() intends to bring the object to a target state
    // of STATE_PAUSED.
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    // Used to store current time(msec), which will help to implement extra
    // functions like "return curpos when error happened other than 0"
    private int mSeekWhenPrepared;
    /**
     * Set by the error listener from the state at the time of the error, and read by
     * getCurrentPosition to choose between the saved seek position and the player's own position.
     */
    private boolean mErrorInPreparing = false;

    private ControlBar mControlBar;
    /**
     * Cached duration in the player's units; openVideo resets it to -1 so the new stream's length
     * is fetched again.
     */
    private int mDuration;

    /**
     * Caller-side listeners; each internal listener forwards its event only when the matching
     * field is non-null.
     */
    private OnSeekAfterPrepareListener mOnSeekAfterPrepareListener;
    private OnVisibleChangeListener mOnVisibleChangeListener;

    private FFPlayer.OnPreparedListener mOnPreparedListener;
    private FFPlayer.OnCompletionListener mOnCompletionListener;
    private FFPlayer.OnErrorListener mOnErrorListener;
    private FFPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private FFPlayer.OnInfoListener mOnInfoListener;
    private FFPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    /**
     * VideoView构造函数
     * 
     * @param context 对应了Activity的context
     */
    public VideoView(Context context) {
        super(context);
        initVideoView();
    }

    /**
     * VideoView构造函数
     * 
     * @param context 对应了Activity的context
     * @param attrs XML文件声明的属性
     * @param defStyle 对应了style文件中声明的style属性值
     */
    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView();
    }

    /**
     * VideoView构造函数
     * 
     * @param context 对应了Activity的context
     * @param attrs XML文件声明的属性
     */
    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initVideoView();
    }

    /**
     * 设置媒体资源（输入为在线文件地址或本地文件地址）
     * 
     * @param path 数据源的地址
     */
    public void setDataSource(String path) throws IllegalArgumentException {
        // Only stores the path; nothing is opened here, so a new path takes effect on the next
        // openVideo.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException();
        } else {
            mPath = path;
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        // Before preparation nothing is started; onPrepared calls start again when the target is
        // still PLAYING.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            mSeekWhenPrepared = 0; // in case of NOT seek before play
        }
        // The target is recorded even when the player is not ready, so onPrepared and the
        // buffering-end handler can act on it later.
        mTargetState = STATE_PLAYING;
    }

    /**
     * 暂停
     */
    public void pause() {
        if (isInPlaybackState()) {
            // Only a player that is actually playing is paused; in PREPARED or COMPLETED the
            // current state stays, but the PAUSED target keeps onPrepared and buffering end from
            // starting playback.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * 获取总播放时间
     * 
     * @return 总时间
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            // A positive duration is cached; a zero or negative value from the player is asked for
            // again on the next call.
            if (mDuration > 0) {
                return mDuration;
            }
            mDuration = mMediaPlayer.getDuration();
            return mDuration;
        }
        // Outside a playback state the cache is cleared to -1 and -1 is returned.
        mDuration = -1;
        return mDuration;
    }

    /**
     * 获取当前播放时间
     * 
     * @return 当前时间
     */
    public int getCurrentPosition() {
        int currentPos = 0;
        // Before preparation there is no player position to use, so the saved seek target is
        // reported; for example seekTo(30000) while PREPARING makes this return 30000 until
        // playback starts.
        switch (mCurrentState) {
        case STATE_ERROR:
            if (mErrorInPreparing) {
                currentPos = mSeekWhenPrepared; // 在错误状态下返回保存的当前时间
            } else {
                currentPos = mMediaPlayer.getCurrentPosition();
            }
            break;
        case STATE_IDLE:
        case STATE_PREPARING:
        case STATE_PREPARED:
            currentPos = mSeekWhenPrepared;
            break;
        case STATE_PLAYING:
        case STATE_PAUSED:
        case STATE_PLAYBACK_COMPLETED:
        case STATE_BUFFERING:
            currentPos = mMediaPlayer.getCurrentPosition();
            break;
        }
        return currentPos;
    }

    /**
     * 跳转
     * 
     * @param msec 对应的跳转时间
     */
    public void seekTo(int msec) {
        Log.d(TAG, "Wanted seek to " + msec);
        // Negative positions clamp to 0; seekTo(-500) while not ready stores 0, and onPrepared
        // then does no seek because it only seeks for nonzero values.
        if (msec < 0) {
            Log.w(TAG, "Invalid seek parameter!");
            msec = 0;
        }
        // In a playback state the seek goes straight to the player and mSeekWhenPrepared keeps its
        // old value; onSeekComplete then sets both states to PLAYING.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        } else {
            // Store the seek position for use after prepared
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * 是否正在播放
     * 
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * 当前状态是否允许进行操作
     * 
     * @return 是否允许进行操作
     */
    public boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED and BUFFERING count as playback states;
        // ERROR, IDLE and PREPARING do not, and no state counts without a player.
        return (mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    }

    /**
     * Resets, releases and drops the player; passing false keeps a requested PLAYING target so the
     * next preparation still starts playback. With no player, nothing changes, states included.
     */
    private void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    public String getDataSource() {
        return mPath;
    }

    public int getTargetState() {
        return mTargetState;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch event unconsumed, so it passes on to other views.
        return false; // disable touch effect
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener hears the new visibility before super applies it.
        if (null != mOnVisibleChangeListener) {
            mOnVisibleChangeListener.visibleChange(visibility);
        }
        super.setVisibility(visibility);
    }

    /**
     * 设置控制条
     * 
     * @param controler 对应的ControlBar对象
     */
    public void setMediaController(ControlBar controler) {
        mControlBar = controler;
    }

    /**
     * 设置播放准备完成监听
     * 
     * @param l listener对象
     */
    public void setOnPreparedListener(FFPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    /**
     * 设置播放完成监听
     * 
     * @param l listener对象
     */
    public void setOnCompletionListener(FFPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    /**
     * 设置发生错误监听
     * 
     * @param l listener对象
     */
    public void setOnErrorListener(FFPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    /**
     * 设置Buffering状态更新监听
     * 
     * @param l listener对象
     */
    public void setOnBufferingUpdateListener(FFPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    /**
     * 设置InfoListen
     * 
     * @param l listener对象
     */
    public void setOnInfoListener(FFPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    /**
     * 设置SeekComplete监听
     * 
     * @param l listener对象
     */
    public void setOnSeekCompleteListener(FFPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    /**
     * 设置NextSeek监听
     * 
     * @param l listener对象
     */
    public void setOnSeekAfterPrepareListener(OnSeekAfterPrepareListener l) {
        mOnSeekAfterPrepareListener = l;
    }

    /**
     * VisibleChangeListener用于捕获可视性改变的信息
     * 可视性的改变会引起SurfaceCreate和SurfaceDestory，
     * SurfaceDestory会释放当前媒体资源
     * @param l listener对象
     */
    public void setOnVisibleChangeListener(OnVisibleChangeListener l) {
        mOnVisibleChangeListener = l;
    }

    /**
     * 播放下一个视频
     * 
     * @param url 视频URL
     */
    public void requestNextVideo(String url) {
        setVisibility(INVISIBLE);
        // Sets both states to IDLE without releasing the player; openVideo releases any existing
        // player before building a new one.
        resetState();
        setDataSource(url);
        setVisibility(VISIBLE);
        // A surface hidden and shown in one frame is not created again, so the view opens the url
        // itself. Either way the view is not playing yet, so the start() below only records
        // PLAYING as the target state.
        if (mCurrentState == STATE_IDLE) {
            openVideo();
        }
        start();
        // Passes the current player, which is the newly opened one when openVideo ran above.
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(mMediaPlayer, MessageCode.MEDIA_INFO_REQUEST_TV_SERIES, 0);
        }
    }

    /**
     * 重试本视频
     * 
     * @param startPosition 起始播放时间
     */
    public void retryVideo(int startPosition) {
        setVisibility(INVISIBLE);
        resetState();
        // After resetState the view is not in a playback state, so seekTo stores the position;
        // openVideo then prepares with false and onPrepared seeks there.
        if (startPosition > 0) {
            seekTo(startPosition);
        }
        setVisibility(VISIBLE);
        // As in requestNextVideo, the view opens the path itself only when the surface callbacks
        // did not.
        if (mCurrentState == STATE_IDLE) {
            openVideo();
        }
        start();
    }
    
    /**
     * 重置播放器状态
     */
    private void resetState() {
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
    }

    /**
     * 初始化VideoView的一些变量定义
     */
    private void initVideoView() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        // The callback opens the video when the surface is created and releases the player when it
        // is destroyed; newer platform versions ignore setType and choose the surface type
        // themselves.
        getHolder().addCallback(mSHCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState = STATE_IDLE;
    }

    /**
     * 打开视频
     */
    private void openVideo() {
        // openVideo runs from surfaceCreated, and from requestNextVideo and retryVideo when the
        // surface was not created again.
        if (TextUtils.isEmpty(mPath) || mSurfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        release(false);
        // Listeners are attached before setDataSource and prepareAsync so no early event is
        // missed, and mDuration is reset so getDuration fetches the new stream's length.
        try {
            mMediaPlayer = new FFPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
            mDuration = -1;
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // The flag given to prepareAsync depends only on whether a seek is pending: false when
            // mSeekWhenPrepared is positive, true otherwise.
            if (mSeekWhenPrepared > 0) {
                mMediaPlayer.prepareAsync(false);
            } else {
                mMediaPlayer.prepareAsync(true);
            }
            // PREPARING is set only after prepareAsync returns; if an exception is thrown, the
            // catches below set ERROR instead.
            mCurrentState = STATE_PREPARING;
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mMediaPlayer,
                        MessageCode.MEDIA_INFO_OPEN_VIDEO, 0);
            }
        } catch (IOException ex) {
            // Both states become ERROR and the caller gets MEDIA_ERROR_IO; mMediaPlayer still
            // refers to the partly configured player.
            Log.w(TAG, "Unable to open content: " + mPath, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer,
                        MessageCode.MEDIA_ERROR_IO, 0);
            }
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException is reported as MEDIA_ERROR_UNKNOWN; other exception
            // types are not caught here.
            Log.w(TAG, "Unable to open content: " + mPath, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer,
                        MessageCode.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * 重置大小
     */
    private void setVideoScale() {
        // Called from onPrepared after the state becomes PREPARED, so the playback-state check
        // passes there.
        if (isInPlaybackState()) {
            Scale scalestate = null;
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                scalestate = calculateScale(mVideoWidth, mVideoHeight,
                        getWidth(), getHeight());
            }
            if (scalestate != null) {
                if (scalestate.height > 0 && scalestate.width > 0) {
                    // The view must sit in a RelativeLayout, since its layout params are cast to
                    // RelativeLayout.LayoutParams.
                    RelativeLayout.LayoutParams rl =
                            (RelativeLayout.LayoutParams) getLayoutParams();
                    rl.width = scalestate.width;
                    rl.height = scalestate.height;
                    rl.bottomMargin = scalestate.bottomMargin;
                    rl.topMargin = scalestate.topMargin;
                    rl.leftMargin = scalestate.leftMargin;
                    rl.rightMargin = scalestate.rightMargin;
                    setLayoutParams(rl);
                }
            }
        }
    }

    /**
     * Fits the video inside the view, keeping its aspect ratio and centring it with equal margins.
     * Example: a 1600x800 video (ratio 2.0) in a 1200x900 view (1.33) gets width 1200, height 600
     * and top and bottom margins of 150; a 1000x800 video (1.25) in a 2000x1000 view (2.0) gets
     * width 1250, height 1000 and left and right margins of 375.
     */
    private Scale calculateScale(int VideoWidth, int VideoHeight,
            int ScreenWidth, int ScreenHeight) {
        Scale scalestate = new Scale();
        double videoAR = (double) VideoWidth / VideoHeight;
        double screenAR = (double) ScreenWidth / ScreenHeight;
        // When the ratios are equal this branch wins, giving the full width and zero margins.
        if (videoAR >= screenAR) {
            scalestate.width = ScreenWidth;
            scalestate.height = (int) ((double) ScreenWidth / videoAR);
            scalestate.bottomMargin = scalestate.topMargin =
                    (int) ((double) (ScreenHeight - scalestate.height) / 2.0);
        } else {
            scalestate.width = (int) (ScreenHeight * videoAR);
            scalestate.height = ScreenHeight;
            scalestate.leftMargin = scalestate.rightMargin =
                    (int) ((double) (ScreenWidth - scalestate.width) / 2.0);
        }
        return scalestate;
    }

    /**
     * Margins not set by the branch calculateScale takes stay at 0.
     */
    private class Scale {
        public int height;
        public int width;
        public int topMargin;
        public int bottomMargin;
        public int leftMargin;
        public int rightMargin;
    }

    /**
     * 继承自SurfaceHolder.Callback的Callback类，用于处理创建/销毁SurfaceView
     * 的相应变化，创建时打开视频，销毁时会强制释放所有资源
     *
     */
    class SurfaceCallback implements SurfaceHolder.Callback {

        /**
         * Nothing is done here; resizing happens in onPrepared through setVideoScale.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w,
                int h) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Runs before openVideo so the view's own size is captured before setVideoScale can
            // change the layout params.
            saveViewScale();
            mSurfaceHolder = holder;
            openVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Restoring the saved size first undoes the scaling, and release(true) clears the
            // target so a recreated surface does not start playback unless start is called again.
            resetViewScale();
            mSurfaceHolder = null;
            release(true);
            if (mControlBar != null && mControlBar.isShowing()) {
                mControlBar.hide();
            }
        }
    }

    /**
     * If the view still has zero size when this runs, zero is stored and a later visible
     * surfaceCreated tries again.
     */
    private void saveViewScale() {
        // 只有在VISIBLE时候才保存（比如GONE/INVISIBLE时不保存）
        if (getVisibility() == VISIBLE) {
            // 已保存过则不更新
            if (mWidth <= 0 && mHeight <= 0) {
                mWidth = getWidth();
                mHeight = getHeight();
            }
        } else {
            Log.w(TAG, "saveViewScale, NOT save anything!");
        }
    }

    private void resetViewScale() {
        RelativeLayout.LayoutParams rl =
                (RelativeLayout.LayoutParams) getLayoutParams();
        // Besides the size, the margins set by setVideoScale are cleared; with nothing saved the
        // layout is left as it is.
        if (mWidth > 0 && mHeight > 0) {
            rl.width = mWidth;
            rl.height = mHeight;
            rl.setMargins(0, 0, 0, 0);
            setLayoutParams(rl);
        } else {
            Log.w(TAG, "resetViewScale failed!");
        }
    }

    // ********************
    // Internal listeners
    // ********************
    private FFPlayer.OnPreparedListener mPreparedListener =
            new FFPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(FFPlayer mp) {
                    // PREPARED is set first so isInPlaybackState holds for the setVideoScale,
                    // seekTo and start calls that follow.
                    mCurrentState = STATE_PREPARED;
                    // Get the video size of this stream
                    mVideoWidth = mp.getVideoWidth();
                    mVideoHeight = mp.getVideoHeight();

                    setVideoScale();

                    int seekToPosition = mSeekWhenPrepared;
                    // Now that the state is PREPARED, seekTo sends the pending position to the
                    // player; mSeekWhenPrepared keeps it until start clears it.
                    if (seekToPosition != 0) {
                        seekTo(seekToPosition);
                        if (mOnSeekAfterPrepareListener != null) {
                            mOnSeekAfterPrepareListener.onSeekAfterPrepare();
                        }
                    }
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mMediaPlayer);
                    }
                    // Playback starts here only if start was called before preparation finished
                    // and no later call changed the target.
                    if (mTargetState == STATE_PLAYING) {
                        start();
                    }
                }
            };

    private FFPlayer.OnSeekCompleteListener mSeekCompleteListener =
            new FFPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(FFPlayer mp, int msec) {
                    // A completed seek sets both states to PLAYING whatever they were; a seek made
                    // while PAUSED leaves both states PLAYING.
                    mCurrentState = STATE_PLAYING;
                    mTargetState = STATE_PLAYING;
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(mp, msec);
                    }
                }
            };

    private FFPlayer.OnCompletionListener mCompletionListener =
            new FFPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(FFPlayer mp) {
                    // The control bar is hidden before the caller's listener runs.
                    mCurrentState = STATE_PLAYBACK_COMPLETED;
                    mTargetState = STATE_PLAYBACK_COMPLETED;
                    if (mControlBar != null) {
                        mControlBar.hide();
                    }
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mMediaPlayer);
                    }
                }
            };

    private FFPlayer.OnErrorListener mErrorListener = new FFPlayer.OnErrorListener() {
        @Override
        public boolean onError(FFPlayer mp, int what, int extra) {
            Log.e(TAG, "Error: " + what + "," + extra);
            // IDLE, PREPARING and PREPARED count as preparing-time errors; the four playing-side
            // states clear the flag, and an error while already in ERROR leaves it unchanged.
            if (mCurrentState == STATE_PREPARING || mCurrentState == STATE_PREPARED ||
                    mCurrentState == STATE_IDLE) {
                mErrorInPreparing = true;
            } else if (mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED ||
                    mCurrentState == STATE_BUFFERING || mCurrentState == STATE_PLAYBACK_COMPLETED) {
                mErrorInPreparing = false;
            }
            switch (what) {
            case MessageCode.MEDIA_ERROR_NETWORK_DISCONNECT:
                // For a network disconnect, extra is replaced: during PREPARING with a pending
                // seek the caller gets that position, so a resume at 60000 reports 60000;
                // otherwise negative values become 0.
                if (mCurrentState == STATE_PREPARING && mSeekWhenPrepared > 0) {
                    extra = mSeekWhenPrepared;
                } else if (extra < 0) {
                    extra = 0;
                }
                break;
            }
            // Both states become ERROR after extra is adjusted, so the checks above still see the
            // state the error occurred in.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mControlBar != null) {
                mControlBar.hide();
            }
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, what, extra);
            }
            return true;
        }
    };

    private FFPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new FFPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(FFPlayer mp, int percent) {
                    if (mOnBufferingUpdateListener != null) {
                        mOnBufferingUpdateListener.onBufferingUpdate(
                                mMediaPlayer, percent);
                    }
                }
            };

    private FFPlayer.OnInfoListener mInfoListener =
            new FFPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(FFPlayer mp, int what, int extra) {
                    switch (what) {
                    case MessageCode.MEDIA_INFO_BUFFERING_START: // buffering started
                        // Buffering start overrides the current state, and isInPlaybackState still
                        // holds during BUFFERING.
                        mCurrentState = STATE_BUFFERING;
                        break;
                    case MessageCode.MEDIA_INFO_BUFFERING_END: // buffering ended
                        // At buffering end the player is driven to match the target and the
                        // current state copies it; for example pause() during buffering sets the
                        // target to PAUSED, so the player is paused here and the state becomes
                        // PAUSED.
                        if (mTargetState == STATE_PAUSED) {
                            mp.pause();
                        } else if (mTargetState == STATE_PLAYING){
                            mp.start();
                        }
                        mCurrentState = mTargetState;
                        break;
                    }
                    // Every info event is forwarded, including codes this switch does not handle.
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mMediaPlayer, what, extra);
                    }
                    return true;
                }
            };

    /**
     * Seek发生在setDataSource之后（即在播放控件创建过程中需要seek）
     *
     */
    public interface OnSeekAfterPrepareListener {
        /**
         * Called from onPrepared right after a pending nonzero seek is sent to the player, before
         * the caller's prepared listener runs.
         */
        void onSeekAfterPrepare();
    }

    /**
     * 播放控件可视属性改变监听（如GONE/VISIBLE/INVISIBLE）
     *
     */
    public interface OnVisibleChangeListener {
        /**
         * Called from setVisibility before the view applies the new value.
         */
        void visibleChange(int visibility);
    }
}
