/*
 * Popup that collects the payment password and hands it to a SafePasswordCallback. The constructor
 * inflates the layout by name, sets cancel to dismiss and submit to submit(). submit() checks the
 * trimmed text and only calls the callback and closes when the text is at least six characters
 * long. Bad input shows a toast and leaves the popup open for another try.
 */
package com.ixtalor.paysdk.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixtalor.paysdk.callback.SafePasswordCallback;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

/**
 * 输入安全密码（支付密码）弹窗
 */
public class PopupWindowSafePassword extends PopupWindow {

    private Activity mActivity;
    private EditText etPassword;
    private SafePasswordCallback mCallback;

    public PopupWindowSafePassword(Activity activity, SafePasswordCallback callback) {
        // The layout and view ids are looked up by resource name through XTInflaterUtils, so these
        // strings must match the resource names. The final true makes the popup focusable, which
        // the EditText needs to get keyboard input.
        super(LayoutInflater.from(activity).inflate(XTInflaterUtils.getLayout(activity, "xt_popup_safe_password"), null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mActivity = activity;
        this.mCallback = callback;
        View view = getContentView();
        etPassword = view.findViewById(XTInflaterUtils.getId(activity, "xt_et_password"));
        // 需要背景，点外部和返回键才能关闭；键盘弹出时把弹窗顶上去
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        view.findViewById(XTInflaterUtils.getId(activity, "xt_tv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(XTInflaterUtils.getId(activity, "xt_tv_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * 安全密码至少6位，否则提示并保持弹窗
     */
    private void submit() {
        // Because of the trim, a password of only spaces counts as empty, and leading or trailing
        // spaces are never sent.
        String password = etPassword.getText().toString().trim();
        if (password.equals("")) {
            ToastUtil.show(mActivity, "请输入安全密码");
        } else if (password.length() < 6) {
            // Example: "12345" gets this toast and "123456" passes. No upper length limit or
            // character rule is checked here.
            ToastUtil.show(mActivity, "安全密码格式错误");
        } else {
            // The callback runs before dismiss, so the popup is still showing while the callback
            // executes.
            mCallback.safePassword(password);
            dismiss();
        }
    }
}
