/*
 * Static helpers that report whether the device has a connected active network, and that register
 * or unregister a NetworkChangeReceiver for the connectivity-change broadcast. Registering sets
 * the receiver's flag before the receiver is registered, so the receiver skips the first broadcast
 * it gets. Unregistering leaves that flag untouched.
 */
package com.lenovo.k92.media.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检测网络工具类
 */
public class NetWorkUtils {

    private static final String TAG = "LeNetWorkUtils";

    public static final String NETWORK_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * 判断当前网络是否已连接 true是已连接 false是未连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // The result stays false when there is no active network or it is not connected. It also
        // stays false when any exception is thrown, for example from a null context.
        boolean ret = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 注册网络监听广播
     * 
     * @param context
     * @param receiver
     */
    public static void registerNetworkChangedReceiver(Context context,
            NetworkChangeReceiver receiver) {
        IntentFilter filter = new IntentFilter(NETWORK_CHANGED);
        receiver.setRegisterReceiver(true);
        context.registerReceiver(receiver, filter);
    }

    /**
     * 反注册网络监听广播
     * 
     * @param context
     * @param receiver
     */
    public static void unregisterNetworkChangedReceiver(Context context,
            NetworkChangeReceiver receiver) {
        // Android throws IllegalArgumentException here if the receiver is not currently
        // registered.
        context.unregisterReceiver(receiver);
    }
}
