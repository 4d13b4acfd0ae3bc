/*
 * Callback passing a gift code string for the implementer to copy.
 */
package com.ixtalor.paysdk.callback;

public interface GiftReceiverCallback {

    void onCopyGiftCode(String code);
}
