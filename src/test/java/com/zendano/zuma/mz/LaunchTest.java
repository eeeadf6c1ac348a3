/*
 * Covers the splash screen's agreement dialog and the two static entry points of AppActivity. Each
 * test builds SplashActivity from a MAIN intent, which shows the agreement dialog over a splash
 * image. tap presses a button of the latest AlertDialog, then idles the main looper so the work
 * queued by the click runs before the assertions.
 */
package com.zendano.zuma.mz;

import static com.zendano.zuma.mz.GameRun.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.ixdaro.ad.AdManager;
import com.ixdaro.ad.adapter.MeizuAdapter;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private ActivityController<SplashActivity> splash;

    @Before
    public void launch() {
        splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    private void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void agreementShowsOverTheSplash() {
        // The first ImageView under the content view must already hold a drawable once setup
        // returns.
        ImageView image = find(splash.get().findViewById(android.R.id.content), ImageView.class);
        assertNotNull("the splash image", image.getDrawable());
        String shown = dialog();
        assertTrue(shown, shown.contains("用户协议") && shown.contains("同意") && shown.contains("拒绝"));
        assertFalse(splash.get().isFinishing());
    }

    @Test
    public void agreeStartsTheGameAndClosesTheSplash() {
        tap(AlertDialog.BUTTON_POSITIVE);
        Intent next = nextStarted();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertEquals("", dialog());
        // The game activity is built from the very intent the splash started, as Android would do.
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        assertNotNull(find(game.findViewById(android.R.id.content), UnityPlayer.class));
        // AppActivity puts itself in UnityPlayer's static currentActivity field during setup.
        assertSame(game, UnityPlayer.currentActivity);
    }

    @Test
    public void declineClosesTheSplashAndStartsNothing() {
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.get().isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void getVGivesTheBuildValuesInOrder() {
        // getV indexes five build values, 0 to 4; index 5 and -1 both fall outside and return an
        // empty string rather than throwing.
        assertEquals("false", AppActivity.getV(0));
        assertEquals("release", AppActivity.getV(1));
        assertEquals("1.2.0", AppActivity.getV(2));
        assertEquals("20", AppActivity.getV(3));
        assertEquals("com.example.pass", AppActivity.getV(4));
        assertEquals("", AppActivity.getV(5));
        assertEquals("", AppActivity.getV(-1));
    }

    @Test
    public void loadAllRegistersTheMeizuAdapter() {
        AppActivity.loadAll();
        // loadAll adds the adapter to AdManager's shared adapter list.
        assertTrue(AdManager.ins().adapters.stream().anyMatch(a -> a instanceof MeizuAdapter));
    }
}
