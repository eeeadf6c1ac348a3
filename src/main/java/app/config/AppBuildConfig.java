/*
 * Exposes compile-time constants for a release build: the debug flag, build type, version name and
 * code, and application id.
 */
package app.config;

public final class AppBuildConfig {
  public static final boolean isDebug = false;

  public static final String buildType = "release";

  public static final String versionName = "1.2.0";

  public static final int versionCode = 20;

  public static final String applicationId = "com.example.pass";
}
