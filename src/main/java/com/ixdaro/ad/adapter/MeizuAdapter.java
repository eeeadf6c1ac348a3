/*
 * Connects the Meizu ad SDK to AdManager and registers one instance with AdManager when the class
 * is loaded. Banner, interstitial and reward video each follow the same cycle: a load method
 * builds a new SDK object with a listener and sets the loading flags. That listener then clears
 * the flags and passes start, click and finish events to the callback saved by the matching show
 * method. Closing a banner, interstitial or video starts the next load. initAd must set isInit
 * first, or every load method returns early.
 */
package com.ixdaro.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meizu.ads.AdSDK;
import com.meizu.ads.AdSlot;
import com.meizu.ads.banner.BannerAd;
import com.meizu.ads.banner.BannerAdListener;
import com.meizu.ads.interstitial.InterstitialAd;
import com.meizu.ads.interstitial.InterstitialAdListener;
import com.meizu.ads.rewardvideo.RewardVideoAd;
import com.meizu.ads.rewardvideo.RewardVideoAdListener;
import com.meizu.ads.splash.SplashAd;
import com.meizu.ads.splash.SplashAdListener;
import com.unity3d.player.UnityPlayer;
import com.ixdaro.NativeUtil;
import com.ixdaro.ad.AdManager;

import org.json.JSONObject;

/**
 * Holds one SDK object per ad kind; each load call replaces the reference with a new instance, and
 * the listener of that instance updates the shared ready and loading flags.
 */
public class MeizuAdapter extends AdBaseAdapter {
    private final static String TAG = "Meizu";

    private BannerAd mBannerAd;
    private RewardVideoAd mRewardVideoAd;
    private InterstitialAd mInterstitialAd;
    private SplashAd mSplashAd;
    /**
     * Container the banner SDK draws into. It is created once, on the first banner load, and is
     * then reused, detached and re-attached for each show.
     */
    private FrameLayout mBannerView;

    static {
        // Registration happens only when something loads this class, so the adapter is unknown to
        // AdManager until then.
        AdManager.ins().addAdapter(new MeizuAdapter());
    }

    @Override
    public void initAd(Activity activity) {
        super.initAd(activity);

        if (isDebug) Log.i("AdManager", "[" + TAG + "] Init Ad - " + mConfigValue.toString());
        // With a null or empty appId the SDK is not initialised, isInit is not set here, and every
        // load method below returns at its first guard.
        if (mConfigValue.appId != null && !mConfigValue.appId.isEmpty()) {
            AdSDK.init(activity, mConfigValue.appId);
            isInit = true;
        }
    }

