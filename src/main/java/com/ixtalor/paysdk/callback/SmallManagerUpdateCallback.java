/*
 * Two callbacks, each given a SubAccountBean: one for a double click, one for an update.
 */
package com.ixtalor.paysdk.callback;

import com.ixtalor.paysdk.bean.SubAccountBean;

public interface SmallManagerUpdateCallback {
    void doubleClick(SubAccountBean smallManager);
    void updateSmall(SubAccountBean smallManager);
}
