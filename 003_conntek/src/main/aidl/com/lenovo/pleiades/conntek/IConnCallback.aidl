package com.lenovo.pleiades.conntek;

import com.lenovo.pleiades.conntek.TvInfo;

interface IConnCallback {
    void onRecvData(int seqId, int moduleId, int actionId, in byte[] data, int length);
    void onRecvFile(int seqId, int moduleId, int actionId, String filepath);
    void onConnectSucceed(String id, String ip);
    void onConnectFailed(String id, String ip, int errorCode);
    void onScanTvFailed(int errorCode);
    void onScanTvSucceed(in List<TvInfo> devices);
    void onConnectionStatusChanged(in TvInfo info, int state);
    void onRecvNotify(int moduleId, int actionId, in byte[] data, int length);
    void onError(int seqId, int errorCode);
}
