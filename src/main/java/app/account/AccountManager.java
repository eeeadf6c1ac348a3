/*
 * Keeps one shared login session for a host app and drives every page, dialog, download and
 * play-time check around it. init loads the device id, saved accounts, auto-login flag, app
 * version and channel, then reports the device. The login methods build a JSON payload into webUrl
 * and start MYAccountActivity; results come back through public methods such as onLoginData,
 * startDownload, verifyRealName, updateBadge and updateUserInfo. onLoginData stores the session
 * and posts MSG_LOGIN_SUCCESS to AccountHandler, which shows an update dialog or runs
 * onLoginSuccess (callback, notice, adult check, behaviour report). The adult check can lead to
 * queryPlayTime, which starts a one-second timer and may show a limit dialog. Downloads run in
 * MYDownloadService, which reports progress back through the same handler.
 */
package app.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import app.mypass.FloatBallManager;
import app.mypass.LocaleText;
import app.mypass.MyPassHelper;

import com.torsavo.pass.account.MYAccountActivity;
import com.torsavo.pass.account.MYAccountInfo;
import com.torsavo.pass.common.MYDownloadService;
import com.torsavo.pass.common.MYPacker;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All session state lives in public fields of one lazily created instance, and many callbacks
 * reach it through getInstance, so a field set in one method is what every later handler or
 * callback sees.
 */
public class AccountManager {
    /**
     * Preference key for the number of timer ticks counted since the last play-time query; it is
     * kept in preferences rather than a field, so the count is read back on every tick.
     */
    public static final String ANTI_TIME_KEY  = "MY_Account_Anti_Time";
    /**
     * The timer queries play time once the stored count passes this value. Example: a stored 300
     * becomes 301, which is above 300, so a query runs and the count is saved as 0. That gives 301
     * one-second ticks between queries.
     */
    public static final int ANTI_TIME_LIMIT  = 300;
    /**
     * Endpoint strings are stored encoded and passed through MyPassHelper.decodeBase64 right
     * before use; LOGIN_URL has the JSON payload appended right after it, and BIND_CARD_URL has
     * the user token appended.
     */
    public static final String DEVICE_REPORT_URL = "aHR0cHM6Ly9vcGVuLm1veWVnYW1lLmNvbS9VQ2VudGVyL0RldmljZS9pbmRleA==";
    public static final String LOGIN_URL = "aHR0cHM6Ly9vcGVuLm1veWVnYW1lLmNvbS9pbmRleC5waHAvVUNlbnRlci9Vc2VyL2xvZ2luP2RhdGE9";
    public static final String LOGIN_IMP_URL = "aHR0cHM6Ly9vcGVuLm1veWVnYW1lLmNvbS9pbmRleC5waHAvVUNlbnRlci9Vc2VyL2xvZ2luSW1w";
    public static final String FEEDBACK_URL = "aHR0cHM6Ly9oNS5tb3llZ2FtZS5jb20vc2VydmljZS9mZWVkYmFjaw==";
    public static final String BIND_CARD_URL = "aHR0cHM6Ly9vcGVuLm1veWVnYW1lLmNvbS9VQ2VudGVyL1VzZXIvYmluZF9pZF9jYXJkL2Zyb20vYW50aS90b2tlbi8=";
    public static final String ANTI_CHECK_URL = "aHR0cHM6Ly9vcGVuLm1veWVnYW1lLmNvbS9VQ2VudGVyL0FudGkvY2hlY2tfYW50aQ==";
    public static final String BEHAVIOR_REPORT_URL = "aHR0cHM6Ly9vcGVuLm1veWVnYW1lLmNvbS9VQ2VudGVyL0FudGkvYmVoYXZpb3JfcmVwb3J0";
    public static final String PLAYTIME_URL = "aHR0cHM6Ly9vcGVuLm1veWVnYW1lLmNvbS9VQ2VudGVyL0FudGkvcGxheXRpbWU=";
    public static final String LOGIN_SCHEME = "eGlhb3hpOi8vbG9naW4/ZGF0YT0=";
    public static final String LOGOUT_SCHEME = "eGlhb3hpOi8vbG9nb3V0";
    public static final String UPDATE_SCHEME = "eGlhb3hpOi8vdXBkYXRlP2RhdGE9";
    public static final String BADGE_SCHEME = "eGlhb3hpOi8vYmFkZ2U/ZGF0YT0=";
    public static final String APP_INFO_SCHEME = "eGlhb3hpOi8vYXBwSW5mbz9kYXRhPQ==";
    public static final String DOWNLOAD_SCHEME = "eGlhb3hpOi8vZG93bmxvYWQ/ZGF0YT0=";
    public static final String OPEN_URL_SCHEME = "eGlhb3hpOi8vb3BlbnVybD9kYXRhPQ==";
    public static final String VERIFY_SCHEME = "eGlhb3hpOi8vdmVyaWZ5P2RhdGE9";

    /**
     * DEVICE_ID_KEY is written once in init when empty; ACCOUNT_INFOS_KEY holds the accounts JSON
     * rewritten by onLoginData and updateUserInfo; AUTO_LOGIN_KEY holds the flag as the string
     * "true" or "false".
     */
    public static final String DEVICE_ID_KEY    = "MY_Account_DeviceID";
    public static final String ACCOUNT_INFOS_KEY    = "MY_Account_Infos";
    public static final String AUTO_LOGIN_KEY    = "MY_Account_Auto_Login";
    public static AccountManager instance;

