package com.ixtalor.paysdk.callback;

public interface PlatforRegisterCallback {
    /**
     * Receives the account and password to register.
     */
    void platforRegister(String account,String password);
}
