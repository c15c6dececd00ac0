package com.velvira.ggdopreis;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
