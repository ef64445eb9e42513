package com.sohu.news.steamer.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
