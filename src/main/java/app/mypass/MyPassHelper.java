/*
 * Gives the app one static toolbox for tracking the foreground Activity, building dialogs and
 * toasts in code, reading and writing one SharedPreferences file, running background HTTP
 * requests, caching images, and installing APK files. init registers lifecycle callbacks that keep
 * the two Activity references current, and most other methods read those references, so init must
 * run before them. The waiting dialog, alert dialog, toast and install flag are static fields
 * shared by all callers, so each exists at most once at a time. HTTP and image work runs on new
 * threads, and results come back through HttpCallback or a Handler message.
 */
package app.mypass;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.AccountManager;

public class MyPassHelper
{
    /**
     * Name of the one preferences file used by every save and get method below; the KEY_ constants
     * are keys inside it.
     */
    public static final String PREFS_NAME = "MYPass_Data";
    public static final String KEY_INSTALL_PERMISSION = "MYPass_Install_Permission";
    public static final String KEY_URL_DATA = "MYPass_Url_Data";
    public static final String KEY_URL = "MYPass_Url";
    public static final String KEY_TITLE = "MYPass_TITLE";
    public static final String KEY_CONTENT = "MYPass_CONTENT";
    public static final String KEY_PROGRESS = "MYPass_Progress";
    public static final String KEY_DOWNLOAD_SIZE = "MYPass_Download_Size";
    public static final String KEY_TOTAL_SIZE = "MYPass_Totle_Size";
    public static final String KEY_PACKAGE_VERSION = "MYPass_Package_Version";
    public static final String KEY_PACKAGE_NAME = "MYPass_Package_Name";

    /**
     * Read only by postAsync to redirect requests to another origin; getAsync uses its URL as
     * given.
     */
    public static final String SERVER_PROPERTY = "mypass.server";

    public static final String VERSION = "1.1.3";
    public static final String BUILD_CODE = "13";
    /**
     * Handler message codes; of these, loadImage sends only MSG_BITMAP.
     */
    public static final int MSG_START = 10000;
    public static final int MSG_BITMAP = 10001;
    public static final int MSG_PROGRESS = 10002;
    public static final int MSG_DONE = 10003;
    public static final int MSG_ERROR = 10004;

    /**
     * Updated on each create, start and resume callback; weak, so a finished Activity can still be
     * garbage collected.
     */
    public static WeakReference<Activity> currentActivityRef;
    /**
     * Same as currentActivityRef, except activities whose class name contains MYAccount or MYOrder
     * never replace it, so it keeps pointing at the page beneath them.
     */
    public static WeakReference<Activity> lastPageActivityRef;
    /**
     * Non-null while a waiting dialog is showing, and used as the guard that allows only one at a
     * time.
     */
    public static Dialog waitingDialog;
    public static TextView waitingText;
    /**
     * Holds the one alert dialog; a new alert dismisses the previous one first.
     */
    public static Dialog alertDialog;
    /**
     * The last shown toast, kept so the next showToast can cancel it before showing another.
     */
    public static Toast toast;
    /**
     * In-memory copy of the stored KEY_INSTALL_PERMISSION value, loaded in init and written in
     * installApk's settings handler.
     */
    public static boolean installPermission;


    //返回true 当前有安装app权限 false 没有
    public static boolean hasInstallPermission()
    {
        return installPermission;
    }

    public static void setCurrentActivity(final Activity currentActivity)
    {
        // One WeakReference object is created here and, for ordinary pages, shared by both fields.
        MyPassHelper.currentActivityRef = new WeakReference<Activity>(currentActivity);
        // For example, a class named with MYAccount updates only currentActivityRef, so
        // getTopActivity still returns the page that opened it.
        if (!currentActivity.getClass().getName().contains("MYAccount") && !currentActivity.getClass().getName().contains("MYOrder")) {
            MyPassHelper.lastPageActivityRef = MyPassHelper.currentActivityRef;
        }
    }

