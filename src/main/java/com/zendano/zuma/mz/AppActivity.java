/*
 * Launch activity that takes all its behaviour from the plugin's MainActivity and adds two static
 * helpers. getV forwards an index to NativePluginBase.getV. loadAll forces the plugin base and
 * each ad, SNS, analytics and config adapter class to be loaded by name.
 */
package com.zendano.zuma.mz;

import androidx.annotation.Keep;

import com.ixdaro.NativePluginBase;

@Keep
public class AppActivity extends com.ixdaro.MainActivity {

    public static String getV(int index) {
        return NativePluginBase.getV(index);
    }

    private static void load(Class<?> clazz) {
        try {
            // Class.forName initializes the class and runs its static initializers. A
            // ClassNotFoundException is silently ignored.
            Class.forName(clazz.getName());
        } catch (ClassNotFoundException e) {
        }
    }

    // 预先加载插件与各适配器类
    public static void loadAll() {
        load(com.ixdaro.NativePluginBase.class);
        load(com.ixdaro.ad.adapter.AdBaseAdapter.class);
        load(com.ixdaro.ad.adapter.MeizuAdapter.class);
        load(com.ixdaro.sns.adapter.GoogleAdapter.class);
        load(com.ixdaro.sns.adapter.SNSBaseAdapter.class);
        load(com.ixdaro.analytics.adapter.AnalyticsBaseAdapter.class);
        load(com.ixdaro.analytics.adapter.GoogleAdapter.class);
        load(com.ixdaro.config.adapter.ConfigBaseAdapter.class);
        load(com.ixdaro.config.adapter.GoogleAdapter.class);
    }
}
