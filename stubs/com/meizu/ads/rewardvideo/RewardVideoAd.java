package com.meizu.ads.rewardvideo;

import android.app.Activity;

import com.meizu.ads.StandInAd;

/** Stand-in for the Meizu ads SDK's rewarded video: its close says whether it was watched to the end. */
public class RewardVideoAd extends StandInAd {
    private final RewardVideoAdListener listener;

    public RewardVideoAd(Activity activity, String blockId, RewardVideoAdListener listener) {
        super(blockId);
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        listener.onAdLoaded();
    }

    @Override
    protected void onNoAd(int code, String msg) {
        listener.onNoAd(code, msg);
    }

    @Override
    protected void onError(int code, String msg) {
        listener.onAdError(code, msg);
    }

    @Override
    protected void onShow() {
        listener.onAdShow();
    }

    @Override
    protected void onClicked() {
        listener.onAdClicked();
    }

    @Override
    protected void onClosed(boolean finished) {
        listener.onAdClosed(finished);
    }
}