    public String appId;
    public String appVersion;
    /**
     * A random UUID created and stored the first time init finds none, and read back from
     * preferences on every later init.
     */
    public String deviceId;
    public String channel;
    public String packageName;
    /**
     * Set by each page opener and by loginWithExt right before starting MYAccountActivity, so it
     * always holds the URL of the last page requested.
     */
    public String webUrl;
    public String floatImg;
    /**
     * Set to true only by loginWithExt; every other page opener sets it to false before starting
     * the activity.
     */
    public boolean loginMode;
    public String floatUrl;

    public boolean showNotice;
    public String noticeUrl;

    /**
     * Last visibility asked of setFloatVisible; AccountHandler applies it when the ball image
     * finishes loading, so a request made before the ball exists is not lost.
     */
    public boolean floatShown;

    /**
     * True while the last login payload carried an "update" object. While true, setFloatVisible
     * returns at once and download progress goes to the waiting dialog instead of the page button.
     */
    public boolean hasUpdate;
    /**
     * Package named by the latest download or button query; progress messages change the page
     * button only when their package equals this value.
     */
    public String pendingPackage;

    public String updateUrl;
    public String updateVersion;
    public String updateDesc;
    public boolean forcedUpdate;

    public AccountHandler handler;
    /**
     * Titles of app downloads started by startDownload; a title already here stops a second start,
     * and it is removed on completion or on a failure message.
     */
    public ArrayList<String> downloadingNames = new ArrayList<>();
    /**
     * Fallback prefix list, stored encoded, that getExternalUrlPrefixes returns when the login
     * data supplied none.
     */
    public static final String[] schemePrefixes = new String[]{"d2VpeGluOi8v","YWxpcGF5Oi8v","d2VjaGF0Oi8v","YWxpcGF5czovLw==","YWxpcGF5cXI6Ly8=","dXBwYXlzZGs6Ly8=","dXBwYXl3YWxsZXQ6Ly8=","dXBwYXl4MTovLw==","dXBwYXl4MjovLw==","dXBwYXl4MzovLw==","bXFxOi8v","bXFxYXBpOi8v","aXRtcy1hcHBzOi8v","bXFxd3BhOi8v"};
    public String[] prefixes;
    public boolean showFloat;
    /**
     * Count from the login data or updateBadge; any value above zero highlights the float ball.
     */
    public int badgeCount;
    /**
     * Also gates the play-time timer: while false, ticks neither count nor trigger a query.
     */
    public boolean floatEnabled = true;

    public ServiceConnection downloadConnection;
    public MYAccountInfo.MYLoginCallback loginCallback;
    public MYAccountInfo.MYLogoutCallback logoutCallback;
    public FloatBallManager floatView;
    public boolean autoLogin;
    public JSONObject accounts;

    /**
     * Time value from the last play-time response; startAntiTimer resets the stored tick count
     * when it is 0, and showPlayLimitDialog shows a warning when it is exactly 60 with state 0.
     */
    public int antiTime;
    public CountDownTimer antiTimer;
    /**
     * Status from the last play-time response; 1, 2 and 3 stop the timer and show a dialog that
     * exits, and 0 can show a warning only.
     */
    public int limitState;

    public MYAccountInfo userInfo;

