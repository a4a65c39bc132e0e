package com.lenovo.nebula2.pad.epg.agent.entry;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;

/**
 * Base of the EPG entries. Each entry has a Creator that reads one entry from the JSON reader;
 * this nested Creator hides Parcelable.Creator inside the entries, whose CREATOR fields name
 * Parcelable.Creator in full.
 */
public abstract class IData implements Parcelable {

	/**
	 * Reads one entry at the reader's position, consuming its whole value.
	 */
	public interface Creator<T extends IData> {
		T parse(EpgJsonReader reader) throws IOException;
	}

	/**
	 * The entry as database columns; null for entries that are not stored.
	 */
	public ContentValues toContentValues() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The base holds no data, so it writes nothing; entries write their own fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
