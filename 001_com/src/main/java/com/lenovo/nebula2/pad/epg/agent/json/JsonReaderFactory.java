/*
 * Builds a lenient EpgJsonReader over a string by encoding it to UTF-8 bytes and decoding them
 * again. Null or empty input becomes an empty document. Any failure while building prints the
 * stack trace and returns null.
 */
package com.lenovo.nebula2.pad.epg.agent.json;

import android.util.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class JsonReaderFactory {
	public static EpgJsonReader openReader(String jsonStr) {
		EpgJsonReader epgJsonReader;
		String str = (jsonStr == null || jsonStr.isEmpty()) ? "" : jsonStr;
		JsonReader reader = null;
		try {
			InputStream is = new ByteArrayInputStream(str.getBytes("utf-8"));
			InputStreamReader rd = new InputStreamReader(is, "utf-8");
			reader = new JsonReader(rd);
			reader.setLenient(true);
			epgJsonReader = new EpgJsonReader(reader);
		} catch (Exception e) {
			e.printStackTrace();
			epgJsonReader = null;
		}
		return epgJsonReader;
	}

	/**
	 * Null-safe, so finally blocks can call it whatever openReader returned.
	 */
	public static void closeReader(EpgJsonReader reader) {
		if (reader != null) {
			reader.close();
		}
	}
}
