/*
 * Tests the MYPass account SDK against an AccountServer started for each test and a launched
 * AppActivity. It covers device reporting, login through the account page and its scheme URL,
 * silent login with a saved token, logout reports, the user center and feedback pages, the float
 * ball, minor and guest dialogs, the HTTP GET helper, the offline retry, and localized texts.
 * result and user are volatile because callbacks can run on other threads while the test polls
 * them with waitUntil.
 */
package com.torsavo.pass;

import static com.zendano.zuma.mz.GameRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.account.AccountManager;
import app.mypass.FloatBallManager;
import app.mypass.MyPassHelper;

import com.sun.net.httpserver.HttpServer;
import com.torsavo.pass.account.MYAccountActivity;
import com.torsavo.pass.account.MYAccountInfo;
import com.zendano.zuma.mz.AppActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class MYPassTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;
    private ActivityController<AppActivity> game;
    private volatile String result;
    private volatile MYAccountInfo user;
    /**
     * Keeps the returned account and records the outcome as "type message", for example
     * "MY_LOGIN_RESULT_SUCCESS Login Success".
     */
    private final MYAccountInfo.MYLoginCallback login = (type, message, info) -> {
        user = info;
        result = type + " " + message;
    };

    @Before
    public void startGame() throws Exception {
        // The server starts before initPass, so the device report sent at init has somewhere to
        // go.
        server = startServer();
        MYPass.initPass(app, APP_ID);
        MYPass.setLogoutCallback((type, message) -> result = type + " " + message);
        game = launchGame();
    }

    @After
    public void tearDown() {
        // Stops the server that startGame started for this test.
        stopServer(server);
    }

    private AccountManager sdk() {
        return AccountManager.getInstance();
    }

    @Test
    public void initReportsTheDeviceAndKeepsItsIdAndTheSavedAccounts() throws Exception {
        // The device report is sent asynchronously, so the test polls until it arrives before
        // checking its fields.
        waitUntil("the device report", () -> !server.deviceReports.isEmpty());
        String deviceId = sdk().deviceId;
        assertEquals(APP_ID, server.deviceReports.get(0).get("AppID"));
        assertEquals(deviceId, server.deviceReports.get(0).get("DeviceID"));
        assertEquals("000000", server.deviceReports.get(0).get("Channel"));
        logIn(server, game);
        // Clearing the singleton and initializing again acts as a restart; the device id and the
        // saved tokens must survive it.
        AccountManager.instance = null;
        MYPass.initPass(app, APP_ID);
        assertEquals(deviceId, sdk().deviceId);
        assertEquals("token-1001", sdk().accounts.getString("u1001"));
    }

    @Test
    public void loginPageCarriesTheAppAndExtAndItsDataLogsIn() throws Exception {
        logIn(server, game);
        MYPass.toLoginWithExt("vip", login);
        ActivityController<MYAccountActivity> page = openPage();
        JSONObject data = pageData(page);
        assertEquals(APP_ID, data.getString("appid"));
        assertEquals(sdk().deviceId, data.getString("device"));
        assertEquals("token-1001", data.getJSONObject("accounts").getString("u1001"));
        assertEquals("vip", data.getString("ext"));
        // Feeds the WebViewClient the decoded login scheme followed by the server's login data, as
        // the page would navigate. This must finish the page.
        page.get().webViewClient.shouldOverrideUrlLoading(page.get().webView,
                MyPassHelper.decodeBase64(AccountManager.LOGIN_SCHEME) + server.loginPage("player", "secret"));
        assertTrue(page.get().isFinishing());
        closePage(page, game);
        waitUntil("the login", () -> user != null);
        assertEquals("MY_LOGIN_RESULT_SUCCESS Login Success", result);
        assertEquals("u1001", user.userID);
        assertEquals("player", user.username);
    }

    @Test
    public void loginDataWithoutPrefixesLogsInAndKeepsTheBuiltInOnes() throws Exception {
        // The login data is URL-decoded to JSON so "prefixs" can be removed, then encoded again
        // for the scheme URL.
        JSONObject data = new JSONObject(URLDecoder.decode(server.loginPage("player", "secret"), "UTF-8"));
        data.remove("prefixs");
        MYPass.toLogin(login);
        ActivityController<MYAccountActivity> page = openPage();
        page.get().webViewClient.shouldOverrideUrlLoading(page.get().webView,
                MyPassHelper.decodeBase64(AccountManager.LOGIN_SCHEME) + URLEncoder.encode(data.toString(), "UTF-8"));
        closePage(page, game);
        waitUntil("the login", () -> user != null);
        assertEquals("MY_LOGIN_RESULT_SUCCESS Login Success", result);
        // With no prefixes in the data, the SDK's external URL prefixes must equal its built-in
        // schemePrefixes.
        assertArrayEquals(AccountManager.schemePrefixes, sdk().getExternalUrlPrefixes());
    }

    @Test
    public void getAsyncSendsAGetWithItsParametersInTheUrl() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        // Binding to port 0 lets the system pick a free loopback port.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " body " + exchange.getRequestBody().readAllBytes().length);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        try {
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/query";
            MyPassHelper.getAsync(url, Map.of("id", "7"), "UTF-8", new MyPassHelper.HttpCallback() {
                public void onSuccess(String body) {
                    result = "ok";
                }

                public void onFailure(String error) {
                    result = error;
                }
            });
            waitUntil("the answer", () -> result != null);
        } finally {
            http.stop(0);
        }
        assertEquals("ok", result);
        // A GET with the query in the path and a body of 0 bytes shows that the parameters went
        // into the URL.
        assertEquals("GET /query?id=7 body 0", seen.get());
    }

    @Test
    public void loginFailsWithoutAppIdOrWhenThePageIsClosed() {
        MYPass.toLogin(login);
        // Closing the page with 关闭 fails the login with an empty message.
        tap("关闭", openPage().get().getWindow().getDecorView());
        assertEquals("MY_LOGIN_RESULT_FAIL ", result);
        AccountManager.instance = null;
        // With an empty app id, toLogin fails at once and no page is opened.
        MYPass.initPass(app, "");
        MYPass.toLogin(login);
        assertEquals("MY_LOGIN_RESULT_FAIL APPID is NULL, Need Init First", result);
        assertNull(nextStarted());
    }

    @Test
    public void loginWithoutNetworkOffersARetry() {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network counts as offline: a Retry dialog appears and no page opens until
        // the network is restored and Retry is tapped.
        shadowOf(network).setActiveNetworkInfo(null);
        MYPass.toLogin(login);
        assertTrue(dialog(), dialog().contains("Retry"));
        assertNull(nextStarted());
        shadowOf(network).setActiveNetworkInfo(online);
        tap("Retry", null);
        assertNotNull(openPage());
    }

    @Test
    public void loginWithoutUiUsesTheSavedAccount() throws Exception {
        MYPass.toLoginWithoutUI(login);
        // With no saved account, the silent login fails.
        assertEquals("MY_LOGIN_RESULT_FAIL Account Info is NULL, Need Login First", result);
        logIn(server, game);
        AccountManager.instance = null;
        MYPass.initPass(app, APP_ID);
        user = null;
        MYPass.toLoginWithoutUI(login);
        waitUntil("the login", () -> user != null);
        assertEquals("u1001", user.userID);
        // The server now holds "token-renewed" for u1001, so the saved "token-1001" is refused on
        // the next silent login.
        server.addUser("u1001", "player", "secret", "token-renewed");
        result = null;
        MYPass.toLoginWithoutUI(login);
        waitUntil("the refusal", () -> result != null);
        assertTrue(result, result.startsWith("MY_LOGIN_RESULT_FAIL Login Imp Failed"));
    }

    @Test
    public void logoutCallsBackAndIsReported() throws Exception {
        logIn(server, game);
        MYPass.toLogout();
        assertEquals("MY_LOGOUT_RESULT_SUCCESS Logout Success", result);
        assertNull(sdk().userInfo);
        // The logout report is sent in the background and is identified by bt "0" and the user's
        // openid.
        waitUntil("the logout report", () -> server.behaviorReports.stream()
                .anyMatch(r -> "0".equals(r.get("bt")) && "u1001".equals(r.get("openid"))));
        MYPass.toLogout();
        // A second logout with no user fails and shows the "Please login" toast.
        assertEquals("MY_LOGOUT_RESULT_FAIL Account Info is NULL, Need Login First", result);
        assertEquals("Please login", toast());
    }

    @Test
    public void userCenterAndFeedbackPagesCarryTheUser() throws Exception {
        MYPass.showUserCenter();
        // Without a login, the user center only shows a toast and starts no page.
        assertEquals("Please login", toast());
        assertNull(nextStarted());
        logIn(server, game);
        MYPass.showUserCenter();
        ActivityController<MYAccountActivity> page = openPage();
        assertEquals("u1001", pageData(page).getString("openid"));
        assertEquals("token-1001", pageData(page).getString("token"));
        closePage(page, game);
        MYPass.showFeedback();
        assertEquals("player", pageData(openPage()).getString("username"));
    }

    @Test
    public void floatBallShowsAfterLoginAndFollowsPauseAndResume() throws Exception {
        // A badge count of 2 should make the ball's badge visible.
        server.badge = 2;
        logIn(server, game);
        waitUntil("the float ball", () -> sdk().floatView != null);
        FloatBallManager ball = sdk().floatView;
        assertSame(game.get().findViewById(android.R.id.content), ball.ballView.getParent());
        assertNotNull(((BitmapDrawable) ball.ballImage.getDrawable()).getBitmap());
        assertTrue("the badge", ball.ballImage.visible);
        touch(ball.ballView);
        assertEquals("u1001", pageData(openPage()).getString("openid"));
        // Pausing detaches the ball view and resuming attaches it again.
        MYPass.onPause();
        assertNull(ball.ballView.getParent());
        MYPass.onResume();
        assertNotNull(ball.ballView.getParent());
    }

    @Test
    public void minorsGetTheLimitDialogOfTheirState() throws Exception {
        AccountServer.User minor = server.users.get("u1001");
        minor.adult = false;
        minor.realNameStatus = 1;
        // Each row gives the limit state, the minutes, and the text the dialog must show. For
        // example, state 2 with 90 minutes shows "1.5小时" (90 / 60), and state 1 shows the time
        // "22:00".
        String[][] states = {{"1", "0", "22:00"}, {"2", "90", "1.5小时"}, {"0", "60", "1.0小时"}};
        for (String[] state : states) {
            minor.limitState = Integer.parseInt(state[0]);
            minor.minutes = Integer.parseInt(state[1]);
            // Dismisses the previous dialog so the wait only matches the dialog from this login.
            MyPassHelper.dismissAlertDialog();
            logIn(server, game);
            waitUntil("the limit dialog for state " + state[0], () -> dialog().contains(state[2]));
        }
    }

    @Test
    public void guestsAreOfferedTheBindingPage() throws Exception {
        server.users.get("u1001").adult = false;
        // Real-name status 3 with adult false leads to the 去认证 dialog. Tapping it opens a page
        // whose URL ends with the user's token.
        server.users.get("u1001").realNameStatus = 3;
        logIn(server, game);
        waitUntil("the guest dialog", () -> dialog().contains("去认证"));
        tap("去认证", null);
        openPage();
        assertTrue(sdk().webUrl.endsWith("token-1001"));
    }

    @Test
    public void adultsGetNoPlayTimeDialog() throws Exception {
        logIn(server, game);
        waitUntil("the login report", () -> !server.behaviorReports.isEmpty());
        // The sleep and idle give any late dialog a chance to appear before the check that none
        // was shown.
        Thread.sleep(300);
        idle();
        assertEquals("", dialog());
    }

    @Test
    public void textsFollowTheLocale() {
        Locale before = Locale.getDefault();
        String[][] cases = {{"zh-CN", "用户未登录，请先登录"}, {"zh-TW", "用戶未登錄，請先登錄"}, {"en-US", "Please login"}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(Locale.forLanguageTag(c[0]));
                // initPass runs again after each locale change, and the default locale is restored
                // in finally so later tests are not affected.
                MYPass.initPass(app, APP_ID);
                MYPass.showFeedback();
                assertEquals(c[1], toast());
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}
