/*
 * Callback passing the password string to set to the implementer.
 */
package com.ixtalor.paysdk.callback;

public interface SettingPasswordCallback {

    void settingPassword(String password);
}
