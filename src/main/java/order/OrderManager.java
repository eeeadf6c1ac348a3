/*
 * Places orders for the app id stored by init. order checks for that id and a logged-in user, then
 * calls PaymentService.pay synchronously. On each path the callback runs exactly once with success
 * or failure. Every path except the missing-id one also shows the localized text as a toast on the
 * current activity.
 */
package order;

import app.account.AccountManager;
import app.mypass.LocaleText;
import app.mypass.MyPassHelper;

import com.torsavo.pass.account.MYAccountInfo;
import com.torsavo.pass.order.MYOrderInfo;

import payment.PaymentService;

public class OrderManager {
    public static OrderManager instance;
    public String appId;

    public static OrderManager getInstance() {
        if (instance == null) instance = new OrderManager();
        return instance;
    }

    public void init(String appId) {
        this.appId = appId;
    }

    public void order(MYOrderInfo orderInfo, MYOrderInfo.MYOrderCallback callback) {
        // An id that is null or empty fails at once. Unlike the other failures, this one shows no
        // toast.
        if (appId == null || appId.isEmpty()) {
            callback.onCallBack(MYOrderInfo.MYOrderResultType.MY_ORDER_RESULT_FAIL, LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_NOT_INITED), orderInfo);
            return;
        }
        MYAccountInfo user = AccountManager.getInstance().userInfo;
        // The user is read from the account manager's current login, so a logged-out state fails
        // before any payment is tried.
        if (user == null) {
            fail(callback, orderInfo, LocaleText.TextKey.MY_LOCATION_NOT_LOGIN);
            return;
        }
        // The price is passed on unchanged from the order, together with the logged-in user's id.
        if (PaymentService.pay(appId, user.userID, orderInfo.productID, orderInfo.productName, orderInfo.price)) {
            String text = LocaleText.textFor(LocaleText.TextKey.MY_LOCATION_ORDER_SUCCESS);
            MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), text);
            callback.onCallBack(MYOrderInfo.MYOrderResultType.MY_ORDER_RESULT_SUCCESS, text, orderInfo);
        } else {
            fail(callback, orderInfo, LocaleText.TextKey.MY_LOCATION_ORDER_FAILED);
        }
    }

    /**
     * Shares the toast-then-callback sequence used by the failures that come after the app id
     * check.
     */
    private void fail(MYOrderInfo.MYOrderCallback callback, MYOrderInfo orderInfo, LocaleText.TextKey key) {
        String text = LocaleText.textFor(key);
        MyPassHelper.showToast(MyPassHelper.getCurrentActivity(), text);
        callback.onCallBack(MYOrderInfo.MYOrderResultType.MY_ORDER_RESULT_FAIL, text, orderInfo);
    }
}
