/*
 * A lazily created shared instance. responseDealWith tells the user about a failed reply by
 * showing the server's message in a short toast.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;

/**
 * Shared handling of a failed reply code (1001 = the login token is no longer valid).
 */
public class ResponseCodeUtil {

    private static ResponseCodeUtil instance;

    public static ResponseCodeUtil getInstance() {
        if (instance == null) {
            instance = new ResponseCodeUtil();
        }
        return instance;
    }

    /**
     * 显示服务器返回的提示
     */
    public void responseDealWith(Context context, int code, String msg) {
        ToastUtil.show(context, msg);
    }
}
