package com.meizu.ads.rewardvideo;

/** Stand-in for the Meizu ads SDK's rewarded video listener. */
public interface RewardVideoAdListener {
    void onAdShow();

    void onAdClicked();

    void onAdClosed(boolean isFinished);

    void onAdError(int code, String msg);

    void onAdLoaded();

    void onNoAd(int code, String msg);
}
