package com.meizu.ads;

import android.content.Context;

/**
 * Stand-in for the Meizu ads SDK (not the real SDK): a plain ad service on this machine with only
 * the members that MeizuAdapter calls. Ads load after init with a non-empty app id; StandInAd
 * plays the viewer's part.
 */
public class AdSDK {
    static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    public static void onAppExit() {
        appId = null;
        StandInAd.showing = null;
    }

    static boolean isInit() {
        return appId != null && !appId.isEmpty();
    }
}
