package com.melbelio.GLES20Earth3DTrial.livewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
