/*
 * Holds one news list entry, parsed from a JSON object by SinaEtCreator: an id, a title, a display
 * order and a publish time. Keys the parser does not match are skipped.
 */
package com.lenovo.nebula2.pad.epg.agent.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;

/**
 * 新浪娱乐
 */
public final class SinaEntertainment extends IData {
    
    public String id;
    /**
     * SinaEtCreator has no key for this field, so it leaves contentId null.
     */
    public String contentId;
    public String title;
    /**
     * Filled from the JSON key "order"; stays 0 when the key is absent.
     */
    public int showOrder;
    public long pubDate;
    
    public SinaEntertainment() {
    }
    
    public final static Creator<SinaEntertainment> SinaEtCreator = new IData.Creator<SinaEntertainment>() {

        @Override
        public SinaEntertainment parse(EpgJsonReader reader) throws IOException {
            SinaEntertainment se = new SinaEntertainment();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("id".equals(name)) {
                    se.id = reader.nextString();
                } else if ("title".equals(name)) {
                    se.title = reader.nextString();
                } else if ("order".equals(name)) {
                    se.showOrder = reader.nextInt();
                } else if ("pubDate".equals(name)) {
                    // Read as a JSON number through nextLong; a missing key leaves 0.
                    se.pubDate = reader.nextLong();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return se;
        }
    };
    
    public final static Parcelable.Creator<SinaEntertainment> CREATOR = new Parcelable.Creator<SinaEntertainment>() {

        public SinaEntertainment createFromParcel(Parcel source) {
            return null;
        }

        public SinaEntertainment[] newArray(int size) {
            return null;
        }
    };
    
    /**
     * Writes only what IData.writeToParcel writes; none of this class's fields go into the Parcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
