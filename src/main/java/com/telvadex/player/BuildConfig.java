package com.telvadex.player;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.telvadex.player";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 224;
    public static final String VERSION_NAME = "21.4.10-REFERENCE";
    public static final String BACKEND_BASE_URL = "https://backend-service.example";
}
