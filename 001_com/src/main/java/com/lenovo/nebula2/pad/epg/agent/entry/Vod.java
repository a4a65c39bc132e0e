/*
 * Holds one entry parsed from a JSON object by vodCreator, which copies known keys into public
 * fields and skips every other key. The key constants are the wire names, so a field and its key
 * differ in places: the thumbnail comes from "posterUrl_0", the poster from "posterUrl_1" and the
 * description from "focus". A string field reads as "" when its key holds a non-string value.
 */
package com.lenovo.nebula2.pad.epg.agent.entry;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;

public final class Vod extends IData {

	public static final String CONTENTID = "contentId";
	public static final String CONTENTNAME = "contentName";
	public static final String POSTERURL = "posterUrl_1";
	public static final String SOURCE = "source";
	public static final String SOURCEID = "sourceId";
	public static final String THUMBURL = "posterUrl_0";
	public static final String VODCODE = "code";
	public static final String VODCONTENTMODEL = "contentModel";
	public static final String VODDESC = "focus";
	public static final String VODISCOMPLEX = "isComplex";
	public static final String VODITEMURL = "itemUrl";
	public static final String VODNAME = "vodName";

	public String contentId;
	public String contentName;

	public String posterUrl;
	public String source;
	public String sourceId;
	public String thumbUrl;
	public String vodCode;
	public String vodDesc;
	public boolean vodIsComplex;
	public String vodItemUrl;
	public String vodModel;
	public String vodName;
	/**
	 * Each call consumes exactly one object, from beginObject to endObject, so a list reader can
	 * call it once per array element. Keys absent from the JSON leave their fields null.
	 */
	public static final Creator<Vod> vodCreator = new Creator<Vod>() {

		public Vod parse(EpgJsonReader reader) throws IOException {
			Vod vod = new Vod();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (SOURCE.equals(name)) {
					vod.source = reader.nextString();
				} else if (SOURCEID.equals(name)) {
					vod.sourceId = reader.nextString();
				} else if (CONTENTID.equals(name)) {
					vod.contentId = reader.nextString();
				} else if (CONTENTNAME.equals(name)) {
					vod.contentName = reader.nextString();
				} else if (THUMBURL.equals(name)) {
					vod.thumbUrl = reader.nextString();
				} else if (POSTERURL.equals(name)) {
					vod.posterUrl = reader.nextString();
				} else if (VODNAME.equals(name)) {
					vod.vodName = reader.nextString();
				} else if (VODISCOMPLEX.equals(name)) {
					// Only the number 1 gives true; 0, the -1 that nextInt returns for a
					// non-numeric value, or an absent key all leave it false.
					vod.vodIsComplex = reader.nextInt() == 1;
				} else if (VODCODE.equals(name)) {
					vod.vodCode = reader.nextString();
				} else if (VODCONTENTMODEL.equals(name)) {
					vod.vodModel = reader.nextString();
				} else if (VODDESC.equals(name)) {
					vod.vodDesc = reader.nextString();
				} else if (VODITEMURL.equals(name)) {
					vod.vodItemUrl = reader.nextString();
				} else {
					// unknow name
					reader.skipValue();
				}
			}
			reader.endObject();
			return vod;
		}

	};
}
