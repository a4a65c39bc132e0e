/*
 * Holds the full body of a news item: an id, a title, a publish time, the text and a list of
 * pictures with captions. SinaEtDetailCreator reads the outer JSON object and hands the value of
 * "pic" to parsePic. parsePic accepts either null or an array of objects and builds one
 * SinaEntertainmentPic for each element.
 */
package com.lenovo.nebula2.pad.epg.agent.entry;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonToken;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SinaEntertainmentDetail extends IData {
    
    public String id;
    public String title;
    public long pubDate;
    /**
     * Filled from the JSON key "content".
     */
    public String desc;
    
    /**
     * Null both when the "pic" key is absent and when its value is JSON null; an empty array gives
     * an empty list.
     */
    public List<SinaEntertainmentPic> pics;

    public final static Creator<SinaEntertainmentDetail> SinaEtDetailCreator = new IData.Creator<SinaEntertainmentDetail>() {

        @Override
        public SinaEntertainmentDetail parse(EpgJsonReader reader)
                throws IOException {
            SinaEntertainmentDetail sed = new SinaEntertainmentDetail();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("id".equals(name)) {
                    sed.id = reader.nextString();
                } else if ("title".equals(name)) {
                    sed.title = reader.nextString();
                } else if ("pubDate".equals(name)) {
                    sed.pubDate = reader.nextLong();
                } else if ("content".equals(name)) {
                    sed.desc = reader.nextString();
                } else if ("pic".equals(name)) {
                    sed.pics = parsePic(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return sed;
        }

        // Peeks at the next token without consuming it to tell null from an array. Example:
        // [{"pic":"a.jpg","alt":"x"},{"alt":"y"}] gives two pics, and the second has url null and
        // desc "y".
        private List<SinaEntertainmentPic> parsePic(EpgJsonReader reader) throws IOException {
            if(reader.peek() != JsonToken.NULL) {
                List<SinaEntertainmentPic> pics = new ArrayList<SinaEntertainmentPic>();
                reader.beginArray();
                while (reader.hasNext()) {
                    SinaEntertainmentPic pic = new SinaEntertainmentPic();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        // Inside each element, "pic" holds the picture URL and "alt" its caption;
                        // other keys are skipped so that the reader stays on the next name.
                        if ("pic".equals(name)) {
                            pic.url = reader.nextString();
                        } else if ("alt".equals(name)) {
                            pic.desc = reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    pics.add(pic);
                }
                reader.endArray();
                return pics;
            }
            return null;
        }
    };

    public final static Parcelable.Creator<SinaEntertainmentDetail> CREATOR = new Parcelable.Creator<SinaEntertainmentDetail>() {

        public SinaEntertainmentDetail createFromParcel(Parcel source) {
            return null;
        }

        public SinaEntertainmentDetail[] newArray(int size) {
            return null;
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Plain holder for one picture; it has no parser of its own and is filled only inside
     * parsePic.
     */
    public static class SinaEntertainmentPic {
        public String url;
        public String desc;
    }
}
