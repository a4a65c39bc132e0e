/*
 * Receives framed sub-packages from a socket, reassembles them and hands finished payloads to
 * ConnTechService.CallbackInterface. A ReceiveThread reads each header and chunk and routes it.
 * Single-chunk data goes straight onto the mCompleteList queue, and multi-chunk data up to 14000
 * bytes is buffered per pid in memory and merged on its last chunk. Larger data is appended to a
 * file on external storage and reported by file name. A ProcessThread drains mCompleteList in
 * order, and a HeartBeatThread posts MSG_ConnException to the handler when reads stop for the
 * heartbeat interval. The singleton is driven by start, pause and stop, with socket, handler and
 * TV info set beforehand.
 */
package com.lenovo.pleiades.conntek.transfer;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lenovo.pleiades.conntek.ConnTechService;
import com.lenovo.pleiades.conntek.TvInfo;
import com.lenovo.pleiades.conntek.common.ConnTeckConstant;
import com.lenovo.pleiades.conntek.utils.DMessage;
import com.lenovo.pleiades.conntek.utils.DataParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 传送数据包
 */

public class DataPackageReceiver {
    private final static boolean Debug = true;
    private final static String TAG = "DataPackageReceiver";

    /**
     * Upper bound for one chunk; readBlock rejects any longer chunk length with an IOException,
     * since the read buffer has exactly this size.
     */
    public final int MAX_DATA_RECEIVE = 2800;

    private Socket mSocket;
    private TvInfo mTvInfo;
    /**
     * True from construction until start, and again after stop; start uses it to choose between
     * creating new worker threads and only unpausing the existing receive thread.
     */
    private boolean mThreadStopFlag;
    private boolean mThreadPauseFlag;
    private HeartBeatThread mHeartBeatThread;
    private ProcessThread mProcessThread;
    private ReceiveThread mReceiveThread;
    private static DataPackageReceiver mReceiver;
    /**
     * Scratch list used only inside clearMediumData and emptied again at its end.
     */
    private ArrayList<byte[]> mDeletedList;
    /**
     * Touched by the receive thread without locking; only stop and the clear-buffer path
     * synchronize on it.
     */
    private HashMap<Integer, ArrayList<byte[]>> mUnCompletList; //暂时放着不完全的数据
    /**
     * Shared between the receive thread, which adds, and ProcessThread, which removes; every
     * access in this class synchronizes on the list itself.
     */
    private LinkedList<byte[]> mCompleteList; //存放完成数据
    /**
     * Maps a pid to the external-storage file its large transfer is written to, from chunk 0 until
     * its last chunk is handled.
     */
    private HashMap<Integer, String> mFileNameList;
    private Handler mHandler;
    private boolean mException = false;
    public boolean socketExpcetion = true;

    private DataPackageReceiver() {
        if (Debug) {
            DMessage.Dprintf(TAG, "DataPackageReceiver create=====>");
        }

        mDeletedList = new ArrayList<byte[]>();
        mCompleteList = new LinkedList<byte[]>();
        mFileNameList = new HashMap<Integer, String>();
        mUnCompletList = new HashMap<Integer, ArrayList<byte[]>>();
        mThreadStopFlag = true;
    }

    /**
     * Lazily creates the single shared instance with double-checked locking on the class object.
     */
    public static DataPackageReceiver getInstance() {
        if (mReceiver == null) {
            synchronized (DataPackageReceiver.class) {
                if (mReceiver == null) {
                    mReceiver = new DataPackageReceiver();
                }
            }
        }
        return mReceiver;
    }

    public void start() {
        DMessage.Dprintf(TAG, "DataPackageReceiver start=====>");
        // The heartbeat thread is always replaced: the old one is told to stop and a new one
        // counts from zero. Clearing the exception flag afterwards lets the new threads report a
        // failure again.
        if (mHeartBeatThread != null) {
            mHeartBeatThread.setHeartBeatStopFlag(true);
        }
        mHeartBeatThread = new HeartBeatThread();
        mHeartBeatThread.setHeartBeatStopFlag(false);
        mHeartBeatThread.start();
        setException(false);
        // After construction or stop, new worker threads are built. After pause, the existing
        // receive thread is reused with the current mSocket, so a reconnect is setSocket followed
        // by start. setHandler must already have been called, because failures are posted to
        // mHandler.
        if (mThreadStopFlag) {
            mThreadPauseFlag = false;
            mThreadStopFlag = false;
            resume();
        } else {
            mThreadPauseFlag = false;
            if (mReceiveThread != null) {
                mReceiveThread.setSocket(mSocket);
                mReceiveThread.setReceivePauseFlag(false);
            }
        }
    }

