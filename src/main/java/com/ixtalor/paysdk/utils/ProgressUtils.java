/*
 * Wraps one ProgressDialog per instance. Show and close both check isShowing first, so repeated
 * calls neither stack dialogs nor fail.
 */
package com.ixtalor.paysdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading dialog shown while a request runs.
 */
public class ProgressUtils {

    private ProgressDialog mDialog;

    public ProgressUtils(Context context) {
        // The dialog is tied to the given context, which is normally an Activity, since a dialog
        // needs a window to attach to.
        mDialog = new ProgressDialog(context);
        mDialog.setMessage("加载中...");
        // 返回键可关闭，点外部不关闭
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void showProgressDialog() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 未显示时调用不做任何事
     */
    public void closeProgressDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
