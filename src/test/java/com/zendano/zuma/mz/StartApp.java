/*
 * Runs the app's whole start as a single Robolectric test, printing each step with an "[app]"
 * prefix rather than asserting. It initialises the SDK against a local AccountServer, accepts the
 * splash agreement to reach AppActivity, and exercises the ad calls. It then walks the account
 * flow: page login, float ball, user center, feedback, pause and resume, logout, login without UI
 * and an order. Later steps depend on earlier ones: the float ball exists only after a login, and
 * the second login waits only because loggedIn is reset first.
 */
package com.zendano.zuma.mz;

import static com.zendano.zuma.mz.GameRun.*;

import android.app.AlertDialog;
import android.content.Intent;

import app.account.AccountManager;
import app.mypass.FloatBallManager;

import com.ixdaro.ad.AdManager;
import com.meizu.ads.StandInAd;
import com.torsavo.pass.MYPass;
import com.torsavo.pass.account.MYAccountActivity;
import com.torsavo.pass.account.MYAccountInfo;
import com.torsavo.pass.order.MYOrderInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AccountServer;

/** The app's start, run by Robolectric: the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Volatile, so values written by a callback on any thread are seen by the waitUntil loops
     * polling them.
     */
    private volatile MYAccountInfo loggedIn;
    private volatile String lastResult;

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    /**
     * Each ad event is printed with the ad's name and the data the callback received.
     */
    private static AdManager.AdCallBack ad(final String name) {
        return new AdManager.AdCallBack() {
            public void onStart(JSONObject data) {
                say(name + " onStart " + data);
            }

            public void onClick(JSONObject data) {
                say(name + " onClick " + data);
            }

            public void onFinish(JSONObject data) {
                say(name + " onFinish " + data);
            }
        };
    }

    /**
     * The callback records the label and result type in lastResult and stores the user in
     * loggedIn; with a null user it prints no user part and leaves loggedIn null.
     */
    private MYAccountInfo.MYLoginCallback login(final String how) {
        return (type, message, info) -> {
            say(how + ": " + type + " " + message + (info == null ? "" : " user=" + info.username + " openid=" + info.userID));
            lastResult = how + type;
            loggedIn = info;
        };
    }

    @Test
    public void start() throws Exception {
        // The app's start: the account SDK is initialised with the application, against the
        // account server's stand-in on this machine.
        AccountServer server = startServer();
        MYPass.initPass(RuntimeEnvironment.getApplication(), APP_ID);
        say("SDK initialised: device " + AccountManager.getInstance().deviceId + ", channel " + AccountManager.getInstance().getChannel());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        say("launched " + splash.get().getLocalClassName());
        say("dialog over the splash: " + dialog());
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button accepts the agreement, which makes the splash start AppActivity and
        // finish itself.
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = nextStarted();
        say("agreed: splash finishing=" + splash.get().isFinishing() + ", started " + next.getComponent().getShortClassName());
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
        say("game running with " + find(game.get().getWindow().getDecorView(), UnityPlayer.class).getClass().getName());
        // The device report is posted during the start, so the server's list shows whether it
        // arrived.
        say("device report reached the server: " + server.deviceReports);

        // The game's part: plugins, build values and ads.
        AppActivity.loadAll();
        say("build values: " + AppActivity.getV(0) + ", " + AppActivity.getV(1) + ", " + AppActivity.getV(2) + ", " + AppActivity.getV(3) + ", " + AppActivity.getV(4));
        AdManager ads = AdManager.ins();
        ads.initAd(game.get());
        ads.showBanner(ad("banner"));
        idle();
        say("screen with the banner: " + screen(game.get()));
        ads.hideBanner();
        idle();
        say("screen after hideBanner: " + screen(game.get()));
        // The first interstitial is shown and the looper idled. The second is then shown, and
        // StandInAd's click and close calls act on it.
        ads.showInter(ad("interstitial"));
        idle();
        ads.showInter(ad("interstitial"));
        StandInAd.click();
        StandInAd.close();
        // Video readiness is printed before and after an idle, since it can change only once the
        // main looper runs.
        say("video ready: " + ads.isVideoReady());
        idle();
        say("video ready: " + ads.isVideoReady());
        ads.showVideo(ad("rewarded video"));
        StandInAd.watchToEnd();
        ads.loadSplashAds();
        idle();
        say("screen with the splash ad: " + screen(game.get()));
        // The splash ad must close on its own; waitUntil moves the clock 100 ms per loop, for up
        // to ten seconds.
        waitUntil("the splash ad to close", () -> !screen(game.get()).contains("SPLASH AD"));
        say("splash ad closed by itself, the Unity view stays: " + (find(game.get().getWindow().getDecorView(), UnityPlayer.class) != null));

        // The game's part for the account SDK.
        MYPass.setLogoutCallback((type, message) -> say("logout callback: " + type + " " + message));
        // The page's part: the player signs in and the page hands the SDK its login data.
        say("login page opened with " + loginThroughPage(server, game, login("login")));
        waitUntil("the login", () -> loggedIn != null);
        // The float ball appears after the login callback, so a second wait is needed before it
        // can be read.
        waitUntil("the float ball", () -> AccountManager.getInstance().floatView != null);
        FloatBallManager ball = AccountManager.getInstance().floatView;
        say("float ball on the game's screen: " + (ball.ballView.getParent() != null) + ", badge " + ball.ballImage.visible);

        // A down-and-up touch on the ball opens the user center, which openPage then builds.
        touch(ball.ballView);
        ActivityController<MYAccountActivity> page = openPage();
        say("tapped the float ball, user center: " + screen(page.get()) + ", data " + pageData(page));
        closePage(page, game);

        MYPass.showFeedback();
        page = openPage();
        say("feedback page: " + screen(page.get()) + ", data " + pageData(page));
        closePage(page, game);

        MYPass.onPause();
        say("paused: float ball on screen " + (ball.ballView.getParent() != null));
        MYPass.onResume();
        say("resumed: float ball on screen " + (ball.ballView.getParent() != null));

        MYPass.toLogout();
        // The logout is confirmed by a behaviour report whose "bt" field is "0".
        waitUntil("the logout report", () -> server.behaviorReports.stream().anyMatch(r -> "0".equals(r.get("bt"))));
        say("behaviour reports at the server: " + server.behaviorReports);

        // Cleared first, so the wait below ends only on the new login's callback.
        loggedIn = null;
        MYPass.toLoginWithoutUI(login("login without UI"));
        waitUntil("the login without UI", () -> loggedIn != null);

        MYOrderInfo order = new MYOrderInfo();
        order.productID = "gems_60";
        order.productName = "60 Gems";
        order.price = 600;
        MYPass.toOrder(order, (type, message, result) -> say("order " + result.productID + ": " + type + " " + message));
        // The server stops right after the order is placed, as the last step of the start.
        stopServer(server);
    }
}
