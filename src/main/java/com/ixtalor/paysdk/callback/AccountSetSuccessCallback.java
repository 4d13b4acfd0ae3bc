/*
 * Single no-argument callback that implementers run to report a successful setting.
 */
package com.ixtalor.paysdk.callback;

public interface AccountSetSuccessCallback {

    void setOnSuccessCallback();
}
