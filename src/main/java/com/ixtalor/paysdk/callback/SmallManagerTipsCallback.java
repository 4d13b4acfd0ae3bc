/*
 * Callback passing one View to the implementer for showing tips.
 */
package com.ixtalor.paysdk.callback;

import android.view.View;

public interface SmallManagerTipsCallback {
    void tipsSmall(View view);
}
