/*
 * Hands out build settings one at a time by number, so a caller can fetch each value as a string
 * through a single entry point.
 */
package com.ixdaro;

import app.config.AppBuildConfig;

public class NativePluginBase {

    // 按 AppBuildConfig 的声明顺序返回构建信息，越界时返回空字符串
    public static String getV(int index) {
        // For example, getV(0) gives "true" or "false" through String.valueOf, and getV(3) gives
        // the version code as decimal text.
        switch (index) {
            case 0:
                return String.valueOf(AppBuildConfig.isDebug);
            case 1:
                return AppBuildConfig.buildType;
            case 2:
                return AppBuildConfig.versionName;
            case 3:
                return String.valueOf(AppBuildConfig.versionCode);
            case 4:
                return AppBuildConfig.applicationId;
            default:
                return "";
        }
    }
}
