/*
 * Holds a short abstract text and a link URL read from one JSON object. baikeCreator builds a new
 * instance from an EpgJsonReader positioned at the object's opening brace and skips every key
 * other than "abstract" and "url", so a field whose key is absent stays null.
 */
package com.lenovo.nebula2.pad.epg.agent.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;

public final class Baike extends IData {
    
    /**
     * Holds the value of the JSON key "abstract", which cannot be a field name because abstract is
     * a Java keyword.
     */
    public String  abstractStr;
    public String  url;
    
    public Baike() {
    }
    
    public final static Creator<Baike> baikeCreator = new IData.Creator<Baike>() {

        @Override
        public Baike parse(EpgJsonReader reader) throws IOException {
            Baike b = new Baike();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("abstract".equals(name)) {
                    b.abstractStr = reader.nextString();
                } else if ("url".equals(name)) {
                    b.url = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return b;
        }
    };
    
    public final static Parcelable.Creator<Baike> CREATOR = new Parcelable.Creator<Baike>() {

        @Override
        public Baike createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public Baike[] newArray(int size) {
            return null;
        }
    };
    
    /**
     * Writes only what IData.writeToParcel writes; abstractStr and url do not go into the Parcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
