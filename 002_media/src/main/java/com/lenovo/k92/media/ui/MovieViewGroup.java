/*
 * Hosts the video view and wires it to a control bar, a series picker popup, loading and error
 * dialogs and a logo overlay, keeping them in step with player callbacks. Setup happens in
 * initPlayContent, which looks up the inflated video_view child, so it must run before
 * setDataSource, startPlay or any touch handling. A tap toggles the controls, and a quick upward
 * swipe sends the current video to the TV, slides a translucent overlay off screen and then asks
 * the activity to finish. Picking an episode, or finishing one in a series, either plays a known
 * URL at once or first requests the series through IdeaConnect. A handful of boolean flags shared
 * by the listeners decide which callback closes the loading dialog and whether buffering
 * percentages are shown.
 */
package com.lenovo.k92.media.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.lenovo.k92.media.LeMoviePlay;
import com.lenovo.k92.media.R;
import com.lenovo.k92.media.communicate.IdeaConnect;
import com.lenovo.k92.media.communicate.IdeaConnect.TimeoutListener;
import com.lenovo.k92.media.constant.IntentConst;
import com.lenovo.k92.media.constant.UtilityConst;
import com.lenovo.k92.media.core.FFPlayer;
import com.lenovo.k92.media.core.FFPlayer.OnBufferingUpdateListener;
import com.lenovo.k92.media.core.FFPlayer.OnCompletionListener;
import com.lenovo.k92.media.core.FFPlayer.OnErrorListener;
import com.lenovo.k92.media.core.FFPlayer.OnInfoListener;
import com.lenovo.k92.media.core.FFPlayer.OnPreparedListener;
import com.lenovo.k92.media.core.FFPlayer.OnSeekCompleteListener;
import com.lenovo.k92.media.core.MessageCode;
import com.lenovo.k92.media.playlist.VideoData;
import com.lenovo.k92.media.ui.ControlBar.ControlBarSeriesClickListener;
import com.lenovo.k92.media.ui.ControlBar.OnTrackingFinishedListener;
import com.lenovo.k92.media.ui.LoadingDialog.OnLoadingDialogBackPressedListener;
import com.lenovo.k92.media.ui.NetWorkErrorDialog.OnErrorDialogBackPressedListener;
import com.lenovo.k92.media.ui.NetWorkErrorDialog.OnErrorDialogRetryListener;
import com.lenovo.k92.media.ui.SeriesView.OnSeriesClickListener;
import com.lenovo.k92.media.ui.VideoView.OnSeekAfterPrepareListener;
import com.lenovo.k92.media.ui.VideoView.OnVisibleChangeListener;

import java.util.HashSet;

/**
 * Unqualified constants used below, such as FLOATVIEW_ANIM_END, the EXIT_ codes and
 * CONTROL_BOTTOM_BAR_HEIGHT, are not declared in this class and are reached through the
 * implemented constant interfaces.
 */
