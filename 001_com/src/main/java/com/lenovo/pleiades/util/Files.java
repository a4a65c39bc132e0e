/*
 * Returns the image cache directory under external storage and makes sure it exists on every call.
 * The app directory is created before the cache directory inside it, because File.mkdir creates
 * only one level. The storage root is read once, when the class loads.
 */
package com.lenovo.pleiades.util;

import android.os.Environment;

import java.io.File;

public class Files {
    private final static String SD_CARD = Environment.getExternalStorageDirectory().getPath();

    private final static String APP_DIR = "/IdeaControll";
    private final static String IMAGE_CACHE_DIR = "/imageCache/";
    private final static String PATH = APP_DIR+IMAGE_CACHE_DIR;

    private static void mkdir(){
        File file = new File(SD_CARD+APP_DIR);
        if(!file.exists()){
            file.mkdir();
        }
        File imageCache = new File(SD_CARD+APP_DIR+IMAGE_CACHE_DIR);
        if(!imageCache.exists()){
            imageCache.mkdir();
        }
    }

    public static String getCacheFilePath(){
        mkdir();
        return SD_CARD+PATH;
    }
}
