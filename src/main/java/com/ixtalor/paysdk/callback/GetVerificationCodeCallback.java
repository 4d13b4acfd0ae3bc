package com.ixtalor.paysdk.callback;

import android.widget.TextView;

public interface GetVerificationCodeCallback {

    /**
     * Passes the send-code TextView, on which the implementer shows the countdown, and the sms type.
     */
    void verificationCodeCallback(String username,String phone,TextView sendCodeView,String smsType);
}
