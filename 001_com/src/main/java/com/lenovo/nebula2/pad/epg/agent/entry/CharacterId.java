/*
 * Holds an id and a type name parsed from a JSON object by characterCreator. toContentValues turns
 * them into a ContentValues whose column keys are the ID and NAME constants.
 */
package com.lenovo.nebula2.pad.epg.agent.entry;

import android.content.ContentValues;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;

/**
 * 角色id
 */
public final class CharacterId extends IData {
    
    public CharacterId() {
    }

    public String id;
    public String typeName;
    
    public final static Creator<CharacterId> characterCreator = new Creator<CharacterId>() {
        
        @Override
        public CharacterId parse(EpgJsonReader reader) throws IOException {
            CharacterId c = new CharacterId();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("id".equals(name)) {
                    c.id = reader.nextString();
                } else if ("typeName".equals(name)) {
                    c.typeName = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return c;
        }
    };
    public static final String ID = "id";
    /**
     * This column key is the same string as the JSON key "typeName", so the stored row uses the
     * source's field names.
     */
    public static final String NAME = "typeName";

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // ContentValues.put accepts null values, so a key missing from the JSON is stored as null.
        cv.put(ID, id);
        cv.put(NAME, typeName);
        return cv;
    }
}
