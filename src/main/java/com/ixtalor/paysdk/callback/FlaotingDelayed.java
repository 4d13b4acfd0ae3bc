/*
 * Callback with one method, success, which takes no arguments and returns nothing.
 */
package com.ixtalor.paysdk.callback;

/**
 * 悬浮窗 延迟时间到
 */
public interface FlaotingDelayed {
    void success();
}
