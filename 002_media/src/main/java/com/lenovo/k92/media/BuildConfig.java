package com.lenovo.k92.media;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
