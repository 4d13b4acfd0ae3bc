/*
 * Single-method observer that receives an XTExitResult when the operation finishes.
 */
package com.ixtalor.open;

/**
 * 退出、注销与切换小号的结果回调，由游戏实现
 */
public interface XTExitObsv {
    void onExitFinish(XTExitResult result);
}
