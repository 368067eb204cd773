package com.evrorex.su.root.tools;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
