package com.torsavo.pass.account;

public class MYAccountInfo
{
    /**
     * 用户登录后返回的信息。
     */
    public String username;
    public String userID;
    public String token;


    /**
     * 登出回调。
     */
    public interface MYLogoutCallback
    {
        /**
         * 登出回调。
         * @param resultType 登出结果。
         * @param resultMessage 登出回调的错误信息。
         */
        void onCallBack(MYLogoutResultType resultType, String resultMessage);
    }

    /**
     * 登录回调。
     */
    public interface MYLoginCallback
    {
        /**
         * 登陆回调。
         * @param resultType 登录结果。
         * @param resultMessage 登录回调的错误信息。
         * @param result 登录信息
         */
        void onCallBack(MYLoginResultType resultType, String resultMessage, MYAccountInfo result);
    }

    /**
     * 登录结果类型。
     */
    public enum MYLoginResultType
    {
        MY_LOGIN_RESULT_SUCCESS,    // 登录成功
        MY_LOGIN_RESULT_FAIL,        // 登录失败
        MY_LOGIN_RESULT_CANCEL,     // 用户取消登录
    }

    /**
     * 登出结果类型。
     */
    public enum MYLogoutResultType
    {
        MY_LOGOUT_RESULT_SUCCESS,    // 登出成功
        MY_LOGOUT_RESULT_FAIL,        // 登出失败
        MY_LOGOUT_RESULT_CANCEL,     // 用户取消登出
    }
}
