/*
 * Describes one program in detail, parsed from a JSON object by contentDetailCreator, including
 * its cast as a list of Character built by Character.charCreator from the "actors" array. The
 * nested Type enum holds the numeric program category that ChannelId also uses. toType turns a
 * code into a constant and getValue gives the code back. Type is Parcelable so that ChannelId can
 * write it into a Parcel as a single int.
 */
package com.lenovo.nebula2.pad.epg.agent.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频
 */
public final class ContentDetail extends IData {

    public String contentId;
    public String contentName;// 节目名称
    public String source;// 内容来源
    public String sourceId;// 第三方视源Id
    public int episode;// 剧集
    public int episodeTotal;// 总剧集
    public Type type;// 节目类型

    public String desc;// 节目描述
    /**
     * Null when the JSON object has no "actors" key; an empty array gives an empty list.
     */
    public List<Character> chars;// 角色数组
    public String posterThumb;// 节目缩略图
    public String poster;// 节目大图
    public String language;// 语言
    public String airdate;// 首播时间
    public int grade;// 热播分数
    
    public enum Type implements Parcelable {
        Other(10000),
        Movie(10001),
        Tvplay(10002),
        Varietry(10003),
        Sport(10004),
        /**
         * ChannelId's parser assigns these two from Sport plus a separate sportType key; toType
         * also accepts their codes directly.
         */
        Basketball(100041),
        Football(100042);
        
        private int value = -1;
        
        Type(int value) {
            this.value = value;
        }
        
        Type(Parcel in) {
        	value = in.readInt();
        }
        
        public int getValue() {
            return value;
        }

        /**
         * Any unlisted code, 10000 and 0 among them, returns Other, so the result is never null;
         * for example 10003 gives Varietry.
         */
        public static Type toType(int type) {
            switch (type) {
                case 10001:
                    return Movie;
                case 10002:
                    return Tvplay;
                case 10003:
                    return Varietry;
                case 10004:
                    return Sport;
                case 100041:
                    return Basketball;
                case 100042:
                    return Football;
                default:
                    return Other;
            }
        }

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the int code is written; CREATOR reads it back through toType, so a reader gets
			// the same constant.
			dest.writeInt(value);
		}
		
		public static final Parcelable.Creator<Type> CREATOR = new Parcelable.Creator<Type>() {

	        public Type createFromParcel(Parcel source) {
	            return toType(source.readInt());
	        }

	        public Type[] newArray(int size) {
	            return null;
	        }
	    };
    }
    
    public final static Creator<ContentDetail> contentDetailCreator = new Creator<ContentDetail>() {
        
        @Override
        public ContentDetail parse(EpgJsonReader reader) throws IOException {
            // Each matched key overwrites its field, so a repeated key keeps its last value.
            // Unmatched keys are consumed with skipValue so that the reader stays on the next
            // name.
            ContentDetail c = new ContentDetail();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("id".equals(name)) {
                    c.contentId = reader.nextString();
                } else if ("name".equals(name)) {
                    c.contentName = reader.nextString();
                } else if ("source".equals(name)) {
                    c.source = reader.nextString();
                } else if ("sourceId".equals(name)) {
                    c.sourceId = reader.nextString();
                } else if ("episode".equals(name)) {
                    c.episode = reader.nextInt();
                } else if ("episodeTotal".equals(name)) {
                    c.episodeTotal = reader.nextInt();
                } else if("type".equals(name)) {
                    c.type = Type.toType(reader.nextInt());
                } else if ("description".equals(name)) {
                    c.desc = reader.nextString();
                } else if ("posterUrl_0".equals(name)) {
                    c.posterThumb = reader.nextString();
                } else if ("posterUrl_1".equals(name)) {
                    c.poster = reader.nextString();
                } else if ("language".equals(name)) {
                    c.language = reader.nextString();
                } else if ("airdate".equals(name)) {
                    c.airdate = reader.nextString();
                } else if ("grade".equals(name)) {
                    c.grade = reader.nextInt();
                } else if ("actors".equals(name)) {
                    // Every array element must be a JSON object, because charCreator begins with
                    // beginObject; the loop stops when hasNext reports the end of the array.
                    c.chars = new ArrayList<Character>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        c.chars.add(Character.charCreator.parse(reader));
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return c;
        }
    };
}
