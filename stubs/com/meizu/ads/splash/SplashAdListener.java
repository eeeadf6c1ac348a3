package com.meizu.ads.splash;

/** Stand-in for the Meizu ads SDK's splash listener. */
public interface SplashAdListener {
    void onAdClosed(int reason);

    void onAdError(int code, String error);

    void onAdClicked();

    void onAdShow();

    void onAdLoaded();

    void onTick(long millisUntilFinished);
}
