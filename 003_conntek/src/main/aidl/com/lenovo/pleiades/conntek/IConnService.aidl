package com.lenovo.pleiades.conntek;

import com.lenovo.pleiades.conntek.IConnCallback;

interface IConnService {
    int registerCallback(int callbackId, IConnCallback cb);
    boolean unregisterCallback(int callbackId);
    boolean sendData(int seqId, int moduleId, int actionId, byte flag, int priority, in byte[] data, int len);
    boolean startSensor();
    boolean stopSensor();
    void scanTv(int callbackId, int timeout);
    void disconnectTv();
    int getConnectionStatus();
    void connectTv(int callbackId, String tvId, String tvIp, int timeout);
}
