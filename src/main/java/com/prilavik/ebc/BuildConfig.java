package com.prilavik.ebc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
