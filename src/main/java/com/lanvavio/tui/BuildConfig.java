package com.lanvavio.tui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
