/*
 * Popup that lets the user pick "wxpay" or "alipay" from the entries payTypeList marks as enabled.
 * It returns the choice as an XTPayTypeBean, together with the password it was given. The
 * constructor shows only enabled rows and preselects one through choose(), and each row click
 * calls choose() again. payCode is the only selection state, and choose() keeps it and both
 * checkboxes in step. Submit refuses while payCode is null. Otherwise it builds the bean, calls
 * the callback and closes.
 */
package com.ixtalor.paysdk.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.ixtalor.paysdk.bean.pay.XTPayTypeBean;
import com.ixtalor.paysdk.callback.ThirdPartyPayCallback;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.Map;

/**
 * 选择第三方支付方式（微信 / 支付宝，二选一）弹窗
 */
public class PopupWindowThirdPartyPay extends PopupWindow {

    /**
     * These serve as the keys looked up in payTypeList and as the pay_code values sent in the
     * bean.
     */
    private static String PAY_TYPE_ALIPAY = "alipay";
    private static String PAY_TYPE_WXPAY = "wxpay";

    private Activity mActivity;
    private CheckBox cbWx;
    private CheckBox cbZfb;
    /**
     * 当前选中的支付方式，null 表示没有可选的
     */
    private String payCode;

    /**
     * @param payTypeList  支付方式 → 是否可用（可为 null）
     * @param safePassword 安全密码，原样交给回调作 pay_token
     */
    public PopupWindowThirdPartyPay(Activity activity, Map<String, Boolean> payTypeList, final String safePassword,
                                    final ThirdPartyPayCallback callback) {
        super(LayoutInflater.from(activity).inflate(XTInflaterUtils.getLayout(activity, "xt_popup_third_party_pay"), null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mActivity = activity;
        View view = getContentView();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        View layoutWx = view.findViewById(XTInflaterUtils.getId(activity, "xt_layout_wx_pay"));
        View layoutZfb = view.findViewById(XTInflaterUtils.getId(activity, "xt_layout_zfb_pay"));
        cbWx = view.findViewById(XTInflaterUtils.getId(activity, "xt_cb_wx"));
        cbZfb = view.findViewById(XTInflaterUtils.getId(activity, "xt_cb_zfb"));

        // 只列出可用的支付方式，默认选中第一个（微信优先）
        boolean wxEnabled = payTypeList != null && Boolean.TRUE.equals(payTypeList.get(PAY_TYPE_WXPAY));
        boolean zfbEnabled = payTypeList != null && Boolean.TRUE.equals(payTypeList.get(PAY_TYPE_ALIPAY));
        layoutWx.setVisibility(wxEnabled ? View.VISIBLE : View.GONE);
        layoutZfb.setVisibility(zfbEnabled ? View.VISIBLE : View.GONE);
        // Example: {wxpay=false, alipay=true} hides the wxpay row and preselects alipay. A null or
        // empty map leaves payCode null, so submit only shows the toast.
        choose(wxEnabled ? PAY_TYPE_WXPAY : (zfbEnabled ? PAY_TYPE_ALIPAY : null));

        layoutWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row hidden with GONE gets no clicks, so this listener can only run for an
                // enabled row.
                choose(PAY_TYPE_WXPAY);
            }
        });
        layoutZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(PAY_TYPE_ALIPAY);
            }
        });
        view.findViewById(XTInflaterUtils.getId(activity, "xt_tv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(XTInflaterUtils.getId(activity, "xt_tv_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payCode == null) {
                    ToastUtil.show(mActivity, "没有可用支付方式");
                    return;
                }
                // pay_amount 由调用方填写；pay_extend_id 置空，否则 Gson 会丢掉这个字段
                XTPayTypeBean bean = new XTPayTypeBean();
                bean.setPay_code(payCode);
                bean.setPay_extend_id("");
                // safePassword is passed on unchanged. The popup itself never checks or stores it.
                callback.thirdPartyPay(bean, safePassword);
                dismiss();
            }
        });
    }

    /**
     * Both checkboxes are set from the single code, so at most one is checked at a time. A null
     * code unchecks both.
     */
    private void choose(String code) {
        payCode = code;
        cbWx.setChecked(PAY_TYPE_WXPAY.equals(code));
        cbZfb.setChecked(PAY_TYPE_ALIPAY.equals(code));
    }
}
