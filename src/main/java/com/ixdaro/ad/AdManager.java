/*
 * Keeps one process-wide manager with an ordered list of ad adapters. Init and destroy go to every
 * adapter. Show, hide, readiness and splash calls go only to the first adapter whose isOut() is
 * false. When no adapter qualifies, those calls do nothing, or return false for readiness. The
 * AdCallBack given to a show call is passed to that adapter, which reports start, click and finish
 * with JSON data.
 */
package com.ixdaro.ad;

import android.app.Activity;

import com.ixdaro.ad.adapter.AdBaseAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the game's ad calls on to the registered adapters. Adapters register themselves when
 * their classes load (see AppActivity.loadAll).
 */
public class AdManager {
    /**
     * Created lazily by the first ins() call and then reused for the rest of the process.
     */
    private static AdManager instance;
    /**
     * Registration order sets the priority used by current(). The list is public, so callers such
     * as the tests can clear it directly.
     */
    public final List<AdBaseAdapter> adapters = new ArrayList<>();

    public interface AdCallBack {
        void onStart(JSONObject data);

        void onClick(JSONObject data);

        void onFinish(JSONObject data);
    }

    public static AdManager ins() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public void addAdapter(AdBaseAdapter adapter) {
        adapters.add(adapter);
    }

    // The first registered adapter that is not out serves the show calls.
    private AdBaseAdapter current() {
        // For example, with [A out, B not out, C not out] the result is B. The choice is made
        // again on every call, so hideBanner can reach a different adapter than showBanner did if
        // isOut() changed in between.
        for (AdBaseAdapter adapter : adapters) {
            if (!adapter.isOut()) return adapter;
        }
        return null;
    }

    public void initAd(Activity activity) {
        for (AdBaseAdapter adapter : adapters) {
            adapter.initAd(activity);
        }
    }

    public void showBanner(AdCallBack callBack) {
        AdBaseAdapter adapter = current();
        if (adapter != null) adapter.showBanner(callBack);
    }

    public void hideBanner() {
        AdBaseAdapter adapter = current();
        if (adapter != null) adapter.hideBanner();
    }

    public void showInter(AdCallBack callBack) {
        AdBaseAdapter adapter = current();
        if (adapter != null) adapter.showInter(callBack);
    }

    public boolean isVideoReady() {
        AdBaseAdapter adapter = current();
        return adapter != null && adapter.isVideoReady();
    }

    public void showVideo(AdCallBack callBack) {
        AdBaseAdapter adapter = current();
        if (adapter != null) adapter.showVideo(callBack);
    }

    public void loadSplashAds() {
        AdBaseAdapter adapter = current();
        if (adapter != null) adapter.loadSplashAds();
    }

    /**
     * Reaches every adapter, including those that are out, unlike the show calls.
     */
    public void onDestroy() {
        for (AdBaseAdapter adapter : adapters) {
            adapter.onDestroy();
        }
    }
}
