/*
 * Reads the distribution channel by scanning the installed APK's zip entries for the first one
 * named META-INF/channel_ followed by at least one character, and returns that suffix. It returns
 * the given default when there is no source path, no entry matches, or opening or reading the file
 * fails.
 */
package com.torsavo.pass.common;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道号：打包时写入 APK 的 META-INF/ 下的条目 channel_&lt;渠道号&gt;。
 */
public class MYPacker {
    public static final String CHANNEL_PREFIX = "META-INF/channel_";

    public static String getChannel(Context context, String defaultChannel) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) return defaultChannel;
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // For example, "META-INF/channel_abc" gives "abc", while an entry named exactly
                // the prefix is skipped.
                if (name.startsWith(CHANNEL_PREFIX) && name.length() > CHANNEL_PREFIX.length()) {
                    return name.substring(CHANNEL_PREFIX.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultChannel;
    }
}
