package com.zenvara.local;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
