package com.calmevan.daosheng;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
