package com.meizu.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.meizu.ads.StandInAd;

/**
 * Stand-in for the Meizu ads SDK's splash: it loads when made, shows in its container, counts
 * down and closes by itself (reason 0), or when the viewer closes it (reason 1).
 */
public class SplashAd extends StandInAd {
    public static final long DURATION_MS = 3000;
    private final ViewGroup container;
    private final SplashAdListener listener;

    public SplashAd(Activity activity, ViewGroup container, String blockId, SplashAdListener listener) {
        super(blockId);
        this.container = container;
        this.listener = listener;
        loadAd();
    }

    @Override
    protected void onLoaded() {
        listener.onAdLoaded();
        showAd();
    }

    @Override
    protected void onNoAd(int code, String msg) {
        listener.onAdError(code, msg);
    }

    @Override
    protected void onError(int code, String msg) {
        listener.onAdError(code, msg);
    }

    @Override
    protected void onShow() {
        container.addView(placeholder(container.getContext(), "SPLASH AD", Color.rgb(0x6A, 0x1B, 0x9A)));
        listener.onAdShow();
        tick(DURATION_MS);
    }

    private void tick(final long left) {
        if (!isShowing(this)) return;
        if (left <= 0) {
            end(true);
            return;
        }
        listener.onTick(left);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(left - 1000);
            }
        }, 1000);
    }

    @Override
    protected void onClicked() {
        listener.onAdClicked();
    }

    @Override
    protected void onClosed(boolean finished) {
        listener.onAdClosed(finished ? 0 : 1);
    }
}
