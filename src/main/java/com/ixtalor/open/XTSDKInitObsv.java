/*
 * Single-method observer that receives the XTSDKInitResult when initialisation ends.
 */
package com.ixtalor.open;

/**
 * 初始化结果回调，由游戏实现
 */
public interface XTSDKInitObsv {
    void onInitFinish(XTSDKInitResult result);
}
