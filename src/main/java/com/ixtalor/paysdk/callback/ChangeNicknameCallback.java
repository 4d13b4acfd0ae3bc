/*
 * Callback passing one nickname string to the implementer for the change.
 */
package com.ixtalor.paysdk.callback;

public interface ChangeNicknameCallback {

    void addChangeNicknameCallback(String nickname);
}
