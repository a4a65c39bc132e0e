/*
 * Holds a TV package name, a pad state int and a pad package name. writeDataToBytes writes them in
 * the order UTF, int, UTF, and createFromBytes reads them back in that same order.
 */
package com.android.server.conntech;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class AppInfo implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private static String className = "AppInfo";
    /**
     * Both strings default to empty rather than null, and the constructor keeps that default when
     * it is given null, because writeUTF throws on a null string.
     */
    private String mTvPackageName = "";
    private int mPadState = 0;
    private String mPadPackageName = "";
    
    /**
     * Only createFromBytes uses this constructor, and it then sets each field straight from the
     * stream.
     */
    private AppInfo() { }
    
    public AppInfo(String TvPackageName, int PadState, String PadPackageName) {
        if (TvPackageName != null) {
            mTvPackageName = TvPackageName;
        }
        mPadState = PadState;
        if (PadPackageName != null) {
            mPadPackageName = PadPackageName;
        } 
    }
    
    public String getTvPackageName() {
        return mTvPackageName;
    }
    
    public int getPadState() {
        return mPadState;
    }
    
    public String getPadPackageName() {
        return mPadPackageName;
    }
    
    /**
     * The field order must match createFromBytes exactly, or every field read after the first
     * mismatch is misaligned.
     */
    public void writeDataToBytes(DataOutputStream os) throws IOException {
        os.writeUTF(mTvPackageName);
        os.writeInt(mPadState);
        os.writeUTF(mPadPackageName);
    }
    /**
     * If the stream ends early, readUTF or readInt throws EOFException to the caller and no
     * partial AppInfo is returned.
     */
    public static AppInfo createFromBytes(DataInputStream source) throws IOException {
        DMessage.Dprintf(className, "createFromBytes");
        AppInfo meta = new AppInfo();
        meta.mTvPackageName = source.readUTF();
        DMessage.Dprintf(className, "meta.mTvPackageName " + meta.mTvPackageName);
        meta.mPadState = source.readInt();
        DMessage.Dprintf(className, "meta.mPadState " + meta.mPadState);
        meta.mPadPackageName = source.readUTF();
        DMessage.Dprintf(className, "meta.mPadPackageName " + meta.mPadPackageName);
        return meta;
    }
    
}
