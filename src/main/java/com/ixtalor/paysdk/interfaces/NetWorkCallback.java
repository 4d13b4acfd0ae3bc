/*
 * Reports how one request ended: the response body, an error message or a cancellation exception,
 * each returned with the caller's tag.
 */
package com.ixtalor.paysdk.interfaces;

import org.xutils.common.Callback;

/**
 * HttpCom.POST 的结果回调，tag 为发起请求时传入的标记
 */
public interface NetWorkCallback {

    void onSuccess(String result, String tag);

    void onFailure(String errMsg, String tag);

    void onCancelled(Callback.CancelledException cex, String tag);
}
