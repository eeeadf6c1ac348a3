/*
 * Downloads an APK for each start command on its own thread and names it package_version.apk in
 * the download directory. It reports through a Handler that a bound client sets via the binder.
 * Progress messages carry the title, percent, sizes in whole megabytes and the package name. The
 * final message also carries the File in obj. A failure deletes the partial file and sends a
 * failed message with the title. While no handler is set, messages are dropped.
 */
package com.torsavo.pass.common;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.account.AccountManager;
import app.mypass.MyPassHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务：在后台线程下载安装包到 MyPassHelper.getDownloadDir()，通过 handler 通知进度与结果。
 */
public class MYDownloadService extends Service {
    private static final int MB = 1024 * 1024;
    /**
     * Volatile because it is set from the client's thread and read from the download threads.
     */
    public volatile Handler handler;
    private final DownloadBinder binder = new DownloadBinder();

    public class DownloadBinder extends Binder {
        public MYDownloadService getService() {
            return MYDownloadService.this;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent starts no download.
        if (intent == null) return START_NOT_STICKY;
        final String url = intent.getStringExtra(MyPassHelper.KEY_URL);
        final String title = intent.getStringExtra(MyPassHelper.KEY_TITLE);
        final String pkg = intent.getStringExtra(MyPassHelper.KEY_PACKAGE_NAME);
        // Missing extras turn into the text "null" in the name. For example, package "a.b" with
        // version "2" gives "a.b_2.apk", and with no version it gives "a.b_null.apk".
        final File file = new File(MyPassHelper.getDownloadDir(), pkg + "_" + intent.getStringExtra(MyPassHelper.KEY_PACKAGE_VERSION) + ".apk");
        // Each start command gets its own thread. stopSelf(startId) stops the service only if no
        // later start command has arrived since.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, file, title, pkg);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void download(String url, File file, String title, String pkg) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(6000);
            // Any status other than exactly 200, such as 404, goes to the failure path.
            if (connection.getResponseCode() != 200) throw new Exception("code:" + connection.getResponseCode());
            // The value is -1 when the server sends no length.
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // For example, 5,000,000 of 10,000,000 bytes gives 50. With an unknown total
                    // the progress stays 0, so only one progress message is sent. Values of 100
                    // are held back so that only the final message, which carries the file,
                    // reports completion.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress && progress < 100) {
                        lastProgress = progress;
                        sendProgress(title, pkg, progress, done, total, null);
                    }
                }
            }
            // When the total is unknown (-1), Math.max reports the bytes actually received as the
            // total.
            sendProgress(title, pkg, 100, done, Math.max(total, done), file);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial file so a broken download is not left under the final name.
            file.delete();
            Message msg = Message.obtain();
            msg.what = AccountManager.AccountHandler.MSG_DOWNLOAD_FAILED;
            msg.getData().putString(MyPassHelper.KEY_TITLE, title);
            send(msg);
        }
    }

    private void sendProgress(String title, String pkg, int progress, long done, long total, File file) {
        Message msg = Message.obtain();
        msg.what = AccountManager.AccountHandler.MSG_DOWNLOAD_PROGRESS;
        Bundle data = msg.getData();
        data.putString(MyPassHelper.KEY_TITLE, title);
        data.putString(MyPassHelper.KEY_PROGRESS, "" + progress);
        // Integer division truncates, so 3,500,000 bytes reports "3" and anything under 1 MB
        // reports "0".
        data.putString(MyPassHelper.KEY_DOWNLOAD_SIZE, "" + done / MB);
        data.putString(MyPassHelper.KEY_TOTAL_SIZE, "" + total / MB);
        data.putString(MyPassHelper.KEY_PACKAGE_NAME, pkg);
        msg.obj = file;
        send(msg);
    }

    private void send(Message msg) {
        // Reads the volatile field once, so a concurrent setHandler(null) cannot clear it between
        // the check and the send.
        Handler target = handler;
        if (target != null) target.sendMessage(msg);
    }
}
