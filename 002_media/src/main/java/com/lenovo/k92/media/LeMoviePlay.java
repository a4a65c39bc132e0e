/*
 * Full-screen video player. onCreate validates the forwarded extras into a VideoData, inflates a
 * MovieViewGroup into the main view and starts playback at the requested position. mHandler is
 * handed to IdeaConnect and exposed by getHandler; it either starts an AddPlayListAsyncTask or
 * exits with EXIT_DISCONNECT_TV. addToPlayList merges further entries into VideoData and asks the
 * view for the next video. Connection, network and alarm receivers are registered in onStart and
 * removed in onStop, and onStop reports an exit status only when requestFinishSelf has not already
 * done so.
 */
package com.lenovo.k92.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.k92.media.communicate.IdeaConnect;
import com.lenovo.k92.media.constant.IntentConst;
import com.lenovo.k92.media.constant.MessageConst;
import com.lenovo.k92.media.constant.UtilityConst;
import com.lenovo.k92.media.network.NetWorkUtils;
import com.lenovo.k92.media.network.NetworkChangeReceiver;
import com.lenovo.k92.media.playlist.AddPlayListAsyncTask;
import com.lenovo.k92.media.playlist.VideoData;
import com.lenovo.k92.media.ui.MovieViewGroup;

import java.util.Map;

public class LeMoviePlay extends Activity implements UtilityConst, IntentConst, MessageConst {
    
    private static final String TAG = "LeMoviePlay";
    
    /**
     * Marks mExitPosition as not captured; while it holds this value onStop sends no exit report.
     */
    private static final int INEXISTENCE = -1;
    
    /**
     * Action of a launcher start; it only triggers a toast, and the intent must still carry the
     * INTERNAL flag.
     */
    private static final String START_ACTION = "android.intent.action.MAIN";
    
    private VideoData mVideoData = new VideoData();
    
    private MovieViewGroup mMovieViewGroup;
    
    private AlarmClockReceiver mAlarmReceiver = null;
    
    private ViewGroup mMainView;   
    
    private RelativeLayout.LayoutParams mLayoutParams;
    
    private IdeaConnect mConnect;
    
    private AddPlayListAsyncTask mAddPlayListTask;
    
    /**
     * Set once an exit status has been sent, so onPause stops recording positions and onStop sends
     * no second report.
     */
    private boolean mHasSendExitBroadcast = false;
    
