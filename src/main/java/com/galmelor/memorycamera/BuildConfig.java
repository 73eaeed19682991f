package com.galmelor.memorycamera;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.galmelor.memorycamera";
}
