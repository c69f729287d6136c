package com.draronix.bigol.batteryprotector;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
