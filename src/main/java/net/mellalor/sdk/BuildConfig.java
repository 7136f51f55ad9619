package net.mellalor.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "net.mellalor.sdk";
  public static final String BUILD_TYPE = "debug";
}
