/*
 * Streams accelerometer readings to the connected peer. Each sensor event becomes a 12-byte
 * payload holding the three axis values. DataParser.data2Byte wraps that payload with a 24-bit
 * sequence id and DATA_HEADER_PRIORITY2. The result goes to the DataPackageSender singleton, which
 * is typed as a TransferManager. startSensor and stopSensor switch the listener registration on
 * and off, and both may be called repeatedly.
 */
package com.lenovo.pleiades.conntek.func;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lenovo.pleiades.conntek.common.ConnTeckConstant;
import com.lenovo.pleiades.conntek.transfer.DataPackageSender;
import com.lenovo.pleiades.conntek.transfer.TransferManager;
import com.lenovo.pleiades.conntek.utils.DataParser;

public class TabletSensor implements SensorEventListener {
    private Context mContext;
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean mSensorOn = false;
    private int sequenceId = 0;
    private int seqId = 0;

    public TabletSensor(Context context) {
        this.mContext = context;
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public boolean startSensor() {
        if (!mSensorOn) {
            // The listener is registered at SENSOR_DELAY_GAME only while mSensorOn is false, so
            // repeated calls never add a second registration; the method returns true in every
            // case.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            mSensorOn = true;
        }
        return true;
    }

    public boolean stopSensor() {
        if (mSensorOn) {
            sensorManager.unregisterListener(this);
            mSensorOn = false;
        }
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /*
     * Keeps only the low 24 bits of the sequence id.
     */
    public int getSeqId(int sequence_id) {
        int seq = 0;

        seq = seq + 0;
        seq = seq + (sequence_id & 0x00FFFFFF);
        return seq;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // The counter keeps growing and wraps at int overflow, and getSeqId keeps only its low 24
        // bits: 0x01000001 is sent as 1, so ids repeat every 16777216 events.
        sequenceId++;
        seqId = getSeqId(sequenceId);
        // Scaling by 1000 and then casting truncates toward zero: 9.8066 m/s² becomes 9806, and
        // -0.0015 becomes -1.
        int x = (int) (1000 * event.values[0]);
        int y = (int) (1000 * event.values[1]);
        int z = (int) (1000 * event.values[2]);

        // x, y, z scaled by 1000, each as 4 big-endian bytes
        byte[] data = new byte[]{(byte) (x >> 24), (byte) (x >> 16), (byte) (x >> 8), (byte) x,
                (byte) (y >> 24), (byte) (y >> 16), (byte) (y >> 8), (byte) y, (byte) (z >> 24),
                (byte) (z >> 16), (byte) (z >> 8), (byte) z};

        byte[] boxData = DataParser.data2Byte(seqId, ConnTeckConstant.DATA_HEADER_PRIORITY2, 0, 0,
                (byte) 0, data, data.length);
        TransferManager sender = DataPackageSender.getInstance();
        sender.sendDataPackage(boxData, seqId, ConnTeckConstant.DATA_HEADER_PRIORITY2);
    }
}
