package com.meizu.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.meizu.ads.AdSlot;
import com.meizu.ads.StandInAd;

/** Stand-in for the Meizu ads SDK's banner: showing puts the ad's view in its container. */
public class BannerAd extends StandInAd {
    private final ViewGroup container;
    private final BannerAdListener listener;

    public BannerAd(Activity activity, ViewGroup container, AdSlot slot, BannerAdListener listener) {
        super(slot.getBlockId());
        this.container = container;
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
        container.addView(placeholder(container.getContext(), "AD", Color.rgb(0xE6, 0x51, 0x00)));
        listener.onAdShow();
    }

    @Override
    protected void onClicked() {
        listener.onAdClicked();
    }

    @Override
    protected void onClosed(boolean finished) {
        container.removeAllViews();
        listener.onAdClosed();
    }
}
