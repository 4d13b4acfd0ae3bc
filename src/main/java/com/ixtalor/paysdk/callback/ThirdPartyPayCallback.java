package com.ixtalor.paysdk.callback;

import com.ixtalor.paysdk.bean.pay.XTPayTypeBean;

public interface ThirdPartyPayCallback {

    /**
     * Receives the chosen pay type bean and the price as a string.
     */
    void thirdPartyPay(XTPayTypeBean payTypeCode,String price);
}
