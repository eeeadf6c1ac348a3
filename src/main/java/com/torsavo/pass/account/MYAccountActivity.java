/*
 * Full-screen web page for the account flows. It shows a white top bar with a back button, a title
 * and a close button above a WebView that loads the account manager's webUrl with JavaScript on.
 * The page talks back to the app by navigating to special URL prefixes. shouldOverrideUrlLoading
 * matches each prefix, strips it and hands the remainder to the account manager, and it finishes
 * the activity for login, logout and verification. In login mode a waiting dialog shows from
 * onCreate until a page finishes loading, and closing or failing reports a failed login to the
 * stored login callback.
 */
package com.torsavo.pass.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AccountManager;

import app.mypass.LocaleText;
import app.mypass.MyPassHelper;

public class MYAccountActivity extends Activity
{

    /* ************************************************************
     *                           变量
     * ***********************************************************/

    /**
     * 浏览器。
     */
    public WebView webView;

    /**
     * 显示标题的控件。
     */
    public TextView titleView;

    /**
     * Reset to false in onCreate and set to true only in cancelAndFinish, so it records whether
     * the user closed the page with the close button or back navigation.
     */
    public boolean userCancelled;
    /**
     * JS交互配置。
     */
    public WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        }

        // Each finished page calls setLoading(true), which in login mode dismisses the waiting
        // dialog shown in onCreate.
        @Override
        public void onPageFinished(WebView view, String url)
        {
            setLoading(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // External prefixes are checked first, and the whole URL is opened in another app. If
            // no app can handle it, the exception is caught and a localized toast is shown instead
            // of crashing.
            if (MyPassHelper.startsWithAny(url, AccountManager.getInstance().getExternalUrlPrefixes()))
            {
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    MyPassHelper.showToast(MyPassHelper.getCurrentActivity(),
                            LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP_OPEN_INFO));
                }
            } else if (url.startsWith(MyPassHelper.decodeBase64(AccountManager.LOGIN_SCHEME)))
            {
                // 用户登录，收到用户登录数据
                String dataString = url.replace(MyPassHelper.decodeBase64(AccountManager.LOGIN_SCHEME), "");
                // The prefix constants are stored Base64-encoded and decoded on every check. The
                // remainder of the URL after the login prefix is passed to the manager as login
                // data.
                AccountManager.getInstance().onLoginData(dataString);
                // Closing here means the page goes away once login data is delivered, so
                // cancelAndFinish and its failure callback are never reached on this path.
                finish();
            } else if (url.startsWith(MyPassHelper.decodeBase64(AccountManager.LOGOUT_SCHEME)))
            {
                // Logout is handed to the account manager and the page is then closed.
                AccountManager.getInstance().logout();
                finish();
            } else if (url.startsWith(MyPassHelper.decodeBase64(AccountManager.UPDATE_SCHEME)))
            {
                String dataString = url.replace(MyPassHelper.decodeBase64(AccountManager.UPDATE_SCHEME), "");
                // The update, badge, app-info and download prefixes only pass data on and leave
                // the page open.
                AccountManager.getInstance().updateUserInfo(dataString);
            } else if (url.startsWith(MyPassHelper.decodeBase64(AccountManager.BADGE_SCHEME)))
            {
                String dataString = url.replace(MyPassHelper.decodeBase64(AccountManager.BADGE_SCHEME), "");
                AccountManager.getInstance().updateBadge(dataString);
            } else if (url.startsWith(MyPassHelper.decodeBase64(AccountManager.APP_INFO_SCHEME)))
            {
                String dataString = url.replace(MyPassHelper.decodeBase64(AccountManager.APP_INFO_SCHEME), "");
                AccountManager.getInstance().updateDownloadButton(dataString);
            } else if (url.startsWith(MyPassHelper.decodeBase64(AccountManager.DOWNLOAD_SCHEME)))
            {
                String dataString = url.replace(MyPassHelper.decodeBase64(AccountManager.DOWNLOAD_SCHEME), "");
                AccountManager.getInstance().startDownload(dataString);
            } else if (url.startsWith(MyPassHelper.decodeBase64(AccountManager.OPEN_URL_SCHEME)))
            {
                String dataString = url.replace(MyPassHelper.decodeBase64(AccountManager.OPEN_URL_SCHEME), "");
                try
                {
                    // Unlike the external-prefix case, only the remainder after the prefix is
                    // opened, not the whole URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataString)));
                } catch (Exception e) {
                    e.printStackTrace();
                    MyPassHelper.showToast(MyPassHelper.getCurrentActivity(),
                            LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_TIP_OPEN_INFO));
                }
            } else if (url.startsWith(MyPassHelper.decodeBase64(AccountManager.VERIFY_SCHEME)))
            {
                String dataString = url.replace(MyPassHelper.decodeBase64(AccountManager.VERIFY_SCHEME), "");
                // Verification data is passed on and the page closes, just as after a login.
                AccountManager.getInstance().verifyRealName(dataString);
                finish();
            } else
            {
                // Unmatched URLs return false so the WebView loads them itself. Every handled
                // prefix returns true, so the WebView never navigates to that special URL.
                return false;
            }

            return true;
        }
    };

    public WebChromeClient chromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            // Replaces the initial localized user-center title with the title of each page that
            // loads.
            titleView.setText(title);
        }
    };

    /* ************************************************************
     *                       Activity 入口
     * ***********************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // scaledDensity includes the user's font scale. At 3.0, buttons are 120 px wide with 6 px
        // margins, the bar is 120 px tall and the text size value is 18.
        float density = this.getResources().getDisplayMetrics().scaledDensity;
        int buttonWidth = (int) (40 * density);
        int buttonPadding = (int) (2 * density);
        float textSize = 6 * density;

        RelativeLayout topLayout = new RelativeLayout(this);

        TextView cancelButton = new TextView(this);
        cancelButton.setText("返回");
        cancelButton.setTextSize(textSize);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(Color.BLACK);
        // The back button first steps back through web history and cancels only when there is
        // none.
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                goBackOrCancel();
            }
        });
        RelativeLayout.LayoutParams  cancelLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        cancelLayoutParams.leftMargin =  buttonPadding;
        cancelLayoutParams.topMargin =  buttonPadding;
        cancelLayoutParams.bottomMargin =  buttonPadding;
        topLayout.addView(cancelButton, cancelLayoutParams);

        titleView = new TextView(this);
        titleView.setText(LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_USER_CENTER));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(textSize);
        RelativeLayout.LayoutParams titleViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        topLayout.addView(titleView, titleViewLayoutParams);

        TextView closeButton = new TextView(this);
        closeButton.setText("关闭");
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextColor(Color.BLACK);
        closeButton.setTextSize(textSize);
        // The close button always cancels, whatever the web history.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelAndFinish();
            }
        });
        RelativeLayout.LayoutParams  closeButtonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeButtonLayoutParams.rightMargin =  buttonPadding;
        closeButtonLayoutParams.topMargin =  buttonPadding;
        closeButtonLayoutParams.bottomMargin =  buttonPadding;

        // The title fills the whole bar with centered text, while the two buttons sit on its left
        // and right edges.
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topLayout.addView(closeButton, closeButtonLayoutParams);

        LinearLayout.LayoutParams topLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonWidth);
        topLayout.setBackgroundColor(Color.WHITE);
        mainLayout.addView(topLayout, topLayoutLayoutParams);

        // 获取web控件。
        webView = new WebView(this);
        webView.loadUrl(AccountManager.getInstance().webUrl);
        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on for the page's scripts and for evaluateScript to run.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.addView(webView, webViewLayoutParams);

        setContentView(mainLayout);

        // In login mode, setLoading(false) shows the waiting dialog until the first page finishes.
        userCancelled = false;
        setLoading(false);
    }

    @Override
    public void onResume()
    {
        // 非登录模式下强制竖屏
        if (!AccountManager.getInstance().loginMode) {
            // Portrait is forced only outside login mode, and only when not already requested,
            // which avoids a redundant orientation request.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // 保存当前链接
        MyPassHelper.saveString(this,
                "",
                AccountManager.getInstance().webUrl);
        // The account manager's webUrl is stored through the helper before the default state is
        // saved.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        // The hardware back key behaves exactly like the on-screen back button.
        goBackOrCancel();
    }

    /* ************************************************************
     *                         公共方法
     * ***********************************************************/

    public void goBackOrCancel()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
        } else
        {
            cancelAndFinish();
        }
    }

    /**
     * Despite the parameter name, true dismisses the waiting dialog and false shows it. Outside
     * login mode it does nothing.
     */
    public void setLoading(boolean visible)
    {
        if (AccountManager.getInstance().loginMode) {
            if (visible) {
                MyPassHelper.dismissWaitingDialog();
            } else {
                MyPassHelper.showWaitingDialog(this);
            }
        }
    }

    public void cancelAndFinish()
    {
        // Loading is stopped first, so a pending page cannot trigger a prefix handler after the
        // page has been cancelled.
        webView.stopLoading();
        if (AccountManager.getInstance().loginMode) {
            // In login mode the stored callback receives MY_LOGIN_RESULT_FAIL with an empty
            // message and no account info.
            AccountManager.getInstance().loginCallback.onCallBack(
                    MYAccountInfo.MYLoginResultType.MY_LOGIN_RESULT_FAIL,
                    "",
                    null
            );
        }
        userCancelled = true;
        finish();
    }

    /**
     * Unlike cancelAndFinish, this dismisses the waiting dialog but neither stops loading nor sets
     * userCancelled.
     */
    public void failAndFinish()
    {
        MyPassHelper.dismissWaitingDialog();
        if (AccountManager.getInstance().loginMode) {
            AccountManager.getInstance().loginCallback.onCallBack(
                    MYAccountInfo.MYLoginResultType.MY_LOGIN_RESULT_FAIL,
                    "",
                    null
            );
        }
        finish();
    }
    public void evaluateScript(String script) {
        // From API 19 the script runs through evaluateJavascript, and its result is ignored. Older
        // versions load the string as a URL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("" + script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else {
            webView.loadUrl("" + script);
        }
    }
}
