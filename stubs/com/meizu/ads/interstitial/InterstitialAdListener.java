package com.meizu.ads.interstitial;

/** Stand-in for the Meizu ads SDK's interstitial listener. */
public interface InterstitialAdListener {
    void onAdShow();

    void onAdClicked();

    void onAdLoaded();

    void onNoAd(int code, String msg);

    void onAdClosed();

    void onAdError(int code, String msg);
}
