package com.zendano.zuma.mz;

import static com.zendano.zuma.mz.GameRun.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start, run by Robolectric: the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        say("launched " + splash.get().getLocalClassName());
        say("dialog over the splash: " + dialog());
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = nextStarted();
        say("agreed: splash finishing=" + splash.get().isFinishing() + ", started " + next.getComponent().getShortClassName());
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
        say("game running with " + game.get().findViewById(android.R.id.content).getClass().getSimpleName()
                + " > " + find(game.get().getWindow().getDecorView(), com.unity3d.player.UnityPlayer.class));
        say("build values: " + AppActivity.getV(0) + ", " + AppActivity.getV(1) + ", " + AppActivity.getV(2) + ", " + AppActivity.getV(3) + ", " + AppActivity.getV(4));
    }
}
