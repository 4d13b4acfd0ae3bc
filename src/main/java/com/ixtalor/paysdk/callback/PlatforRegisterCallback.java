package com.ixtalor.paysdk.callback;

public interface PlatforRegisterCallback {
    /**
     * Receives the national code and the account to register.
     */
    void platforRegister(String nationalCode,String account);
}
