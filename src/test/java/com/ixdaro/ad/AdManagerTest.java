/*
 * Drives AdManager with a single fresh MeizuAdapter inside a launched AppActivity. It covers
 * reading ids from the manifest, the missing app id case, banner, interstitial, rewarded video,
 * splash, removed ads, and SDK exit. StandInAd calls stand for user actions on a shown ad. Each
 * callback is recorded as a string, so the order and JSON of events can be asserted exactly.
 */
package com.ixdaro.ad;

import static com.zendano.zuma.mz.GameRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.ixdaro.ad.adapter.MeizuAdapter;
import com.meizu.ads.AdSDK;
import com.meizu.ads.StandInAd;
import com.meizu.ads.splash.SplashAd;
import com.unity3d.player.UnityPlayer;
import com.zendano.zuma.mz.AppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * AdManager is a process-wide instance shared by all tests, so startGame replaces its adapters
     * before each test.
     */
    private final AdManager ads = AdManager.ins();
    /**
     * Each event is stored as name, method and JSON text; for example, a finished video reads
     * video onFinish {"Status":true}.
     */
    private final List<String> events = new ArrayList<>();
    private MeizuAdapter adapter;
    private ActivityController<AppActivity> game;

    /** Records what the game's callback is told, as "name onStart {...}". */
    private AdManager.AdCallBack record(final String name) {
        return new AdManager.AdCallBack() {
            // The JSONObject is turned into text, so an empty object shows as {}.
            public void onStart(JSONObject data) {
                events.add(name + " onStart " + data);
            }

            public void onClick(JSONObject data) {
                events.add(name + " onClick " + data);
            }

            public void onFinish(JSONObject data) {
                events.add(name + " onFinish " + data);
            }
        };
    }

    @Before
    public void startGame() {
        // A fresh adapter in place of the one a previous test used.
        AppActivity.loadAll();
        adapter = new MeizuAdapter();
        // Clearing the list drops adapters registered by loadAll or by earlier tests, leaving the
        // new adapter as the only one current() can pick.
        ads.adapters.clear();
        ads.addAdapter(adapter);
        AdSDK.onAppExit();
        game = launchGame();
    }

    private ViewGroup content() {
        // The content frame's children are counted below: the Unity player alone gives 1.
        return game.get().findViewById(android.R.id.content);
    }

    @Test
    public void initReadsTheManifestIdsAndLoads() {
        ads.initAd(game.get());
        assertTrue(adapter.isInit);
        // These values come from the test manifest's meta-data under the Meizu_ prefix.
        assertEquals("mz-app-placeholder", adapter.mConfigValue.appId);
        assertEquals("mz-video-placeholder", adapter.mConfigValue.videoKey);
        // The video is not ready straight after init but is ready after idle(), so loading
        // completes asynchronously.
        assertFalse(ads.isVideoReady());
        idle();
        assertTrue(ads.isVideoReady());
    }

    @Test
    public void withoutAnAppIdNothingLoads() throws Exception {
        // Removing Meizu_appId before init leaves appId null, and the checks that follow expect
        // isInit to stay false.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(game.get().getPackageName()).applicationInfo.metaData.remove("Meizu_appId");
        ads.initAd(game.get());
        assertFalse(adapter.isInit);
        ads.showBanner(record("banner"));
        ads.showInter(record("inter"));
        ads.loadSplashAds();
        idle();
        assertFalse(ads.isVideoReady());
        // A second idle() makes sure no delayed load turns up later.
        idle();
        assertFalse(adapter.isBannerLoading || adapter.isInterLoading || adapter.isVideoLoading || ads.isVideoReady());
        // Only the Unity view remains and no callback fires, so every call made without an app id
        // had no visible effect.
        assertEquals(1, content().getChildCount());
        assertTrue(events.isEmpty());
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() {
        ads.initAd(game.get());
        ads.showBanner(record("banner"));
        idle();
        // A shown banner reports onStart exactly once, with an empty JSON object.
        assertEquals(List.of("banner onStart {}"), events);
        assertTrue(screen(game.get()).contains("AD"));
        ads.hideBanner();
        idle();
        assertFalse(screen(game.get()).contains("AD"));
        // Hiding the banner starts a new load, so the next showBanner displays at once without
        // another idle().
        assertTrue("a fresh banner is loaded for the next show", adapter.isBannerReady);
        ads.showBanner(record("banner"));
        assertTrue(screen(game.get()).contains("AD"));
    }

    @Test
    public void interstitialShowsOnceLoadedAndFinishesOnce() {
        ads.initAd(game.get());
        // The first call only starts loading and reports nothing; the second call shows the ad.
        ads.showInter(record("inter"));
        idle();
        assertTrue("the first call only loads", events.isEmpty());
        ads.showInter(record("inter"));
        StandInAd.click();
        StandInAd.close();
        // Closing twice must still produce a single onFinish.
        StandInAd.close();
        idle();
        assertEquals(List.of("inter onStart {}", "inter onClick {}", "inter onFinish {}"), events);
        assertTrue("the next one is preloaded", adapter.isInterReady);
    }

    @Test
    public void rewardStatusFollowsTheSdk() {
        ads.initAd(game.get());
        ads.isVideoReady();
        idle();
        ads.showVideo(record("video"));
        // Watching to the end reports Status true, while closing early reports Status false. After
        // each finish another video is loaded, so readiness returns.
        StandInAd.watchToEnd();
        idle();
        assertTrue(ads.isVideoReady());
        ads.showVideo(record("video"));
        StandInAd.close();
        assertEquals(List.of("video onStart {}", "video onFinish {\"Status\":true}",
                "video onStart {}", "video onFinish {\"Status\":false}"), events);
    }

    @Test
    public void removedAdsBlockAllButTheRewardedVideo() {
        ads.initAd(game.get());
        // Set after init, so loads already started for the video continue, while banner,
        // interstitial and splash calls are refused.
        adapter.isRemoveAds = true;
        ads.showBanner(record("banner"));
        ads.showInter(record("inter"));
        ads.loadSplashAds();
        ads.isVideoReady();
        idle();
        assertFalse(adapter.isBannerReady || adapter.isInterReady);
        // The count of 1 shows that no banner or splash view was added.
        assertEquals(1, content().getChildCount());
        assertTrue(ads.isVideoReady());
    }

    @Test
    public void splashAdShowsThenAllItsViewsGoAndTheUnityViewAndTheBannerStay() {
        ads.initAd(game.get());
        ads.showBanner(record("banner"));
        ads.loadSplashAds();
        idle();
        assertTrue(screen(game.get()).contains("SPLASH AD"));
        // The three children are the Unity player, the banner and the splash view.
        assertEquals(3, content().getChildCount());
        // Advancing the main looper by the splash's own duration lets the splash end and remove
        // all of its views.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(SplashAd.DURATION_MS));
        assertEquals(2, content().getChildCount());
        assertTrue(content().getChildAt(0) instanceof UnityPlayer);
        assertFalse(screen(game.get()).contains("SPLASH AD"));
        assertTrue("the banner stays", screen(game.get()).contains("AD"));
    }

    @Test
    public void destroyingTheGameExitsTheSdk() {
        ads.initAd(game.get());
        // Runs the activity through pause, stop and destroy before checking whether any more ads
        // load.
        game.pause().stop().destroy();
        ads.isVideoReady();
        idle();
        // After the SDK has exited, a readiness query followed by idle() must leave the video not
        // ready.
        assertFalse("nothing loads after the SDK's exit", ads.isVideoReady());
    }
}