    @Override
    public void showBanner(AdManager.AdCallBack adBannerCallBack) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] showBanner");
        isTryShowBanner = true;
        this.adBannerCallBack = adBannerCallBack;
        // If the view or the ad is missing, only a load is started. Its onAdLoaded calls
        // showBanner again, because isTryShowBanner is still true.
        if (mBannerView != null && mBannerAd != null) {
            // A view that still has a parent cannot be added to another one, so it is detached
            // before addContentView re-attaches it.
            NativeUtil.removeSelfFromParent(mBannerView);
            mBannerAd.showAd();

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mActivity.addContentView(mBannerView, params);
            mBannerView.setVisibility(View.VISIBLE);

            // The caller's onStart fires here, when the view is attached, not from the SDK's
            // onAdShow.
            if (adBannerCallBack != null) {
                adBannerCallBack.onStart(new JSONObject());
            }

        } else {
            loadBannerAds();
        }
    }

    @Override
    public void hideBanner() {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] hideBanner");
        // Clearing the flag stops a pending onAdLoaded from showing the banner again after it was
        // hidden.
        isTryShowBanner = false;
        if (mBannerView != null && mBannerView.getVisibility() == View.VISIBLE) {
            // Drops what the SDK drew, hides the empty container and loads a fresh banner into it
            // for the next show.
            mBannerView.removeAllViews();
            NativeUtil.removeSelfFromParent(mBannerView);
            mBannerView.setVisibility(View.GONE);
            loadBannerAds();
        }
    }

    @Override
    public void showInter(AdManager.AdCallBack adInterCallBack) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] showInter");
        this.adInterCallBack = adInterCallBack;
        // When the ad is not ready, a load is started and the saved callback gets nothing now.
        // onAdLoaded does not show the ad, so the caller must call showInter again.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            mInterstitialAd.showAd();
        } else {
            loadInterAds();
        }
    }

    @Override
    public boolean isVideoReady() {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] isVideoReady:" + isVideoReady);
        // Has a side effect: it starts a load when no ad exists, or after an error or no-fill left
        // both flags false. The current flag is returned, so the call that starts the load returns
        // false.
        if (mRewardVideoAd == null || (!isVideoReady && !isVideoLoading)) {
            loadRewardAds();
        }
        return isVideoReady;
    }

    @Override
    public void showVideo(AdManager.AdCallBack adVideoCallBack) {
        if (isDebug) Log.i("AdManager", "[" + TAG + "] showVideo");
        this.adVideoCallBack = adVideoCallBack;
        if (mRewardVideoAd != null) {
            // If the ad is not ready yet, the existing object is reloaded with its listener
            // instead of building a new one, and the flags are set by hand to match loadRewardAds.
            if (mRewardVideoAd.isReady()) {
                isVideoPlayFinish = false;
                mRewardVideoAd.showAd();
            } else {
                isVideoReady = false;
                isVideoLoading = true;
                mRewardVideoAd.loadAd();
            }
        } else {
            loadRewardAds();
        }
    }

    @Override
    public void onDestroy() {
        AdSDK.onAppExit();
    }

    @Override
    public void loadBannerAds() {
        // Each guard makes a call a no-op: not initialised, a load already pending, or ads
        // removed.
        if (!isInit || isBannerLoading || isRemoveAds) return;
        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadBannerAds");
        if (mConfigValue.bannerKey == null || mConfigValue.bannerKey.isEmpty()) return;

        if (mBannerView == null) {
            mBannerView = new FrameLayout(mActivity);
            mBannerView.setVisibility(View.GONE);
        }

        // The slot carries the banner key and an interval of 30 that is passed to the SDK
        // unchanged.
        final AdSlot slot = new AdSlot.Builder().setBlockId(mConfigValue.bannerKey).setInterval(30).build();
        // Each call replaces mBannerAd with a new BannerAd bound to the same container view.
        mBannerAd = new BannerAd(mActivity, mBannerView, slot, new BannerAdListener() {
            @Override
            public void onAdShow() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdShow");
            }

            @Override
            public void onAdClicked() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdClicked");
            }

            @Override
            public void onAdLoaded() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdLoaded");
                isBannerReady = true;
                isBannerLoading = false;
                // Shows the banner once it arrives, but only if showBanner or hideBanner last set
                // the request flag to true and the view is not on screen yet.
                if (isTryShowBanner && mBannerView.getVisibility() != View.VISIBLE) {
                    showBanner(adBannerCallBack);
                }
            }

            @Override
            public void onNoAd(int code, String msg) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onNoAd Code:" + code + " Msg:" + msg);
                isBannerReady = false;
                isBannerLoading = false;
            }

            @Override
            public void onAdClosed() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdClosed");
                // Only hides the container; the next showBanner re-attaches it after this reload
                // completes.
                mBannerView.setVisibility(View.GONE);
                loadBannerAds();
            }

            @Override
            public void onAdError(int code, String msg) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - BannerAd] onAdError Code:" + code + " Msg:" + msg);
                isBannerReady = false;
                isBannerLoading = false;
            }
        });

        // Flags are set before loadAd so that the isBannerLoading guard rejects a second load
        // while this one is pending.
        isBannerReady = false;
        isBannerLoading = true;
        mBannerAd.loadAd();
    }

    @Override
    public void loadInterAds() {
        if (!isInit || isInterLoading || isRemoveAds) return;
        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadInterAds");
        if (mConfigValue.interKey == null || mConfigValue.interKey.isEmpty()) return;

        mInterstitialAd = new InterstitialAd(mActivity, mConfigValue.interKey, new InterstitialAdListener() {
            @Override
            public void onAdShow() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdShow");
                if (adInterCallBack != null) {
                    adInterCallBack.onStart(new JSONObject());
                }
            }

            @Override
            public void onAdClicked() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdClicked");
                if (adInterCallBack != null) {
                    adInterCallBack.onClick(new JSONObject());
                }
            }

            @Override
            public void onAdLoaded() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdLoaded");
                isInterReady = true;
                isInterLoading = false;
            }

            @Override
            public void onNoAd(int code, String msg) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onNoAd Code:" + code + " Msg:" + msg);
                isInterReady = false;
                isInterLoading = false;
            }

            @Override
            public void onAdClosed() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdClosed");
                if (adInterCallBack != null) {
                    adInterCallBack.onFinish(new JSONObject());
                    // The callback is cleared after finish, so a later ad reports to whichever
                    // callback the next showInter stores.
                    adInterCallBack = null;
                }
                // The listener has already set isInterLoading to false on load, so this reload
                // passes the guard.
                loadInterAds();
            }

            @Override
            public void onAdError(int code, String msg) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - InterAd] onAdError Code:" + code + " Msg:" + msg);
                isInterReady = false;
                isInterLoading = false;
            }
        });

        isInterReady = false;
        isInterLoading = true;
        mInterstitialAd.loadAd();
    }

    @Override
    public void loadRewardAds() {
        // Unlike the banner and interstitial loaders, this guard does not check isRemoveAds, so
        // reward videos still load when ads are removed.
        if (!isInit || isVideoLoading) return;
        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadRewardAds");
        if (mConfigValue.videoKey == null || mConfigValue.videoKey.isEmpty()) return;

        mRewardVideoAd = new RewardVideoAd(mActivity, mConfigValue.videoKey, new RewardVideoAdListener() {
            @Override
            public void onAdShow() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onAdShow");
                // Reset so a finish value left over from an earlier video cannot leak into this
                // one.
                isVideoPlayFinish = false;
                if (adVideoCallBack != null) {
                    adVideoCallBack.onStart(new JSONObject());
                }
            }

            @Override
            public void onAdClicked() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onAdClicked");
                if (adVideoCallBack != null) {
                    adVideoCallBack.onClick(new JSONObject());
                }
            }

            @Override
            public void onAdClosed(boolean isFinished) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onAdClosed");
                // The SDK's own flag decides the reward: closing a video early gives false.
                isVideoPlayFinish = isFinished;
                if (adVideoCallBack != null) {
                    JSONObject result = new JSONObject();
                    try {
                        // Status reports whether the SDK says the video was watched to the end.
                        result.put("Status", isVideoPlayFinish);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The caller receives, for example, {"Status":true} for a video watched to the
                    // end, or {"Status":false} otherwise.
                    adVideoCallBack.onFinish(result);
                    adVideoCallBack = null;
                }
                // isVideoLoading was cleared by onAdLoaded, so this starts the next video load
                // right away.
                loadRewardAds();
            }

            @Override
            public void onAdError(int code, String msg) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onAdError Code:" + code + " Msg:" + msg);
                isVideoReady = false;
                isVideoLoading = false;
            }

            @Override
            public void onAdLoaded() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onAdLoaded");
                isVideoReady = true;
                isVideoLoading = false;
            }

            @Override
            public void onNoAd(int code, String msg) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - VideoAd] onNoAd Code:" + code + " Msg:" + msg);
                isVideoReady = false;
                isVideoLoading = false;
            }
        });

        isVideoReady = false;
        isVideoLoading = true;
        mRewardVideoAd.loadAd();
    }

    @Override
    public void loadSplashAds() {
        // Splash is skipped after ads are removed and, through TextUtils.isEmpty, when the key is
        // null or empty.
        if (!isInit || isRemoveAds) return;
        if (isDebug) Log.i("AdManager", "[" + TAG + "] loadSplashAds");
        if (TextUtils.isEmpty(mConfigValue.splashKey)) return;

        // A full-screen layout is stacked on the content frame for the SDK to draw the splash
        // into, and it covers the game until it is removed.
        FrameLayout splashAdLayout = new FrameLayout(mActivity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActivity.addContentView(splashAdLayout, layoutParams);

        mSplashAd = new SplashAd(mActivity, splashAdLayout, mConfigValue.splashKey, new SplashAdListener() {
            public void onAdClosed(int reason) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - SplashAd] onAdClosed");
                // Close and error both run the same cleanup, so a failed splash does not leave the
                // full-screen layout over the game.
                removeSplashView();
            }

            public void onAdError(int code, String error) {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - SplashAd] onAdError Code:" + code + " Msg:" + error);
                removeSplashView();
            }

            public void onAdClicked() {
            }

            public void onAdShow() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - SplashAd] onAdShow");
            }

            public void onAdLoaded() {
                if (isDebug) Log.i("AdManager", "[" + TAG + " - SplashAd] onAdLoaded");
            }

            public void onTick(long millisUntilFinished) {
            }
        });
    }

    // Detaches the views stacked on the content frame, keeping the UnityPlayer view and the banner
    private void removeSplashView() {
        // Looks up the content frame through UnityPlayer.currentActivity rather than mActivity.
        FrameLayout content = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Walks from the end, so removing a child does not shift the ones still to be checked.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View item = content.getChildAt(i);
            // Removes every other child, not only the splash layout, so any other view added with
            // addContentView is detached too.
            if (!(item instanceof UnityPlayer) && item != mBannerView) {
                NativeUtil.removeSelfFromParent(item);
            }
        }
    }

    @Override
    public String adName() {
        // Returns the same tag that prefixes every log line of this adapter.
        return TAG;
    }

    @Override
    public boolean isOut() {
        // Always returns false.
        return false;
    }
}
