/*
 * Holds one recommended program airing on a channel: poster URLs, grade, heat degree, and start
 * and end times, parsed from a JSON object by recommendProgramCreator. The parser matches keys
 * against the public string constants, which therefore double as the JSON field names. poster maps
 * to "posterUrl_1", posterThumb to "posterUrl_0" and beginTime to "startTime". The nested
 * PlayChannel reads a smaller channel record with keys of its own.
 */
package com.lenovo.nebula2.pad.epg.agent.entry;

import android.content.ContentValues;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;

/**
 * 热度推荐
 */
public final class RecommendProgram extends IData {

    public String contentId;
    public String contentName;
    public String poster;
    public String posterThumb;
    public int grade;
    /**
     * Kept as the JSON string; it is not parsed into a number.
     */
    public String heatDegree;
    public String channelId;
    public String channelName;
    public String programId;
    /**
     * Stays 0 when "startTime" is absent, unlike ChannelId, whose times default to -1.
     */
    public long beginTime;
    public long endTime;

    public final static Creator<RecommendProgram> recommendProgramCreator = new Creator<RecommendProgram>() {

        @Override
        public RecommendProgram parse(EpgJsonReader reader) throws IOException {
            RecommendProgram r = new RecommendProgram();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // These constants are declared after this creator, but as compile-time constants
                // they already hold their values when parse runs.
                if (CONTENTID.equals(name)) {
                    r.contentId = reader.nextString();
                } else if (CONTENTNAME.equals(name)) {
                    r.contentName = reader.nextString();
                } else if (POSTER.equals(name)) {
                    r.poster = reader.nextString();
                } else if (POSTERTHUMB.equals(name)) {
                    r.posterThumb = reader.nextString();
                } else if (GRADE.equals(name)) {
                    r.grade = reader.nextInt();
                } else if (HEATDEGREE.equals(name)) {
                    r.heatDegree = reader.nextString();
                } else if (CHANNELID.equals(name)) {
                    r.channelId = reader.nextString();
                } else if (CHANNELNAME.equals(name)) {
                    r.channelName = reader.nextString();
                } else if (PROGRAMID.equals(name)) {
                    r.programId = reader.nextString();
                } else if (BEGINTIME.equals(name)) {
                    r.beginTime = reader.nextLong();
                } else if (ENDTIME.equals(name)) {
                    r.endTime = reader.nextLong();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return r;
        }
    };
    public static final String CONTENTID = "contentId";
    public static final String CONTENTNAME = "contentName";
    public static final String POSTER = "posterUrl_1";
    public static final String POSTERTHUMB = "posterUrl_0";
    public static final String GRADE = "grade";
    public static final String HEATDEGREE = "heatDegree";
    public static final String CHANNELID = "channelId";
    public static final String CHANNELNAME = "channelName";
    public static final String PROGRAMID = "programId";
    public static final String BEGINTIME = "startTime";
    public static final String ENDTIME = "endTime";

    /**
     * 直播频道信息实体类
     * <p>
     * 主要用来解析直播频道信息
     * </p>
     */
    public static class PlayChannel {
        public String channelId;
        public String channelName;
        public long beginTime;

        /**
         * Fills this instance rather than a new one and returns it, so a caller can write new
         * PlayChannel().parse(reader). Calling it twice on one object overwrites the fields
         * present in the second JSON object and keeps the rest.
         */
        public PlayChannel parse(EpgJsonReader reader) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // These keys differ from the outer record: "id", "name" and "airtime" replace
                // channelId, channelName and startTime.
                if ("id".equals(name)) {
                    this.channelId = reader.nextString();
                } else if ("name".equals(name)) {
                    this.channelName = reader.nextString();
                } else if ("airtime".equals(name)) {
                    this.beginTime = reader.nextLong();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return this;
        }
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }
}
