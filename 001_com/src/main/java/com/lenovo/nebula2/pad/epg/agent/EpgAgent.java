/*
 * Static client for a backend's EPG endpoints. Each public method checks its ids, builds a Param
 * with a URL under Constants.DOMAIN, form entries and often a contentId header, and sends it with
 * a Post. It then either returns the raw response text or parses it with EpgJsonReader into entry
 * objects. Constants.DOMAIN is shared mutable state read at every call, so initIp, which rewrites
 * it, must run before the requests it should affect. Parsed list responses share one pattern: open
 * the top object, read a "list" array with the entry type's creator, and close the reader in
 * finally. Snapshot recognition calls all go through identifyProgramMultiInner, and the
 * single-result forms keep only the first element via ignoreChannel.
 */
package com.lenovo.nebula2.pad.epg.agent;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.util.JsonToken;

import com.lenovo.nebula2.pad.epg.agent.entry.Baike;
import com.lenovo.nebula2.pad.epg.agent.entry.ChannelId;
import com.lenovo.nebula2.pad.epg.agent.entry.ContentDetail;
import com.lenovo.nebula2.pad.epg.agent.entry.ContentDetail.Type;
import com.lenovo.nebula2.pad.epg.agent.entry.RecommendProgram;
import com.lenovo.nebula2.pad.epg.agent.entry.SinaEntertainment;
import com.lenovo.nebula2.pad.epg.agent.entry.SinaEntertainmentDetail;
import com.lenovo.nebula2.pad.epg.agent.entry.Vod;
import com.lenovo.nebula2.pad.epg.agent.entry.Vote;
import com.lenovo.nebula2.pad.epg.agent.exceptions.BackendException;
import com.lenovo.nebula2.pad.epg.agent.exceptions.NoConnException;
import com.lenovo.nebula2.pad.epg.agent.exceptions.TimeoutException;
import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;
import com.lenovo.nebula2.pad.epg.agent.json.JsonReaderFactory;
import com.lenovo.nebula2.pad.epg.agent.log.Log;
import com.lenovo.nebula2.pad.epg.agent.methods.Proxy;
import com.lenovo.nebula2.pad.epg.agent.methods.Proxy.Post;
import com.lenovo.nebula2.pad.epg.agent.methods.Proxy.Post.Param;
import com.lenovo.nebula2.pad.epg.agent.utils.Constants;
import com.lenovo.nebula2.pad.epg.agent.utils.NetworkUtils;
import com.lenovo.nebula2.pad.epg.agent.utils.SystemInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a tool for fetch epg data, it's the highest level class. Implement by JSON, For further
 * information about JSON, read <a href="http://www.json.org/">JSON</a>
 */
public final class EpgAgent {
    private static final String TAG = EpgAgent.class.getSimpleName();

    @Deprecated
    public static void initIp(Context context) {
        init(context);
        Cursor cursor = null;
        ContentProviderClient client = null;
        try {
            Uri uri = Uri.parse("content://com.le.xxl/ip");
            client = context.getContentResolver().acquireContentProviderClient(uri);
            cursor = client.query(uri, null, null, null, null);
            // A fresh cursor sits at position -1 and move is relative, so moving by the row count
            // lands on the last row: with 3 rows, -1 + 3 = 2. With 0 rows the cursor stays at -1,
            // getString throws, and the catch absorbs it.
            cursor.move(cursor.getCount());
            // Columns 1 and 2 are read as ip and port; column 0 is not read.
            String ip = cursor.getString(1);
            String port = cursor.getString(2);
            Constants.DOMAIN = "http://" + ip + ":" + port + "/ics/1.0/outer";
            Log.d(TAG, "set agent ip = " + Constants.DOMAIN);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (client != null)
                client.release();
        }
    }

    /**
     * Reads the app version code and name for a process id, plus the device id, from SystemInfo,
     * and hands them to Proxy's static setters before any request is made.
     */
    public static void init(Context context) {
        // Binder.getCallingPid gives the pid of the process whose binder call is being handled;
        // outside such a call it is this process's own pid.
        int pid = Binder.getCallingPid();
        Proxy.setVersionCode(String.valueOf(SystemInfo.getVersionCode(context, pid)));
        Proxy.setVersionName(SystemInfo.getVersionName(context, pid));
        Proxy.setDeviceId(SystemInfo.getDeviceId(context));
    }

    public static boolean networkIsOk(Context context) {
        return NetworkUtils.isConnected(context);
    }

