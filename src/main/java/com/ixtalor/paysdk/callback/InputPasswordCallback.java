/*
 * Callback passing one entered password string to the implementer.
 */
package com.ixtalor.paysdk.callback;

public interface InputPasswordCallback {
    void inptuPassword(String password);
}
