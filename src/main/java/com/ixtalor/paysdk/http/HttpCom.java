/*
 * Sends form-encoded POST requests through xUtils and reports each outcome to a NetWorkCallback,
 * labelled with a caller-chosen tag. Each request's Cancelable is kept under its tag in a static
 * map, so onCancelled(tag) can stop it, and the request's own callbacks drop that entry once it
 * ends.
 */
package com.ixtalor.paysdk.http;

import android.content.Context;

import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpCom {
    private static final String TAG = "HttpCom";
    private final static int CODE_SUCCESS = 1;
    private final static int CODE_ERROR = -1;
    private final static int CODE1002 = 1002;
    private final static int CODE1003 = 1003;
    private static Context context;
    // Pending requests by tag, so they can be cancelled
    private static Map<String,Callback.Cancelable> cancelables = new HashMap<>();

    public static void POST(String url,final NetWorkCallback callback, Map<String, String> map, final String tag){
        // Adds timestamp, appkey and game_id to the caller's map in place; a null map gives an
        // empty result, and the body is then sent with no parameters.
        Map<String, String> map_params = RequestParamUtil.getRequestParamString(map,tag);
        RequestParams params = new RequestParams(url);
        Set<String> strings = map_params.keySet();
        for (String key :strings){
            LogUtils.logerI("NetKit--->"+tag,"请求参数："+key);
            params.addBodyParameter(key,map_params.get(key));
        }
        LogUtils.logerI(TAG,"请求地址："+url);
        Callback.Cancelable cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String o) {
                handleResult(o);

            }
            private void handleResult(String result) {
                LogUtils.logerI(TAG,tag+":"+result);
                if (callback != null){
                    callback.onSuccess(result,tag);
                }
                if (cancelables.get(tag) != null){
                    cancelables.remove(tag);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.logerI(TAG,tag+":"+ex);
                if (callback != null){
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than passing null on.
                    callback.onFailure(String.valueOf(ex.getMessage()), tag);
                }

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.logerI(TAG,tag+":"+"onCancelled:"+cex.getMessage());
                callback.onCancelled(cex,tag);
                if (cancelables.get(tag) != null){
                    cancelables.remove(tag);
                }
            }

            @Override
            public void onFinished() {
                // onError does not touch the map, so on the error path this is where the tag's
                // entry is dropped.
                if (cancelables.get(tag) != null){
                    cancelables.remove(tag);
                }

            }
        });
        // Keyed by tag: a second POST with the same tag replaces the first entry, and the first
        // request can then no longer be cancelled through onCancelled(String).
        cancelables.put(tag,cancelable);
    }

    /**
     * An unknown or already removed tag does nothing; the entry itself is removed later by the
     * cancel and finish callbacks.
     */
    public static void onCancelled(String tag){
        if (cancelables.get(tag) != null){
            cancelables.get(tag).cancel();
        }
    }
}
