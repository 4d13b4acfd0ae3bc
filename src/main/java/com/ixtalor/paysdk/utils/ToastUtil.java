/*
 * Wraps Toast.makeText with LENGTH_SHORT, so callers can show a message in one call.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 短时间显示提示
     */
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
