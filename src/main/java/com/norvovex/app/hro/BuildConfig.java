package com.norvovex.app.hro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