    /**
     * Position captured in onPause and sent by onStop with exit status 0; reset to INEXISTENCE
     * after onStop.
     */
    private int mExitPosition = INEXISTENCE;
    
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                
                case MSG_ADD_PLAYLIST:
                    // For MSG_ADD_PLAYLIST, msg.obj carries the intent describing the entries to
                    // add.
                    Intent intent = (Intent) msg.obj;
                    startPlayListAsyncTask(intent);
                    break;
                case MSG_REQUEST_APP:
                    requestFinishSelf(EXIT_DISCONNECT_TV,
                            mMovieViewGroup.getCurrentPosition());
                    break;
                default:
                    break;
            }
        }
    };

    private NetworkChangeReceiver mNetWorkReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        init();
    }
    
    private void init() {
        
        Intent intent = getIntent();
        String action = intent.getAction();
        
        // If the start intent is launcher's intent
        if (action.equals(START_ACTION)) {
            Toast.makeText(this, getResources().getString(R.string.start_from), Toast.LENGTH_SHORT)
                    .show();    
        }
        
        // Validation runs before any view is built, so a rejected intent finishes without
        // inflating the player.
        if (!getVideoDataFromIntent()) {
            Log.e(TAG, "Invalid start intent!");
            finish();
            return;
        }
        
        mMainView = (ViewGroup) findViewById(R.id.main_view);
        mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        // Inflated without a parent; it is attached to mMainView with full-size layout params only
        // after its data source is set.
        mMovieViewGroup = (MovieViewGroup) this.getLayoutInflater().inflate(
                R.layout.video_player_playgroup, null);
        
        mConnect = IdeaConnect.createInstance(this, mHandler);
        
        mMovieViewGroup.initPlayContent(this, mConnect);
        
        try {
            // Plays the URL that getVideoDataFromIntent stored for the current index; an
            // IllegalArgumentException from the view ends the activity.
            mMovieViewGroup.setDataSource(mVideoData.getUrlByIndex(mVideoData.mCurrentIndex));
        } catch (IllegalArgumentException e) {    
            e.printStackTrace();
            finish();
            return;
        }
        
        try {
            mMainView.addView(mMovieViewGroup, mLayoutParams);
        }  catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "catch BadTokenException");
            e.printStackTrace();
            finish();
            return;
        }
        
        // The start-position extra, 0 when absent.
        mMovieViewGroup.startPlay(mVideoData.mStartPosition);
    }
    
    /**
     * @return true if the getting data from intent is successfully
     */
    private boolean getVideoDataFromIntent() {
        
        Intent intent = getIntent();
        
        boolean status = false;
        
        // Detect if the start intent is valid from entry activity
        boolean fromInternal = intent.getBooleanExtra(INTERNAL, false);
        
        // Without the flag no extras are read and init finishes the activity.
        if (!fromInternal) {
            Log.e(TAG, "Invalid internal flag!!");
            return false;
        }
        
        int mediaId = intent.getIntExtra(MEDIA_ID, -1);
        String mediaTitle = intent.getStringExtra(MEDIA_TITLE);
        int startPosition = intent.getIntExtra(START_POSITION, 0);
        String contentUrl = intent.getStringExtra (CONTENT_URL);    
        int currentIndex = intent.getIntExtra(CURRENT_INDEX, 0);
        int totalIndex = intent.getIntExtra(TOTAL_INDEX, 0);
        String contentModel = intent.getStringExtra(CONTENT_MODEL);
        String posterUrl = intent.getStringExtra(POSTER_URL);
        String logoUrl = intent.getStringExtra(LOGO_URL);
        
        // A null title becomes empty so the log line and the later exit report carry a string.
        if (mediaTitle == null) {
            mediaTitle = "";
        }
        
        String info = "Intent action is: " + intent.getAction()
                + "Intent extras are: current index: " + currentIndex + ", title: " + mediaTitle
                + ", media ID: " + mediaId + ", start position: " + startPosition + ", url: "
                + contentUrl + ", total index: " + totalIndex + ", content model: " + contentModel
                + ", posterlUrl: " + " " + posterUrl + ", logoUrl: " + " " + logoUrl;
        
        Log.i(TAG, info);
        
        // Indices are 1-based: a URL with current index 1 and total 3 is accepted as a
        // three-episode series, while index 0 or a missing URL leaves status false and mVideoData
        // untouched.
        if ((!TextUtils.isEmpty(contentUrl)) && (currentIndex > 0) && (totalIndex > 0)) {
            mVideoData.mId = mediaId;
            mVideoData.mTitle = mediaTitle;
            
            // TV series or movie
            if (totalIndex > 1) {
                mVideoData.mTVSeries = true;
            } else {
                mVideoData.mTVSeries = false;
            }
            
            mVideoData.mStartPosition = startPosition;
            mVideoData.mCurrentIndex = currentIndex;
            mVideoData.setTotalIndex(totalIndex);          
            // Only the current episode's URL is known at start; other entries arrive later through
            // addToPlayList.
            mVideoData.addToPlayList(currentIndex, contentUrl);
            
            // Saved so they can be reported back with the exit status
            mVideoData.mContentModel = contentModel;
            mVideoData.mPosterlUrl = posterUrl;
            mVideoData.mLogoUrl = logoUrl;
            
            status = true;
        }
        
        return status;
    }

    @Override
    protected void onStart() {

        // Null when init stopped before creating the connection.
        if (mConnect != null) {
            mConnect.registerConnectReceiver();
        }

        // onStop clears the field, so each start registers a fresh receiver instance.
        if (mNetWorkReceiver == null) {
            mNetWorkReceiver = new NetworkChangeReceiver();
        }
        NetWorkUtils.registerNetworkChangedReceiver(getApplicationContext(), mNetWorkReceiver);      
        
        registerAlarmClockReceiver();
        
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        
        // super is not called; the back key reports EXIT_ESC_KEY with the current position and
        // finishes instead.
        requestFinishSelf(EXIT_ESC_KEY,
                mMovieViewGroup.getCurrentPosition());
        return;
    }
    
    @Override
    protected void onPause() {
        
        super.onPause();
        
        // Keeps the position for onStop in case the activity stops without an explicit exit.
        if (!mHasSendExitBroadcast) {  
            mExitPosition = mMovieViewGroup.getCurrentPosition();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        if (mMovieViewGroup != null) {
            mMovieViewGroup.pausePlay();
        }
        
        if (mConnect != null) {
            mConnect.clean();
            mConnect.unregisterConnectReceiver();
        }
        
        if (mNetWorkReceiver != null) {
            NetWorkUtils.unregisterNetworkChangedReceiver(getApplicationContext(),
                    mNetWorkReceiver);
            mNetWorkReceiver = null;
        }
        
        // Covers stops without an explicit exit: status 0 is sent with the position saved in
        // onPause, and the flag is set even when no position was saved.
        if (!mHasSendExitBroadcast) {
            mHasSendExitBroadcast = true;
            
            if (mExitPosition != INEXISTENCE) {
                sendExitStatus(0, mExitPosition);
            }
            
            mExitPosition = INEXISTENCE;
        }
        
        mMovieViewGroup.removeShowingDialog();
        
        unregisterAlarmClockReceiver();

        mMovieViewGroup.clean();
        
        // The player does not stay in the background: any stop that is not already finishing ends
        // the activity.
        if (!this.isFinishing()) {
            finish();
        }
    }

    /**
     * add media data to play list
     * 
     * @param tempList temporary playlist need to add
     */
    public void addToPlayList(Map<Integer, String> tempList) {

        // Null or empty lists are ignored.
        if ((tempList != null) && (!tempList.isEmpty())) {
            mVideoData.addToPlayList(tempList);
            
            if (mMovieViewGroup != null) {
                mMovieViewGroup.requestNextVideo();
            }
        }
    }
    
    /**
     * set play index with NeedIndex
     */
    public void updateCurrentPlayIndex() {

        // The switch to mNeedIndex happens only once a URL is stored for it; for example, need
        // index 4 with no entry yet keeps the current index.
        if (!TextUtils.isEmpty(mVideoData.getUrlByIndex(mVideoData.mNeedIndex))) {
            mVideoData.mCurrentIndex = mVideoData.mNeedIndex;
        }
    }
    
    public void updateNeedIndex(int index) {
        // Accepts 1 to the total count: with total 10, index 10 is stored while 0 and 11 are
        // ignored.
        if ((index <= mVideoData.getTotalIndex()) && (index > 0)) {
            mVideoData.mNeedIndex = index;
        }
    }
    
    /**
     * send exit status, set mHasSendExitBroadcast and finish
     *
     * @param exitStatus exit type
     * @param position current position
     */
    public void requestFinishSelf(int exitStatus, int position) {
        // The flag is set after sending so that onPause stops capturing positions and onStop sends
        // no second status.
        sendExitStatus(exitStatus, position);
        mHasSendExitBroadcast = true;
        finish();
    }
    
    /**
     * get video data
     *
     * @return mVideoData
     */
    public VideoData getVideoData() {

        return mVideoData;
    }

    /**
     * get handler
     *
     * @return mHandler
     */
    public Handler getHandler() {

        return mHandler;
    }
    
    /**
     * start AsyncTask to add playlist
     *
     * @param intent start intent
     */
    private void startPlayListAsyncTask(Intent intent) {

        // Intents without a content URL start no task.
        if (intent.getStringExtra(CONTENT_URL) != null) { 
            mAddPlayListTask = new AddPlayListAsyncTask(intent, this);
            mAddPlayListTask.execute();
        }
    }
    
    /**
     * send exit position
     * 
     * @param exitStatus type to exit
     * @param position exit position
     */
    private void sendExitStatus(int exitStatus, int position) {

        // No report is sent when no connection instance exists; the report carries the ids, title,
        // current index with its URL, and the model and URLs saved from the start intent.
        if (IdeaConnect.getInstance() != null) {        
            IdeaConnect.getInstance().sendExitStatus(exitStatus, mVideoData.mId, position,
                    mVideoData.mCurrentIndex, mVideoData.mContentModel, mVideoData.mPosterlUrl,
                    mVideoData.mTitle, mVideoData.getTotalIndex(),
                    mVideoData.getUrlByIndex(mVideoData.mCurrentIndex), mVideoData.mLogoUrl);
        }
    }
    
    private void registerAlarmClockReceiver() {
        // Guarded so a repeated call does not register twice; unregisterAlarmClockReceiver clears
        // the field so the next onStart registers again.
        if (mAlarmReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AlarmClockReceiver.ALARM_ALERT);
            filter.addAction(AlarmClockReceiver.ALARM_DONE);
            mAlarmReceiver = new AlarmClockReceiver();
            this.registerReceiver(mAlarmReceiver, filter);
        }
    }
    
    private void unregisterAlarmClockReceiver() {
        if (mAlarmReceiver != null) {
            this.unregisterReceiver(mAlarmReceiver);
            mAlarmReceiver = null;
        }
    }
    
    /**
     * AlarmReceiver is used to receive broadcast to handle alarm.
     * 
     */
    private class AlarmClockReceiver extends BroadcastReceiver {

        static final String ALARM_ALERT = "com.android.deskclock.ALARM_ALERT";
        static final String ALARM_DONE = "com.android.deskclock.ALARM_DONE";
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An alarm pauses playback; when the alarm is done the view's startPlay is called with
            // 0.
            if (ALARM_ALERT.equals(action)) {
                if (mMovieViewGroup != null) {
                    mMovieViewGroup.pausePlay();
                }
            } else if (ALARM_DONE.equals(action)) {
                if (mMovieViewGroup != null) {
                    mMovieViewGroup.startPlay(0);
                }
            }
        }
        
    }
}
