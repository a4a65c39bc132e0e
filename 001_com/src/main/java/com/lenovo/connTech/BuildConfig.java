package com.lenovo.connTech;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
