/*
 * A non-cancelable dialog fragment where the user types a new password twice and submits it
 * together with phone, code, account and token values passed in as fragment arguments. The nested
 * Builder puts those values into a Bundle and keeps the two listeners. create builds the fragment
 * with the Context constructor, and show adds it through a FragmentManager transaction. onCreate
 * sets the frameless style. onCreateView binds the views, reads the arguments and wires the
 * clicks, and onStart sizes the window before the base class shows it.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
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
import com.ixtalor.paysdk.callback.ForgetPasswordCallback;
import com.ixtalor.paysdk.utils.LogUtils;

/**
 * 忘记密码
 */
@SuppressLint("ValidFragment")
public class ForgetPasswordDialog extends XTBaseDialog {

    private static final String TAG = "ForgmentPasswordDialog";

    /**
     * Used to reach the input method service and the eye icon drawables. Only the Context
     * constructor sets it.
     */
    private Context mContext;

    /**
     * Bundle keys shared by the Builder setters, which write them, and onCreateView, which reads
     * them back. A key changed on one side alone reads as null on the other.
     */
    private static final String KEY_TITLE = "set_password_title";
    private static final String KEY_PHONE = "set_password_phone";

    private static final String KEY_CODE = "set_password_code";

    private static final String KEY_ACCOUNT = "account";      //账号

    private static final String TOKEN_CODE = "token_code";

    private TextView tvTitle;
    private EditText newPassword;
    private ImageView lookNewPwdIcon;
    private EditText againNewPassword;
    private ImageView lookAgainNewPwdIcon;
    private TextView tvSubmit;
    private TextView tvBackLogin;

    /**
     * phone, code, tokenCode and account are copied from the arguments in onCreateView and handed
     * unchanged to the callback on submit.
     */
    private String phone;

    private String code;

    private String tokenCode;

    private String account;


    /**
     * Both listeners are set through the setters below rather than stored in the arguments Bundle.
     */
    private ForgetPasswordCallback mForgetPasswordCallback;

    private View.OnClickListener mBcakLogin;


    public ForgetPasswordDialog() {
    }

    @SuppressLint("ValidFragment")
    public ForgetPasswordDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_forget_password"), container, false);
        newPassword = view.findViewById(getId("xt_et_new_password"));
        lookNewPwdIcon = view.findViewById(getId("xt_look_new_pwd_icon"));
        againNewPassword = view.findViewById(getId("xt_et_again_new_password"));
        lookAgainNewPwdIcon = view.findViewById(getId("xt_look_again_new_pwd_icon"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));
        tvBackLogin = view.findViewById(getId("xt_tv_back"));
        tvTitle = view.findViewById(getId("xt_tv_title"));

        // Values are stored with putCharSequence but read with getString, which returns them only
        // when a String was passed. With no arguments at all, every value stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString(KEY_TITLE);
            phone = arguments.getString(KEY_PHONE);
            code = arguments.getString(KEY_CODE);
            account = arguments.getString(KEY_ACCOUNT);
            tokenCode = arguments.getString(TOKEN_CODE);

