/*
 * Drives the SDK's download paths under Robolectric. One test has the self-update dialog download
 * an APK through MYDownloadService and open the installer. Another checks that a failed game
 * download frees the game's name, and a third reads the channel from an entry inside the installed
 * APK. The @Before wires the service so that a bind from the SDK reaches the created instance;
 * started services are only recorded, so tests run them by hand with runStartedService.
 */
package com.torsavo.pass;

import static com.zendano.zuma.mz.GameRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import app.account.AccountManager;
import app.mypass.LocaleText;
import app.mypass.MyPassHelper;

import com.torsavo.pass.common.MYDownloadService;
import com.torsavo.pass.common.MYPacker;
import com.zendano.zuma.mz.AppActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AccountServer server;
    private ActivityController<AppActivity> game;
    private ServiceController<MYDownloadService> service;

    @Before
    public void startGame() throws Exception {
        server = startServer();
        MYPass.initPass(app, APP_ID);
        game = launchGame();
        // The download service as Android runs it: the SDK's bind reaches this instance.
        service = Robolectric.buildService(MYDownloadService.class).create();
        // The binder returned by onBind is registered for the service's component, so any
        // bindService call the SDK makes connects to this controller's instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MYDownloadService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        stopServer(server);
    }

    /**
     * Idles the main looper so the SDK's queued startService call is recorded. It asserts that the
     * call targets MYDownloadService, then delivers that intent to onStartCommand with flags 0 and
     * start id 1.
     */
    private void runStartedService() {
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MYDownloadService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);
    }

    @Test
    public void updateDownloadsAndHandsTheInstallerAContentUri() throws Exception {
        // The update is 3 * 1024 * 1024 = 3145728 bytes, which is why the final progress text
        // reads 100% of 3/3M and the saved file must have exactly that length.
        server.setUpdate("1.3.0", "Faster levels", false, 3 * 1024 * 1024);
        // Permission to request package installs is granted, so the download is allowed to end by
        // launching the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        loginThroughPage(server, game, (type, message, info) -> { });
        waitUntil("the update dialog", () -> dialog().contains("1.3.0") && dialog().contains("Faster levels"));
        tap(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_UPDATE_NOW), null);
        TextView waiting = MyPassHelper.waitingText;
        runStartedService();
        waitUntil("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The waiting TextView taken from MyPassHelper before the service ran must end on the
        // complete progress line.
        assertEquals(" Downloading...100%(3/3M)", waiting.getText().toString());
        assertTrue(dialog().contains(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP_INSTALL)));
        // The installer gets the APK as a content URI under the app's file-provider authority with
        // the package-archive MIME type, not as a file path.
        Intent installer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("com.example.pass.fileProvider", installer.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The downloaded APK is named after the package and the offered version, inside
        // MyPassHelper's download directory.
        assertEquals(3 * 1024 * 1024, new File(MyPassHelper.getDownloadDir(), "com.example.pass_1.3.0.apk").length());
    }

    @Test
    public void failedDownloadToastsAndFreesTheNameForARetry() throws Exception {
        logIn(server, game);
        // This local game shadows the field; its URL points at a file the server never served, so
        // the download has to fail.
        JSONObject game = new JSONObject().put("name", "Bubble").put("desc", "A game").put("package", "com.other.bubble")
                .put("version", "2").put("url", server.origin() + "/files/missing.apk");
        AccountManager.getInstance().startDownload(URLEncoder.encode(game.toString(), "UTF-8"));
        // The name is marked as downloading as soon as startDownload runs, before the service does
        // any work.
        assertTrue(AccountManager.getInstance().downloadingNames.contains("Bubble"));
        runStartedService();
        waitUntil("the failure", () -> !AccountManager.getInstance().downloadingNames.contains("Bubble"));
        // The failure toast joins the game name and the message with no space between them.
        assertEquals("BubbleDownload failed", toast());
    }

    @Test
    public void channelComesFromTheApkEntryElseTheDefault() throws Exception {
        // A temporary zip becomes the app's sourceDir, so initPass reads the channel from this
        // file.
        File apk = File.createTempFile("app", ".apk");
        String sourceDir = app.getApplicationInfo().sourceDir;
        app.getApplicationInfo().sourceDir = apk.getPath();
        try {
            // Two passes. The first writes an entry named CHANNEL_PREFIX + "meizu01" and expects
            // channel meizu01; the second writes only classes.dex and expects the default
            // "000000".
            for (String channel : new String[]{"meizu01", null}) {
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                    zip.putNextEntry(new ZipEntry("classes.dex"));
                    if (channel != null) zip.putNextEntry(new ZipEntry(MYPacker.CHANNEL_PREFIX + channel));
                }
                // Clearing the instance makes initPass build a new manager that rereads the APK;
                // without it the first pass's channel would still be returned.
                AccountManager.instance = null;
                MYPass.initPass(app, APP_ID);
                assertEquals(channel == null ? "000000" : channel, AccountManager.getInstance().getChannel());
            }
        } finally {
            app.getApplicationInfo().sourceDir = sourceDir;
            apk.delete();
        }
    }
}
