/*
 * Bound Android service through which client apps register callbacks, send packed data packets,
 * control the tablet sensor, and ask for device scanning, connecting and disconnecting. Connect
 * and disconnect requests are posted as messages to a StateMachineHandler. Scans are started on a
 * DiscoverClient. Incoming packets and files are decoded by the static CallbackInterface and
 * delivered back to clients. Each client gets a registration id, and a packet is routed to the
 * client whose id sits in the top byte of its seqId. The callback map, id list and
 * RemoteCallbackList are static, built in init() from onCreate, and shared by reference with the
 * handler and the discovery client. Every broadcast over them locks ConnTechService.class.
 */
package com.lenovo.pleiades.conntek;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.lenovo.pleiades.conntek.common.ConnTeckConstant;
import com.lenovo.pleiades.conntek.discovery.DiscoverClient;
import com.lenovo.pleiades.conntek.func.TabletSensor;
import com.lenovo.pleiades.conntek.transfer.DataPackageSender;
import com.lenovo.pleiades.conntek.transfer.TransferManager;
import com.lenovo.pleiades.conntek.utils.DMessage;
import com.lenovo.pleiades.conntek.utils.DataParser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class ConnTechService extends Service {
    private static final String TAG = "ConnTechService";
    /**
     * Static so the static CallbackInterface methods, which run without a service instance, can
     * reach it; it is assigned only in init(), which runs from onCreate.
     */
    private static TransferManager mTransferManager;
    /**
     * Ids issued by registerCallback, one entry per successful registration;
     * callback_onRecvDisconnect walks it to tell each client about the disconnect.
     */
    private static ArrayList<Integer> mAppCallBackIdList;
    /**
     * RemoteCallbackList drops a callback when its client process dies, and
     * beginBroadcast/finishBroadcast must be paired and cannot overlap, which is why every
     * broadcast below runs inside synchronized (ConnTechService.class).
     */
    private static RemoteCallbackList<IConnCallback> mCallbacks;

    private static TabletSensor mTabletSensor;
    private static StateMachineHandler mServiceHandler;
    /**
     * Maps a registration id to its callback; the same id travels in the top byte of seqId, so
     * delivery finds the target client with seqId >>> 24.
     */
    private static Hashtable<Integer, IConnCallback> mCallbackMap;

    private DiscoverClient mDiscoverClient;

    // a number to identify the service connection
    private int mNextAppCallBackId;

    /**
     * Binder returned from onBind; its methods run on binder threads, and the connect and
     * disconnect requests are only posted to mServiceHandler, not carried out here.
     */
    private final IConnService.Stub mBinder = new IConnService.Stub() {

        @Override
        public synchronized int registerCallback(int callbackId, IConnCallback cb)
                throws RemoteException {
            int ret = -1;
            if (cb != null) {
                mCallbacks.register(cb);
                mNextAppCallBackId++;
                // The counter wraps once it passes 255, the largest value seqId >>> 24 can yield;
                // for example 256 % 255 = 1, while 255 itself is kept.
                if (mNextAppCallBackId > 255) {
                    mNextAppCallBackId = mNextAppCallBackId % 255;
                }
                // callback_onRecv sends only call ids above CALLID_NORMALSTART to clients, so an
                // id at or below it is shifted up by CALLID_NORMALSTART, e.g. a wrapped 1 becomes
                // 1 + CALLID_NORMALSTART.
                if (mNextAppCallBackId <= ConnTeckConstant.CALLID_NORMALSTART) {
                    mNextAppCallBackId = mNextAppCallBackId + ConnTeckConstant.CALLID_NORMALSTART;
                }
                ret = mNextAppCallBackId;
                // -1 means the client accepts whatever id the counter produced.
                if (callbackId == -1) {
                    mCallbackMap.put(mNextAppCallBackId, cb);
                } else {
                    // A requested id is honoured only while no callback holds it, and the counter
                    // is raised to it so later automatic ids follow it; otherwise the counter id
                    // is used, and the return value tells the client which id it actually got.
                    if (mCallbackMap.get(callbackId) == null) {
                        mCallbackMap.put(callbackId, cb);
                        ret = callbackId;
                        if (mNextAppCallBackId < callbackId) {
                            mNextAppCallBackId = callbackId;
                        }
                    } else {
                        mCallbackMap.put(mNextAppCallBackId, cb);
                    }

                }

                DMessage.Dprintf(TAG, "register at " + ret);
                mAppCallBackIdList.add(ret);
                // The handler is handed the same list, map and RemoteCallbackList after every
                // change, so its deliveries use the current set of clients.
                mServiceHandler.setmAppCallBackIdList(mAppCallBackIdList);
                mServiceHandler.setCallbackMap(mCallbackMap);
                mServiceHandler.setCallbacks(mCallbacks);
            }
            return ret;
        }

        // Removes the callback from both the RemoteCallbackList and the map, then drops the id
        // from the issued list and gives the handler the updated references; it returns true
        // whether or not the id was registered.
        public synchronized boolean unregisterCallback(int callbackId) throws RemoteException {
            DMessage.Dprintf(TAG, "callback   unregister " + callbackId);
            if (mCallbacks != null && mCallbackMap != null) {
                if (mCallbackMap.size() > 0 && mCallbackMap.get(callbackId) != null) {
                    mCallbacks.unregister(mCallbackMap.get(callbackId));
                    mCallbackMap.remove(callbackId);
                }
            }
            if (mAppCallBackIdList != null && mAppCallBackIdList.size() > 0
                    && mServiceHandler != null) {
                for (int i = 0; i < mAppCallBackIdList.size(); i++) {
                    if (mAppCallBackIdList.get(i) != null
                            && mAppCallBackIdList.get(i) == callbackId)
                        mAppCallBackIdList.remove(i);
                }
                mServiceHandler.setmAppCallBackIdList(mAppCallBackIdList);
                mServiceHandler.setCallbackMap(mCallbackMap);
                mServiceHandler.setCallbacks(mCallbacks);
            }
            return true;
        }

        // Packs the header fields and payload with DataParser.data2Byte and queues the result on
        // the transfer manager by seqId and priority, always returning true; replies and errors
        // reach this client only if its registration id is in the top byte of seqId.
        public boolean sendData(int seqId, int moduleId, int actionId, byte flag, int priority,
                byte[] data, int len) throws RemoteException {
            DMessage.Dprintf(TAG, "MainService sendData :seqId " + seqId);
            byte[] boxData = DataParser.data2Byte(seqId, priority, moduleId, actionId, flag,
                    data, len);
            mTransferManager.sendDataPackage(boxData, seqId, priority);

            return true;
        }

        @Override
        public boolean startSensor() throws RemoteException {
            return mTabletSensor.startSensor();
        }

        @Override
        public boolean stopSensor() throws RemoteException {
            return mTabletSensor.stopSensor();
        }

        public void scanTv(int callbackId, int timeout) throws RemoteException {
            // A scan starts only with WiFi enabled; otherwise the failure is only logged and this
            // call produces no callback.
            WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            boolean wifienable = wifiMgr.isWifiEnabled();
            if (!wifienable) {
                DMessage.Eprintf(TAG, "WIFI IS CLOSE SCAN FAIL ");
            } else {
                DMessage.Dprintf(TAG, "scanTv callbackId :" + callbackId + "timeout :" + timeout);
                // The client's timeout is multiplied by ONE_SECOND, so it is given in units of
                // ONE_SECOND.
                mDiscoverClient.startScan(callbackId, timeout * ConnTeckConstant.ONE_SECOND);
            }

        }

        @Override
        public void disconnectTv() throws RemoteException {
            // Asynchronous: the call returns as soon as MSG_Disconnect is queued, before the
            // handler has acted on it.
            Message msg;
            msg = mServiceHandler.obtainMessage();
            msg.what = ConnTeckConstant.MSG_Disconnect;
            msg.sendToTarget();
        }

        @Override
        public int getConnectionStatus() throws RemoteException {
            DMessage.Dprintf(TAG, "getConnectionStatus:" + mServiceHandler.getNetState());
            // Only State_Connected reports 0; idle and every other handler state report 1.
            int netStatus = 1;
            switch (mServiceHandler.getNetState()) {
                case ConnTeckConstant.State_idle:
                    netStatus = 1;
                    break;
                case ConnTeckConstant.State_Connected:
                    netStatus = 0;
                    break;
            }
            return netStatus;
        }

        public void connectTv(int callbackId, String tv_id, String tv_ip, int timeout)
                throws RemoteException {
            DMessage.Dprintf(TAG, "connectTv" + callbackId + "tv_id :" + tv_id + "tv_ip :" + tv_ip
                    + "timeout" + timeout);
            Message msg;
            TvInfo tvInfo = null;
            // The timeout and expected TvInfo are stored on the handler before MSG_Connect is
            // posted, so both are in place when the handler processes the message.
            mServiceHandler.setConnectTimeout(timeout);
            // The TvInfo carries only the ip and id given by the client; its other fields are
            // null.
            tvInfo = new TvInfo(null, tv_ip, null, tv_id, null, null, null);
            mServiceHandler.setExpectedTvInFo(tvInfo);
            msg = mServiceHandler.obtainMessage();
            msg.what = ConnTeckConstant.MSG_Connect;
            msg.obj = tvInfo;
            msg.sendToTarget();
        }

    };

    @Override
    public void onCreate() {
        DMessage.Dprintf(TAG, "MainService create");
        init();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        DMessage.Dprintf(TAG, "service start id=" + startId);
    }

    @Override
    public IBinder onBind(Intent t) {
        DMessage.Dprintf(TAG, "service on bind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        DMessage.Dprintf(TAG, "service on destroy");
        // Drops all client registrations and resets the counter, since the static state would
        // otherwise outlive this instance.
        mCallbackMap.clear();
        mCallbacks.kill();
        mNextAppCallBackId = ConnTeckConstant.CALLID_NORMALSTART;

        mDiscoverClient.stopRecvThread();

        // restart service
        Intent intentservice = new Intent();
        intentservice.setAction(ConnTeckConstant.SERVICE_ACTION);
        intentservice.setPackage(getPackageName());
        startService(intentservice);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DMessage.Dprintf(TAG, "service on unbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        DMessage.Dprintf(TAG, "service on rebind");
        super.onRebind(intent);
    }

    private void init() {
        // Builds fresh shared state on every onCreate and gives the same map and
        // RemoteCallbackList to the handler and DiscoverClient, so registrations made through
        // mBinder are visible to both; the handler gets the id list only on the first
        // registerCallback.
        mTransferManager = DataPackageSender.getInstance();

        mNextAppCallBackId = ConnTeckConstant.CALLID_NORMALSTART;

        mAppCallBackIdList = new ArrayList<Integer>();
        mCallbackMap = new Hashtable<Integer, IConnCallback>();
        mCallbacks = new RemoteCallbackList<IConnCallback>();

        mServiceHandler = new StateMachineHandler(this);
        mServiceHandler.setCallbackMap(mCallbackMap);
        mServiceHandler.setCallbacks(mCallbacks);

        mDiscoverClient = new DiscoverClient(this);
        mDiscoverClient.setHandler(mServiceHandler);
        mDiscoverClient.setCallbackMap(mCallbackMap);
        mDiscoverClient.setCallbacks(mCallbacks);

        mTabletSensor = new TabletSensor(this);
    }

    /**
     * Static entry points for incoming data; they depend on the static fields that init() fills,
     * so they need the service to have been created first.
     */
    public static class CallbackInterface {
        /**
         * Data is used only when the array length equals len. A 12-byte packet is a bare header of
         * priority byte, 4-byte length, 4-byte seqId, moduleId, actionId and ctrlFlag. A packet
         * longer than 28 bytes has the same header, a 16-byte MD5 at offsets 12 to 27 and the
         * payload from offset 28. Lengths 1 to 11 and 13 to 28 are dropped without notice.
         */
        public static void onReceive(byte[] data, int len) {
            if (data != null && data.length != 0) {
                if (data.length == len) {
                    if (data.length == 12) {
                        int length = 0, seqId = 0, moduleId = 0, actionId = 0;
                        byte priority = 0, ctrlFlag = 0;
                        try {
                            ByteArrayInputStream bin = new ByteArrayInputStream(data);
                            DataInputStream in = new DataInputStream(bin);
                            // DataInputStream reads multi-byte fields big-endian, and readByte
                            // sign-extends, so a moduleId or actionId above 127 arrives negative,
                            // e.g. 0x80 as -128.
                            priority = in.readByte();
                            length = in.readInt();
                            seqId = in.readInt();
                            moduleId = in.readByte();
                            actionId = in.readByte();
                            ctrlFlag = in.readByte();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        DMessage.Dprintf(TAG,
                                "MainService(data.length == 12)---onReceive---priority===>"
                                        + priority + ",length===>" + length + ",seqId===>" + seqId
                                        + ",moduleId===>" + moduleId + ",actionId===>" + actionId
                                        + ",ctrlFlag===>" + ctrlFlag);
                        // FLAG_CLEAN drops the queued package with this seqId and priority;
                        // FLAG_NO_CALLBACK goes through callback_onRecv so reserved call ids are
                        // honoured; FLAG_NORMAL goes straight to the owning client with no
                        // payload.
                        switch (ctrlFlag) {
                            case ConnTeckConstant.FLAG_CLEAN:
                                mTransferManager.clearDataPackage(seqId, priority);
                                break;
                            case ConnTeckConstant.FLAG_NO_CALLBACK:
                                callback_onRecv(null, 0, seqId, moduleId, actionId);
                                break;
                            case ConnTeckConstant.FLAG_NORMAL:
                                callback_onRecvData(seqId, moduleId, actionId, null, 0);

                                break;
                            default:
                                DMessage.Dprintf(TAG, "onReceive ctrlFlag ===>" + ctrlFlag);
                                break;
                        }
                    } else if (data.length > 28) {
                        // 数据包的分析
                        int length = 0, seqId = 0, moduleId = 0, actionId = 0;
                        byte priority = 0, ctrlFlag = 0;
                        try {
                            ByteArrayInputStream bin = new ByteArrayInputStream(data);
                            DataInputStream in = new DataInputStream(bin);
                            priority = in.readByte();
                            length = in.readInt();
                            seqId = in.readInt();
                            moduleId = in.readByte();
                            actionId = in.readByte();
                            ctrlFlag = in.readByte();
                            DMessage.Dprintf(TAG,
                                    "MainService(data.length > 28)---onReceive---priority===>"
                                            + priority + ",length===>" + length + ",seqId===>"
                                            + seqId + ",moduleId===>" + moduleId + ",actionId===>"
                                            + actionId + ",ctrlFlag===>" + ctrlFlag);
                            // The check code is the 16 bytes between the 12-byte header and the
                            // payload.
                            byte[] checkCode = new byte[16];
                            for (int i = 0; i < 16; i++) {
                                checkCode[i] = data[12 + i];
                            }
                            // Payload size is everything after byte 28; for example a 40-byte
                            // packet yields a 12-byte payload copied from offsets 28 to 39.
                            byte[] sourceData = new byte[data.length - 28];
                            in.read(sourceData, 0, sourceData.length);
                            for (int i = 0; i < sourceData.length; i++) {
                                sourceData[i] = data[i + 28];
                            }
                            // The payload is delivered only when its MD5 matches the embedded
                            // check code, compared as byte2Str strings; a mismatch reports
                            // ERROR_DATA_CHECK_FAIL to the client owning seqId.
                            byte[] md5digest = DataParser.getMD5(sourceData);
                            if (DataParser.byte2Str(checkCode).equals(
                                    DataParser.byte2Str(md5digest))) {
                                callback_onRecv(sourceData, sourceData.length, seqId, moduleId,
                                        actionId);
                            } else {
                                callback_onError(seqId, ConnTeckConstant.ERROR_DATA_CHECK_FAIL);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        private static void callback_onRecv(byte[] data, int len, int seqId, int moduleId,
                int actionId) {
            // The unsigned shift keeps the top byte non-negative: seqId 0x2A000005 gives call id
            // 42, and 0x80000001 gives 128, not -128.
            int callid = seqId >>> 24;
            DMessage.Dprintf(TAG, "callback_onRecv : callid " + callid);
            // Callback to the App that send ,so in the callback id function is not needed .
            if (callid > ConnTeckConstant.CALLID_NORMALSTART) {
                callback_onRecvData(seqId, moduleId, actionId, data, len);
            } else {
                switch (callid) {
                    case ConnTeckConstant.CALLID_DISCONNECT:
                        callback_onRecvDisconnect();
                        break;
                    case ConnTeckConstant.CALLID_NOTIFICATION:
                        callback_onRecvNotify(moduleId, actionId, data, len);
                        break;
                    default:
                        DMessage.Eprintf(TAG, "callback_onRecv callid ===>" + callid);
                        break;
                }
            }
        }

        private static void callback_onRecvDisconnect() {

            DMessage.Eprintf(TAG, "ConnTeckConstant.CALLID_DISCONNECT");
            // callback onConnectionStatusChanged
            Message msg = new Message();
            msg.what = ConnTeckConstant.MSG_Disconnect;
            if (mServiceHandler != null) {
                mServiceHandler.sendMessage(msg);
                // One full broadcast is run per issued id, and inside it only the callback equal
                // to that id's map entry is called.
                for (int callbackid : mAppCallBackIdList) {
                    // Each broadcast pairs beginBroadcast with finishBroadcast under the class
                    // lock, so the callback_ methods never overlap a broadcast.
                    synchronized (ConnTechService.class) {
                        final int N = mCallbacks.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            IConnCallback cc = mCallbacks.getBroadcastItem(i);

                            if (mCallbackMap.get(callbackid) == null) {
                                continue;
                            }
                            if (cc.equals(mCallbackMap.get(callbackid))) {
                                DMessage.Dprintf(TAG, "callback find though callbackid:"
                                        + callbackid);
                                try {

                                    cc.onConnectionStatusChanged(mServiceHandler.getCurrentTvInfo(),
                                            ConnTeckConstant.ERROR_CONNECT_TV_OCCUPIED);
                                    DMessage.Wprintf(TAG, "Callback onConnectionStatusChanged 2");
                                } catch (RemoteException e) {
                                    // The RemoteCallbackList will take care
                                    // of removing the dead object for
                                    // us.
                                }
                            }
                        }
                        mCallbacks.finishBroadcast();
                    }
                }
            }
        }

        /**
         * Unlike the other delivery methods, notifications go to every registered callback, with
         * no id filtering.
         */
        private static void callback_onRecvNotify(int moduleId, int actionId, byte[] data, int len) {
            DMessage.Dprintf(TAG, "callback_onRecvNotify : moduleId " + moduleId);
            if (mCallbacks != null) {
                synchronized (ConnTechService.class) {

                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            IConnCallback cc = mCallbacks.getBroadcastItem(i);
                            cc.onRecvNotify(moduleId, actionId, data, len);
                        } catch (RemoteException e) {
                            // The RemoteCallbackList will take care
                            // of removing the dead object for us.
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }

        /**
         * Decodes header fields from the bytes DataParser.stringTobytes returns for the path, at
         * the packet-header offsets: seqId big-endian from bytes 5 to 8, moduleId at 9, actionId
         * at 10. Fewer than 11 bytes drops the call.
         */
        public static void onReceive(String filepath) {
            if (filepath == null) {
                return;
            }

            byte[] data = DataParser.stringTobytes(filepath);
            if (data == null || data.length < 11) {
                return;
            }
            // Masking each byte with 0xFF stops sign extension before shifting; bytes 2A 00 00 05
            // give seqId 0x2A000005.
            int seqId = ((data[5] & 0xFF) << 24) + ((data[6] & 0xFF) << 16)
                    + ((data[7] & 0xFF) << 8) + (data[8] & 0xFF);
            int moduleId = data[9];
            int actionId = data[10];
            callback_onRecvFile(seqId, moduleId, actionId, filepath);
        }

        /**
         * Unicast: every callback is visited, but only the one mapped to seqId >>> 24 receives the
         * data; if no client holds that id, nothing is delivered.
         */
        private static void callback_onRecvData(int seqId, int moduleId, int actionId,
                byte[] data, int len) {
            DMessage.Dprintf(TAG, "callback_onRecvData :seqId " + seqId + " moduleId "
                    + moduleId);
            if (mCallbacks != null) {
                synchronized (ConnTechService.class) {

                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        int callid = seqId >>> 24;
                        try {
                            IConnCallback cc = mCallbacks.getBroadcastItem(i);
                            if (mCallbackMap.get(callid) == null) {
                                continue;
                            }
                            if (!cc.equals(mCallbackMap.get(callid))) {
                                continue;
                            } else {
                                DMessage.Dprintf(TAG, "callback_onRecvData :cc " + cc);
                                cc.onRecvData(seqId, moduleId, actionId, data, len);
                            }
                        } catch (RemoteException e) {
                            // The RemoteCallbackList will take care
                            // of removing the dead object for us.
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }

        /**
         * Same targeting as callback_onRecvData, passing the file path instead of bytes.
         */
        private static void callback_onRecvFile(int seqId, int moduleId, int actionId,
                String filepath) {
            DMessage.Dprintf(TAG, "callback_onRecvFile: seqId===>" + seqId + ",filepath===>"
                    + filepath);
            if (mCallbacks != null) {
                synchronized (ConnTechService.class) {

                    final int N = mCallbacks.beginBroadcast();

                    for (int i = 0; i < N; i++) {
                        int callid = seqId >>> 24;
                        try {
                            IConnCallback cc = mCallbacks.getBroadcastItem(i);
                            DMessage.Dprintf(TAG, "mCallbackMap" + callid);

                            if (mCallbackMap.get(callid) == null) {
                                continue;
                            }

                            if (!cc.equals(mCallbackMap.get(callid))) {
                                continue;
                            } else {
                                cc.onRecvFile(seqId, moduleId, actionId, filepath);
                            }
                        } catch (RemoteException e) {
                            // The RemoteCallbackList will take care
                            // of removing the dead object for us.
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }

        /**
         * Public, unlike the other delivery methods; it reaches only the client whose id is seqId
         * >>> 24, and a failing remote call is ignored.
         */
        public static void callback_onError(int seqId, int errorCode) {
            DMessage.Dprintf(TAG, "callback_onError :seqId " + seqId + " errorCode " + errorCode);

            if (mCallbacks != null) {
                synchronized (ConnTechService.class) {

                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        int callid = seqId >>> 24;
                        try {
                            IConnCallback cc = mCallbacks.getBroadcastItem(i);

                            if (mCallbackMap.get(callid) == null) {
                                continue;
                            }
                            if (!cc.equals(mCallbackMap.get(callid))) {
                                continue;
                            } else {
                                cc.onError(seqId, errorCode);
                            }
                        } catch (RemoteException e) {

                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }
    }
}