    private void resume() {
        DMessage.Dprintf(TAG, "DataPackageReceiver resume=====>");
        // Previous thread objects are no longer referenced here; they end on their own stop flags,
        // which stop has already set.
        mProcessThread = new ProcessThread();
        mProcessThread.start();
        mProcessThread.setProcessStopFlag(false);

        mReceiveThread = new ReceiveThread();
        mReceiveThread.setSocket(mSocket);
        mReceiveThread.start();
        mReceiveThread.setReceivePauseFlag(false);
        mReceiveThread.setReceiveStopFlag(false);
    }

    /**
     * Only the receive thread pauses. ProcessThread keeps draining the queue and the heartbeat
     * keeps counting, so unless an exception is already flagged, a pause longer than the heartbeat
     * interval ends in MSG_ConnException.
     */
    public void pause() {
        DMessage.Dprintf(TAG, "DataPackageReceiver pause=====>");
        mThreadPauseFlag = true;
        if (mReceiveThread != null) {
            mReceiveThread.setReceivePauseFlag(true);
        }
    }

    public void stop() {
        DMessage.Dprintf(TAG, "DataPackageReceiver stop=====>");
        // Threads see their flags only at their next loop check. A receive thread blocked in a
        // socket read ends only when that read returns or throws, for example when the socket is
        // closed.
        mThreadStopFlag = true;
        mThreadPauseFlag = false;
        if (mHeartBeatThread != null) {
            mHeartBeatThread.setHeartBeatStopFlag(true);
        }

        if (mProcessThread != null) {
            mProcessThread.setProcessStopFlag(true);
        }
        if (mReceiveThread != null) {
            mReceiveThread.setReceiveStopFlag(true);
        }

        // Undelivered data in both queues is dropped; files on storage and mFileNameList entries
        // are not touched.
        if (mCompleteList != null) {
            synchronized (mCompleteList) {
                mCompleteList.clear();
            }
        }

        if (mUnCompletList != null) {
            synchronized (mUnCompletList) {
                mUnCompletList.clear();
            }
        }
    }

    public boolean getPauseStatus() {
        return mThreadPauseFlag;
    }

    /**
     * 读取一个子数据包（包头为5个int）
     */
    public void readSubDataPackage(InputStream is) throws IOException {
        // Header fields are read as big-endian ints in the order pid, brotherCount, index,
        // priority, size; priority is only logged. readInt throws EOFException if the stream ends
        // mid-header.
        DataInputStream dis = new DataInputStream(is);
        int pid = dis.readInt();
        // Reported before the chunk is read, so every header with a non-zero pid resets the
        // heartbeat count; a pid of 0 counts as no read. mHeartBeatThread must exist, so start has
        // to run before the first read.
        mHeartBeatThread.setHasReadPackageFlag(pid);
        int brotherCount = dis.readInt();
        int index = dis.readInt();
        int priority = dis.readInt();
        int size = dis.readInt();
        if (Debug) {
            DMessage.Dprintf(
                    TAG,
                    "readSubDataPackage pid=>" + pid + ",seqId=>" + (pid >> 24) + ",brotherCount=>"
                            + brotherCount + ",index=>" + index + ",priority=>" + priority
                            + ",size=>" + size);
        }

        // index runs from 0 to brotherCount, so a multi-chunk package has brotherCount + 1 chunks.
        byte[] originalData = readOriginalData(dis, pid, size, index, brotherCount);
        constructCompleteDataPackage(pid, size, index, brotherCount, originalData);
    }


