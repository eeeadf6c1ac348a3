package com.torsavo.pass.order;

/**
 * Order data passed to payment; the same object is handed back in the callback.
 */
public class MYOrderInfo
{
    /**
     * 订单信息。
     */
    public String productID;
    public String productName;
    public int price;           // 价格（分）


    /**
     * 订单回调。
     */
    public interface MYOrderCallback
    {
        /**
         * 订单回调。
         * @param resultType 订单结果。
         * @param resultMessage 订单回调的信息。
         * @param result 订单信息
         */
        void onCallBack(MYOrderResultType resultType, String resultMessage, MYOrderInfo result);
    }

    /**
     * 订单结果类型。
     */
    public enum MYOrderResultType
    {
        MY_ORDER_RESULT_SUCCESS,    // 下单成功
        MY_ORDER_RESULT_FAIL,        // 下单失败
        MY_ORDER_RESULT_CANCEL,     // 用户取消下单
    }
}
