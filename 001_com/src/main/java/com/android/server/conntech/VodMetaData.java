/*
 * Holds the identity and play position of one video item. It writes or reads these as a fixed
 * sequence of fields inside a larger message stream that the caller owns.
 */
package com.android.server.conntech;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VodMetaData {

    private VodMetaData() {
    }
    
    public VodMetaData(int vodId, String contentModel, int index, int playPos) {
        mVodId = vodId;
        // A null model keeps the empty default, so writeDataToBytes can always pass it to
        // writeUTF.
        if (contentModel != null) {
            mContentModel = contentModel;
        }
        mIndex = index;
        mPlayPosition = playPos;
    }

    private int mVodId = 0;
    private String mContentModel = "";
    private int mIndex = 0;
    private int mPlayPosition = 0;
    
    public int getVodId() {
        return mVodId;
    }
    
    public String getContentModel() {
        return mContentModel;
    }

    public int getVodIndex() {
        return mIndex;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }
    
    /**
     * Writes id, model, index and position in that order, and createFromBytes reads them in the
     * same order. The size is 14 bytes plus the encoded model, so a model of "ab" gives 16 bytes.
     */
    public void writeDataToBytes(DataOutputStream dos) throws IOException {
        dos.writeInt(mVodId);
        dos.writeUTF(mContentModel);
        dos.writeInt(mIndex);
        dos.writeInt(mPlayPosition);
    }
    
    public static VodMetaData createFromBytes(DataInputStream dis) throws IOException {
        VodMetaData meta = new VodMetaData();

        meta.mVodId = dis.readInt();
        meta.mContentModel = dis.readUTF();
        meta.mIndex = dis.readInt();
        meta.mPlayPosition = dis.readInt();

        return meta;
    }


}
