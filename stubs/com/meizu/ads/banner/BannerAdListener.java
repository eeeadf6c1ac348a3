package com.meizu.ads.banner;

/** Stand-in for the Meizu ads SDK's banner listener. */
public interface BannerAdListener {
    void onAdShow();

    void onAdClicked();

    void onAdLoaded();

    void onNoAd(int code, String msg);

    void onAdClosed();

    void onAdError(int code, String msg);
}
