package com.zendano.zuma.mz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.account.AccountManager;
import app.mypass.MyPassHelper;

import com.torsavo.pass.MYPass;
import com.torsavo.pass.account.MYAccountActivity;
import com.torsavo.pass.account.MYAccountInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import order.OrderManager;
import server.AccountServer;

/** What the start and the tests share: the game's activity, the server stand-in, waiting, screens. */
public class GameRun {
    public static final String APP_ID = "demo-app";

    /** A fresh SDK pointed at a fresh account server stand-in that holds one user. */
    public static AccountServer startServer() throws Exception {
        // The singletons are cleared so each test gets a fresh SDK with no user, orders or channel
        // left over from earlier tests.
        AccountManager.instance = null;
        OrderManager.instance = null;
        AccountServer server = new AccountServer();
        // loginThroughPage signs in as "player" with "secret", so this user must stay as it is.
        server.addUser("u1001", "player", "secret", "token-1001");
        // The SDK takes its server origin from this property, so every request goes to this
        // server.
        System.setProperty(MyPassHelper.SERVER_PROPERTY, server.origin());
        return server;
    }

    /** Logs the server's user in through the login page, playing the page's part; gives the data the page was opened with. */
    public static JSONObject loginThroughPage(AccountServer server, ActivityController<AppActivity> game, MYAccountInfo.MYLoginCallback callback) throws Exception {
        MYPass.toLogin(callback);
        ActivityController<MYAccountActivity> page = openPage();
        // Read before the login URL is handed over, while the last loaded URL is still the one the
        // SDK opened the page with.
        JSONObject data = pageData(page);
        page.get().webViewClient.shouldOverrideUrlLoading(page.get().webView,
                MyPassHelper.decodeBase64(AccountManager.LOGIN_SCHEME) + server.loginPage("player", "secret"));
        closePage(page, game);
        return data;
    }

    /** Logs in through the page and waits for the callback's user. */
    public static MYAccountInfo logIn(AccountServer server, ActivityController<AppActivity> game) throws Exception {
        // The callback may fire later, during waitUntil. The reference lets the lambda set a value
        // that the poll then reads.
        final AtomicReference<MYAccountInfo> user = new AtomicReference<>();
        loginThroughPage(server, game, (type, message, info) -> user.set(info));
        waitUntil("the login", () -> user.get() != null);
        return user.get();
    }

    /** Stops the server and leaves the setting on this machine, so that a late post fails here. */
    public static void stopServer(AccountServer server) {
        server.stop();
    }

    public static ActivityController<AppActivity> launchGame() {
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and the clock run until cond holds, for up to ten seconds of real time. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        // The deadline uses real time. Each round advances Robolectric's clock 100 ms and sleeps
        // 10 ms so other threads can run. So at most about 1000 rounds run, which moves the clock
        // up to about 100 s.
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is reported as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the SDK page that the SDK just started, as Android would. */
    public static ActivityController<MYAccountActivity> openPage() {
        Intent intent = nextStarted();
        // A missing intent or another activity fails here, before an unrelated page gets built.
        if (intent == null || !MYAccountActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("no SDK page was started: " + intent);
        }
        return Robolectric.buildActivity(MYAccountActivity.class, intent).setup();
    }

    /** Closes a page and brings the game's activity back to the front. */
    public static void closePage(ActivityController<?> page, ActivityController<?> game) {
        // finish is called only if the page has not finished itself. Then the page is driven to
        // destroyed.
        if (!page.get().isFinishing()) page.get().finish();
        page.pause().stop().destroy();
        // Pausing and resuming returns the game to the resumed state, as when the player comes
        // back from the page.
        game.pause().resume();
    }

    public static String screen(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed latest dialog reads as "", so tests can assert that nothing is
        // shown.
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    /** The words a person sees in a view tree, in order, joined by " | ". */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Empty texts are left out, so two labels "A" and "B" give "A | B".
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the view showing exactly this word in the latest dialog, or in root when it is given. */
    public static void tap(String word, View root) {
        View view = root != null ? root : ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The match is on the exact whole text, not on a substring.
        TextView button = find(view, TextView.class, t -> word.contentEquals(t.getText()));
        if (button == null) throw new AssertionError("no \"" + word + "\" in " + text(view));
        button.performClick();
        idle();
    }

    /** A finger's quick tap on a view: down, then up at once. */
    public static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        // Both events carry the same time, at (5, 5) inside the view, so this is a tap and not a
        // long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : text(toast.getView());
    }

    /** The JSON data the SDK handed the page it opened. */
    public static JSONObject pageData(ActivityController<MYAccountActivity> page) throws JSONException {
        String url = shadowOf(page.get().webView).getLastLoadedUrl();
        // Everything after the first "data=" is parsed as raw JSON. For example,
        // "...?data={"a":1}" gives {"a":1}.
        return new JSONObject(url.substring(url.indexOf("data=") + 5));
    }

    /** Finds the first view of a type in a tree that passes the check, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> check) {
        // The search is depth-first and checks a parent before its children. The first match wins.
        if (type.isInstance(view) && check.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, check);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, v -> true);
    }
}
