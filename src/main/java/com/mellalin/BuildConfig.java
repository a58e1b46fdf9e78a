package com.mellalin;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
