/*
 * Single no-argument callback that implementers run to switch account.
 */
package com.ixtalor.paysdk.callback;

public interface ChangeAccountCallback {
    void changeAccount();
}
