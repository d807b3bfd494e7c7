package com.symevex.ddz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