            // A null or empty title keeps the layout's own title text.
            if (title != null && !title.equals("")) {
                tvTitle.setText(title);
            }
        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the fields are read, so it does not stay over
                // whatever the callback shows next.
                closeInputMethod(againNewPassword);
                String againNewPwd = againNewPassword.getText().toString().trim();
                String newPwd = newPassword.getText().toString().trim();
                //完成提交
                if (mForgetPasswordCallback != null) {
                    // Both entries are trimmed and passed on without any match or emptiness check
                    // here. Submitting does not dismiss the dialog.
                    mForgetPasswordCallback.forgetPassword(newPwd, againNewPwd, phone, code, account, tokenCode);
                }
            }
        });

        tvBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回登录界面
                if (mBcakLogin != null) {
                    // The dialog is dismissed before the listener runs. With no listener set, the
                    // tap does nothing.
                    ForgetPasswordDialog.this.dismiss();
                    mBcakLogin.onClick(view);
                }
            }
        });

        lookNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPasswordEye(newPassword, lookNewPwdIcon);
            }
        });

        lookAgainNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPasswordEye(againNewPassword, lookAgainNewPwdIcon);
            }
        });

        // Back and outside taps cannot close the dialog, so the back-login text and the caller are
        // the ways out.
        setCancelable(false);

        return view;
    }

    //关闭输入法键盘
    private void closeInputMethod(EditText editText) {
        // isActive() with no argument asks whether any view is active in the input method. The
        // keyboard is then hidden through this field's window token, and HIDE_NOT_ALWAYS leaves it
        // up if it was shown with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if(isOpen) {
            imm.hideSoftInputFromWindow(
                    editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setmForgetPasswordCallback(ForgetPasswordCallback mForgetPasswordCallback) {
        this.mForgetPasswordCallback = mForgetPasswordCallback;
    }

    public void setmBcakLogin(View.OnClickListener mBcakLogin) {
        this.mBcakLogin = mBcakLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, which onCreate precedes.
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public void onStart() {
        // The width is written into the window attributes before super.onStart(), which shows the
        // dialog, so it is in place when the window appears.
        Window window = getDialog().getWindow();

        final WindowManager mWindowManager = window.getWindowManager();
        final Point mPoint = new Point();
        mWindowManager.getDefaultDisplay().getSize(mPoint);

        //根据设备的宽高比设定弹窗相应尺寸
        // Landscape (x >= y) sizes from the short edge y: 1920x1080 gives 1080 * 0.82 * 1.1 = 974
        // px. Portrait: 1080x1920 gives 1080 * 0.888 = 959 px. Height is left as the style sets
        // it.
        float widthRate = 0.0f;

        if (mPoint.x >= mPoint.y) {
            widthRate = 0.82f;
            window.getAttributes().width = (int) (mPoint.y * widthRate * 1.1);
        } else {
            widthRate = 0.888f;
            window.getAttributes().width = (int) (mPoint.x * widthRate);
        }

        window.setGravity(Gravity.CENTER);

        super.onStart();
    }


    /**
     * 设置密码是否可见
     */
    private void setPasswordEye(EditText etPassword, ImageView lookPasswordIcon) {
        // The eye toggles on input type. A type of exactly the visible-password variation turns
        // masking back on; any other type, including the field's first one, shows plain text. Both
        // branches accept only ASCII digits and letters, so after the first tap no other character
        // can be typed.
        final String ACCEPTED_CHARS = "0123456789" +
                "abcdefghijklmnopqrstuvwxyz" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // 明文
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == etPassword.getInputType()) {
            etPassword.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return ACCEPTED_CHARS.toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
            });
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The closed-eye icon marks the masked state; the open-eye icon in the other branch
            // marks plain text.
            lookPasswordIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_unlook")));
        } else {
            etPassword.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return ACCEPTED_CHARS.toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
            });
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            lookPasswordIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        // Swapping the key listener and transformation moves the cursor, so it is put back at the
        // end of the existing text.
        etPassword.setSelection(etPassword.getText().toString().length());
    }


    /**
     * Collects values and listeners, with each setter returning the Builder for chaining. Only the
     * Bundle becomes the fragment's arguments.
     */
    public static class Builder {

        private Bundle mmBundle;

        private ForgetPasswordCallback mmForgetPasswordCallback;

        private View.OnClickListener mmBcakLogin;

        public Builder() {
            mmBundle = new Bundle();
        }


        public Builder setTitle(CharSequence title) {
            mmBundle.putCharSequence(KEY_TITLE, title);

            return this;
        }

        public Builder setPhone(CharSequence phone) {
            mmBundle.putCharSequence(KEY_PHONE, phone);
            return this;
        }

        public Builder setAccount(CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        public Builder setCode(CharSequence code) {
            mmBundle.putCharSequence(KEY_CODE, code);
            return this;
        }

        public Builder setTokenCode(CharSequence tokenCode) {
            mmBundle.putCharSequence(TOKEN_CODE, tokenCode);
            return this;
        }

        public Builder setForgetPasswordListener(ForgetPasswordCallback callback) {
            this.mmForgetPasswordCallback = callback;
            return this;
        }


        public Builder setBcakLoginClick(View.OnClickListener callback) {
            this.mmBcakLogin = callback;
            return this;
        }


        private ForgetPasswordDialog create(Context context) {
            ForgetPasswordDialog forgetPasswordDialog = new ForgetPasswordDialog(context);
            forgetPasswordDialog.setArguments(mmBundle);
            forgetPasswordDialog.setmForgetPasswordCallback(mmForgetPasswordCallback);
            forgetPasswordDialog.setmBcakLogin(mmBcakLogin);
            return forgetPasswordDialog;
        }

        /**
         * Returns null and only logs when fragmentManager is null. commitAllowingStateLoss lets
         * the add go through even after the host's state is saved, instead of throwing.
         */
        public ForgetPasswordDialog show(Context context, FragmentManager fragmentManager) {
            ForgetPasswordDialog dialog = null;
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return dialog;
            }

            dialog = create(context);
            LogUtils.d(TAG, "show SelectPTBTypeDialog.");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(dialog, TAG);
            fragmentTransaction.show(dialog);
            fragmentTransaction.commitAllowingStateLoss();

            return dialog;
        }

    }

}
