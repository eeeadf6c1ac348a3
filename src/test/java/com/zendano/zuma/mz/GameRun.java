package com.zendano.zuma.mz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.account.AccountManager;
import app.mypass.MyPassHelper;

import com.torsavo.pass.account.MYAccountActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import order.OrderManager;
import server.AccountServer;

/** What the start and the tests share: the game's activity, the server stand-in, waiting, screens. */
public class GameRun {
    public static final String APP_ID = "demo-app";

    /** A fresh SDK pointed at a fresh account server stand-in that holds one user. */
    public static AccountServer startServer() throws Exception {
        AccountManager.instance = null;
        OrderManager.instance = null;
        AccountServer server = new AccountServer();
        server.addUser("u1001", "player", "secret", "token-1001");
        System.setProperty(MyPassHelper.SERVER_PROPERTY, server.origin());
        return server;
    }

    public static ActivityController<AppActivity> launchGame() {
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and the clock run until cond holds, for up to ten seconds of real time. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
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
        if (intent == null || !MYAccountActivity.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("no SDK page was started: " + intent);
        }
        return Robolectric.buildActivity(MYAccountActivity.class, intent).setup();
    }

    /** Closes a page and brings the game's activity back to the front. */
    public static void closePage(ActivityController<?> page, ActivityController<?> game) {
        if (!page.get().isFinishing()) page.get().finish();
        page.pause().stop().destroy();
        game.pause().resume();
    }

    public static String screen(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    /** The words a person sees in a view tree, in order, joined by " | ". */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Finds the first view of a type in a tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
