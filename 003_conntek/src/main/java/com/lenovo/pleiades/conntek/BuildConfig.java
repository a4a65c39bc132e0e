package com.lenovo.pleiades.conntek;

public final class BuildConfig {
public final static boolean DEBUG = false;
}