    /**
     * A forced update offers only the update button. An optional one also offers a later button
     * that carries on the deferred login through onLoginSuccess. Both update buttons dismiss the
     * dialog before starting the download.
     */
    private void showUpdateDialog() {

        if (forcedUpdate) {
            MyPassHelper.showAlertDialog(String.format(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_UPDATE_VERSION), updateVersion), updateDesc, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_UPDATE_NOW), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                    AccountManager.this.startUpdateDownload();
                }
            });
        }else {
            MyPassHelper.showAlertDialogWithOption(String.format(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_UPDATE_VERSION), updateVersion), updateDesc, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_UPDATE_NOW), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                    AccountManager.this.startUpdateDownload();
                }
            }, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_UPDATE_LATER), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                    // onLoginSuccess clears hasUpdate, so after this the float ball can be shown
                    // again.
                    AccountManager.this.onLoginSuccess();
                }
            });
        }
    }

    private void startAntiTimer(){

        // A server time of 0 resets the stored tick count before the timer starts; any other value
        // leaves the stored count as it was.
        if (antiTime == 0) {
            MyPassHelper.saveInt(MyPassHelper.getCurrentActivity(), ANTI_TIME_KEY, antiTime);
        }
        // Only one timer runs. Later calls after each query return here, but the reset above still
        // happens first.
        if (antiTimer != null) return;
        // A duration of Long.MAX_VALUE with a 1000 ms interval means onFinish is never reached in
        // practice; the timer ends only through stopAntiTimer.
        antiTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!floatEnabled) return;
                // The count is re-read from preferences on each tick, so a reset written by
                // startAntiTimer takes effect on the next tick.
                int playTime = MyPassHelper.getInt(MyPassHelper.getCurrentActivity(), ANTI_TIME_KEY, 0);
                playTime++;
                if (playTime > ANTI_TIME_LIMIT) {
                    // The timer's own queries pass "false" for first; queries after an adult check
                    // or a real-name result pass "true".
                    queryPlayTime("false");
                    playTime = 0;
                }
                MyPassHelper.saveInt(MyPassHelper.getCurrentActivity(), ANTI_TIME_KEY, playTime);
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Clearing the field after cancel lets the next startAntiTimer build a new timer instead of
     * returning early.
     */
    private void stopAntiTimer(){
        if (antiTimer != null){
            antiTimer.cancel();
            antiTimer = null;
        }
    }

    /**
     * Fire-and-forget: both callbacks are empty, so the result is ignored. It reads deviceId and
     * channel, which is why init calls it last.
     */
    private void reportDevice()
    {
        HashMap<String,String> params = new HashMap<>();
        params.put("AppID", appId);
        params.put("DeviceID", deviceId);
        params.put("Channel", channel);
        MyPassHelper.postAsync(MyPassHelper.decodeBase64(DEVICE_REPORT_URL), params, "UTF-8", new MyPassHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    public void openFloatPage() {
        if (!MyPassHelper.isNetworkAvailable()) {
            // Retry calls this method again, so the dialog comes back until the network is up or
            // the user cancels; the same pattern is used by the other page openers.
            MyPassHelper.showAlertDialogWithOption(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CHECK_NETWORK), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_RETRY), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                    AccountManager.this.openFloatPage();
                }
            }, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CANCEL), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                }
            });
            return;
        }

        // Without a logged-in user or a float URL, it shows the not-logged-in toast and hides the
        // ball instead of opening a page.
        if (userInfo == null || userInfo.userID.isEmpty() || floatUrl == null || floatUrl.isEmpty()) {
            MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_NOT_LOGIN));
            setFloatVisible(false);
            return;
        }
        loginMode = false;
        // The session fields go into a JSON object whose text is appended after "?data=" as is;
        // the JSONException catch only logs, so a partly filled payload is still sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", appId);
            obj.put("device", deviceId);
            obj.put("openid", userInfo.userID);
            obj.put("token", userInfo.token);
            obj.put("username", userInfo.username);
            obj.put("version", appVersion);
            obj.put("Channel", channel);
            obj.put("pass_version_code", "13");
            obj.put("pass_version_name", "1.1.3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webUrl = floatUrl + "?data=" + obj.toString();
        MyPassHelper.getCurrentActivity().startActivity(new Intent(MyPassHelper.getCurrentActivity(), MYAccountActivity.class));
    }

    public void openBindPage() {
        if (!MyPassHelper.isNetworkAvailable()) {
            MyPassHelper.showAlertDialogWithOption(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CHECK_NETWORK), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_RETRY), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                    AccountManager.this.openBindPage();
                }
            }, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CANCEL), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                }
            });
            return;
        }

        // Unlike the other openers, a missing user here shows the float ball rather than a toast.
        if (userInfo == null || userInfo.userID.isEmpty()) {
            setFloatVisible(true);
            return;
        }
        loginMode = false;
        // The bind page URL is the decoded prefix followed directly by the session token.
        webUrl = MyPassHelper.decodeBase64(BIND_CARD_URL) + userInfo.token;
        MyPassHelper.getCurrentActivity().startActivity(new Intent(MyPassHelper.getCurrentActivity(), MYAccountActivity.class));
    }

    /**
     * 服务端下发的前缀，没有时使用内置列表
     */
    public String[] getExternalUrlPrefixes() {
        // Prefixes from the server win only when the array is non-empty; a null or zero-length
        // array falls back to the built-in list.
        if (prefixes != null && prefixes.length > 0){
            return prefixes;
        }
        return schemePrefixes;
    }

    /**
     * logoutCallback must have been set through setLogoutCallback first, because both the fail and
     * success branches call it.
     */
    public void logout() {
        if (userInfo == null) {
            MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_NOT_LOGIN));
            logoutCallback.onCallBack(MYAccountInfo.MYLogoutResultType.MY_LOGOUT_RESULT_FAIL, "Account Info is NULL, Need Login First");
            return;
        }
        autoLogin = false;
        MyPassHelper.saveString(MyPassHelper.getCurrentActivity(), AUTO_LOGIN_KEY, "" + autoLogin);
        // The "0" behaviour report must run before userInfo is cleared, since reportBehavior
        // returns early when there is no user.
        reportBehavior("0");
        userInfo = null;
        setFloatVisible(false);
        MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_LOGOUT_SUCCESS));
        logoutCallback.onCallBack(MYAccountInfo.MYLogoutResultType.MY_LOGOUT_RESULT_SUCCESS, "Logout Success");
    }

    public static AccountManager getInstance() {
        if (instance == null) instance = new AccountManager();
        return instance;
    }

    /**
     * Maps limitState to a message: 1 is the night-time block for minors, 2 the daily 1.5-hour
     * limit reached, 3 the one-hour guest limit with an option to bind. State 0 only warns, and
     * any other state shows nothing.
     */
    private void showPlayLimitDialog() {

        String tips = null;
        boolean shouldExit = true;
        boolean needAuth = false;
        if (limitState == 1) {
            stopAntiTimer();
            tips = "根据健康系统限制，由于您是未成年玩家，每天22:00~次日8:00无法登陆游戏，请注意休息。点击<知道了>退出游戏。";

        } else if (limitState == 2) {
            stopAntiTimer();
            tips = "根据健康系统限制，由于您是未成年玩家，每日仅能游戏1.5小时。您今天已经进行游戏1.5小时，不能继续游戏，请注意休息。点击<知道了>退出游戏。";

        } else if (limitState == 3) {
            stopAntiTimer();
            tips = "根据健康系统限制，由于您为游客账号及未实名认证账号处于游客模式，仅能游戏1.0小时，您已经进行游戏1.0小时，不能继续游戏，请及时绑定账号并实名认证。";
            needAuth = true;
        } else {

            // The warning appears only when the server time is exactly 60; any other time with
            // state 0 returns without a dialog.
            if (limitState == 0 && antiTime == 60) {
                tips = "根据健康系统限制，由于您是未成年玩家，每日仅能游戏1.5小时。您今天已经进行游戏1.0小时，请注意休息。点击<知道了>退出游戏。";
                shouldExit = false;
            }
        }

        if (tips == null) return;
        // Copied into a final local so the anonymous listener below can read it.
        final boolean exitOnConfirm = shouldExit;
        MyPassHelper.showAlertDialogWithOption("提示", tips, "知道了", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyPassHelper.dismissAlertDialog();
                // On the warning the button only closes the dialog. In the limit states it reports
                // "0", finishes the current activity and ends the process.
                if (!exitOnConfirm) return;
                reportBehavior("0");
                MyPassHelper.getCurrentActivity().finish();
                System.exit(0);
            }
        }, needAuth ? "去认证" : null, needAuth ? new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button does not dismiss the dialog, so it stays behind the bind page.
                openBindPage();
            }
        } : null);
    }

    private void openNotice() {
        if (!MyPassHelper.isNetworkAvailable()) {
            MyPassHelper.showAlertDialogWithOption(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CHECK_NETWORK), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_RETRY), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                    AccountManager.this.openNotice();
                }
            }, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CANCEL), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                }
            });
            return;
        }
        // A notice page opens only when notices are enabled, a user is logged in and a notice URL
        // was given; otherwise the method falls through to showing the float ball. This is how
        // onLoginSuccess makes the ball appear.
        if (showNotice && userInfo != null && !userInfo.userID.isEmpty() && noticeUrl != null && !noticeUrl.isEmpty()) {
            loginMode = false;
            JSONObject obj = new JSONObject();
            try {
                obj.put("appid", appId);
                obj.put("device", deviceId);
                obj.put("openid", userInfo.userID);
                obj.put("token", userInfo.token);
                obj.put("username", userInfo.username);
                obj.put("version", appVersion);
                obj.put("Channel", channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webUrl = noticeUrl + "?data=" + obj.toString();
            MyPassHelper.getCurrentActivity().startActivity(new Intent(MyPassHelper.getCurrentActivity(), MYAccountActivity.class));
            return;
        }
        setFloatVisible(true);
    }

    public void unbindDownloadService() {
        // Does nothing when no connection is held, so both download starters call it before
        // binding to drop any earlier connection.
        if (downloadConnection != null) {
            MyPassHelper.getTopActivity().unbindService(downloadConnection);
            downloadConnection = null;
        }
    }
    /**
     * Setting floatEnabled false also stops the play-time timer from counting, because onTick
     * returns while it is false.
     */
    public void disableFloat() {
        floatEnabled = false;
        setFloatVisible(false);
    }

    public void enableFloat() {
        floatEnabled = true;
        setFloatVisible(true);
    }

    /**
     * Turns the URL-encoded JSON login result into the session. It sets the user, persists the
     * account and auto-login flag, reads the float, notice, prefix, update and badge fields, and
     * only then posts MSG_LOGIN_SUCCESS so AccountHandler sees the full state.
     */
    public void onLoginData(String message) {
        try {
            // If decoding throws, the message is kept exactly as received and parsing goes on with
            // it.
            message = URLDecoder.decode(message, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (message == null || message.isEmpty()) {
            loginCallback.onCallBack(MYAccountInfo.MYLoginResultType.MY_LOGIN_RESULT_FAIL, "Login Failed, Info is NULL", null);
            return;
        }
        HashMap<String, String> kvs = MyPassHelper.parseJsonToMap(message);
        userInfo = new MYAccountInfo();
        userInfo.userID = kvs.get("openid");
        userInfo.username = kvs.get("username");
        userInfo.token = kvs.get("token");
        // Boolean.parseBoolean gives false for a missing key or any text other than "true" in any
        // case, so absent flags turn features off.
        autoLogin = Boolean.parseBoolean(kvs.get("auto_login"));
        MyPassHelper.saveString(MyPassHelper.getCurrentActivity(), AUTO_LOGIN_KEY, "" + autoLogin);
        showFloat = Boolean.parseBoolean(kvs.get("show_float"));
        floatImg = kvs.get("float_img");
        floatUrl = kvs.get("float_url");

        showNotice = Boolean.parseBoolean(kvs.get("show_notice"));
        noticeUrl = kvs.get("notice_url");

        try {
            // accounts maps openid to token; a repeat login with the same openid replaces its
            // token, so each user has one entry.
            accounts.put(userInfo.userID, userInfo.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyPassHelper.saveString(MyPassHelper.getCurrentActivity(), ACCOUNT_INFOS_KEY, accounts.toString());

        String prefixStr = kvs.get("prefixs");
        // Example: "a|b" splits into two prefixes; a missing field gives null so the built-in list
        // is used.
        prefixes = prefixStr == null ? null : prefixStr.split("\\|");
        // Reset on every login so an update seen by an earlier login does not block this one.
        hasUpdate = false;
        String updateStr = kvs.get("update");
        if (updateStr != null && !updateStr.isEmpty()) {
            HashMap<String, String> updateKvs = MyPassHelper.parseJsonToMap(updateStr);
            updateVersion = updateKvs.get("version");
            updateUrl = updateKvs.get("url");
            updateDesc = updateKvs.get("desc");
            forcedUpdate = Boolean.parseBoolean(updateKvs.get("forced"));
            hasUpdate = true;
        }
        badgeCount = Integer.parseInt(kvs.get("badge"));
        // The handler acts 1000 ms later on its own thread, choosing between the update dialog and
        // onLoginSuccess.
        handler.sendEmptyMessageDelayed(AccountHandler.MSG_LOGIN_SUCCESS, 1000);
    }

    public void openFeedback() {
        if (!MyPassHelper.isNetworkAvailable()) {
            MyPassHelper.showAlertDialogWithOption(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CHECK_NETWORK), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_RETRY), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                    AccountManager.this.openFeedback();
                }
            }, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CANCEL), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                }
            });
            return;
        }

        if (userInfo == null || userInfo.userID.isEmpty()) {
            MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_NOT_LOGIN));
            return;
        }
        loginMode = false;
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", appId);
            obj.put("device", deviceId);
            obj.put("openid", userInfo.userID);
            obj.put("token", userInfo.token);
            obj.put("username", userInfo.username);
            obj.put("version", appVersion);
            obj.put("Channel", channel);
            obj.put("pass_version_code", "13");
            obj.put("pass_version_name", "1.1.3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same payload as the float page, appended after "?data=" on the decoded feedback URL.
        webUrl = MyPassHelper.decodeBase64(FEEDBACK_URL) + "?data=" + obj.toString();
        MyPassHelper.getCurrentActivity().startActivity(new Intent(MyPassHelper.getCurrentActivity(), MYAccountActivity.class));
    }

    private void onLoginSuccess() {

        // Cleared first so that setFloatVisible, reached through openNotice, is not blocked by the
        // update flag.
        hasUpdate = false;
        loginCallback.onCallBack(MYAccountInfo.MYLoginResultType.MY_LOGIN_RESULT_SUCCESS, "Login Success", userInfo);
        // The order is callback, then notice or float ball, then the adult check that may start
        // the timer, then the "1" behaviour report.
        openNotice();
        checkAdult();
        reportBehavior("1");
    }

    /**
     * Starts downloading the host app's own update: a waiting dialog opens first, and
     * AccountHandler fills it with progress because hasUpdate is still true.
     */
    private void startUpdateDownload() {
        Intent intent = new Intent(MyPassHelper.getCurrentActivity().getApplicationContext(), MYDownloadService.class);
        intent.putExtra("MYPass_Url", updateUrl);
        intent.putExtra("MYPass_TITLE", String.format(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_UPDATE_VERSION), updateVersion));
        intent.putExtra("MYPass_CONTENT", updateDesc);
        intent.putExtra("MYPass_Package_Name", packageName);
        intent.putExtra("MYPass_Package_Version", updateVersion);
        // The app's own package becomes the pending one, so its progress messages match it.
        pendingPackage = packageName;
        MyPassHelper.showWaitingDialog(MyPassHelper.getCurrentActivity());
        unbindDownloadService();
        downloadConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                ((MYDownloadService.DownloadBinder) iBinder).getService().setHandler(AccountManager.this.handler);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field tells unbindDownloadService that nothing is left to unbind.
                AccountManager.getInstance().downloadConnection = null;
            }

            @Override
            public void onBindingDied(ComponentName name) {
                AccountManager.getInstance().downloadConnection = null;
            }
        };
        // It binds and also starts the service; on Android a started service keeps running after
        // its binding is dropped.
        MyPassHelper.getTopActivity().bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
        MyPassHelper.getTopActivity().startService(intent);
    }

    /**
     * 去除任务名
     */
    private void removeDownloading(String name) {
        // Removes one matching title so the same download can be started again later.
        if (downloadingNames.contains(name)) {
            downloadingNames.remove(name);
        }
    }

    /**
     * Sends "1" after login and "0" on logout or a limit exit; nothing is sent without a user, and
     * the response is ignored.
     */
    private void reportBehavior(String type) {

        if (userInfo == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("openid", userInfo.userID);
        params.put("bt", type);
        MyPassHelper.postAsync(MyPassHelper.decodeBase64(BEHAVIOR_REPORT_URL), params, "utf-8", new MyPassHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Asks the server for the play-time state. On code 0 it stores status and time, then on the UI
     * thread starts the timer and shows any limit dialog; other codes, parse errors and failures
     * change nothing.
     */
    private void queryPlayTime(String isFirst) {

        if (userInfo == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("openid", userInfo.userID);
        params.put("first", isFirst);
        MyPassHelper.postAsync(MyPassHelper.decodeBase64(PLAYTIME_URL), params, "utf-8", new MyPassHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        limitState = data.getInt("status");
                        antiTime = data.getInt("time");
                        // The timer and dialog are created on the UI thread, so the work is posted
                        // there from the HTTP callback.
                        MyPassHelper.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startAntiTimer();
                                showPlayLimitDialog();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Silent login with the saved openid-to-token map. Code 1 passes "msg" to onLoginData, any
     * other code or an HTTP failure reports failure, and with no saved accounts it fails at once
     * without a request.
     */
    public void loginWithSavedAccounts(MYAccountInfo.MYLoginCallback callback) {
        loginCallback = callback;
        if (accounts != null && accounts.length() > 0) {

            JSONObject obj = new JSONObject();
            try {
                obj.put("appid", appId);
                obj.put("device", deviceId);
                obj.put("auto", autoLogin);
                obj.put("accounts", accounts);
                obj.put("version", appVersion);
                obj.put("Channel", channel);
                obj.put("pass_version_code", "13");
                obj.put("pass_version_name", "1.1.3");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HashMap<String, String> params = new HashMap<>();
            // The whole payload goes as one "data" form field.
            params.put("data", obj.toString());
            MyPassHelper.postAsync(MyPassHelper.decodeBase64(LOGIN_IMP_URL), params, "UTF-8", new MyPassHelper.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    HashMap<String, String> kv = MyPassHelper.parseJsonToMap(response);
                    int code = Integer.parseInt(kv.get("code"));
                    if (code == 1) {
                        AccountManager.getInstance().onLoginData(kv.get("msg"));
                    } else {
                        AccountManager.getInstance().loginCallback.onCallBack(MYAccountInfo.MYLoginResultType.MY_LOGIN_RESULT_FAIL, "Login Imp Failed Msg=" + response, null);
                    }
                }

                @Override
                public void onFailure(String error) {
                    AccountManager.getInstance().loginCallback.onCallBack(MYAccountInfo.MYLoginResultType.MY_LOGIN_RESULT_FAIL, "Login Imp Error : " + error, null);
                }
            });
            return;
        }
        loginCallback.onCallBack(MYAccountInfo.MYLoginResultType.MY_LOGIN_RESULT_FAIL, "Account Info is NULL, Need Login First", null);
    }

    /**
     * Must run before login, since loginWithExt fails while appId is empty. The AccountHandler is
     * created here with no explicit looper, so it binds to the calling thread's looper and later
     * messages run there.
     */
    public void init(Context context, String appId) {
        this.appId = appId;
        handler = new AccountHandler();
        deviceId = MyPassHelper.getString(context, DEVICE_ID_KEY);
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            MyPassHelper.saveString(context, DEVICE_ID_KEY, deviceId);
        }
        String infos = MyPassHelper.getString(context, ACCOUNT_INFOS_KEY);
        if (infos != null && !infos.isEmpty()) {
            try {
                // A stored value that is not valid JSON is logged and leaves accounts null, which
                // the next line replaces.
                accounts = new JSONObject(MyPassHelper.getString(context, ACCOUNT_INFOS_KEY));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty object keeps later put and length calls off a null map.
        if (accounts == null) accounts = new JSONObject();
        autoLogin = Boolean.parseBoolean(MyPassHelper.getString(context, AUTO_LOGIN_KEY));
        packageName = context.getPackageName();
        try {
            // The versionCode becomes a string; if the package lookup fails, the version is sent
            // as an empty string.
            appVersion = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "";
        }
        // "000000" is the channel used when MYPacker finds none.
        channel = MYPacker.getChannel(context, "000000");
        //report device
        reportDevice();
    }

    /**
     * Opens an app if it is installed. Otherwise it starts a service download for it unless one
     * with the same title is already running.
     */
    public void startDownload(String message) {

        try {
            message = URLDecoder.decode(message, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (message == null || message.isEmpty()) {
            MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_DOWNLOAD_FAILED));
            return;
        }

        HashMap<String, String> kv = MyPassHelper.parseJsonToMap(message);
        String name = kv.get("name");
        String desc = kv.get("desc");
        String url = kv.get("url");
        final String pkg = kv.get("package");
        String ver = kv.get("version");

        if (MyPassHelper.isPackageInstalled(pkg)){
            MyPassHelper.launchApp(pkg);
        }else{

            // The toast appears even when the title is already downloading and the method returns
            // next.
            MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), name + LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_DOWNLOAD_ING));

            if (downloadingNames.contains(name)) {
                return;
            }

            Intent intent = new Intent(MyPassHelper.getCurrentActivity().getApplicationContext(), MYDownloadService.class);
            intent.putExtra("MYPass_Url", url);
            intent.putExtra("MYPass_TITLE", name);
            intent.putExtra("MYPass_CONTENT", desc);
            intent.putExtra("MYPass_Package_Name", pkg);
            intent.putExtra("MYPass_Package_Version", ver);
            pendingPackage = pkg;
            unbindDownloadService();
            downloadConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    ((MYDownloadService.DownloadBinder) iBinder).getService().setHandler(AccountManager.this.handler);
                }
    
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    AccountManager.getInstance().downloadConnection = null;
                }
    
                @Override
                public void onBindingDied(ComponentName name) {
                    AccountManager.getInstance().downloadConnection = null;
                }
            };
            MyPassHelper.getTopActivity().bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
            MyPassHelper.getTopActivity().startService(intent);
            // The title is recorded only after the service is started, and it is removed later by
            // the complete or failed message.
            downloadingNames.add(name);
        }
    }

    /**
     * Handles the real-name result. Code 0 leads to showAdultDialog; any other code or a JSON
     * error shows a failure toast and queries play time with first set to "true", so limits still
     * apply.
     */
    public void verifyRealName(String message) {

        try {
            message = URLDecoder.decode(message, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (message == null || message.isEmpty()) {
            return;
        }

        // Closes the open alert, for example the adult dialog whose bind button left it showing,
        // before acting on the result.
        MyPassHelper.dismissAlertDialog();

        try {
            JSONObject json = new JSONObject(message);
            if (json.getInt("code") == 0) {
                JSONObject data = json.getJSONObject("data");
                final int status = data.getInt("status");
                final boolean isAdult = data.getBoolean("isAdult");
                MyPassHelper.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAdultDialog(status, isAdult);
                    }
                });
            } else {
                MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), "实名认证失败，请稍后重试");
                queryPlayTime("true");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), "实名认证失败，请稍后重试");
            queryPlayTime("true");
        }
    }

    /**
     * Script only reaches the page when MYAccountActivity is the current activity; otherwise it is
     * dropped.
     */
    private void notifyActivity(String script) {
        if (MyPassHelper.getCurrentActivity() instanceof MYAccountActivity) {
            ((MYAccountActivity) MyPassHelper.getCurrentActivity()).evaluateScript(script);
        }
    }

    public void setLogoutCallback(MYAccountInfo.MYLogoutCallback callback) {
        logoutCallback = callback;
    }

    public void loginWithExt(final String ext, MYAccountInfo.MYLoginCallback callback) {
        // The callback is stored before the network check so the retry button can pass the same
        // callback again.
        loginCallback = callback;
        if (!MyPassHelper.isNetworkAvailable()) {
            MyPassHelper.showAlertDialogWithOption(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CHECK_NETWORK), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_RETRY), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                    AccountManager.this.loginWithExt(ext, AccountManager.this.loginCallback);
                }
            }, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CANCEL), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                }
            });
            return;
        }

        // An empty appId means init was never run, so the login page is not opened.
        if (appId == null || appId.isEmpty()) {
            loginCallback.onCallBack(MYAccountInfo.MYLoginResultType.MY_LOGIN_RESULT_FAIL, "APPID is NULL, Need Init First", null);
            return;
        }
        loginMode = true;
        JSONObject obj = new JSONObject();
        try {
            obj.put("appid", appId);
            obj.put("device", deviceId);
            obj.put("auto", autoLogin);
            obj.put("accounts", accounts);
            obj.put("version", appVersion);
            obj.put("Channel", channel);
            obj.put("pass_version_code", "13");
            obj.put("pass_version_name", "1.1.3");
            obj.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text, including the saved accounts and ext, is appended straight after the
        // decoded login URL.
        webUrl = MyPassHelper.decodeBase64(LOGIN_URL) + obj.toString();
        MyPassHelper.getCurrentActivity().startActivity(new Intent(MyPassHelper.getCurrentActivity(), MYAccountActivity.class));
    }

    public String getUserId() {
        // With no logged-in user this returns appId in place of a user id.
        return userInfo == null ? appId : userInfo.userID;
    }

    public String getVersion() {
        return appVersion;
    }

    public void login(MYAccountInfo.MYLoginCallback callback) {
        loginWithExt("", callback);
    }

    public void setFloatVisible(boolean shown) {
        // A repeat request to show is ignored, but a hide request always goes through. Example:
        // shown true and asked true returns at once, while shown false and asked false still runs.
        if (floatShown == shown && shown) return;
        // Nothing changes while an update is pending, not even hiding.
        if(hasUpdate) return;
        floatShown = shown;
        if (showFloat && floatImg != null && !floatImg.isEmpty() && userInfo != null) {
            if (floatView == null) {
                // The ball is built only after its image loads: loadImage reports to the handler,
                // and MSG_LOADED_LOGO creates it with the floatShown value recorded above.
                MyPassHelper.loadImage(floatImg, handler);
            } else {
                floatView.setShown(MyPassHelper.getCurrentActivity(), shown);
                floatView.setHighlighted(badgeCount > 0);
            }
        } else {
            if (floatView != null) floatView.setShown(MyPassHelper.getCurrentActivity(), false);
            // Reset so a later show request is not mistaken for a repeat when the ball could not
            // be shown.
            floatShown = false;
        }
    }

    /**
     * Adults get no dialog and no timer. Status 0 or 1 queries play time at once; 2 (verification
     * failed) and 3 (guest) show a dialog whose acknowledge button queries play time and whose
     * verify button opens the bind page. Other statuses do nothing.
     */
    private void showAdultDialog(final int status, boolean isAdult) {
        if (isAdult) return;
        if (status == 0 || status == 1) {
            queryPlayTime("true");
        } else if (status == 2) {
            MyPassHelper.showAlertDialogWithOption("提示", "实名认证失败，请重新认证！\n根据健康系统限制，您将处于游客模式，仅能游戏1.0小时，请及时实名认证。", "去认证", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountManager.this.openBindPage();
                }
            }, "知道了", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                    MyPassHelper.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountManager.this.queryPlayTime("true");
                        }
                    });
                }
            });
        } else if (status == 3) {
            MyPassHelper.showAlertDialogWithOption("提示", "根据健康系统限制，游客账号及未实名认证账号将处于游客模式，仅能游戏1.0小时，请及时绑定账号并实名认证。", "去认证", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AccountManager.this.openBindPage();
                }
            }, "知道了", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyPassHelper.dismissAlertDialog();
                    MyPassHelper.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountManager.this.queryPlayTime("true");
                        }
                    });
                }
            });
        }
    }

    /**
     * Chooses the page button text for a package. Not installed gives download now, installed
     * gives play, and installed but older than the given version gives update now. A version that
     * fails to parse counts as 0.
     */
    public void updateDownloadButton(String message) {

        try {
            message = URLDecoder.decode(message, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (message == null || message.isEmpty()) {
            return;
        }

        HashMap<String, String> kv = MyPassHelper.parseJsonToMap(message);
        // Also sets pendingPackage, so later progress messages for this package update the same
        // button.
        pendingPackage = kv.get("package");
        int version = 0;
        try {
            version = Integer.parseInt(kv.get("version"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String btnText = LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_DOWNLOAD_NOW);
        boolean installed = MyPassHelper.isPackageInstalled(pendingPackage);
        if (installed) {
            btnText = LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_PLAY);
            if (MyPassHelper.isPackageOlderThan(pendingPackage, version)) {
                btnText = LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_UPDATE_NOW);
            }
        }
        // The text is placed inside single quotes in a script call evaluated by the page.
        notifyActivity("change_btn_text('" + btnText + "')");
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Runs from onLoginSuccess, after userInfo is set. On code 0 it hands status and isAdult to
     * showAdultDialog on the UI thread; any other result is ignored.
     */
    private void checkAdult()
    {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("openid", userInfo.userID);
        MyPassHelper.postAsync(MyPassHelper.decodeBase64(ANTI_CHECK_URL), params, "utf-8", new MyPassHelper.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        final int status = data.getInt("status");
                        final boolean isAdult = data.getBoolean("isAdult");
                        MyPassHelper.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAdultDialog(status, isAdult);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    public void updateBadge(String message) {
        // Ignored until the float ball exists and is enabled, so badges sent earlier come only
        // from the login data.
        if (message == null || message.isEmpty() || !showFloat || floatView == null)
            return;
        HashMap<String, String> kv = MyPassHelper.parseJsonToMap(message);
        badgeCount = Integer.parseInt(kv.get("badge"));
        floatView.setHighlighted(badgeCount > 0);
    }

    /**
     * Replaces the session identity and saves it. If the openid changed, the old openid's entry
     * stays in accounts beside the new one.
     */
    public void updateUserInfo(String message) {
        if (message == null || message.isEmpty() || userInfo == null)
            return;
        HashMap<String, String> kv = MyPassHelper.parseJsonToMap(message);
        userInfo.userID = kv.get("openid");
        userInfo.username = kv.get("username");
        userInfo.token = kv.get("token");
        try {
            accounts.put(userInfo.userID, userInfo.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyPassHelper.saveString(MyPassHelper.getCurrentActivity(), ACCOUNT_INFOS_KEY, accounts.toString());
    }

    /**
     * Runs on the looper of the thread that called init. The handler is given to loadImage,
     * FloatBallManager and the download service, and each case looks up the singleton to read or
     * change session state.
     */
    public static class AccountHandler extends Handler {

        public static final int MSG_DOWNLOAD_PROGRESS = 10003;
        public static final int MSG_LOADED_LOGO = 10001;
        public static final int MSG_DOWNLOAD_FAILED = 10004;
        public static final int MSG_LOGIN_SUCCESS = 10000;
        public static final int MSG_OPEN_PAGE = 10002;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADED_LOGO:
                    Bitmap bmp = (Bitmap) msg.obj;
                    // msg.obj carries the loaded Bitmap; the ball is created now and shown or
                    // hidden to match the last request.
                    AccountManager.getInstance().floatView = new FloatBallManager(MyPassHelper.getCurrentActivity(), bmp, AccountManager.getInstance().handler);
                    AccountManager.getInstance().floatView.setShown(MyPassHelper.getCurrentActivity(), AccountManager.getInstance().floatShown);
                    AccountManager.getInstance().floatView.setHighlighted(AccountManager.getInstance().badgeCount > 0);
                    return;
                case MSG_OPEN_PAGE:
                    AccountManager.getInstance().openFloatPage();
                    return;
                case MSG_DOWNLOAD_PROGRESS:
                    String name = msg.getData().getString("MYPass_TITLE");
                    // Progress fields arrive as strings in the message Bundle and are parsed to
                    // ints; the key names must match what the download service puts.
                    int progress = Integer.parseInt(msg.getData().getString("MYPass_Progress"));
                    int downloadSize = Integer.parseInt(msg.getData().getString("MYPass_Download_Size"));
                    int totalSize = Integer.parseInt(msg.getData().getString("MYPass_Totle_Size"));
                    String pkg = msg.getData().getString("MYPass_Package_Name");
                    String content = String.format(Locale.getDefault(), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_DOWNLOAD_ING_TIP), progress, downloadSize, totalSize);
                    // For a self-update, progress text goes to the waiting dialog, which closes at
                    // 100. For other apps, it becomes the page button text, with play shown at
                    // 100, but only when the package matches pendingPackage.
                    if (AccountManager.getInstance().hasUpdate) {
                        MyPassHelper.setWaitingText(content);
                        if (progress >= 100) {
                            MyPassHelper.dismissWaitingDialog();
                        }
                    } else {
                        if (progress >= 100) {
                            content = LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_PLAY);
                        }
                        if (pkg != null && pkg.equals(AccountManager.getInstance().pendingPackage)) {
                            AccountManager.getInstance().notifyActivity("change_btn_text('" + content + "')");
                        }
                    }
                    // At 100, msg.obj is the downloaded file. A self-update also shows an install
                    // dialog whose cancel button reopens the update dialog; other downloads free
                    // their title. Install then starts right away in both cases.
                    if (progress >= 100) {
                        File apkFile = (File) msg.obj;
                        if (AccountManager.getInstance().hasUpdate) {
                            MyPassHelper.showAlertDialogWithOption(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_INSTALL), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP_INSTALL), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_RETRY), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MyPassHelper.installApk(MyPassHelper.getCurrentActivity(), apkFile);
                                }
                            }, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_CANCEL), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    MyPassHelper.dismissAlertDialog();
                                    AccountManager.getInstance().showUpdateDialog();
                                }
                            });
                        } else {
                            AccountManager.getInstance().removeDownloading(name);
                        }
                        MyPassHelper.installApk(MyPassHelper.getCurrentActivity(), apkFile);
                        return;
                    }
                    return;
                case MSG_DOWNLOAD_FAILED:
                    String title = msg.getData().getString("MYPass_TITLE");
                    MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), title + LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_DOWNLOAD_FAILED));
                    // Removing the title lets the user start the same download again.
                    AccountManager.getInstance().removeDownloading(title);
                    return;
                case MSG_LOGIN_SUCCESS:

                    // With an update pending, the login callback waits for the update dialog; a
                    // forced update's dialog has no button that reaches onLoginSuccess.
                    if (AccountManager.getInstance().hasUpdate) {
                        AccountManager.getInstance().showUpdateDialog();
                    } else {
                        AccountManager.getInstance().onLoginSuccess();
                    }
                    return;
                default:
            }
        }
    }
}
