/*
 * Exchanges broadcasts with an external controller. pushToTV, sendExitStatus and requestTVSeries
 * send intents out, and IdeaConnectReceiver, once registered, turns incoming add, exit and connect
 * intents into messages for the parent Handler given to createInstance. requestTVSeries starts a
 * two-minute timeout on a private handler. An add broadcast that arrives first cancels the timeout
 * and is forwarded as MSG_ADD_PLAYLIST; one that arrives after the timeout fired is dropped, and
 * the TimeoutListener has already been told. An exit broadcast schedules MSG_REQUEST_APP two
 * minutes ahead, and a connect broadcast cancels it. createInstance must run before getInstance,
 * and registerConnectReceiver must run before any incoming broadcast is seen.
 */
package com.lenovo.k92.media.communicate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.k92.media.constant.IntentConst;
import com.lenovo.k92.media.constant.MessageConst;

/**
 * 广播通讯
 *
 */
public class IdeaConnect implements IntentConst, MessageConst {
    private static final String TAG = "LeIdeaConnect";
    /**
     * This code lives only in mTimeoutHandler's queue, so it is never compared with the
     * MessageConst codes sent to the parent handler.
     */
    private static final int MSG_TIME_OUT = 0x00ff;
    /**
     * 2 * 60 * 1000 = 120000 ms: how long requestTVSeries waits for an add broadcast before
     * reporting a timeout.
     */
    private static final int TIME_OUT = 2 * 60 * 1000;
    /**
     * Delay before an exit broadcast reaches the parent as MSG_REQUEST_APP; a connect broadcast
     * within these 120000 ms cancels it.
     */
    private static final int REQUEST_CONNECT_TIMEOUT = 2 * 60 * 1000;
    /**
     * Replaced on every createInstance call; getInstance returns null until the first call.
     */
    private static IdeaConnect mInstance = null;
    private Context mContext = null;
    private IdeaConnectReceiver mReceiver = null;
    private Handler mParentHandler = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs IdeaConnect, so
     * createInstance must run on a thread that has one.
     */
    private TimeoutHandler mTimeoutHandler = new TimeoutHandler();
    private TimeoutListener mTimeoutListener;

    /**
     * One object is reused for every request. requestTVSeries overwrites its fields and removes
     * the older pending timeout, so a firing timeout always reports the latest request.
     */
    private TimeoutInfo mMsgInfo = new TimeoutInfo();

    /**
     * Becomes true when a timeout fires and is cleared by the next requestTVSeries; while it is
     * true, add broadcasts are ignored.
     */
    private boolean mNextTimeout = false;

    public interface TimeoutListener {
        /**
         * 超时监听
         */
        void onTimeout(int mediaId, String mediaTitle, int needIndex);
    }

    private class TimeoutInfo {
        public int mMediaId;
        public String mMediaTitle;
        public int mNeedIndex;
    }