    /**
     * Throwing counterpart of networkIsOk: lack of connection surfaces as NoConnException instead
     * of false.
     */
    public static void networkIsOkOrThrow(Context context) throws NoConnException {
        NetworkUtils.isConnectedOrThrow(context);
    }

    /**
     * 
     * 详情页面信息
     * 
     * @param id
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static ContentDetail getContentDetail(String id, String... subContentId)
            throws TimeoutException, IOException, BackendException {
        ContentDetail cd = null;
        // A null or empty id returns null without any network request.
        if (id == null || id.isEmpty()) {
            return cd;
        }

        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/epg/detail");
        // The id goes both in a header and in the form body, as in most contentId endpoints below.
        param.addHeader("contentId", id);
        param.addEntry("contentId", id);
        // Only the first varargs value is sent and extra ones are ignored; calling with none omits
        // subContentId entirely.
        if (subContentId != null && subContentId.length > 0) {
            param.addEntry("subContentId", subContentId[0]);
        }
        String data = new Post<>().request(param);
        // A null or empty body yields null rather than an exception.
        if (data != null && !data.isEmpty()) {
            EpgJsonReader reader = JsonReaderFactory.openReader(data);
            try {
                reader.beginObject();
                // Unlike the list endpoints, every top-level field is walked, so contentInfo is
                // found wherever it sits. If it repeats, the last one wins; if it is absent or
                // null, the result stays null.
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if ("contentInfo".equals(name) && reader.peek() != JsonToken.NULL) {
                        cd = ContentDetail.contentDetailCreator.parse(reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException e) {
                e.printStackTrace();
                throw new BackendException();
            } finally {
                JsonReaderFactory.closeReader(reader);
            }
        }
        return cd;
    }

    /**
     * 首页推荐接口
     * 
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static List<RecommendProgram> getRecommendPrograms()
            throws TimeoutException, IOException, BackendException {
        // Returns null when the body is empty or the first field is not a non-null "list", and an
        // empty list for "list": [], so callers must handle both.
        List<RecommendProgram> programList = null;
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/epg/ranking");
        String data = new Post<>().request(param);
        if (data == null || data.isEmpty()) {
            return programList;
        }
        EpgJsonReader reader = JsonReaderFactory.openReader(data);
        try {
            // only the first field of the response object is read
            reader.beginObject();
            String name = reader.nextName();
            if ("list".equals(name) && reader.peek() != JsonToken.NULL) {
                programList = new ArrayList<RecommendProgram>();
                reader.beginArray();
                while (reader.hasNext()) {
                    // Each parse call consumes one array element; the loop stops when hasNext
                    // reaches the closing bracket.
                    programList.add(RecommendProgram.recommendProgramCreator.parse(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            throw new BackendException();
        } finally {
            JsonReaderFactory.closeReader(reader);
        }
        return programList;
    }

    /**
     * 工作站推荐接口
     * 
     * @param snapshot
     * @return
     * @throws TimeoutException
     * @throws BackendException
     */
    public static List<ChannelId> getRecommendChannels(byte[] snapshot)
            throws TimeoutException, BackendException {
        // Shares identifyProgramMultiInner with the recognition calls, so it posts raw snapshot
        // bytes instead of form entries, and a JSON read error returns whatever was parsed instead
        // of throwing.
        String url = Constants.DOMAIN + "/epg/ranking/icon";
        return identifyProgramMultiInner(url, snapshot);
    }

