/*
 * Asks for a single password and lets the user toggle whether it is visible. On submit it hides
 * the soft keyboard, rejects an empty or badly formatted entry with a toast, and otherwise passes
 * the trimmed text to a SettingPasswordCallback. The Builder holds only the callback; show builds
 * the dialog through the Context constructor, attaches the callback and adds the dialog to the
 * given FragmentManager under TAG. onCreate sets a frameless style, and onStart sets only the
 * window width from the screen's shorter side, leaving the height unset.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.SettingPasswordCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

/**
 * 设置密码界面
 */
public class SettingPasswordDialog extends XTBaseDialog {

    /**
     * Used both as the log tag and as the fragment tag in Builder.show.
     */
    private static String TAG = "SettingPasswordDialog";
    private Context mContext;
    private EditText etPassword;
    private ImageView xtLookPwdIcon;
    private TextView xtTvSubmit;
    /**
     * Receives the validated password; it is assigned only by Builder.create through
     * setMSettingPasswordCallback.
     */
    private SettingPasswordCallback mSettingPasswordCallback;

    public SettingPasswordDialog() {
    }

    @SuppressLint("ValidFragment")
    public SettingPasswordDialog(Context context) {
        // mContext supplies the toasts, the input method service and the eye-icon drawables.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_setting_password"),
                container, false);
        etPassword = view.findViewById(getId("xt_et_again_new_password"));
        xtLookPwdIcon = view.findViewById(getId("xt_look_pwd_icon"));
        xtTvSubmit = view.findViewById(getId("xt_tv_submit"));

        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(etPassword);
            }
        });
        xtTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, so it closes on every tap, including
                // taps that end in a toast.
                closeInputMethod(etPassword);
                String password = etPassword.getText().toString().trim();

                // The empty check comes first so that an empty entry gets its own message instead
                // of the format tip.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(mContext, "请输入密码");
                    return;
                }
                if (!Utils.verifyPassword(password)) {
                    // The tip text is a string resource resolved by name through getString and
                    // then read from mContext's resources.
                    ToastUtil.show(mContext, mContext.getResources().getString(getString("xt_string_pwd_format_tips")));
                    return;
                }
                mSettingPasswordCallback.settingPassword(password);
            }
        });

        setCancelable(false);
        return view;
    }

    /**
     * isActive() with no argument reports whether the input method is serving any view. Only then
     * is hideSoftInputFromWindow called, using the field's window token; HIDE_NOT_ALWAYS leaves a
     * keyboard that was shown forcibly in place.
     */
    private void closeInputMethod(EditText etPassword) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();//isOpen若返回true，则表示输入法打开
        if (isOpen) {
            imm.hideSoftInputFromWindow(etPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setMSettingPasswordCallback(SettingPasswordCallback settingPasswordCallback) {
        mSettingPasswordCallback = settingPasswordCallback;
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
        // 宽度
        WindowManager wm = window.getWindowManager();
        Point windowSize = new Point();
        wm.getDefaultDisplay().getSize(windowSize);
        float width;
        // Only the width is set: 1920x1080 gives (int)(1080*0.820*1.1)=974, and 1080x1920 gives
        // (int)(1080*0.888)=959.
        if(windowSize.x >= windowSize.y) {
            width = 0.820f;
            window.getAttributes().width = (int) (windowSize.y * width * 1.1);
        } else {
            width = 0.888f;
            window.getAttributes().width = (int) (windowSize.x * width);
        }
        window.setGravity(Gravity.CENTER);
        // super.onStart shows the dialog, so it runs after the width and gravity are set.
        super.onStart();
    }


    // 是否显示密码
    private void setPasswordEye(EditText editText) {
        // Any input type other than the visible-password variation is treated as hidden and
        // switched to visible, so the first tap reveals the password. The icon is switched to match
        // each state.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == editText.getInputType()) {
            //密码不显示
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The transformation method decides whether characters are masked on screen; the input
            // type set above does not do this alone.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The icon is resolved by name through getDrawable and loaded from mContext's
            // resources.
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_unlook")));
        } else {
            //密码显示
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // HideReturnsTransformationMethod only hides carriage returns, so the password
            // characters appear as typed.
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        CharSequence text = editText.getText();
        //设置光标在文本的结尾
        editText.setSelection(text.toString().length());
    }



    /**
     * The Builder exposes only the callback; mmBundle is never filled but is still passed as the
     * dialog's arguments.
     */
    public static class Builder {
        private Bundle mmBundle = new Bundle();

        private SettingPasswordCallback mmSettingPasswordCallback;



        public SettingPasswordDialog.Builder setSettingPasswordCallback(SettingPasswordCallback settingPasswordCallback) {
            this.mmSettingPasswordCallback = settingPasswordCallback;
            return this;
        }

        /**
         * Because this is private, show is the only way the Builder hands out a dialog.
         */
        private SettingPasswordDialog create(Context context) {
            SettingPasswordDialog dialog = new SettingPasswordDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setMSettingPasswordCallback(mmSettingPasswordCallback);
            return dialog;
        }

        /**
         * 显示
         */
        public SettingPasswordDialog show(Context context, FragmentManager fragmentManager) {
            // With a null manager the Builder logs an error and returns null without building a
            // dialog, so callers must check the result.
            if (null == fragmentManager) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            SettingPasswordDialog dialog = create(context);
            LogUtils.d(TAG, "show SettingPasswordDialog.");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(dialog, TAG);
            fragmentTransaction.show(dialog);
            // commitAllowingStateLoss lets show succeed after the host has saved its state, but
            // the addition may then be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}
