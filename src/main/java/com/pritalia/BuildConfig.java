package com.pritalia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pritalia.novalund";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sv_NovaLund";
    public static final int VERSION_CODE = 40303;
    public static final String VERSION_NAME = "4.0.3";
}
