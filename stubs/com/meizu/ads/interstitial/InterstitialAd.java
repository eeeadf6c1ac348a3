package com.meizu.ads.interstitial;

import android.app.Activity;

import com.meizu.ads.StandInAd;

/** Stand-in for the Meizu ads SDK's interstitial: shown until the viewer closes it. */
public class InterstitialAd extends StandInAd {
    private final InterstitialAdListener listener;

    public InterstitialAd(Activity activity, String blockId, InterstitialAdListener listener) {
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
        listener.onAdClosed();
    }
}