    /**
     * 读取原始数据
     */
    private byte[] readOriginalData(DataInputStream dis, int pid, int size, int index,
                                    int brotherCount) throws IOException {
        byte[] buffer = new byte[MAX_DATA_RECEIVE];
        int len = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (Debug) {
            DMessage.Dprintf(TAG, "readOriginalData size===>" + size);
        }

        // Chunk length is derived from the total size, with every chunk but the last exactly
        // SUB_PACKAGE_SIZE bytes. With S as that size and size = 2S + 100, brotherCount is 2:
        // chunks 0 and 1 read S bytes each and chunk 2 reads 2S + 100 - 2S = 100. A size below S
        // is read in one piece.
        if (size < ConnTeckConstant.SUB_PACKAGE_SIZE) {
            len = readBlock(dis, buffer, size);
            if (Debug) {
                DMessage
                        .Dprintf(TAG,
                                "readOriginalData size < ConnTeckConstant.SUB_PACKAGE_SIZE=====>");
            }

        } else if (brotherCount == index) {
            int sizeRemain = size - (brotherCount * ConnTeckConstant.SUB_PACKAGE_SIZE);
            len = readBlock(dis, buffer, sizeRemain);
            if (Debug) {
                DMessage
                        .Dprintf(
                                TAG,
                                "readOriginalData size > ConnTeckConstant.SUB_PACKAGE_SIZE is full=====>");
            }
        } else {
            len = readBlock(dis, buffer, ConnTeckConstant.SUB_PACKAGE_SIZE);
            if (Debug) {
                DMessage
                        .Dprintf(
                                TAG,
                                "readOriginalData size > ConnTeckConstant.SUB_PACKAGE_SIZE not full=====>");
            }
        }

        // Copies exactly len bytes, so the returned array fits the chunk rather than the 2800-byte
        // buffer.
        baos.write(buffer, 0, len);
        return baos.toByteArray();
    }

    /**
     * 读取指定长度的数据到缓冲区
     */
    private int readBlock(DataInputStream dis, byte[] buffer, int length) throws IOException {
        // A negative length, such as a final chunk whose computed remainder falls below zero, is
        // rejected along with any length over the buffer. ReceiveThread handles the resulting
        // IOException like a connection failure.
        if (length < 0 || length > buffer.length) {
            throw new IOException("invalid sub package length: " + length);
        }
        // readFully blocks until every byte has arrived and throws EOFException if the stream ends
        // first, so a chunk is never returned partly filled.
        dis.readFully(buffer, 0, length);
        return length;
    }


    /**
     * 如果完整就放到发送队列，否则把数据存放到临时列表中
     */
    private void constructCompleteDataPackage(int pid, int size, int index, int brotherCount,
                                              byte[] originalData) throws IOException {
        // Routing depends only on brotherCount. 0 means a whole package and -1 cancels what has
        // been gathered for this pid. Any other value means one chunk of a multi-chunk package.
        if (brotherCount == 0) {
            processData(pid, originalData);
        } else if (brotherCount == -1) {
            clearUnCompleteData(pid);
        } else {
            saveAndProcessData(pid, size, index, brotherCount, originalData);
        }
    }


    private void processData(int pid, byte[] originalData) {
        // The top byte of pid selects a control call; >> is arithmetic, so a top byte of 0x80 or
        // more yields a negative call id. Clear-buffer also discards chunks buffered for other
        // pids. Heartbeat packages are dropped here, having already reset the timer. Everything
        // else is queued for ProcessThread.
        if ((pid >> 24) == ConnTeckConstant.CALLID_CLEAR_BUFFER) {
            if (mCompleteList != null) {
                synchronized (mCompleteList) {
                    mCompleteList.clear();
                }
            }
            if (mUnCompletList != null) {
                synchronized (mUnCompletList) {
                    mUnCompletList.clear();
                }
            }
            if (Debug) {
                DMessage.Eprintf(TAG, "constructCompleteDataPackage receive clear buffer=====>");
            }
        } else if ((pid >> 24) == ConnTeckConstant.CALLID_HEARTBEAT) {
            if (Debug) {
                DMessage.Dprintf(TAG, "constructCompleteDataPackage a heart beat=====>");
            }
        } else {
            synchronized (mCompleteList) {
                mCompleteList.add(originalData);
            }
            if (Debug) {
                DMessage.Dprintf(TAG, "constructCompleteDataPackage receive a little package=====>");
            }
        }
    }

