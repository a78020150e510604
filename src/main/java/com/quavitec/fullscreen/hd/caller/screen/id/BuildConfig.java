package com.quavitec.fullscreen.hd.caller.screen.id;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
