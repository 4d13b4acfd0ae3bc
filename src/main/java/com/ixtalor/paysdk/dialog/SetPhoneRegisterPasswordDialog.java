/*
 * Collects a new password twice for an account reached by phone and verification code, checks the
 * format of each entry, and passes both with the phone, code and account to a
 * ForgetPasswordCallback. The Builder keeps phone, code and account in an arguments Bundle and
 * keeps the two listeners in its own fields. create copies all of them onto a new dialog, and show
 * adds that dialog to the given FragmentManager under TAG. onCreateView reads the arguments back
 * and wires the submit and back-to-login buttons, so every Builder setter must run before show.
 * onCreate applies a frameless style, and onStart sizes the window from the screen's shorter side.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.ForgetPasswordCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

import java.util.Objects;

/**
 * 设置密码弹窗
 */
@SuppressLint("ValidFragment")
public class SetPhoneRegisterPasswordDialog extends XTBaseDialog {

    /**
     * Used both as the log tag and as the fragment tag that Builder.show passes to add.
     */
    private static final String TAG = "SetPhoneRegisterPasswordDialog";
    private static final String KEY_TITLE = "set_password_title";
    private static final String KEY_PHONE = "set_password_phone";
    private static final String KEY_CODE = "set_password_code";
    private static final String KEY_ACCOUNT = "account";

    /**
     * Set only through setmForgetPasswordCallback; when it is null, submit still validates the
     * entries but sends them nowhere.
     */
    private ForgetPasswordCallback mForgetPasswordCallback;
    /**
     * Back-to-login listener; when it is null the back button neither dismisses the dialog nor
     * calls anything.
     */
    private View.OnClickListener mBcakLogin;

    private String phone;//手机号

    private String code;//验证码

    private String account;//账号

    private Context mContext;//上下文

    private EditText newPassword;

    private EditText againNewPassword;

    private String tokenCode;

    private TextView tvSubmit;//确认修改

    private TextView tvBackLogin;//返回登录

    /**
     * The platform needs a public no-argument constructor to recreate a fragment; on that path
     * mContext stays null, because only the Context constructor sets it.
     */
    public SetPhoneRegisterPasswordDialog() {
    }

