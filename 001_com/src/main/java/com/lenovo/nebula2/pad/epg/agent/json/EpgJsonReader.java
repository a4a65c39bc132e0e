/*
 * Wraps Android's JsonReader so the entity parsers can read typed values without checking token
 * types first. Structural calls such as beginObject, hasNext, peek and skipValue pass straight
 * through. Each typed read peeks first and returns a fallback when the next token has another
 * type: "" for strings, -1 for int and long, 0.0 for double, false for boolean and null for names.
 * Callers therefore cannot tell a real -1 or "" from a missing or mistyped value.
 */
package com.lenovo.nebula2.pad.epg.agent.json;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public final class EpgJsonReader {

	private JsonReader reader;

	public EpgJsonReader(JsonReader reader) {
		if (reader != null) {
			this.reader = reader;
		} else {
			this.reader = new JsonReader(null);
		}
	}

	public void beginArray() throws IOException {
		reader.beginArray();
	}

	public void endArray() throws IOException {
		reader.endArray();
	}

	public void beginObject() throws IOException {
		reader.beginObject();
	}

	public void endObject() throws IOException {
		reader.endObject();
	}

	public boolean hasNext() throws IOException {
		return reader.hasNext();
	}

	public JsonToken peek() throws IOException {
		return reader.peek();
	}

	/**
	 * A JSON string "null" is also turned into "", so {"a":"null"} and {"a":3} both read as "".
	 */
	public String nextString() throws IOException {
		String stringValue = null;
		JsonToken token = reader.peek();
		if (token == JsonToken.STRING) {
			stringValue = reader.nextString();
		}
		if (stringValue == null || "null".equals(stringValue)) {
			stringValue = "";
		}
		return stringValue;
	}

	public long nextLong() throws IOException {
		long value = -1;
		JsonToken token = reader.peek();
		if (token == JsonToken.NUMBER) {
			value = reader.nextLong();
		}
		return value;
	}

	public int nextInt() throws IOException {
		int value = -1;
		JsonToken token = reader.peek();
		if (token == JsonToken.NUMBER) {
			value = reader.nextInt();
		}
		return value;
	}

	public boolean nextBoolean() throws IOException {
		boolean value = false;
		JsonToken token = reader.peek();
		if (token == JsonToken.BOOLEAN) {
			value = reader.nextBoolean();
		}
		return value;
	}

	public double nextDouble() throws IOException {
		double value = 0.0;
		JsonToken token = reader.peek();
		if (token == JsonToken.NUMBER) {
			value = reader.nextDouble();
		}
		return value;
	}

	public String nextName() throws IOException {
		String value = null;
		JsonToken token = reader.peek();
		if (token == JsonToken.NAME) {
			value = reader.nextName();
		}
		return value;
	}

	public void skipValue() throws IOException {
		reader.skipValue();
	}

	/**
	 * An IOException on close is printed, not thrown, so this can run inside finally blocks.
	 */
	public void close() {
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
