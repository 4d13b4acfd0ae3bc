/*
 * Single-method observer that receives an XTUserResult when login finishes.
 */
package com.ixtalor.open;

/**
 * 登录结果回调，由游戏实现
 */
public interface XTUserObsv {
    void onFinish(XTUserResult result);
}