    /**
     * 关联推荐接口
     * 
     * @param id
     * @param type
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static List<Vod> getRecommendVods(String id, Type type)
            throws TimeoutException, IOException, BackendException {
        List<Vod> vods = null;
        // Type is required here because it selects the contentType entry.
        if (id == null || id.isEmpty() || type == null) {
            return vods;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/vod/related");
        param.addHeader("contentId", id);
        param.addEntry("contentId", id);
        Type extype = type;
        // Football and Basketball are sent as Sport, so a Basketball detail asks for related vods
        // with Sport's value; every other type is sent as its own value.
        if (type == Type.Football || type == Type.Basketball) {
            extype = Type.Sport;
        }
        // The value is boxed as a Long, unlike the string entries used by the other methods.
        param.addEntry("contentType", Long.valueOf(extype.getValue()));

        String data = new Post<>().request(param);
        if (data == null || data.isEmpty()) {
            return vods;
        }
        EpgJsonReader reader = JsonReaderFactory.openReader(data);
        try {
            // only the first field of the response object is read
            reader.beginObject();
            String name = reader.nextName();
            if ("list".equals(name) && reader.peek() != JsonToken.NULL) {
                vods = new ArrayList<Vod>();
                reader.beginArray();
                while (reader.hasNext()) {
                    vods.add(Vod.vodCreator.parse(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            throw new BackendException();
        } finally {
            JsonReaderFactory.closeReader(reader);
        }
        return vods;
    }

    /**
     * 获取投票统计信息
     * 
     * @param contentId
     * @return
     * @throws TimeoutException
     * @throws BackendException
     * @throws IOException
     */
    public static List<Vote> getVoteTrends(String contentId)
            throws TimeoutException, IOException, BackendException {
        // Same null, empty-list and error rules as getRecommendPrograms, with Vote entries.
        List<Vote> votes = null;
        if (contentId == null || contentId.isEmpty()) {
            return votes;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/system/vote/content");
        param.addEntry("contentId", contentId);
        param.addHeader("contentId", contentId);

        String data = new Post<>().request(param);
        if (data == null || data.isEmpty()) {
            return votes;
        }
        EpgJsonReader reader = JsonReaderFactory.openReader(data);
        try {
            // only the first field of the response object is read
            reader.beginObject();
            String name = reader.nextName();
            if ("list".equals(name) && reader.peek() != JsonToken.NULL) {
                votes = new ArrayList<Vote>();
                reader.beginArray();
                while (reader.hasNext()) {
                    votes.add(Vote.voteCreator.parse(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            throw new BackendException();
        } finally {
            JsonReaderFactory.closeReader(reader);
        }
        return votes;
    }

    /**
     * 
     * 问题投票
     * 
     * @param contentId
     * @param questionId
     * @param optionId
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static Vote vote(String contentId, int questionId, int optionId)
            throws TimeoutException, IOException, BackendException {
        // Uses the Post overload that parses the response itself with Vote.voteCreator and returns
        // a list; the first element is the result. Null comes back for an empty contentId or an
        // empty result list.
        Vote v = null;
        if (contentId == null || contentId.isEmpty()) {
            return v;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/system/vote/result");
        param.addHeader("contentId", contentId);
        param.addEntry("contentId", contentId);
        // Numeric ids are sent as decimal strings, e.g. questionId 7 becomes "7".
        param.addEntry("questionId", String.valueOf(questionId));
        param.addEntry("optionId", String.valueOf(optionId));

        List<Vote> results = new Post<Vote>().request(param, Vote.voteCreator);

        if (results != null && results.size() > 0) {
            v = results.get(0);
        }
        return v;
    }

    /**
     * 足球实时信息接口
     * 
     * @param contentId
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static String getFootballRealTime(String contentId, boolean isHead)
            throws TimeoutException, IOException, BackendException {
        // Returns the raw response text unparsed, leaving JSON handling to the caller; null for an
        // empty contentId.
        String data = null;
        if (contentId == null || contentId.isEmpty()) {
            return data;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/sport/football/realtime");
        param.addEntry("contentId", contentId);
        // The contentId header is optional here and controlled by isHead, while the body entry is
        // always sent.
        if (isHead) {
            param.addHeader("contentId", contentId);
        }

        data = new Post<>().request(param);

        return data;
    }

    /**
     * 足球其他接口
     * 
     * @param contentId
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static String getFootballOther(String contentId, String leagueType)
            throws TimeoutException, IOException, BackendException {
        String data = null;
        // Both contentId and leagueType are required; if either is missing, null is returned
        // without a request. No contentId header is added.
        if (contentId == null || contentId.isEmpty() || leagueType == null || leagueType.isEmpty()) {
            return data;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/sport/football/other");
        param.addEntry("contentId", contentId);
        param.addEntry("leagueType", leagueType);

        data = new Post<>().request(param);

        return data;
    }

    /**
     * 篮球明星球员接口
     * 
     * @param contentId
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static String getBasketballStar(String contentId)
            throws TimeoutException, IOException, BackendException {
        // Raw text result, with contentId in both the header and the body.
        String data = null;
        if (contentId == null || contentId.isEmpty()) {
            return data;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/sport/basketball/stat/player");
        param.addEntry("contentId", contentId);
        param.addHeader("contentId", contentId);

        data = new Post<>().request(param);

        return data;
    }

    /**
     * 篮球其他接口
     * 
     * @param contentId
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static String getBasketballOther(String contentId)
            throws TimeoutException, IOException, BackendException {
        // Unlike the star and team calls, this one sends no contentId header.
        String data = null;
        if (contentId == null || contentId.isEmpty()) {
            return data;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/sport/basketball/other");
        param.addEntry("contentId", contentId);

        data = new Post<>().request(param);

        return data;
    }

    /**
     * 篮球队伍数据
     * 
     * @param contentId
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static String getBasketballTeam(String contentId)
            throws TimeoutException, IOException, BackendException {
        // Same shape as getBasketballStar; only the path differs.
        String data = null;
        if (contentId == null || contentId.isEmpty()) {
            return data;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/sport/basketball/stat/team");
        param.addEntry("contentId", contentId);
        param.addHeader("contentId", contentId);

        data = new Post<>().request(param);

        return data;
    }

    /**
     * 百科搜索接口
     * 
     * @param key
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static Baike searchBaike(String key)
            throws TimeoutException, IOException, BackendException {
        // Post parses the response with baikeCreator; the first match is returned, or null if the
        // key is empty or nothing comes back.
        Baike baike = null;
        if (key == null || key.isEmpty()) {
            return baike;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/thirdparty/baike/lemma");

        if (key != null && !key.isEmpty()) {
            param.addEntry("key", key);
        }

        List<Baike> bks = new Post<Baike>().request(param, Baike.baikeCreator);
        if (bks != null && bks.size() > 0) {
            baike = bks.get(0);
        }
        return baike;
    }

    /**
     * 识别直播频道ID
     * 
     * @param channelid
     * @return
     * @throws TimeoutException
     * @throws BackendException
     * @throws IOException
     */
    public static ChannelId identifyProgram(String channelid)
            throws TimeoutException, BackendException, IOException {
        // Looks a channel up by id string instead of by image. Post parses the response with
        // channelIdCreator, and ignoreChannel reduces it to its first entry.
        ChannelId identifyResult = null;
        if (channelid == null || channelid.isEmpty()) {
            return identifyResult;
        }
        String url = Constants.DOMAIN + "/channel/detail";
        Param param = new Param();
        param.setUrl(url);
        param.addEntry("channelId", channelid);
        List<ChannelId> datas = new Post<ChannelId>().request(param,
                ChannelId.channelIdCreator);
        identifyResult = ignoreChannel(datas);
        return identifyResult;
    }

    /**
     * 识别直播频道
     * 
     * @param snapshot the image byte array
     * @throws TimeoutException, BackendException
     */
    public static ChannelId identifyProgram(byte[] snapshot) throws TimeoutException,
            BackendException {
        // Single-result form of identifyProgramMulti: the first candidate, or null.
        List<ChannelId> datas = identifyProgramMulti(snapshot);
        return ignoreChannel(datas);
    }

    /**
     * Same as identifyProgram(byte[]) but through the /channel/identify/hk path.
     */
    public static ChannelId identifyProgramHK(byte[] snapshot) throws TimeoutException,
            BackendException {
        List<ChannelId> datas = identifyProgramHKMulti(snapshot);
        return ignoreChannel(datas);
    }

    /**
     * Keeps only the first entry and returns null for a null or empty list.
     */
    private static ChannelId ignoreChannel(List<ChannelId> datas) {
        ChannelId identifyResult = null;
        if (datas != null && datas.size() > 0) {
            identifyResult = datas.get(0);
        }
        return identifyResult;
    }

    /*************************************************************
     * 
     * 多频道识别相关
     */
    public static List<ChannelId> identifyProgramMulti(byte[] snapshot) throws TimeoutException,
            BackendException {
        // Returns all candidates in response order, or null if the body is empty or has no list.
        String url = Constants.DOMAIN + "/channel/identify";
        return identifyProgramMultiInner(url, snapshot);
    }

    public static List<ChannelId> identifyProgramHKMulti(byte[] snapshot) throws TimeoutException,
            BackendException {
        String url = Constants.DOMAIN + "/channel/identify/hk";
        return identifyProgramMultiInner(url, snapshot);
    }

    /**
     * Posts the snapshot bytes straight to url through Post.request(String, byte[]) instead of a
     * Param, so no contentId header or form entries go with it.
     */
    private static List<ChannelId> identifyProgramMultiInner(String url, byte[] snapshot)
            throws TimeoutException, BackendException {
        List<ChannelId> identifyResult = null;
        Log.d(TAG, "url = " + url);
        String data = new Post<>().request(url, snapshot);
        if (data == null || data.isEmpty()) {
            return identifyResult;
        }
        EpgJsonReader reader = JsonReaderFactory.openReader(data);
        try {
            // only the first field of the response object is read; on a read error the
            // channels parsed so far are returned
            reader.beginObject();
            // The field name is lowercased before comparing, so "List" or "LIST" also match, which
            // the other parsers here do not allow.
            String name = reader.nextName().toLowerCase();
            if ("list".equals(name) && reader.peek() != JsonToken.NULL) {
                identifyResult = new ArrayList<ChannelId>();
                reader.beginArray();
                while (reader.hasNext()) {
                    identifyResult.add(ChannelId.channelIdCreator.parse(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
            reader.endObject();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            JsonReaderFactory.closeReader(reader);
        }
        return identifyResult;
    }

    /**
     * Reports a user behaviour record; request failures are only printed.
     * 
     * @param op
     * @param contentId
     * @param opCnt
     * @param resultCode
     * @param resultDesc
     */
    public static void userLog(String op, String contentId, String opCnt, String resultCode, String resultDesc) {
        // No argument is checked before being added; the description goes out under the key
        // resultDes.
        String url = Constants.DOMAIN + "/system/statistics/behaviour";
        Param param = new Param();
        param.setUrl(url);
        param.addEntry("operationType", op);
        param.addEntry("contentId", contentId);
        param.addEntry("operationContent", opCnt);
        param.addEntry("resultCode", resultCode);
        param.addEntry("resultDes", resultDesc);
        param.addHeader("contentId", contentId);
        // The method returns nothing and catches all three checked exceptions, so a failed report
        // never interrupts the caller.
        try {
            new Post<>().request(param);
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (BackendException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * 明星深度资讯
     * 
     * @param contentId 为点播的Id
     * @return
     * @throws TimeoutException
     * @throws IOException
     * @throws BackendException
     */
    public static List<SinaEntertainment> getSinaEntertainments(String contentId)
            throws TimeoutException, BackendException, IOException {
        // Returns null for an empty contentId, an empty body, or a response without a non-null
        // list.
        List<SinaEntertainment> datas = null;
        if (contentId == null || contentId.isEmpty()) {
            return datas;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/thirdparty/sina/ent");
        param.addEntry("contentId", contentId);
        param.addHeader("contentId", contentId);
        String data = new Post<>().request(param);
        if (data == null || data.isEmpty()) {
            return datas;
        }
        EpgJsonReader reader = JsonReaderFactory.openReader(data);
        try {
            reader.beginObject();
            // All top-level fields are walked, as in getContentDetail, so "list" need not be the
            // first field.
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("list".equals(name) && reader.peek() != JsonToken.NULL) {
                    datas = new ArrayList<SinaEntertainment>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        SinaEntertainment se = SinaEntertainment.SinaEtCreator.parse(reader);
                        // Each parsed item is stamped with the request's contentId, so every item
                        // carries the id it was fetched for.
                        se.contentId = contentId;
                        datas.add(se);
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            JsonReaderFactory.closeReader(reader);
        }
        return datas;
    }

    public static SinaEntertainmentDetail getSinaEntertainmentDetail(String contentId, String id,
            String keyword, int version) throws TimeoutException, BackendException, IOException {
        SinaEntertainmentDetail data = null;
        // Only id and contentId are checked. keyword goes out as title, and version as the decimal
        // string order, e.g. 2 becomes "2".
        if (id == null || id.isEmpty() || contentId == null || contentId.isEmpty()) {
            return data;
        }
        Param param = new Param();
        param.setUrl(Constants.DOMAIN + "/thirdparty/sina/ent/detail");
        param.addHeader("contentId", contentId);
        param.addEntry("contentId", contentId);
        param.addEntry("id", id);
        param.addEntry("title", keyword);
        param.addEntry("order", String.valueOf(version));

        // Post parses the response with SinaEtDetailCreator; the first result is returned, or null
        // if the list is empty.
        List<SinaEntertainmentDetail> details = new Post<SinaEntertainmentDetail>().request(
                param, SinaEntertainmentDetail.SinaEtDetailCreator);

        if (details != null && details.size() > 0) {
            data = details.get(0);
        }
        return data;
    }
}
