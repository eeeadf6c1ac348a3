/*
 * Base for one ad network. It keeps the host activity, reads the network's ids from manifest
 * meta-data, and holds public readiness flags and callbacks that subclasses update. A subclass
 * supplies adName(), which sets the meta-data prefix, and isOut(), which AdManager uses to choose
 * the adapter that serves show calls, plus the load and show methods.
 */
package com.ixdaro.ad.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixdaro.ad.AdManager;

import app.config.AppBuildConfig;

public abstract class AdBaseAdapter {
    // A compile-time constant, so the adapters' debug branches drop in a release build.
    protected static final boolean isDebug = AppBuildConfig.isDebug;

    public Activity mActivity;
    /**
     * Filled in by initAd. Each id stays null until then, and also when its meta-data key is
     * absent.
     */
    public ConfigValue mConfigValue = new ConfigValue();

    /**
     * Loading and readiness state is public and written by subclasses; callers and tests read it
     * directly rather than through accessors.
     */
    public boolean isInit;
    public boolean isRemoveAds;
    public boolean isTryShowBanner;
    public boolean isBannerReady;
    public boolean isBannerLoading;
    public boolean isInterReady;
    public boolean isInterLoading;
    public boolean isVideoReady;
    public boolean isVideoLoading;
    public boolean isVideoPlayFinish;

    public AdManager.AdCallBack adBannerCallBack;
    public AdManager.AdCallBack adInterCallBack;
    public AdManager.AdCallBack adVideoCallBack;

    public static class ConfigValue {
        public String appId;
        public String bannerKey;
        public String interKey;
        public String videoKey;
        public String splashKey;

        @Override
        public String toString() {
            return "appId=" + appId + ", bannerKey=" + bannerKey + ", interKey=" + interKey
                    + ", videoKey=" + videoKey + ", splashKey=" + splashKey;
        }
    }

    // Keeps the activity and reads this adapter's ids from the manifest's <meta-data>, named
    // adName() + "_" + key.
    public void initAd(Activity activity) {
        mActivity = activity;
        Bundle meta = null;
        try {
            // When the package lookup fails or the app declares no meta-data, meta is replaced by
            // an empty Bundle, so every id reads as null instead of throwing.
            meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (meta == null) meta = new Bundle();
        // With adName() returning "Meizu", the keys read are "Meizu_appId", "Meizu_bannerKey", and
        // so on.
        String prefix = adName() + "_";
        // Bundle.getString returns null when the stored value is not a String. A purely numeric
        // manifest value is stored as a number, so it reads as null here.
        mConfigValue.appId = meta.getString(prefix + "appId");
        mConfigValue.bannerKey = meta.getString(prefix + "bannerKey");
        mConfigValue.interKey = meta.getString(prefix + "interKey");
        mConfigValue.videoKey = meta.getString(prefix + "videoKey");
        mConfigValue.splashKey = meta.getString(prefix + "splashKey");
    }

    public abstract void showBanner(AdManager.AdCallBack adBannerCallBack);

    public abstract void hideBanner();

    public abstract void showInter(AdManager.AdCallBack adInterCallBack);

    public abstract boolean isVideoReady();

    public abstract void showVideo(AdManager.AdCallBack adVideoCallBack);

    public abstract void onDestroy();

    public abstract void loadBannerAds();

    public abstract void loadInterAds();

    public abstract void loadRewardAds();

    public abstract void loadSplashAds();

    public abstract String adName();

    /**
     * An adapter that is out is skipped by AdManager's show and readiness calls, but it still
     * receives initAd and onDestroy.
     */
    public abstract boolean isOut();
}
