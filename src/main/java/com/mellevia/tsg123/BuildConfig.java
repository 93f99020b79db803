package com.mellevia.tsg123;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
