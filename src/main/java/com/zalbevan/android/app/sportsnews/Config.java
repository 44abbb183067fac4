/*
 * Both flags take their value from BuildConfig.DEBUG, so debug and info logging always switch on
 * and off together.
 */
package com.zalbevan.android.app.sportsnews;

/**
 * Logging switches. Debug and info logs are written in debug builds only.
 */
public final class Config {
  public static final boolean DEBUG = BuildConfig.DEBUG;
  public static final boolean INFO = BuildConfig.DEBUG;
}