    private void clearUnCompleteData(int pid) {
        // A recorded file name marks a large transfer, so its partial file is deleted. An unknown
        // or empty name falls through to dropping the in-memory chunks.
        String fileName = mFileNameList.get(pid);
        if (fileName != null && !"".equals(fileName)) {
            if (Debug) {
                DMessage.Dprintf(TAG, "clearUnCompleteData delete file from sdcard=====>");
            }
            deleteFromSDCard(fileName);
        } else {
            if (Debug) {
                DMessage.Dprintf(TAG, "clearUnCompleteData clear data in clearMediumData=====>");
            }
            clearMediumData(pid);
        }
    }

    private void saveAndProcessData(int pid, int size, int index, int brotherCount, byte[] originalData) throws IOException {
        // The 14000 threshold is tested against the total size from the header, not the chunk
        // length, so every chunk of one package takes the same branch.
        if (size <= 14000) {
            if (Debug) {
                DMessage.Dprintf(TAG, "saveAndProcessData=====>");
            }
            // 保存到列表中
            saveMediumData(pid, brotherCount, index, originalData);
        } else {
            // 保存文件
            String fileName;
            // Only chunk 0 supplies the name; later chunks look it up by pid, so chunk 0 must be
            // handled before the others.
            if (index == 0) {
                fileName = getPackageHeader(originalData);
                mFileNameList.put(pid, fileName);
            } else {
                fileName = mFileNameList.get(pid);
            }

            saveToSDCard(fileName, originalData, originalData.length);
            // Besides a chunk that failed to store, unmounted storage also makes the length differ
            // from size, since File.length is 0 for a missing file. So does older content already
            // present in a file of the same name.
            if (index == brotherCount) {
                // a chunk that could not be stored leaves the file short: an error, not a file
                if (new File(Environment.getExternalStorageDirectory(), fileName).length() == size) {
                    ConnTechService.CallbackInterface.onReceive(fileName);
                } else {
                    deleteFromSDCard(fileName);
                    ConnTechService.CallbackInterface.callback_onError(pid,
                            ConnTeckConstant.ERROR_DATA_CHECK_FAIL);
                }
                if (Debug) {
                    DMessage.Dprintf(TAG, "saveAndProcessData save data fileName===>" + fileName);
                }

                // Removing the name ends the transfer for this pid, so a later chunk 0 with the
                // same pid picks a new name.
                mFileNameList.remove(pid);
            }
        }
    }

    // 保存数据到列表中
    private void saveMediumData(int pid, int brotherCount, int index, byte[] originalData) {
        ArrayList<byte[]> pidList;
        // Chunks are kept in arrival order, and index is used only to spot the last one, so the
        // merged result is right only when chunks arrive in index order.
        if (!mUnCompletList.containsKey(pid)) {
            pidList = new ArrayList<byte[]>();
        } else {
            pidList = mUnCompletList.get(pid);
        }
        pidList.add(originalData);
        mUnCompletList.put(pid, pidList);

        // 合并接收到的包
        if (index == brotherCount) {
            // Breaking right after remove is needed: continuing to iterate the HashMap entry set
            // after removing from it would throw ConcurrentModificationException.
            for (Map.Entry<Integer, ArrayList<byte[]>> entry : mUnCompletList.entrySet()) {
                if (entry.getKey() == pid) {
                    ArrayList<byte[]> bytes = entry.getValue();
                    byte[] completeData = DataParser.mergeBytes(bytes);
                    synchronized (mCompleteList) {
                        mCompleteList.add(completeData);
                    }
                    mUnCompletList.remove(pid);
                    break;
                }
            }
        }
    }

    private void clearMediumData(int pid) {
        ArrayList<byte[]> deleteData;
        // Collects the pid's chunks into mDeletedList, then removes the pid entry once per
        // collected chunk; every remove after the first does nothing. A cancel for a pid with no
        // entry leaves the map unchanged.
        for (Map.Entry<Integer, ArrayList<byte[]>> entry : mUnCompletList.entrySet()) {
            if (entry.getKey() == pid) {
                deleteData = entry.getValue();
                mDeletedList.addAll(deleteData);
                if (Debug) {
                    DMessage.Dprintf(TAG, "saveAndProcessData save data pid===>" + pid);
                }

            }
        }

        for (int j = 0; j < mDeletedList.size(); j++) {
            mUnCompletList.remove(pid);
        }
        mDeletedList.clear();
    }


