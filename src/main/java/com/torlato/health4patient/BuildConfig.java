package com.torlato.health4patient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
