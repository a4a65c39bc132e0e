/*
 * Describes one channel and the program airing on it, and moves that record between three forms:
 * JSON parsed by channelIdCreator, a Parcel through the Parcel constructor and writeToParcel, and
 * a semicolon-joined string through toString and FromString. The Parcel constructor must read
 * fields in the order writeToParcel writes them, and FromString must read the 15 positions in the
 * order toString appends them. The two pairs use different orders: programId comes first in the
 * Parcel and channelId first in the string. Equality and hashing go by contentId alone, with "-1"
 * marking a missing content id.
 */
package com.lenovo.nebula2.pad.epg.agent.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;

/**
 * 频道id实体类
 */
public final class ChannelId extends IData {
    
    public String programId = "";// 频道所属的节目id
    public String channelId = "";// 频道id
    public String channelName = "";// 频道名称
    public String contentName = "";// 节目名称
    /**
     * Starts as DEFAULT_CONTENTID, and the JSON parser resets a null or empty "contentId" to it,
     * so equals can tell a real id from none.
     */
    public String contentId = DEFAULT_CONTENTID;// 节目id
    public String subContentId = "";
    public ContentDetail.Type type = ContentDetail.Type.Other; // 节目类型
    public int votes = 0;// 推荐节目海选投票数
    public String posterThumb = "";// 频道缩略图
    public String poster = "";// 频道大图
    public int grade = 0;// 热播分数
    public String heatDegree = "0.0";// 热度
    public long beginTime = -1;// 直播开始时间
    public long endTime = -1;// 直播结束时间
    public int isHot = 0;// 是否是热播节目，0表示非热播，1表示热播
    
    /**
     * 默认掩码内容ID，当contentId为该ID时认为contentId不可用
     */
    private static final String DEFAULT_CONTENTID = "-1";
    