    /**
     * 取数据前12字节的十六进制字符串作为文件名
     */
    private String getPackageHeader(byte[] originalData) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Takes bytes 0 to 11 of chunk 0; ByteArrayOutputStream.write throws
        // IndexOutOfBoundsException when the chunk is shorter than 12 bytes. Two transfers whose
        // first 12 bytes match get the same file name.
        baos.write(originalData, 0, 12);
        byte[] packageHeaders = baos.toByteArray();
        baos.close();
        return DataParser.toHexString(packageHeaders);
    }

    /**
     * 将数据流写入文件
     */
    private void saveToSDCard(String fileName, byte[] originalData, int len) {
        // Nothing is written unless external storage is mounted. The chunk is then lost without an
        // exception, and only the final length check in saveAndProcessData notices.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Debug) {
                DMessage.Dprintf(TAG, "saveToSDCard fileName===>" + fileName);
            }

            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            if (file != null) {
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        if (Debug) {
                            DMessage.Eprintf(TAG, "saveToSDCard createNewFile fail=====>");
                        }

                    }
                }
            }

            // Seeking to the current length appends, which relies on chunks being saved in index
            // order. Open and write errors are only logged, leaving the file short.
            try (RandomAccessFile accessFile = new RandomAccessFile(file, "rw")) {
                long fileLength = accessFile.length();
                accessFile.seek(fileLength);
                accessFile.write(originalData, 0, len);
            } catch (FileNotFoundException e) {
                if (Debug) {
                    DMessage.Eprintf(TAG, "saveToSDCard encount FileNotFoundException=====>");
                }
            } catch (IOException e) {
                if (Debug) {
                    DMessage.Eprintf(TAG, "saveToSDCard encount IOException fail=====>");
                }
            }
        }
    }

    /**
     * 删除SD卡上的临时文件
     */
    private boolean deleteFromSDCard(String fileName) {
        // Returns false for a missing name or a directory; the callers in this class ignore the
        // result.
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (file != null && file.exists() && !file.isDirectory()) {
            return file.delete();
        } else {
            return false;
        }
    }

    public void setSocket(Socket socket) {
        mSocket = socket;
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void setCurrentTvInfo(TvInfo tvInfo) {
        mTvInfo = tvInfo;
    }

    public boolean getException() {
        return mException;
    }

    public void setException(boolean isException) {
        mException = isException;
    }

    /**
     * Polls every 10 ms while the queue is empty and delivers one payload per pass, in queue
     * order.
     */
    class ProcessThread extends Thread {
        private boolean processStopFlag;

        @Override
        public void run() {
            while (!processStopFlag) {
                int size;
                synchronized (mCompleteList) {
                    size = mCompleteList.size();
                }

                if (size == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        if (Debug) {
                            DMessage
                                    .Eprintf(TAG,
                                            "ProcessThread sleep encounter InterruptedException");
                        }
                    }
                } else {
                    if (Debug) {
                        DMessage.Dprintf(TAG, "ProcessThread process data.size===>" + size);
                    }

                    // The callback runs while the mCompleteList lock is held, so the receive
                    // thread blocks on its next enqueue until onReceive returns.
                    synchronized (mCompleteList) {
                        if (mCompleteList != null && mCompleteList.size() > 0) {
                            byte[] originalData = mCompleteList.get(0);
                            if (originalData != null) {
                                ConnTechService.CallbackInterface.onReceive(originalData,
                                        originalData.length);
                            }
                            mCompleteList.remove(0);
                        }
                    }
                }
            }
        }

        public void setProcessStopFlag(boolean stopFlag) {
            processStopFlag = stopFlag;
        }
    }

    /**
     * Reads headers and chunks back to back from one socket stream until stopped. While paused it
     * only sleeps in 10 ms steps.
     */
    class ReceiveThread extends Thread {
        private boolean receivePauseFlag;
        private boolean receiveStopFlag;
        private Socket socket;

        @Override
        public void run() {
            while (!receiveStopFlag) {
                if (receivePauseFlag) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        if (Debug) {
                            DMessage
                                    .Eprintf(TAG,
                                            "ReceiveThread sleep encounter InterruptedException");
                        }
                    }
                } else {
                    try {
                        // Creating a new DataInputStream for every sub-package loses no data,
                        // because DataInputStream does not read ahead of what it returns.
                        readSubDataPackage(socket.getInputStream());
                    } catch (IOException e) {
                        if (Debug) {
                            DMessage.Eprintf(TAG, "ReceiveThread encounter IOException" + e);
                        }
                        boolean hasException = DataPackageSender.getInstance().getException()
                                || DataPackageReceiver.this.getException();
                        // Posts at most one MSG_ConnException per failure episode: not when the
                        // sender or receiver has already flagged an exception, and not during stop
                        // or pause. The thread then pauses itself, and only start, usually after a
                        // new setSocket, resumes it; a failure during stop breaks the loop
                        // instead.
                        if (!hasException && !receiveStopFlag && !receivePauseFlag) {
                            DataPackageReceiver.this.setException(true);
                            if (Debug) {
                                DMessage.Eprintf(TAG, "ReceiveThread send IOException=====>");
                            }
                            Message message = new Message();
                            message.what = ConnTeckConstant.MSG_ConnException;
                            message.obj = mTvInfo;
                            mHandler.sendMessage(message);
                        }
                        if (receiveStopFlag) {
                            if (Debug) {
                                DMessage
                                        .Eprintf(TAG,
                                                "ReceiveThread IOException not send for socketClose activly ");
                            }
                            break;
                        } else {
                            receivePauseFlag = true;
                        }
                    }
                }
            }
            DMessage.Eprintf("TAG", "ReceiveThread terminal=====>");
        }

        public void setSocket(Socket receiveSocket) {
            socket = receiveSocket;
        }

        public void setReceiveStopFlag(boolean stopFlag) {
            receiveStopFlag = stopFlag;
        }

        public void setReceivePauseFlag(boolean pauseFlag) {
            receivePauseFlag = pauseFlag;
        }
    }

    /**
     * Counts one-second sleeps up to HEART_BEAT_TIME. With HEART_BEAT_TIME = N, N sleeps in a row
     * without a read end in MSG_ConnException and the thread stops. It also ends at once when an
     * exception is already flagged or its stop flag is set.
     */
    class HeartBeatThread extends Thread {
        private boolean heartBeatStopFlag;
        private final int HEART_BEAT_TIME = ConnTeckConstant.HEARTBEAT_RECEIVE_INTERVAL_TIME;
        private int hasReadPackage = 0;

        @Override
        public void run() {
            int i;
            while (!heartBeatStopFlag) {
                for (i = 0; i < HEART_BEAT_TIME; i++) {
                    boolean hasException = DataPackageSender.getInstance().getException()
                            || DataPackageReceiver.this.getException();
                    if (!hasException && !heartBeatStopFlag) {
                        // A read since the last pass restarts the count at 0 and clears the flag
                        // before sleeping, so a read that lands during the final sleep still
                        // prevents the report.
                        if (hasReadPackage != 0) {
                            i = 0;
                            hasReadPackage = 0;
                        }
                        if (Debug) {
                            DMessage.Wprintf("TAG",
                                    "HeartBeatTimerTask receive i===>" + i + ",threadIid:"
                                            + this.getId());
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (i == HEART_BEAT_TIME - 1 && hasReadPackage == 0) {
                            if (Debug) {
                                DMessage.Eprintf("TAG",
                                        "HeartBeatTimerTask receive MSG_HeartBeatException=====>");
                            }
                            if (!hasException) {
                                DataPackageReceiver.this.setException(true);
                                if (Debug) {
                                    DMessage
                                            .Eprintf("TAG",
                                                    "HeartBeatTimerTask receive send MSG_HeartBeatException=====>");
                                }
                                Message message = new Message();
                                message.what = ConnTeckConstant.MSG_ConnException;
                                message.obj = mTvInfo;
                                mHandler.sendMessage(message);
                            }
                            heartBeatStopFlag = true;
                            break;
                        }
                    } else {
                        heartBeatStopFlag = true;
                        break;
                    }
                }
            }
            DMessage.Eprintf("TAG", "HeartBeatTimerTask recevie terminal=====>" + this.getId());
        }

        public void setHasReadPackageFlag(int pid) {
            hasReadPackage = pid;
        }

        public void setHeartBeatStopFlag(boolean stopFlag) {
            heartBeatStopFlag = stopFlag;
        }
    }
}