    //获取下载保存的路径
    public static File getDownloadDir()
    {
        // Needs a current Activity; the folder lives in app-specific external storage, and the
        // platform can return null when that storage is unavailable.
        return getCurrentActivity().getExternalFilesDir("mypass_file");
    }
    //关闭弹窗
    public static void dismissAlertDialog()
    {
        if (MyPassHelper.alertDialog != null)
        {
            MyPassHelper.alertDialog.dismiss();
            MyPassHelper.alertDialog = null;
        }
    }
    //判断网络是否连接
    public static boolean isNetworkAvailable()
    {
        // Uses the application context of the top Activity, so it needs setCurrentActivity to have
        // run at least once.
        final ConnectivityManager connectivityManager = (ConnectivityManager)getTopActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            return false;
        }
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }
    //获取当前活动的Activity
    public static Activity getTopActivity()
    {
        // Falls back to the current Activity only until a non-account, non-order page has been
        // recorded.
        if (MyPassHelper.lastPageActivityRef == null)
        {
            return currentActivityRef.get();
        }
        return MyPassHelper.lastPageActivityRef.get();
    }
    //隐藏加载圈
    public static void dismissWaitingDialog()
    {
        if (MyPassHelper.waitingDialog != null)
        {
            MyPassHelper.waitingDialog.dismiss();
            // waitingText is cleared too, so setWaitingText does nothing until the next
            // showWaitingDialog.
            MyPassHelper.waitingDialog = null;
            MyPassHelper.waitingText = null;
        }
    }

    public static boolean setInstallPermission(final boolean installPermission)
    {
        // Changes only the in-memory flag; callers persist it separately with saveString, as
        // installApk does.
        return MyPassHelper.installPermission = installPermission;
    }
    //是否安装了对应的包名
    public static boolean isPackageInstalled(final String packageName)
    {
        return getPackageInfo(packageName) != null;
    }
    //读取请求内容
    public static void readResponse(final String charset, final HttpCallback httpCallback, final HttpURLConnection httpURLConnection) throws IOException
    {
        // Thin wrapper, so both request methods read the body the same way.
        readStream(charset, httpCallback, httpURLConnection);
    }
    //尝试获取顶部状态栏高度
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name at runtime; when no such resource exists the id
        // is 0 and the method returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void notifyFailure(final HttpCallback httpCallback, final String text)
    {
        sendFailure(httpCallback, text);
    }
    //返回当前Activity的界面
    public static Activity getCurrentActivity()
    {
        return currentActivityRef.get();
    }

    public static void launchApp(final String packageName) {
        final Activity currentActivity = getCurrentActivity();
        // Asks the package manager for the package's launcher intent and starts it from the
        // current Activity.
        final Intent launchIntentForPackage = currentActivity.getPackageManager().getLaunchIntentForPackage(packageName);
        getCurrentActivity().startActivity(launchIntentForPackage);
    }

    public static void init(Application app) {
        // The flag is stored as text; only the text true, in any letter case, gives true, so it is
        // false when nothing was stored.
        MyPassHelper.installPermission = Boolean.parseBoolean(getString(app,KEY_INSTALL_PERMISSION));
        // Create, start and resume all record the activity, so the reference follows whichever
        // Activity most recently came forward; pause and stop leave it alone.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MyPassHelper.setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                MyPassHelper.setCurrentActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                MyPassHelper.setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The download service is unbound only when the destroyed Activity is the one
                // getTopActivity reports, not for account or order screens layered above it.
                if (activity == MyPassHelper.getTopActivity()){
                    AccountManager.getInstance().unbindDownloadService();
                }
            }
        });
    }
    //数据存储
    //Int
    public static void saveInt(Context context,String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(MyPassHelper.PREFS_NAME,
                Context.MODE_PRIVATE);
        // apply writes to disk in the background, so a read right after this sees the new value in
        // memory.
        preferences.edit().putInt(key, value).apply();
    }

    public static void setWaitingText(String msg) {
        // Does nothing unless showWaitingDialog has built a dialog and not yet dismissed it.
        if (MyPassHelper.waitingDialog == null) {
            return;
        }
        if (MyPassHelper.waitingText == null) {
            return;
        }
        MyPassHelper.waitingText.setText(msg); }
    //String
    public static void saveString(Context context,String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(MyPassHelper.PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
    //boolean
    public static void saveBoolean(Context context,String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(MyPassHelper.PREFS_NAME, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).apply();
    }
    //string 转 map
    public static HashMap<String, String> parseJsonToMap(String json) {
        HashMap<String, String> result = new HashMap<String, String>();
        JSONObject jsonObj;
        try {
            // Invalid JSON gives an empty map rather than an exception.
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            return result;
        }

        Iterator<String> iterator = jsonObj.keys();
        while (iterator.hasNext()) {
            String key = String.valueOf(iterator.next());
            // optString turns every value into text, so numbers, booleans and nested objects come
            // back as their string form.
            String value = jsonObj.optString(key);
            result.put(key, value);
        }
        return result;
    }
    //自定义Toast
    public static void showToast(Context context, String text) {
        // 如果toast不为null,取消之前的toast
        if (toast != null) {
            // Cancelling first keeps rapid calls from queuing toasts one after another.
            toast.cancel();
            toast = null;
        }
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        // These numbers are raw pixels, not dp, so the toast's padding looks smaller on denser
        // screens.
        int marginTop = 30;
        int marginBottom = marginTop;
        int padding = 10;
        int marginLeft = (padding * 2);
        int radius = padding;
        int bgColor = Color.BLACK;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(5, bgColor);

        linearLayout.setBackground(drawable);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // marginLeft is 20, so the text gets 40 px on the left and right and 30 px above and
        // below.
        params.setMargins(marginLeft*2, marginTop, marginLeft*2, marginBottom);
        linearLayout.addView(textView, params);
        linearLayout.setAlpha(0.9f);
        toast.setView(linearLayout);
        toast.show();
    }
    //读取数据存储
    public static String getString(Context context,String key) {
        SharedPreferences preferences = context.getSharedPreferences(MyPassHelper.PREFS_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when the key has never been saved.
        return preferences.getString(key, "");
    }
    //删除数据
    public static void removePref(Activity activity, String key) {
        // Uses the same file as the save methods, so this clears a key written by any of them.
        SharedPreferences sp = activity.getSharedPreferences(MyPassHelper.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    public static int getInt(Context context,String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(MyPassHelper.PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context,String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(MyPassHelper.PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static String mapToJson(HashMap<String, String> map) {
        // Each value becomes a JSON string; this reverses parseJsonToMap for flat string maps.
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    public static String decodeBase64(String base64){
        // Decodes with Base64.DEFAULT and builds the text with the platform's default charset.
        return new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
    }

    public static void showWaitingDialog(Activity activity) {
        // A second call while the dialog is up is ignored, so its Activity argument is not used.
        if (MyPassHelper.waitingDialog != null) {
            return;
        }
        MyPassHelper.waitingDialog = new Dialog(activity);
        MyPassHelper.waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyPassHelper.waitingDialog.setCancelable(false);
        final Window window = MyPassHelper.waitingDialog.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        final int gravity = Gravity.CENTER;
        attributes.gravity = gravity;
        attributes.alpha = 0.9f;
        window.setAttributes(attributes);
        final int color = Color.BLACK;
        final GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(10);
        background.setStroke(5, color);
        window.setBackgroundDrawable(background);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ProgressBar progressBar = new ProgressBar(activity);
        // The spinner is 90 by 90 pixels with a 30-pixel top margin, all in raw pixels.
        final int progressSize = 90;
        final int marginTop = 30;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(progressSize, progressSize);
        layoutParams.gravity = gravity;
        layoutParams.topMargin = marginTop;
        linearLayout.addView(progressBar, layoutParams);
        // Stored in a static field so setWaitingText can change the message while the dialog is
        // showing.
        MyPassHelper.waitingText = new TextView(activity);
        MyPassHelper.waitingText.setText( LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_REQUEST_WAITING));
        MyPassHelper.waitingText.setGravity(gravity);
        MyPassHelper.waitingText.setTextColor(Color.WHITE);
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = gravity;
        final int marginHorizontal = 40;
        textParams.topMargin = marginTop;
        textParams.leftMargin = marginHorizontal;
        textParams.rightMargin = marginHorizontal;
        final int marginBottom = 30;
        textParams.bottomMargin = marginBottom;
        linearLayout.addView(MyPassHelper.waitingText, textParams);
        MyPassHelper.waitingDialog.setContentView(linearLayout);
        MyPassHelper.waitingDialog.show();
    }

    public static void installApk(final Context context, final File file) {
        // Before Android 8.0 no per-app unknown-sources permission exists, so the install intent
        // is started directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The prompt is shown only when the system denies installs and the saved flag is also
            // false; either one being true skips it.
            if (!context.getPackageManager().canRequestPackageInstalls() && !MyPassHelper.installPermission) {
                showAlertDialogWithOption(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP_INSTALL_FAILED), LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_SETTING), new View.OnClickListener() {
                    public void onClick(final View view) {

                        final Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);

                        // The flag is set and saved as soon as the settings screen opens, and
                        // since init reloads it, later calls go straight to the install intent.
                        MyPassHelper.setInstallPermission(true);

                        MyPassHelper.saveString(context,KEY_INSTALL_PERMISSION, MyPassHelper.hasInstallPermission() + "");
                    }
                }, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_RETRY), new View.OnClickListener() {
                    public void onClick(final View view) {
                        MyPassHelper.dismissAlertDialog();
                        // Retry closes the prompt and runs the same check again, so the prompt
                        // returns if the permission is still missing.
                        MyPassHelper.installApk(context, file);
                    }
                });
            }
            else {
                context.startActivity(buildInstallIntent(context, file));
            }
        }
        else {
            context.startActivity(buildInstallIntent(context, file));
        }
    }

    public static void showAlertDialog(String title, String msg, String okText, final View.OnClickListener okListener) {
        // Passing a null cancel listener makes this a single-button alert.
        showAlertDialogWithOption(title, msg, okText, okListener, "", null);
    }

    public static void showAlertDialogWithOption(String title, String msg, String okText, final View.OnClickListener okListener, String noText, final View.OnClickListener noListener) {
        // Only one alert exists at a time: an open one is closed before this one replaces it.
        if (MyPassHelper.alertDialog != null) {
            dismissAlertDialog();
        }
        MyPassHelper.alertDialog = new Dialog(getCurrentActivity());
        MyPassHelper.alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyPassHelper.alertDialog.setCancelable(false);
        int defBgColor = Color.parseColor("#d4d4d4");
        int defLineColor = Color.parseColor("#b5b5b5");
        int defTextColor = Color.parseColor("#0894ec");
        int mainTextColor = Color.parseColor("#3d4145");
        // The cancel button is built only when a cancel listener is given; otherwise noText is
        // ignored.
        boolean cancelAble = noListener != null;

        final Window window = MyPassHelper.alertDialog.getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        final int gravity = Gravity.CENTER;
        attributes.gravity = gravity;
        attributes.alpha = 0.9f;
        window.setAttributes(attributes);
        final GradientDrawable background = new GradientDrawable();
        background.setColor(defBgColor);
        background.setCornerRadius(10);
        background.setStroke(5, defBgColor);
        window.setBackgroundDrawable(background);

        FrameLayout frameLayout = new FrameLayout(getCurrentActivity());
        LinearLayout mainLayout = new LinearLayout(getCurrentActivity());
        frameLayout.addView(mainLayout);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);

        TextView titleTV = new TextView(getCurrentActivity());
        titleTV.setText(title);
        titleTV.setTextSize(16.0f);
        titleTV.setTextColor(mainTextColor);
        titleTV.getPaint().setFakeBoldText(true);
        titleTV.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.START;
        titleParams.topMargin = dpToPx(getCurrentActivity(),15.0f);
        titleParams.leftMargin = dpToPx(getCurrentActivity(),20.0f);
        titleParams.rightMargin = dpToPx(getCurrentActivity(),20.0f);
        mainLayout.addView(titleTV, titleParams);

        ScrollView msgScrollView = new ScrollView(getCurrentActivity());
        LinearLayout msgLayout = new LinearLayout(getCurrentActivity());
        msgLayout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout.LayoutParams msgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgLayoutParams.gravity = Gravity.CENTER;
        msgLayoutParams.leftMargin = dpToPx(getCurrentActivity(),20.0f);
        msgLayoutParams.rightMargin = dpToPx(getCurrentActivity(),20.0f);
        msgScrollView.addView(msgLayout, msgLayoutParams);

        TextView msgTV = new TextView(getCurrentActivity());
        msgTV.setText(msg);
        msgTV.setTextColor(mainTextColor);
        msgTV.setTextSize(16.0f);
        // The 650 dp minimum width sets how wide the dialog looks, even for short messages.
        msgTV.setMinWidth(dpToPx(getCurrentActivity(),650.0f));
        msgTV.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams msgP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgP.gravity = Gravity.CENTER;
        msgLayout.addView(msgTV, msgP);
        final LinearLayout.LayoutParams msgScrollP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgScrollP.gravity = Gravity.CENTER;
        msgScrollP.topMargin = dpToPx(getCurrentActivity(),10.0f);
        // The 63 dp bottom margin keeps the message clear of the 48 dp button bar and the divider
        // drawn above it.
        msgScrollP.bottomMargin = dpToPx(getCurrentActivity(),63.0f);
        mainLayout.addView(msgScrollView, msgScrollP);
        TextView lineTV = new TextView(getCurrentActivity());
        lineTV.setGravity(gravity);
        lineTV.setTextColor(defLineColor);
        GradientDrawable lineDrawable = new GradientDrawable();
        lineDrawable.setColor(defLineColor);
        lineDrawable.setStroke(1, defLineColor);

        lineTV.setBackground(lineDrawable);
        // A 2-pixel-high divider pinned 48 dp above the bottom of the frame, just over the
        // buttons.
        final FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 2);
        lineParams.gravity = Gravity.BOTTOM;
        lineParams.bottomMargin = dpToPx(getCurrentActivity(),48.0f);
        frameLayout.addView(lineTV, lineParams);

        LinearLayout bottomLayout = new LinearLayout(getCurrentActivity());
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(gravity);

        if (cancelAble) {
            TextView bottomLeftTV = new TextView(getCurrentActivity());
            bottomLeftTV.setText(noText);
            bottomLeftTV.setGravity(gravity);
            bottomLeftTV.setTextColor(defTextColor);
            bottomLeftTV.setTextSize(16.0f);
            bottomLeftTV.setOnClickListener(noListener);
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, dpToPx(getCurrentActivity(),48.0f));
            // Both buttons have width 0 and weight 1, so two buttons split the row in half and a
            // lone OK button fills it.
            leftParams.weight = 1.0f;
            bottomLayout.addView(bottomLeftTV, leftParams);
        }

        TextView bottomRightTV = new TextView(getCurrentActivity());
        bottomRightTV.setText(okText);
        bottomRightTV.setGravity(gravity);
        bottomRightTV.setTextColor(defTextColor);
        bottomRightTV.setTextSize(16.0f);
        bottomRightTV.setOnClickListener(okListener);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, dpToPx(getCurrentActivity(),48.0f));
        rightParams.weight = 1.0f;
        bottomLayout.addView(bottomRightTV, rightParams);

        FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.gravity = Gravity.BOTTOM;
        frameLayout.addView(bottomLayout, bottomLayoutParams);

        MyPassHelper.alertDialog.setContentView(frameLayout);
        MyPassHelper.alertDialog.show();
    }

    public static PackageInfo getPackageInfo(final String packageName) {
        // Scans all installed packages one by one; on newer Android versions the list includes
        // only packages this app is allowed to see.
        final PackageManager packageManager = getCurrentActivity().getPackageManager();
        final List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
        if (pkgList == null) {
            return null;
        }
        // Returns the first exact name match, or null when none matches.
        for (int i = 0; i < pkgList.size(); ++i) {
            final PackageInfo info = pkgList.get(i);
            if (info.packageName.equals(packageName)) {
                return info;
            }
        }
        return null;
    }

    public static void postAsync(final String urlString, final Map<String, String> params, final String charset, final HttpCallback httpCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer stringBuffer = new StringBuffer();
                // Each value is URL-encoded; for example, keys a and b with values x y and 1 give
                // a=x%20y&b=1, in the map's iteration order.
                if (params != null && !params.isEmpty()) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        stringBuffer.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue())).append("&");
                    }
                    // Removes the trailing ampersand left by the loop.
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                // The body is built before this check, but with no callback no request is sent at
                // all.
                if (httpCallback == null) {
                    return;
                }
                try {
                    URL url = new URL(urlString);
                    // 系统属性 mypass.server（scheme://host:port）设置时，替换请求地址的源
                    String origin = System.getProperty(SERVER_PROPERTY);
                    if (origin != null && !origin.isEmpty()) {
                        // Keeps only the path and query of the given URL and takes scheme, host
                        // and port from the property; a relative path resolved against the origin
                        // this way replaces any path the origin had.
                        url = new URL(new URL(origin), url.getFile());
                    }
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // Three seconds applies only to connecting; reading the response has no
                    // timeout set here.
                    httpURLConnection.setConnectTimeout(3000);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpURLConnection.setRequestProperty("Charset", charset);
                    byte[] bytes = stringBuffer.toString().getBytes();
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    outputStream.write(bytes);
                    outputStream.flush();
                    outputStream.close();
                    // Any status other than 200, including other 2xx codes, is reported as a
                    // failure with its code and message.
                    if (httpURLConnection.getResponseCode() != 200) {
                        notifyFailure(httpCallback, "code:" + httpURLConnection.getResponseCode() + " Msg:" + httpURLConnection.getResponseMessage());
                        return;
                    }
                    readResponse(charset, httpCallback, httpURLConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(httpCallback, e.toString());
                }
            }
        }).start();
    }

    public static void sendFailure(final HttpCallback httpCallback, final String error) {
        // Called from the worker thread, so onFailure runs there too.
        httpCallback.onFailure(error);
    }

    public static void readStream(final String charset, final HttpCallback httpCallback, final HttpURLConnection httpURLConnection) throws IOException {
        // Reads the whole body into memory in 1024-byte chunks before calling the callback once.
        final InputStream inputStream = httpURLConnection.getInputStream();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        if (inputStream != null) {
            while (true) {
                final int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            inputStream.close();
            // Decoding the full byte array at the end keeps multi-byte characters that straddle
            // chunk boundaries intact.
            httpCallback.onSuccess(new String(byteArrayOutputStream.toByteArray(), charset));

        }
    }

    public static int getScreenWidth(Context context) {
        // Returns -1 if reading the display metrics throws.
        int width = -1;
        try {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            width = dm.widthPixels;
        } catch (Exception e) {e.printStackTrace();}
        return  width;
    }

    public static int getScreenHeight(Context context) {
        int height = -1;
        try {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            height = dm.heightPixels;
        } catch (Exception e) {e.printStackTrace();}
        return height;
    }
    //DP转像素
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; at density 2.75, 15 dp gives 41.25 plus 0.5,
        // which truncates to 41.
        return (int) (dpValue * scale + 0.5f);
    }
    //像素转DP
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // At density 3, 100 px gives 33.33 plus 0.5, which truncates to 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void loadImage(final String url, final Handler handler) {
        Bitmap bitmap = null;
        Message msg;
        // An empty or null URL still sends MSG_BITMAP, with a null bitmap, so the handler can
        // always expect a reply.
        if (url == null || url.isEmpty()) {
            msg = new Message();
            msg.what = MSG_BITMAP;
            msg.obj = bitmap;
            handler.sendMessage(msg);
            return;
        }
        // The cache file is named after the URL's last path part; a URL ending in /img/logo.png
        // maps to logo.png in internal storage, so two URLs with the same last part share one
        // file.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        final String path = getCurrentActivity().getFilesDir() + File.separator + fileName;
        File file = new File(path);
        // A cache hit is decoded on the caller's thread and the message is sent before this method
        // returns.
        if(file.exists()){
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        if (bitmap != null) {
            msg = new Message();
            msg.what = MSG_BITMAP;
            msg.obj = bitmap;
            handler.sendMessage(msg);
        } else {
            // On a cache miss, or when the cached file does not decode, the image is downloaded on
            // a new thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL imageUrl = new URL(url);
                        HttpURLConnection httpURLConnection = (HttpURLConnection) imageUrl
                                .openConnection();
                        httpURLConnection.setConnectTimeout(6000); // 设置超时
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setUseCaches(false); // 不缓存
                        InputStream is = httpURLConnection.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        // Saves the image as PNG at quality 100, overwriting any file with the
                        // same name, before notifying the handler.
                        FileOutputStream out = new FileOutputStream(path);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        Message msg = new Message();
                        msg.what = MyPassHelper.MSG_BITMAP;
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }



    public static boolean startsWithAny(String text, String[] starts) {
        for (String start : starts) {
            // Each prefix is Base64-decoded before the comparison; an empty array returns false.
            if (text.startsWith(decodeBase64(start))) {
                return true;
            }
        }
        return false;
    }

    public static Intent buildInstallIntent(Context context,File file) {
        // NEW_TASK lets the intent be started from a non-Activity context.
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0及以上使用此方法
            // The authority is the package name plus .fileProvider, so it must match a
            // FileProvider declared with that authority, whose paths include the file.
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Before Android 7.0 a plain file URI is used, after the file's permissions are opened
            // up.
            installIntent.setDataAndType(getFileUri(file),"application/vnd.android.package-archive");
        }

        return installIntent;
    }

    public static Uri getFileUri(File file)
    {
        try
        {
            // Makes the file readable by other apps so the installer can open it; the process is
            // started but not waited for, and failures are ignored.
            String[] command = {"chmod", "644", file.toString()};
            new ProcessBuilder(command).start();
        }
        catch (IOException e)
        {

        }
        return Uri.fromFile(file);
    }

    public static boolean isPackageOlderThan(String pkgName, int code) {
        PackageInfo packageInfo = getPackageInfo(pkgName);
        // Returns false when the package is not installed, so not installed and up to date both
        // give false.
        return packageInfo != null && packageInfo.versionCode < code;
    }

    public static Bitmap scaleBitmap(float swx, float swy, Bitmap bitmap) {
        final float scaledDensity = getCurrentActivity().getResources().getDisplayMetrics().scaledDensity; //实际比例
        Matrix matrix = new Matrix();
        // Target sizes are multiplied by scaledDensity; with a target width of 100 at
        // scaledDensity 2 and a 400-pixel-wide bitmap, sx is 0.5 and the result is 200 pixels
        // wide.
        float sx = swx*scaledDensity/bitmap.getWidth();
        float sy = swy*scaledDensity/bitmap.getHeight();
        matrix.postScale(sx, sy); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    public static void getAsync(final String urlString, final Map<String, String> params, final String charset, final HttpCallback httpCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuffer sb = new StringBuffer(urlString);
                // The question mark is appended before the parameter check, but no request is made
                // when there are no parameters.
                sb.append("?");
                // 参数为空时不发起请求
                if (params != null && !params.isEmpty()) {
                    for (final Map.Entry<String, String> entry : params.entrySet()) {
                        sb.append(entry.getKey()).append("=").append(Uri.encode(entry.getValue())).append("&");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    // Checked only after the query is built; with no callback nothing is sent.
                    if (httpCallback == null) {
                        return;
                    }
                    try {
                        // Unlike postAsync, the mypass.server property is not applied, so requests
                        // go to the given host.
                        final HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(sb.toString()).openConnection();
                        httpURLConnection.setConnectTimeout(3000);
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                        httpURLConnection.setRequestProperty("Charset", charset);
                        if (httpURLConnection.getResponseCode() != 200) {
                            notifyFailure(httpCallback,"code:" + httpURLConnection.getResponseCode() + " Msg:" + httpURLConnection.getResponseMessage());
                            return;
                        }
                        readResponse(charset, httpCallback, httpURLConnection);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        notifyFailure(httpCallback, ex.toString());
                    }
                }
            }
        }).start();
    }


    /**
     * Both methods are called on the request's worker thread; a request with a callback reports a
     * non-200 status or an exception through onFailure, and a 200 response whose body is read
     * through onSuccess.
     */
    public interface HttpCallback {
        void onSuccess(final String response);

        void onFailure(final String error);
    }
}
