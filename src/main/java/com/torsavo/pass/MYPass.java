/*
 * Static entry point that forwards host-app calls to the shared account manager and order manager
 * returned by their getInstance() methods. initPass has to run before the other methods. It sets
 * up locale text, hands the application to the helper, and then initializes both managers with the
 * same app ID. Every other method is a one-line delegation. onPause and onResume only switch the
 * floating account entry off and on.
 */
package com.torsavo.pass;

import android.app.Application;

import app.account.AccountManager;

import app.mypass.LocaleText;
import app.mypass.MyPassHelper;

import order.OrderManager;

import com.torsavo.pass.account.MYAccountInfo;
import com.torsavo.pass.order.MYOrderInfo;

public class MYPass
{
    /**
     * 初始化 MoyePass
     * @param application 当前应用的启动类。
     * @param accountAppID 官网上申请的AppID。
     */
    public static void initPass(Application application, String accountAppID)
    {
        LocaleText.initLocale();
        // The helper receives the application before either manager is initialized, and only the
        // account manager also gets the application itself.
        MyPassHelper.init(application);
        AccountManager.getInstance().init(application, accountAppID);
        // The order manager is given the app ID alone, which is why orders can be placed without
        // passing a context to toOrder.
        OrderManager.getInstance().init(accountAppID);
    }

    /**
     * 显示用户中心浮层。
     */
    public static void showUserCenter()
    {
        AccountManager.getInstance().openFloatPage();
    }


    /**
     * 显示用户反馈界面。
     */
    public static void showFeedback()
    {
        AccountManager.getInstance().openFeedback();
    }

    /**
     * 直接发起登陆。
     * @param callback 登录完成回调。
     */
    public static void toLogin(MYAccountInfo.MYLoginCallback callback)
    {
        AccountManager.getInstance().login(callback);
    }

    /**
     * 自定义登陆。
     * @param extString 定制内容。
     * @param callback 登录完成回调。
     */
    public static void toLoginWithExt(String extString, MYAccountInfo.MYLoginCallback callback)
    {
        // The extension string is passed through untouched alongside the callback.
        AccountManager.getInstance().loginWithExt(extString, callback);
    }

    /**
     * 无界面登陆。
     * @param callback 登录完成回调。
     */
    public static void toLoginWithoutUI(MYAccountInfo.MYLoginCallback callback)
    {
        // Logs in from saved accounts through the account manager instead of opening the login
        // page.
        AccountManager.getInstance().loginWithSavedAccounts(callback);
    }

    /**
     * 登出。
     */
    public static void toLogout()
    {
        AccountManager.getInstance().logout();
    }

    /**
     * 设置登出回调。
     * @param logoutCallback 用于接收登出回调。
     */
    public static void setLogoutCallback(MYAccountInfo.MYLogoutCallback logoutCallback)
    {
        AccountManager.getInstance().setLogoutCallback(logoutCallback);
    }

    /**
     * 暂停账号相关功能。
     */
    public static void onPause()
    {
        // Only disables the floating entry; the account session itself is not touched.
        AccountManager.getInstance().disableFloat();
    }

    /**
     * 恢复账号相关功能。
     */
    public static void onResume()
    {
        AccountManager.getInstance().enableFloat();
    }

    /**
     * 直接发起支付。
     * @param orderInfo 订单信息。
     * @param orderCallback 订单回调。
     */
    public static void toOrder(MYOrderInfo orderInfo, MYOrderInfo.MYOrderCallback orderCallback)
    {
        OrderManager.getInstance().order(orderInfo, orderCallback);
    }
}