    /**
     * 超时状态
     */
    private class TimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 添加tv系列时超时
                case MSG_TIME_OUT:
                    Log.w(TAG, "Receive add time out!!!");
                    // The flag is set before the listener runs, so an add broadcast that comes in
                    // later is rejected rather than forwarded twice.
                    mNextTimeout = true;
                    // Only requestTVSeries posts MSG_TIME_OUT, and it always attaches mMsgInfo as
                    // obj.
                    TimeoutInfo info = (TimeoutInfo) msg.obj;
                    if (mTimeoutListener != null) {
                        mTimeoutListener.onTimeout(info.mMediaId, info.mMediaTitle, info.mNeedIndex);
                    }
                    break;
            }
        }
    }

    public class IdeaConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_ADD.equals(action)) {
                if (!mNextTimeout) {
                    Log.i(TAG, "Receive add on time!!!");

                    // 去掉超时判断
                    if (mTimeoutHandler.hasMessages(MSG_TIME_OUT)) {
                        mTimeoutHandler.removeMessages(MSG_TIME_OUT);
                    }

                    // 收到add广播后,交给父Handler进一步处理
                    Message msg = mParentHandler.obtainMessage(MSG_ADD_PLAYLIST, intent);
                    mParentHandler.sendMessage(msg);
                } else {
                    Log.i(TAG, "Receive add after timeout!!!");
                }
            } else if (ACTION_EXIT.equals(action)) {
                // 请求播放程序exit
                Message msg = mParentHandler.obtainMessage(MSG_REQUEST_APP, intent);
                // The message is delayed rather than sent at once: the parent only gets
                // MSG_REQUEST_APP if no connect broadcast arrives within two minutes.
                mParentHandler.sendMessageDelayed(msg, REQUEST_CONNECT_TIMEOUT);
            } else if (ACTION_CONNECT.equals(action)) {
                // 请求播放程序exit成功
                mParentHandler.removeMessages(MSG_REQUEST_APP);
            }
        }
    }

    private IdeaConnect(Context context, Handler handler) {
        mContext = context;
        mParentHandler = handler;
    }

    /**
     * The previous instance's receiver and pending messages are not touched here, so calling
     * unregisterConnectReceiver and clean on it is left to the caller.
     */
    public static synchronized IdeaConnect createInstance(Context context, Handler handler) {
        if (mInstance != null) {
            mInstance = null;
        }

        mInstance = new IdeaConnect(context, handler);
        return mInstance;
    }

    public static IdeaConnect getInstance() {
        if (mInstance == null) {
            // The error is only logged; callers still receive null.
            Log.e(TAG, "Instance is null");
        }

        return mInstance;
    }

    public void clean() {
        mTimeoutHandler.removeMessages(MSG_TIME_OUT);
        // This removes every pending MSG_REQUEST_APP in the parent handler, whoever posted it.
        mParentHandler.removeMessages(MSG_REQUEST_APP);
    }

    @Override
    protected void finalize() throws Throwable {
        mTimeoutHandler.removeMessages(MSG_TIME_OUT);
        super.finalize();
    }

    /**
     * 立即播放
     */
    public void pushToTV(int mediaId, int startPosition, int currentIndex, String contentModel,
                         String posterUrl, String mediaTitle, int totalIndex, String contentUrl,
                         String logoUrl) {
        Intent intent = new Intent(ACTION_MOVE);
        intent.putExtra(INTENT_SOURCE_KEY, INTENT_SOURCE_VALUE);
        intent.putExtra(MEDIA_ID, mediaId);
        intent.putExtra(START_POSITION, startPosition);
        intent.putExtra(CONTENT_MODEL, contentModel);
        intent.putExtra(POSTER_URL, posterUrl);
        intent.putExtra(CURRENT_INDEX, currentIndex);
        intent.putExtra(MEDIA_TITLE, mediaTitle);
        intent.putExtra(TOTAL_INDEX, totalIndex);
        intent.putExtra(CONTENT_URL, contentUrl);
        intent.putExtra(LOGO_URL, logoUrl);

        // The broadcast is fire-and-forget; no timeout is started and nothing here waits for a
        // reply.
        mContext.sendBroadcast(intent);
    }

    /**
     * 播放终结状态
     */
    public void sendExitStatus(int status, int mediaId, int startPosition, int currentIndex, String contentModel,
                               String posterUrl, String mediaTitle, int totalIndex, String contentUrl, String logoUrl) {
        Intent intent = new Intent(ACTION_STAUTS);
        intent.putExtra(INTENT_SOURCE_KEY, INTENT_SOURCE_VALUE);
        intent.putExtra(MEDIA_ID, mediaId);
        intent.putExtra(START_POSITION, startPosition);
        intent.putExtra(CONTENT_MODEL, contentModel);
        intent.putExtra(POSTER_URL, posterUrl);
        intent.putExtra(CURRENT_INDEX, currentIndex);
        intent.putExtra(MEDIA_TITLE, mediaTitle);
        intent.putExtra(TOTAL_INDEX, totalIndex);
        intent.putExtra(CONTENT_URL, contentUrl);
        // status is sent exactly as the caller passes it, alongside the same media extras that
        // pushToTV sends.
        intent.putExtra(EXIT_STATUS, status);
        intent.putExtra(LOGO_URL, logoUrl);

        mContext.sendBroadcast(intent);
    }

    /**
     * 即将播放指定的一集
     */
    public void requestTVSeries(String mediaTitle, int mediaId, int currentIndex, int needIndex,
                                String contentModel, String posterUrl, String logoUrl) {
        Intent intent = new Intent(ACTION_NEXT);
        intent.putExtra(INTENT_SOURCE_KEY, INTENT_SOURCE_VALUE);
        intent.putExtra(MEDIA_ID, mediaId);
        intent.putExtra(MEDIA_TITLE, mediaTitle);
        intent.putExtra(NEED_INDEX, needIndex);
        intent.putExtra(CURRENT_INDEX, currentIndex);
        intent.putExtra(LOGO_URL, logoUrl);
        mContext.sendBroadcast(intent);

        // The fields are filled before the message is posted, because the message carries a
        // reference to this shared object, not a copy.
        mMsgInfo.mMediaId = mediaId;
        mMsgInfo.mMediaTitle = mediaTitle;
        mMsgInfo.mNeedIndex = needIndex;

        // Dropping any earlier timeout means only the newest request can time out.
        mTimeoutHandler.removeMessages(MSG_TIME_OUT);
        Message msg = mTimeoutHandler.obtainMessage(MSG_TIME_OUT);
        msg.obj = mMsgInfo;
        mTimeoutHandler.sendMessageDelayed(msg, TIME_OUT);

        // The flag is cleared last, so add broadcasts are accepted again for this request.
        mNextTimeout = false;
    }

    /**
     * 注册相关Receiver
     */
    public void registerConnectReceiver() {
        if (mReceiver == null) {
            mReceiver = new IdeaConnectReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ADD);
        filter.addAction(ACTION_EXIT);
        filter.addAction(ACTION_CONNECT);

        // Only senders holding CONTROL_PERMISSION are delivered; with a null scheduler, onReceive
        // runs on the main thread.
        mContext.registerReceiver(mReceiver, filter, CONTROL_PERMISSION, null);
    }

    public void unregisterConnectReceiver() {
        // The null check makes repeated calls harmless, and resetting the field lets a later
        // register create a fresh receiver.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void setTimeoutListener(TimeoutListener l) {
        mTimeoutListener = l;
    }
}
