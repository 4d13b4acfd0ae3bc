/*
 * A one-method callback interface that hands its implementer a single string code.
 */
package com.ixtalor.open;

/**
 * 防沉迷信息回调，由游戏实现；参数为服务端返回的防沉迷状态码
 */
public interface AnnounceTimeCallBack {
    void callback(String code);
}
