/*
 * Callback passing the SubAccountBean to delete to the implementer.
 */
package com.ixtalor.paysdk.callback;

import com.ixtalor.paysdk.bean.SubAccountBean;

public interface SmallManagerDeleteCallback {
    void deleteSmall(SubAccountBean smallManager);
}