    public final static Creator<ChannelId> channelIdCreator = new Creator<ChannelId>() {
        
        @Override
        public ChannelId parse(EpgJsonReader reader) throws IOException {
            ChannelId c = new ChannelId();
            // Holds "sportType" until the whole object is read, because keys may arrive in any
            // order and the refinement below also needs contentType; -1 means the key was absent.
            int sport = -1;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("channelId".equals(name)) {
                    c.channelId = reader.nextString();
                } else if ("programId".equals(name)) {
                    c.programId = reader.nextString();
                } else if ("channelName".equals(name)) {
                    c.channelName = reader.nextString();
                } else if ("contentId".equals(name)) {
                    c.contentId = reader.nextString();
                    if(c.contentId == null || c.contentId.isEmpty()) {
                        c.contentId = DEFAULT_CONTENTID;
                    }
                } else if ("subContentId".equals(name)) {
                    c.subContentId = reader.nextString();
                } else if ("contentName".equals(name)) {
                    c.contentName = reader.nextString();
                } else if ("contentType".equals(name)) {
                    c.type = ContentDetail.Type.toType(reader.nextInt());
                } else if("sportType".equals(name)) {
                	sport = reader.nextInt();
                } else if ("voteNumber".equals(name)) {
                    c.votes = reader.nextInt();
                } else if ("posterUrl_1".equals(name)) {
                    c.poster = reader.nextString();
                } else if ("posterUrl_0".equals(name)) {
                    c.posterThumb = reader.nextString();
                } else if ("grade".equals(name)) {
                    c.grade = reader.nextInt();
                } else if ("heatDegree".equals(name)) {
                    c.heatDegree = reader.nextString();
                } else if ("startTime".equals(name)) {
                    c.beginTime = reader.nextLong();
                } else if ("endTime".equals(name)) {
                    c.endTime = reader.nextLong();
                } else if ("isHot".equals(name)) {
                    c.isHot = reader.nextInt();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            //对体育类型进行处理
            if(sport >= 0 && c.type == ContentDetail.Type.Sport) {
            	if(sport == 0) {
            		c.type = ContentDetail.Type.Basketball;
            	}else if(sport == 1) {
            		c.type = ContentDetail.Type.Football;
            	}
            }
            return c;
        }
    };
    
    public final static Parcelable.Creator<ChannelId> CREATOR = new Parcelable.Creator<ChannelId>() {

        public ChannelId createFromParcel(Parcel source) {
            return new ChannelId(source);
        }

        public ChannelId[] newArray(int size) {
            return new ChannelId[size];
        }
    };
    
    public ChannelId() {
    }
    
    /**
     * Reads in the same order writeToParcel writes; changing one side without the other shifts
     * every later field.
     */
    public ChannelId(Parcel in) {
        programId = in.readString();
        channelId =  in.readString();
        channelName =  in.readString();
        contentId =  in.readString();
        subContentId = in.readString();
        contentName =  in.readString();
        // Resolves to ContentDetail.Type.CREATOR, which reads the written int and maps it back
        // through toType.
        type = in.readParcelable(ContentDetail.Type.class.getClassLoader());
        votes =  in.readInt();
        posterThumb =  in.readString();
        poster =  in.readString();
        grade =  in.readInt();
        heatDegree =  in.readString();
        beginTime =  in.readLong();
        endTime =  in.readLong();
        isHot = in.readInt();
    }
    
    /**
     * Rebuilds an instance from toString output. It returns null for null or empty input, when
     * splitting on ";" does not give exactly 15 parts, or when a numeric part fails to parse. The
     * separator is not escaped, so a name containing ";" yields more than 15 parts and is
     * rejected.
     */
    public static ChannelId FromString(String str) {
        ChannelId c = new ChannelId();
        if (null == str || str.isEmpty()) {
            return null;
        } else {
            String[] values = str.split(";");
            if (null == values || values.length != 15) {
                return null;
            }
            c.channelId = values[0];
            c.channelName = values[1];
            c.contentId = values[2];
            c.programId = values[3];
            c.subContentId = values[4];
            c.contentName = values[5];
            try {
                c.votes = Integer.valueOf(values[6]);
                // values[7] holds the int from Type.getValue(), which toType turns back into a
                // constant; for example "100041" gives Basketball.
                c.type = ContentDetail.Type.toType(Integer.valueOf(values[7]));
                c.posterThumb = values[8];
                c.poster = values[9];
                c.grade = Integer.valueOf(values[10]);
                c.heatDegree = values[11];
                c.beginTime = Long.valueOf(values[12]);
                c.endTime = Long.valueOf(values[13]);
                c.isHot = Integer.valueOf(values[14]);
            } catch(NumberFormatException e) {
                return null;
            }
        }       
        return c;
    }
    
    @Override
    public String toString() {
        // Joins the 15 fields with ";" in the order FromString reads them; a null string field is
        // appended as the text "null".
        StringBuilder sb = new StringBuilder();
        sb.append(channelId).append(";");
        sb.append(channelName).append(";");
        sb.append(contentId).append(";");
        sb.append(programId).append(";");
        sb.append(subContentId).append(";");
        sb.append(contentName).append(";");
        sb.append(votes).append(";");
        sb.append(type.getValue()).append(";");
        sb.append(posterThumb).append(";");
        sb.append(poster).append(";");
        sb.append(grade).append(";");
        sb.append(heatDegree).append(";");
        sb.append(beginTime).append(";");
        sb.append(endTime).append(";");
        sb.append(isHot);
        return sb.toString();
    }

    /**
     * Equal only when o is a ChannelId and both contentIds are the same non-null string other than
     * "-1". For example, two records with contentId "123" on different channels are equal, while
     * two records with "-1" are not.
     */
    @Override
    public boolean equals(Object o) {
        // 两者都是默认内容ID时视为不相等
        return (null != o && null != contentId && o instanceof ChannelId)
                && !(DEFAULT_CONTENTID.equals(contentId) && DEFAULT_CONTENTID.equals(((ChannelId)o).contentId))
                && contentId.equals(((ChannelId)o).contentId);
    }
    
    /**
     * Hashes contentId, the field equals() compares. A null or empty contentId gives the constant 42.
     */
    public int hashCode() {
        return (contentId != null && !contentId.isEmpty()) ? contentId.hashCode() : 42;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 15 values; type goes in as a nested Parcelable, which Type.writeToParcel stores
        // as its int code.
        dest.writeString(programId);
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeString(contentId);
        dest.writeString(subContentId);
        dest.writeString(contentName);
        dest.writeParcelable(type, flags);
        dest.writeInt(votes);
        dest.writeString(posterThumb);
        dest.writeString(poster);
        dest.writeInt(grade);
        dest.writeString(heatDegree);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(isHot);
    }

}