    /**
     * Builder.create uses this form; the Context is kept for the toast shown on a format error.
     */
    @SuppressLint("ValidFragment")
    public SetPhoneRegisterPasswordDialog(Context context) {
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_set_phone_register_password"),
                container, false);
        newPassword = view.findViewById(getId("xt_et_new_password"));
        againNewPassword = view.findViewById(getId("xt_et_again_new_password"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));
        tvBackLogin = view.findViewById(getId("xt_tv_back"));
        // These keys are filled by the Builder setters; a key that was never set reads back as
        // null and is forwarded to the callback as null.
        final Bundle args = getArguments();
        if (args != null) {
            phone = args.getString(KEY_PHONE);
            code = args.getString(KEY_CODE);
            account = args.getString(KEY_ACCOUNT);
        }
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both entries are trimmed, so leading and trailing spaces never count. Apart from
                // trimming, they reach the callback as typed, and comparing the two is left to the
                // callback.
                String againPassword = againNewPassword.getText().toString().trim();//第二次密码
                String newPwd = newPassword.getText().toString().trim();//第一次密码
                // A failure in either entry shows one toast and returns before the callback is
                // reached.
                if (!Utils.verifyPassword(newPwd) || !Utils.verifyPassword(againPassword)) {
                    ToastUtil.show(mContext, "输入密码格式错误");
                    return;
                }
                if (mForgetPasswordCallback != null) {
                    mForgetPasswordCallback.forgetPassword(newPwd, againPassword, phone, code, account, tokenCode);
                }

            }
        });

        tvBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed first and the listener runs afterwards; with no listener
                // set, the tap does nothing and the dialog stays open.
                if (mBcakLogin != null) {
                    dismiss();
                    mBcakLogin.onClick(v);
                }

            }
        });
        // The back key and outside touches cannot close the dialog, so the back-to-login button is
        // the in-dialog way out.
        setCancelable(false);
        return view;
    }

    public void setmForgetPasswordCallback(ForgetPasswordCallback forgetPasswordCallback) {
        mForgetPasswordCallback = forgetPasswordCallback;
    }

    public void setmBcakLogin(View.OnClickListener bcakLogin) {
        mBcakLogin = bcakLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built; the theme is looked up by name
        // through getStyle.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        // 宽度和高度
        WindowManager wm = window.getWindowManager();
        Point windowSize = new Point();
        wm.getDefaultDisplay().getSize(windowSize);
        float width;
        float height;
        // A landscape or square screen sizes from its height: on 1920x1080 the width is
        // (int)(1080*0.820*1.1)=974 and the height is (int)(1080*0.694)=749.
        if(windowSize.x >= windowSize.y) {
            width = 0.820f;
            height = 0.694f;
            window.getAttributes().width = (int) (windowSize.y * width * 1.1);
            window.getAttributes().height = (int) (windowSize.y * height);
        } else {
            width = 0.888f;
            height = 0.698f;
            window.getAttributes().width = (int) (windowSize.x * width);
            window.getAttributes().height = (int) (windowSize.x * height);
        }
        window.setGravity(Gravity.CENTER);
        // super.onStart shows the dialog, so it runs after the size and gravity are set.
        super.onStart();
    }

    /**
     * 设置密码提示弹窗构造类
     */
    public static class Builder {
        /**
         * Holds phone, account and code until create hands it over as the dialog's arguments.
         */
        private Bundle mmBundle = new Bundle();

        private ForgetPasswordCallback mmForgetPasswordCallback;

        private View.OnClickListener mmBcakLogin;

        public Builder() {
        }

        /**
         * 手机号
         */
        public Builder setPhone(CharSequence phone) {
            // Objects.toString(phone, null) turns a null CharSequence into a null string rather
            // than "null", so the dialog reads null for it.
            mmBundle.putString(KEY_PHONE, Objects.toString(phone, null));
            return this;
        }

        /**
         * 账号
         */
        public Builder setAccount(CharSequence account) {
            mmBundle.putString(KEY_ACCOUNT, Objects.toString(account, null));
            return this;
        }

        /**
         * 验证码
         */
        public Builder setCode(CharSequence code) {
            mmBundle.putString(KEY_CODE, Objects.toString(code, null));
            return this;
        }

        /**
         * 回调
         */
        public Builder setForgetPasswordListener(ForgetPasswordCallback listener) {
            mmForgetPasswordCallback = listener;
            return this;
        }

        /**
         * 返回登录按钮点击事件
         */
        public Builder setBcakLoginClick(View.OnClickListener listener) {
            mmBcakLogin = listener;
            return this;
        }

        /**
         * Because this is private, show is the only way the Builder hands out a dialog.
         */
        private SetPhoneRegisterPasswordDialog create(Context context) {
            SetPhoneRegisterPasswordDialog dialog = new SetPhoneRegisterPasswordDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmForgetPasswordCallback(mmForgetPasswordCallback);
            dialog.setmBcakLogin(mmBcakLogin);
            return dialog;
        }

        /**
         * 显示
         */
        public SetPhoneRegisterPasswordDialog show(Context context, FragmentManager fragmentManager) {
            // With a null manager the Builder logs an error and returns null without building a
            // dialog, so callers must check the result.
            if (null == fragmentManager) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            SetPhoneRegisterPasswordDialog dialog = create(context);
            LogUtils.d(TAG, "show SelectPTBTypeDialog.");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(dialog, TAG);
            fragmentTransaction.show(dialog);
            // commitAllowingStateLoss lets show succeed even after the host has saved its state,
            // at the cost that the addition may be lost when that state is restored.
            fragmentTransaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}
