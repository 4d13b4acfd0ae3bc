/*
 * One-method interface that delivers the result as a string, not a boolean.
 */
package com.ixtalor.open;

/**
 * 支付结果回调，由游戏实现："1" 支付成功，"0" 支付失败
 */
public interface PayCallback {
    void callback(String result);
}
