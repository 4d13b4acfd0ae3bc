package com.ixtalor.paysdk.callback;

import android.widget.TextView;

public interface GetVerificationCodeCallback {

    /**
     * Passes the TextView timesDone together with text for the implementer to update.
     */
    void verificationCodeCallback(String phone,String tokenInfo,TextView timesDone,String text);
}