public class MovieViewGroup extends RelativeLayout implements
		UtilityConst, IntentConst, OnTouchListener {

	private static final String TAG = "LeMovieViewGroup";

	private Context mContext;
	private LeMoviePlay mParentActivity;
	private VideoData mVideoDataRef;
	private IdeaConnect mConnect;

	// player.
	private VideoView mVideoView;
	private ControlBar mControlBar;
	private SeriesView mSeriesView;
	private LoadingDialog mLoadingDialog;
	private NetWorkErrorDialog mErrorDialog;
	public LogoView mLogoView;

	// save touch pos.
	private HashSet<Float> mTouchPos;
	private float mTouchX;
	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;

	// for anim.
	private View mFloatView;
	/**
	 * True while the push-to-TV overlay animates; onTouch consumes every event during that time.
	 */
	private boolean isAnimRun = false;

	// dialog.
	private boolean isLoadingDialogShow = false;

	// flag.
	private boolean isSelectSeries = false;
	/**
	 * One-shot switch: the first prepare or seek completion of a series shows the controls and the
	 * series list, then turns it off.
	 */
	private boolean isAutoShowSeries = true;
	/**
	 * When a seek follows prepare, onPrepared leaves the loading dialog up and onSeekComplete
	 * closes it instead.
	 */
	private boolean mSeekAfterPrepare = false;
	/**
	 * While true, buffering percentages are not forwarded to the dialog; MEDIA_INFO_OPEN_VIDEO and
	 * resetFlag clear it.
	 */
	private boolean isRequestNextVideo = false;

	// time stamp.
	private long mStartMillis;
	private long mEndMillis;

	// for slide series.
	private int mSeriesViewWidthOff = 396;
	private int mSeriesViewHeighOff = 342;

	// dialog layout.
	private int mPercentDialogLayout = R.layout.video_dialog_buffer_percent;
	private int mPlayErrorLayout = R.layout.video_dialog_network_error;
	private int mNetErrorLayout = R.layout.video_dialog_network_retry;

	/**
	 * Message code for percentage updates posted to mLoadingDlgHandle.
	 */
	private static final int SHOWPERCENTAGE = 0x1111;

	// handle the anim complete msg.
	private Handler mAnimHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Removes the overlay and finishes the activity with EXIT_PUSH_TV and the position at
			// the moment the animation ended.
			case FLOATVIEW_ANIM_END:
				removeView(mFloatView);
				
				mParentActivity.requestFinishSelf(EXIT_PUSH_TV, getCurrentPosition());

				break;

			}

		}
	};

	// update loading dialog percentage.
	private Handler mLoadingDlgHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOWPERCENTAGE:
				
				// Updates that arrive after the dialog closed are dropped; empty messages carry
				// arg1 0, so those callers pass 0 as the percentage.
				if(isLoadingDialogShow) {
					// change percent.
					mLoadingDialog.changePercent(msg.arg1);
				}

				break;
			}
		}

	};
	
	/**
	 * Each constructor only stores the context; everything else waits for initPlayContent.
	 */
	public MovieViewGroup(Context context) {
		super(context);

		mContext = context;
	}

	public MovieViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
	}

	public MovieViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
	}

	/**
	 * initial the video content.
	 */
	public void initPlayContent(LeMoviePlay activity, IdeaConnect conn) {

		// Every later read of index, URL, title and series state goes through this VideoData taken
		// from the activity.
		mParentActivity = activity;
		mVideoDataRef = mParentActivity.getVideoData();

		mConnect = conn;
		mConnect.setTimeoutListener(mTVSeriesRequestTimeoutListener);

		// new controlBar and synchronous the TVSeries info. to ControlBar.
		mControlBar = new ControlBar(mContext, this,
				(mVideoDataRef.mTVSeries == true) ? true : false);
		mControlBar.setOnTrackingFinishedListener(onTrackingFinishedListener);

		// findview.
		mVideoView = (VideoView) findViewById(R.id.video_view);

		// c & c.
		mVideoView.setMediaController(mControlBar);
		// The video view and control bar are linked both ways, so the bar can drive playback and
		// the view can report to the bar.
		mControlBar.setPlayContent(mVideoView);

		// setonTouchRefreshPlayConrol.
		setOnTouchListener(this);

		// add listener.
		mVideoView.setOnBufferingUpdateListener(mViewBufferingUpdateListener);
		// These listeners are the only route by which player state reaches the dialogs, flags and
		// logo.
		mVideoView.setOnPreparedListener(mViewPreparedListener);
		mVideoView.setOnCompletionListener(mViewCompletionListener);
		mVideoView.setOnErrorListener(mViewErrorListener);
		mVideoView.setOnInfoListener(mViewInfoListener);
		mVideoView.setOnSeekCompleteListener(mViewSeekCompleteListener);
		mVideoView.setOnSeekAfterPrepareListener(mOnSeekAfterPrepareListener);
		mVideoView.setOnVisibleChangeListener(mOnVisibleChangeListener);

		mControlBar
				.setControlBarSeriesClickListener(mControlBarSeriesClickListener);

		// touch position set.
		mTouchPos = new HashSet<Float>();

		// logoView
		mLogoView = new LogoView(this, mVideoDataRef.mLogoUrl);

	}

	// set video play source.
	public void setDataSource(String path) throws IllegalArgumentException {
		// Delegates to the video view, so it fails if initPlayContent has not run.
		mVideoView.setDataSource(path);
	}

	public void startPlay(int startPosition) {

		// A positive start position seeks first, and playback then begins in onSeekComplete, which
		// calls start; for example startPlay(30000) seeks while startPlay(0) starts at once.
		if (startPosition > 0) {
			mVideoView.seekTo(startPosition);
		} else {
			mVideoView.start();
		}

		mControlBar.updatePausePlay();
	}

	public void pausePlay() {

		mVideoView.pause();
		mControlBar.updatePausePlay();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Blocking touches here keeps a second swipe from pushing again while the overlay is
		// moving.
		if (isAnimRun) {
			return true;
		}

		// Distances are pixels and times milliseconds; EVENT_MIN_TIME limits a tap's duration,
		// EVENT_MAX_TIME a swipe's.
		final int EVENT_MIN_DISTANCE_X = 50;
		final int EVENT_MIN_DISTANCE_Y = 50;
		final int EVENT_MIN_SWIPE_Y = 100;
		final int EVENT_MAX_TIME = 500;
		final int EVENT_MIN_TIME = 1000;
		final int EVENT_VERTICAL_FACTOR = 3;
		final int EVENT_VERTICAL_OFFSET = 5;

		// Outside a playback state, touches are consumed without toggling controls or pushing.
		if (mVideoView != null && !mVideoView.isInPlaybackState()) {
			return true;
		}

		// Touches over the visible bottom bar area are consumed here so they neither toggle the
		// controls nor count as a swipe.
		if (mControlBar != null && mControlBar.isShowing()
				&& (event.getY() > mControlBar.getScreenHeight() - CONTROL_BOTTOM_BAR_HEIGHT)) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Raw coordinates are screen based, so they stay comparable with the X values
			// collected during moves.
			mStartX = event.getRawX();
			mStartY = event.getRawY();
			mStartMillis = System.currentTimeMillis();

			break;

		case MotionEvent.ACTION_MOVE:

			mTouchX = event.getRawX();
			mTouchPos.add(mTouchX);

			break;

		case MotionEvent.ACTION_UP:

			mEndX = event.getRawX();
			mEndY = event.getRawY();
			mEndMillis = System.currentTimeMillis();

			// A tap moves under 50 pixels on both axes and lasts under 1000 ms; it can never pass
			// the swipe test below, which needs over 100 pixels of upward travel.
			if (Math.abs(mEndX - mStartX) < EVENT_MIN_DISTANCE_X
					&& Math.abs(mEndY - mStartY) < EVENT_MIN_DISTANCE_Y
					&& (mEndMillis - mStartMillis) < EVENT_MIN_TIME) {

				if (mVideoView != null && mControlBar != null) {
					toggleMediaControlsVisiblity();
				}

			}

			// a fast upward swipe pushes the video to the TV.
			if (!(Math.abs(mStartX - mEndX) < (mStartY - mEndY)
					* EVENT_VERTICAL_FACTOR / 4.0F)
					|| !(mStartY - mEndY > EVENT_MIN_SWIPE_Y)
					|| ((mEndMillis - mStartMillis) >= EVENT_MAX_TIME)
					|| !(mTouchPos.size() > EVENT_VERTICAL_OFFSET)) {
				// Any failed swipe condition just clears the collected X values and ends handling
				// of this event.
				mTouchPos.clear();

				break;
			}

			// Reaching here means a qualifying swipe; for example start (500,600), end (540,400)
			// in 300 ms with 8 distinct X values: rise 200 exceeds 100, drift 40 is under 200
			// times 3 / 4 = 150, 300 is under 500, and 8 exceeds 5.
			mTouchPos.clear();

			if (mControlBar.isShowing()) {
				mControlBar.hide();
			}

			// The position is read before pausePlay, so the TV receives where playback stood at
			// the end of the swipe.
			IdeaConnect.getInstance().pushToTV(mVideoDataRef.mId,
					mVideoView.getCurrentPosition(),
					mVideoDataRef.mCurrentIndex, mVideoDataRef.mContentModel,
					mVideoDataRef.mPosterlUrl, mVideoDataRef.mTitle,
					mVideoDataRef.getTotalIndex(),
					mVideoDataRef.getUrlByIndex(mVideoDataRef.mCurrentIndex),
					mVideoDataRef.mLogoUrl);

			pausePlay();

			// The overlay must exist before excuteAnim, which animates mFloatView; the animation
			// end leads through mAnimHandler to finishing the activity.
			createFloatView();
			excuteAnim();

			break;
		}

		return true;
	}

	/**
	 * Returns 0 before initPlayContent has found the video view.
	 */
	public int getCurrentPosition() {
		
		if(mVideoView != null) {
			return mVideoView.getCurrentPosition();
		}
		
		return 0;
	}

	/* request the selected series video */
	public void requestNextVideo() {

		// Does nothing unless an episode choice is pending; the activity first updates the current
		// index, then the URL at that index is requested and the dialog percentage reset.
		if (isSelectSeries == true) {

			mParentActivity.updateCurrentPlayIndex();

			mLoadingDlgHandle.sendEmptyMessage(SHOWPERCENTAGE);
			mVideoView.requestNextVideo(mVideoDataRef
					.getUrlByIndex(mVideoDataRef.mCurrentIndex));

			isSelectSeries = false;
		}
	}

	public void removeShowingDialog() {

		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		if (mErrorDialog != null && mErrorDialog.isShowing()) {
			mErrorDialog.dismiss();
		}
	}

	private void retryVideo() {

		// Clearing both flags first makes the retried prepare close the loading dialog itself and
		// lets buffering percentages show again.
		resetFlag();
		removeShowingDialog();
		mLogoView.hideLogo();
		mVideoView.retryVideo(getCurrentPosition());

	}

	/**
	 * toggle general controls' visibility.
	 */
	@SuppressWarnings("deprecation")
	private void toggleMediaControlsVisiblity() {

		// Showing passes the current index, title and series flag so the bar matches the current
		// episode.
		if (mControlBar.isShowing()) {

			mControlBar.hide();

		} else {

			boolean isTVSeries = (mVideoDataRef.mTVSeries == true) ? true
					: false;
			mControlBar.show(mVideoDataRef.mCurrentIndex, mVideoDataRef.mTitle,
					isTVSeries);
		}
	}

	/* define the anim come out when touch to copy play */
	private void excuteAnim() {

		// Moves the overlay from its place to one full screen height upward over one second,
		// taking it fully off the top.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				-mControlBar.getScreenHeight());

		final int ANIM_DURATION = 1000;

		animation.setDuration(ANIM_DURATION);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Dropping any queued end message keeps an earlier run from finishing the activity
				// while this one is still moving.
				isAnimRun = true;
				mAnimHandler.removeMessages(FLOATVIEW_ANIM_END);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimRun = false;
				mAnimHandler.sendMessage(mAnimHandler
						.obtainMessage(FLOATVIEW_ANIM_END));
			}
		});

		mFloatView.startAnimation(animation);
	}

	private void createFloatView() {

		// The overlay is screen sized at half alpha so the slide-up covers the whole video.
		mFloatView = new View(mContext);
		mFloatView.setBackgroundResource(R.drawable.translucent_bg);
		final float ANIM_ALPHA = 0.5f;
		mFloatView.setAlpha(ANIM_ALPHA);

		addView(mFloatView, mControlBar.getScreenWidth(),
				mControlBar.getScreenHeight());
	}

	private void createLoadingDialog(int layoutID) {

		// A call while a dialog is already up does nothing, so the existing dialog and its layout
		// stay.
		if (isLoadingDialogShow == false) {

			mLoadingDialog = new LoadingDialog(mContext, layoutID);

			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog
					.setOnLoadingDialogBackPressed(onLoadingDialogBackPressedListener);

			mLoadingDialog.show();

			isLoadingDialogShow = true;
		}
	}

	private void createErrorDialog(String title, int layout) {

		// The error dialog cannot be cancelled by touch or cancel; only the network-retry layout
		// gets a retry action, and back always finishes the activity with EXIT_ERROR.
		mErrorDialog = new NetWorkErrorDialog(mContext, title, layout);

		mErrorDialog.setCanceledOnTouchOutside(false);
		mErrorDialog.setCancelable(false);
		mErrorDialog
				.setOnErrorDialogBackPressed(onErrorDialogBackPressedListener);

		if (layout == mNetErrorLayout) {
			mErrorDialog.setOnErrorDialogClickListener(mOnErrorDialogRetryListener);
		}

		mErrorDialog.show();
	}

	/**
	 * show TVSeries.
	 */
	private void showSeries() {

		// The series view is built once, sized by getTotalIndex at that time, and reused; each
		// show reselects the current episode and places the popup by the offsets above.
		mControlBar.removeFadeOutMessage();

		if (mSeriesView == null) {

			mSeriesView = new SeriesView(mContext,
					mVideoDataRef.getTotalIndex(), mControlBar);
		}

		mSeriesView.setOnSeriesClickLister(onSeriesClickListener);
		mSeriesView.setSelection(mVideoDataRef.mCurrentIndex);

		mSeriesView.showAtLocation(this, Gravity.NO_GRAVITY,
				mControlBar.getScreenWidth() - mSeriesViewWidthOff,
				mControlBar.getScreenHeight() - mSeriesViewHeighOff);
	}

	private void resetFlag() {
		// Used before a retry so neither a pending seek nor a pending next video changes how the
		// next callbacks behave.
		mSeekAfterPrepare = false;
		isRequestNextVideo = false;
	}

	/**
	 * add click listeners.
	 */

	private ControlBarSeriesClickListener mControlBarSeriesClickListener = new ControlBarSeriesClickListener() {

		@Override
		public void onSeriesClick() {

			showSeries();

		}

	};

	private OnSeriesClickListener onSeriesClickListener = new OnSeriesClickListener() {

		@Override
		public void onSeriesClick(int series) {

			// The flag is set before the same-index check, so picking the current episode leaves
			// it true while loading nothing.
			isSelectSeries = true;

			if (mVideoDataRef.mCurrentIndex == series) {

				return;

			} else {

				mVideoView.pause();
				mParentActivity.updateNeedIndex(series);

				// Without a URL for the episode the series is requested through IdeaConnect; with
				// one, the activity updates the current index and the URL plays directly, and both
				// paths suppress percentages until the video opens.
				if (TextUtils.isEmpty(mVideoDataRef.getUrlByIndex(series))) {

					createLoadingDialog(mPercentDialogLayout);
					isRequestNextVideo = true;

					IdeaConnect.getInstance().requestTVSeries(
							mVideoDataRef.mTitle, mVideoDataRef.mId,
							mVideoDataRef.mCurrentIndex, series,
							mVideoDataRef.mContentModel,
							mVideoDataRef.mPosterlUrl, mVideoDataRef.mLogoUrl);

				} else {

					mParentActivity.updateCurrentPlayIndex();
					createLoadingDialog(mPercentDialogLayout);
					isRequestNextVideo = true;
					mVideoView.requestNextVideo(mVideoDataRef.getUrlByIndex(series));
				}
			}
		}

	};

	private OnTrackingFinishedListener onTrackingFinishedListener = new OnTrackingFinishedListener() {

		@Override
		public void onTrackingFinish() {

			// Shown after a seek-bar drag ends; onSeekComplete or buffering end closes it.
			createLoadingDialog(mPercentDialogLayout);

		}
	};

	private OnLoadingDialogBackPressedListener onLoadingDialogBackPressedListener = new OnLoadingDialogBackPressedListener() {

		@Override
		public void onDialogBackPressed() {
			// Back on the loading dialog leaves playback with EXIT_ESC_KEY and the current
			// position.
			mParentActivity.requestFinishSelf(EXIT_ESC_KEY, getCurrentPosition());
		}
	};

	private OnErrorDialogBackPressedListener onErrorDialogBackPressedListener = new OnErrorDialogBackPressedListener() {

		@Override
		public void onDialogBackPressed() {
			// Back on the error dialog leaves with EXIT_ERROR and the current position.
			mParentActivity.requestFinishSelf(EXIT_ERROR, getCurrentPosition());
		}
	};
	
	// called when user clicks the retry button.
	private OnErrorDialogRetryListener mOnErrorDialogRetryListener = new OnErrorDialogRetryListener() {
		
		@Override
		public void onDialogRetry() {

			// Runs the same reset, dismiss and reload sequence as retryVideo, resuming at the
			// current position.
			retryVideo();
			
		}
	};

	private IdeaConnect.TimeoutListener mTVSeriesRequestTimeoutListener = new TimeoutListener() {

		@Override
		public void onTimeout(int mediaId, String mediaTitle, int needIndex) {

			// handler timeout only in playing UI.
			if (getVisibility() == SurfaceView.VISIBLE) {

				// The loading dialog is replaced by a play-error dialog, which has no retry
				// action.
				if (isLoadingDialogShow == true) {
					mLoadingDialog.dismiss();
					isLoadingDialogShow = false;
				}

				createErrorDialog(
						mContext.getResources().getString(R.string.play_error),
						mPlayErrorLayout);
			}
		}

	};

	private OnSeekAfterPrepareListener mOnSeekAfterPrepareListener = new OnSeekAfterPrepareListener() {

		@Override
		public void onSeekAfterPrepare() {
			mSeekAfterPrepare = true; // a seek follows the prepare.
		}
	};

	private OnVisibleChangeListener mOnVisibleChangeListener = new OnVisibleChangeListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void visibleChange(int visibility) {

			// Only INVISIBLE is handled; becoming visible again leaves the logo to onPrepared or
			// onSeekComplete.
			switch (visibility) {
			case SurfaceView.INVISIBLE:
				mLogoView.hideLogo();
				break;

			}
		}
	};

	/**
	 * add listener.
	 */
	private OnPreparedListener mViewPreparedListener = new OnPreparedListener() {

		public void onPrepared(FFPlayer mp) {

			if (isLoadingDialogShow && mSeekAfterPrepare == false) { // if
																		// need
																		// seek
																		// to
																		// position
																		// dialog
																		// will
																		// close
																		// in
																		// onSeekComplete
																		// method.

				mLoadingDialog.dismiss();
				isLoadingDialogShow = false;

				// The first prepared series video shows the controls and, if they ended up
				// visible, the series list.
				if (isAutoShowSeries == true && mVideoDataRef.mTVSeries) {

					toggleMediaControlsVisiblity();
					if (mControlBar.isShowing()) {
						showSeries();
					}

					isAutoShowSeries = false;
				}

				mControlBar.setDefaultPlayIcon();

				mLogoView.showLogo();
			}
		}
	};

	private OnCompletionListener mViewCompletionListener = new OnCompletionListener() {

		public void onCompletion(FFPlayer mp) {

			Integer needIndex;
			
			// Indexes run up to getTotalIndex. Example: with 10 episodes, 4 leads to 5, and 10
			// asks the screen to finish with code 0 and loads nothing more.
			if ((mVideoDataRef.mCurrentIndex) != mVideoDataRef.getTotalIndex()) {
				
				needIndex = mVideoDataRef.mCurrentIndex + 1;
			} else {
				
				// Leaves with code 0 and position 0.
				mParentActivity.requestFinishSelf(0, 0);
				return;
				
			}

			// For a video that is not part of a series, completion does nothing further.
			isSelectSeries = mVideoDataRef.mTVSeries;

			if (isSelectSeries) {

				if (!TextUtils.isEmpty(mVideoDataRef.getUrlByIndex(needIndex))) {

					mParentActivity.updateNeedIndex(needIndex);
					mParentActivity.updateCurrentPlayIndex();
					createLoadingDialog(mPercentDialogLayout);
					// The URL is read at mCurrentIndex after the activity updated it, so it is the
					// episode just selected.
					mVideoView.requestNextVideo(mVideoDataRef.getUrlByIndex(mVideoDataRef.mCurrentIndex));

				} else {

					mParentActivity.updateNeedIndex(needIndex);

					createLoadingDialog(mPercentDialogLayout);

					// Passes the still-unchanged current index together with the needed index.
					IdeaConnect.getInstance().requestTVSeries(
							mVideoDataRef.mTitle, mVideoDataRef.mId,
							mVideoDataRef.mCurrentIndex, needIndex,
							mVideoDataRef.mContentModel,
							mVideoDataRef.mPosterlUrl, mVideoDataRef.mLogoUrl);
				}
			}

		}
	};

	private OnErrorListener mViewErrorListener = new OnErrorListener() {

		public boolean onError(FFPlayer mp, int what, int extra) {

			switch (what) {

			// Each handled error closes any loading dialog first; unknown errors and unsupported
			// resolution show an error without retry, while the disconnect and I/O errors offer
			// retry.
			case MessageCode.MEDIA_ERROR_UNKNOWN: // do not need retry.
				if (isLoadingDialogShow == true) {
					mLoadingDialog.dismiss();
					isLoadingDialogShow = false;
				}
				createErrorDialog(
						mContext.getResources().getString(R.string.play_error),
						mPlayErrorLayout);
				break;

			case MessageCode.MEDIA_ERROR_NETWORK_DISCONNECT:
			case MessageCode.MEDIA_ERROR_IO: // can retry.
				if (isLoadingDialogShow == true) {
					mLoadingDialog.dismiss();
					isLoadingDialogShow = false;
				}
				createErrorDialog(
						mContext.getResources().getString(R.string.network_error),
						mNetErrorLayout);
				break;
				
			case MessageCode.MEDIA_ERROR_UNSUPPORTED_RESOLUTION:
				String tip = mContext.getResources().getString(R.string.resolution_error);
				if (isLoadingDialogShow == true) {
					mLoadingDialog.dismiss();
					isLoadingDialogShow = false;
				}
				createErrorDialog(tip, mPlayErrorLayout);
				break;
			}

			// Returns false for every code, including those not handled above.
			return false;
		}
	};

	private OnBufferingUpdateListener mViewBufferingUpdateListener = new OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(FFPlayer mp, int percent) {

			// Zero percent and updates during a next-video request are dropped, and an update is
			// skipped while one is still queued; for example if 20 is queued and 25 arrives, 25 is
			// lost.
			if ((percent > 0) && (isRequestNextVideo == false)) {

				Message message = mLoadingDlgHandle
						.obtainMessage(SHOWPERCENTAGE);
				message.arg1 = percent;

				if (mLoadingDlgHandle != null
						&& (mLoadingDlgHandle.hasMessages(SHOWPERCENTAGE) == false)) {
					mLoadingDlgHandle.sendMessage(message);
				}
			}
		}
	};

	private OnInfoListener mViewInfoListener = new OnInfoListener() {

		@Override
		public boolean onInfo(FFPlayer mp, int what, int extra) {


			switch (what) {

			// Buffering start pauses the bar's position refresh and shows or resets the dialog;
			// buffering end resumes the refresh and closes it.
			case MessageCode.MEDIA_INFO_BUFFERING_START:

				if (mControlBar.isShowing()) {
					mControlBar.stopRefreshPos();
				}

				if (isLoadingDialogShow == false) {
					createLoadingDialog(mPercentDialogLayout);
				} else {
					mLoadingDlgHandle.sendEmptyMessage(SHOWPERCENTAGE);
				}

				break;

			case MessageCode.MEDIA_INFO_BUFFERING_END:

				if (mControlBar.isShowing()) {
					mControlBar.continueRefreshPos();
				}

				if (isLoadingDialogShow == true) {
					mLoadingDialog.dismiss();
					isLoadingDialogShow = false;
				}

				break;

			case MessageCode.MEDIA_INFO_OPEN_VIDEO: // waiting close play dialog by
						// onPrepare method.

				isRequestNextVideo = false;

				if (isLoadingDialogShow == false) {
					createLoadingDialog(mPercentDialogLayout);
				} else {
					mLoadingDlgHandle.sendEmptyMessage(SHOWPERCENTAGE);
				}

				break;
			}

			// Returns true for every info code, handled or not.
			return true;
		}
	};
	
	private OnSeekCompleteListener mViewSeekCompleteListener = new OnSeekCompleteListener() {

		public void onSeekComplete(FFPlayer mp, int msec) {

			// the prepare step skipped the series auto show while a seek was pending.
			if ((mSeekAfterPrepare == true) && mVideoDataRef.mTVSeries && (isAutoShowSeries == true)) {

				toggleMediaControlsVisiblity();
				if (mControlBar.isShowing()) {
					showSeries();
				}

				isAutoShowSeries = false;
			} 

			// Cleared whether or not the series list was shown, so the next prepare closes the
			// dialog itself.
			mSeekAfterPrepare = false;

			// dismiss loading dialog.
			if (isLoadingDialogShow == true) {
				mLoadingDialog.dismiss();
				isLoadingDialogShow = false;
			}

			// Playback starts after every seek completion, which is how a positive startPlay
			// position begins playing.
			mVideoView.start();
			mLogoView.showLogo();

			mControlBar.updatePausePlay();
			mControlBar.refreshSeekbar(msec);
		}
	};

	/**
	 * clean the view resources.
	 */
	public void clean() {

		// The series view is cleaned only if it is currently showing.
		mLogoView.releaseLogo();

		mControlBar.clean();

		if (mSeriesView != null && mSeriesView.isShowing()) {
			mSeriesView.clean();
		}
	}

}
