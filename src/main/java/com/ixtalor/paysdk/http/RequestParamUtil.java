/*
 * Turns a request's parameters into the signed set that HttpCom posts: common fields are added,
 * the entries are ordered by key, and an MD5 sign over the values, wrapped in a secret, is added
 * as "sign". A null input map skips all of this and returns an empty map with no sign.
 */
package com.ixtalor.paysdk.http;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.jni.XTKeyTools;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.PaykeyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParamUtil {
    private static final String TAG = "RequestParamUtil";

    public static Map<String,String> getRequestParamString(Map<String, String> map_params, String tag) {
        Map<String,String> params = new HashMap<>();
        if (map_params != null){
            // These puts change the caller's map in place and overwrite any timestamp, appkey or
            // game_id the caller supplied.
            map_params.put("timestamp",System.currentTimeMillis()+"");
            String appKey = "YOUR_APP_KEY";
            String game_id = SdkDomain.getInstance().getGame_id();
            map_params.put("appkey",appKey);
            map_params.put("game_id",game_id);
            // Sign is built over the values in key order
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(map_params.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            String appsecret = "YOUR_APP_SECRET";
            String access_key = SdkDomain.getInstance().getAccess_key(XTApiFactory.getInstance().getContext());
            String norSec = XTKeyTools.getInstance().secToNor(access_key);
            // The secret that wraps the values is the fixed app secret followed by the access key
            // after XTKeyTools.secToNor.
            appsecret = appsecret + norSec;
            String sign_param = appsecret;

            for (Map.Entry<String, String> param:list) {
                params.put(param.getKey().trim(),param.getValue());
                // Only values join the sign string, in sorted key order; keys are trimmed for the
                // output map but sorted untrimmed. With one extra key amount=5, the string is
                // S+"5"+appkey+game_id+timestamp+S, where S is the secret.
                sign_param += param.getValue();

            }
            sign_param += appsecret;

            String sign =  PaykeyUtil.stringToMD5(sign_param);
            params.put("sign",sign);
            LogUtils.w(TAG,tag+"----->"+"MD5加密sign=: "+sign);
        }
        return params;

    }

}
