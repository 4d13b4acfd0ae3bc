package com.ixtalor.paysdk.callback;

import com.ixtalor.paysdk.bean.pay.XTPayTypeBean;

public interface ThirdPartyPayCallback {

    /**
     * Receives the chosen pay type bean and the safety password, passed on as the pay token.
     */
    void thirdPartyPay(XTPayTypeBean payTypeBean,String payToken);
}
