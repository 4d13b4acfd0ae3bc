/*
 * Callback passing one safety password string to the implementer.
 */
package com.ixtalor.paysdk.callback;

public interface SafePasswordCallback {
    void safePassword(String password);
}
