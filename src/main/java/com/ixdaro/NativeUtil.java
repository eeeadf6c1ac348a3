/*
 * Shows an agree or decline dialog whose two buttons forward to ordinary View click listeners. It
 * also detaches a view from whatever parent group holds it.
 */
package com.ixdaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

public class NativeUtil {

    // 用户协议弹窗：点击按钮关闭弹窗并回调对应的监听
    public static void showUserAgreement(Activity activity, final View.OnClickListener agree, final View.OnClickListener decline) {
        // Because the dialog cannot be cancelled, back and outside touches do nothing, so one of
        // the two listeners is the only way the dialog ends.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("欢迎来到游戏！请您阅读并同意《用户协议》与《隐私政策》后开始游戏。我们仅在提供服务所需的范围内使用您的信息。")
                .setCancelable(false)
                .create();
        DialogInterface.OnClickListener onButton = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The button view is looked up before the dismiss and passed as the clicked view.
                // One shared listener serves both buttons: BUTTON_POSITIVE routes to agree, and
                // any other value routes to decline.
                View button = dialog.getButton(which);
                d.dismiss();
                (which == DialogInterface.BUTTON_POSITIVE ? agree : decline).onClick(button);
            }
        };
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "同意", onButton);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "拒绝", onButton);
        dialog.show();
    }

    public static void removeSelfFromParent(View view) {
        // A null view, or a parent that is null or not a ViewGroup, leaves everything as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
