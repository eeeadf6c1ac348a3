package com.meizu.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Meizu ads SDK: what its ads share. A load answers on the main thread, as the
 * service would: loaded after AdSDK.init with a non-empty id and a block id, else an error. The
 * static click, close and watchToEnd play the viewer's part on the ad that is showing.
 */
public abstract class StandInAd {
    static StandInAd showing;
    private final String blockId;
    private boolean ready;

    protected StandInAd(String blockId) {
        this.blockId = blockId;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!AdSDK.isInit()) {
                    onError(1, "AdSDK is not initialised");
                } else if (blockId == null || blockId.isEmpty()) {
                    onNoAd(2, "no ad for an empty block id");
                } else {
                    ready = true;
                    onLoaded();
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        showing = this;
        onShow();
    }

    public static void click() {
        if (showing != null) showing.onClicked();
    }

    public static void close() {
        end(false);
    }

    public static void watchToEnd() {
        end(true);
    }

    protected static void end(boolean finished) {
        StandInAd ad = showing;
        if (ad == null) return;
        showing = null;
        ad.onClosed(finished);
    }

    protected static boolean isShowing(StandInAd ad) {
        return showing == ad;
    }

    protected static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    protected static void postDelayed(Runnable task, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    // The ad's picture: one solid block of its colour with a word on it.
    protected static View placeholder(Context context, String word, int color) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setMinHeight(120);
        return view;
    }

    protected abstract void onLoaded();

    protected abstract void onNoAd(int code, String msg);

    protected abstract void onError(int code, String msg);

    protected abstract void onShow();

    protected abstract void onClicked();

    protected abstract void onClosed(boolean finished);
}
