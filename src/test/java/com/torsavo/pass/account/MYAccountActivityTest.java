/*
 * Tests how the user-center page reacts to each SDK scheme its WebView is sent to. @Before starts
 * the server, initialises the SDK with a logout callback, launches the game, logs in and opens the
 * page that showUserCenter started, so every test begins on a logged-in page. navigate hands a URL
 * straight to the page's WebViewClient, as a link in the page would; a true result means the SDK
 * took the URL instead of the WebView. installOtherGame registers a second package with a launcher
 * activity so the branches that depend on an installed game can be reached.
 */
package com.torsavo.pass.account;

import static com.zendano.zuma.mz.GameRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import app.account.AccountManager;
import app.mypass.LocaleText;
import app.mypass.MyPassHelper;

import com.torsavo.pass.MYPass;
import com.zendano.zuma.mz.AppActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.URLEncoder;

import server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class MYAccountActivityTest {
    private static final String OTHER_GAME = "com.other.bubble";
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;
    private ActivityController<AppActivity> game;
    private MYAccountActivity page;
    private String logout;

    @Before
    public void openUserCenter() throws Exception {
        server = startServer();
        MYPass.initPass(app, APP_ID);
        // Only the name of the logout result type is kept, for comparison with the expected
        // string.
        MYPass.setLogoutCallback((type, message) -> logout = type.name());
        game = launchGame();
        logIn(server, game);
        MYPass.showUserCenter();
        // openPage throws if the SDK did not start MYAccountActivity, so a broken showUserCenter
        // fails every test here.
        page = openPage().get();
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    private static AccountManager sdk() {
        return AccountManager.getInstance();
    }

    /** The page navigates to one of the SDK's own schemes with this data. */
    private boolean navigate(String scheme, String data) {
        // Scheme constants are kept encoded; the decoded prefix followed by the data forms the URL
        // the client receives.
        return page.webViewClient.shouldOverrideUrlLoading(page.webView, MyPassHelper.decodeBase64(scheme) + data);
    }

    private static String encoded(JSONObject json) throws Exception {
        // The JSON-carrying actions take their data URL-encoded with UTF-8, as encoded produces
        // it.
        return URLEncoder.encode(json.toString(), "UTF-8");
    }

    /**
     * The versionCode is later compared with an offer's "version" field. The main activity is
     * given a MAIN/LAUNCHER filter so the package has a launch intent the SDK can start.
     */
    private void installOtherGame(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER_GAME;
        info.versionCode = versionCode;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(OTHER_GAME, OTHER_GAME + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void logoutAction() {
        // Logout is handled by the SDK, reports success to the callback, clears userInfo and
        // finishes the page.
        assertTrue(navigate(AccountManager.LOGOUT_SCHEME, ""));
        assertEquals("MY_LOGOUT_RESULT_SUCCESS", logout);
        assertNull(sdk().userInfo);
        assertTrue(page.isFinishing());
    }

    @Test
    public void userInfoActionSavesTheUser() throws Exception {
        assertTrue(navigate(AccountManager.UPDATE_SCHEME, "{\"openid\":\"u1001\",\"username\":\"player2\",\"token\":\"token-2\"}"));
        assertEquals("player2", sdk().userInfo.username);
        // Besides updating userInfo, the token is saved in a JSON object keyed by openid under
        // ACCOUNT_INFOS_KEY.
        assertEquals("token-2", new JSONObject(MyPassHelper.getString(app, AccountManager.ACCOUNT_INFOS_KEY)).getString("u1001"));
    }

    @Test
    public void badgeActionShowsTheBadge() {
        // The float ball is only created some time after login, so the test waits for it before
        // changing the badge.
        waitUntil("the float ball", () -> sdk().floatView != null);
        // A badge of "3" shows the ball's badge image and "0" hides it again.
        assertTrue(navigate(AccountManager.BADGE_SCHEME, "{\"badge\":\"3\"}"));
        assertTrue(sdk().floatView.ballImage.visible);
        navigate(AccountManager.BADGE_SCHEME, "{\"badge\":\"0\"}");
        assertFalse(sdk().floatView.ballImage.visible);
    }

    @Test
    public void appInfoActionSetsTheDownloadButton() throws Exception {
        JSONObject info = new JSONObject().put("package", OTHER_GAME).put("version", "5");
        assertTrue(navigate(AccountManager.APP_INFO_SCHEME, encoded(info)));
        // When the package is not installed the button reads "download now"; with version 3
        // installed against an offered 5 it reads "update now".
        assertEquals("change_btn_text('" + LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_DOWNLOAD_NOW) + "')",
                shadowOf(page.webView).getLastEvaluatedJavascript());
        installOtherGame(3);
        navigate(AccountManager.APP_INFO_SCHEME, encoded(info));
        assertEquals("change_btn_text('" + LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_UPDATE_NOW) + "')",
                shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void downloadActionDownloadsOrLaunchesAnInstalledGame() throws Exception {
        JSONObject offer = new JSONObject().put("name", "Bubble").put("desc", "A game").put("package", OTHER_GAME)
                .put("version", "2").put("url", server.serve("bubble.apk", new byte[1024]));
        assertTrue(navigate(AccountManager.DOWNLOAD_SCHEME, encoded(offer)));
        // The download action starts the download service with the URL as an extra and marks the
        // name as downloading.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(server.origin() + "/files/bubble.apk", download.getStringExtra(MyPassHelper.KEY_URL));
        assertTrue(sdk().downloadingNames.contains("Bubble"));
        // Once version 2 is installed, matching the offered "2", the same action launches the
        // installed game instead of downloading.
        installOtherGame(2);
        navigate(AccountManager.DOWNLOAD_SCHEME, encoded(offer));
        assertEquals(OTHER_GAME, nextStarted().getComponent().getPackageName());
    }

    @Test
    public void openUrlActionOpensTheUrlOrToastsWhenNothingCan() {
        // An open-URL action becomes an ACTION_VIEW intent on that address.
        assertTrue(navigate(AccountManager.OPEN_URL_SCHEME, "https://example.org/help"));
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/help", opened.getDataString());
        // checkActivities(true) makes Robolectric reject intents no activity resolves, so the
        // second attempt falls back to a toast.
        shadowOf(app).checkActivities(true);
        assertTrue(navigate(AccountManager.OPEN_URL_SCHEME, "https://example.org/help"));
        assertEquals(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP_OPEN_INFO), toast());
    }

    @Test
    public void verifyActionHandsOnTheRealNameResult() throws Exception {
        // A result with code 0, status 3 and isAdult false finishes the page; only after the
        // looper idles does a dialog with the "去认证" button appear.
        JSONObject guest = new JSONObject().put("code", 0).put("data", new JSONObject().put("status", 3).put("isAdult", false));
        assertTrue(navigate(AccountManager.VERIFY_SCHEME, encoded(guest)));
        assertTrue(page.isFinishing());
        idle();
        assertTrue(dialog(), dialog().contains("去认证"));
        // A non-zero code gives the failure toast instead of a dialog.
        navigate(AccountManager.VERIFY_SCHEME, encoded(new JSONObject().put("code", 1)));
        assertEquals("实名认证失败，请稍后重试", toast());
    }

    @Test
    public void paymentAppsOpenInAViewIntentOrToastWhenNoneIsThere() {
        // A URL built on the first payment scheme prefix is handed to an outside app as an
        // ACTION_VIEW intent, carrying the whole URL.
        String pay = MyPassHelper.decodeBase64(AccountManager.schemePrefixes[0]) + "pay?order=1";
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page.webView, pay));
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(pay, opened.getDataString());
        shadowOf(app).checkActivities(true);
        page.webViewClient.shouldOverrideUrlLoading(page.webView, pay);
        assertEquals(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP_OPEN_INFO), toast());
    }

    @Test
    public void anOrdinaryUrlStaysInThePage() {
        // A plain https address returns false, so the WebView loads it itself and no activity is
        // started.
        assertFalse(page.webViewClient.shouldOverrideUrlLoading(page.webView, "https://example.org/page"));
        assertNull(nextStarted());
    }
}
