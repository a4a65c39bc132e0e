/*
 * Holds one person credited on a program: an id, a name, a picture URL and a role type.
 * charCreator reads these from a JSON object and skips keys other than personId, name, imgUrl and
 * type. ContentDetail's parser calls it once for each element of its "actors" array.
 */
package com.lenovo.nebula2.pad.epg.agent.entry;

import com.lenovo.nebula2.pad.epg.agent.json.EpgJsonReader;

import java.io.IOException;

/**
 * 角色实体类
 */
public final class Character extends IData {
    
    public enum Type {
        Other(0), Actor(1), Director(2), Dramatist(3), Producer(4), Presenter(5), Guest(
                6);
        
        private int value = -1;
        
        Type(int value) {
            this.value = value;
        }
        
        /**
         * Maps a JSON role code to a Type. Codes 1 through 6 give the named roles, and 0, negative
         * values or anything above 6 fall back to Other, so the result is never null. The value
         * field set by the constructor is not consulted here.
         */
        public static Type toType(int type) {
            switch (type) {
                case 1:
                    return Actor;
                case 2:
                    return Director;
                case 3:
                    return Dramatist;
                case 4:
                    return Producer;
                case 5:
                    return Presenter;
                case 6:
                    return Guest;
                default:
                    return Other;
            }
        }
    }
    
    public Character() {
    }
    
    public String id;// 角色ID
    public String name;// 角色名称
    public String imgUrl;// 角色头像地址
    /**
     * Stays null when the JSON object has no "type" key; a parsed code never gives null.
     */
    public Type type;// 角色所属分类：1、演员；2、导演；3、编剧；4、制片；5、主持人；6、嘉宾；
    
    public final static Creator<Character> charCreator = new Creator<Character>() {
        
        @Override
        public Character parse(EpgJsonReader reader) throws IOException {
            Character c = new Character();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("personId".equals(name)) {
                    c.id = reader.nextString();
                } else if ("name".equals(name)) {
                    c.name = reader.nextString();
                } else if ("imgUrl".equals(name)) {
                    c.imgUrl = reader.nextString();
                } else if ("type".equals(name)) {
                    c.type = Type.toType(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return c;
        }
    };

}
