/*
 * Receives connectivity-change broadcasts and ignores the first one after registration. For each
 * later broadcast, it checks connectivity on a new thread and posts a connected or failed message
 * to a Handler. That Handler is bound to the thread that constructs the receiver.
 */
package com.lenovo.k92.media.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 检测网络的广播类
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "LeNetworkChangeReceiver";
    // 注册后收到的第一条广播被忽略
    private boolean registerReceiver = true;

    private static final int NETWORK_CONNECTED = 1; // 网络正常
    private static final int NETWORK_FAILED = 0; // 网络断开

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The flag starts true, and NetWorkUtils sets it true again before registering. The first
        // broadcast delivered afterwards is therefore dropped and clears the flag, so later
        // broadcasts get through.
        if (registerReceiver) {
            registerReceiver = false;
            return;
        }
        if (NetWorkUtils.NETWORK_CHANGED.equals(intent.getAction())) {
            // Connectivity is queried on a fresh thread for every broadcast. The result goes back
            // through mHandler, so handleMessage runs on the Handler's looper thread, not on the
            // worker.
            new Thread() {
                @Override
                public void run() {
                    if (NetWorkUtils.isNetworkAvailable(context)) {
                        mHandler.sendEmptyMessage(NETWORK_CONNECTED);

                    } else {
                        // 网络断开
                        mHandler.sendEmptyMessage(NETWORK_FAILED);

                    }
                }
            }.start();
        }
    }

    public boolean isRegisterReceiver() {
        return registerReceiver;
    }

    public void setRegisterReceiver(boolean registerReceiver) {
        this.registerReceiver = registerReceiver;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * receiver, so that thread must have a looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NETWORK_CONNECTED:
                break;
            case NETWORK_FAILED:
                break;
            default:
                break;
            }
        }
    };
}
