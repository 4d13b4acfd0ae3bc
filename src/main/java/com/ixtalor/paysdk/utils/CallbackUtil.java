/*
 * Holds one AccountSetSuccessCallback in a lazily created shared instance, so the code that
 * registers the callback and the code that later fetches it reach the same object.
 */
package com.ixtalor.paysdk.utils;

import com.ixtalor.paysdk.callback.AccountSetSuccessCallback;

public class CallbackUtil {
    private static CallbackUtil callbackUtil;
    //账号设置id的回调
    private AccountSetSuccessCallback successCallback;

    public static CallbackUtil getInstance() {
        if (null == callbackUtil) {
            callbackUtil = new CallbackUtil();
        }
        return callbackUtil;
    }

    public AccountSetSuccessCallback getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(AccountSetSuccessCallback successCallback) {
        this.successCallback = successCallback;
    }
}
