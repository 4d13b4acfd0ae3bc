/*
 * Callback passing the remark string for adding a sub-account.
 */
package com.ixtalor.paysdk.callback;

public interface AddSubAccountCallback {

    void addSubAccountCallback(String accountRemark);
}
