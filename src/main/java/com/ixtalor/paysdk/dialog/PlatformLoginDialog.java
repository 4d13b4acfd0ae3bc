/*
 * Shows a login form for account and password as a frameless, non-cancelable dialog fragment,
 * which is built and added through the nested Builder. Builder.show creates the dialog with a
 * Context, stores the prefill account and password in the arguments Bundle, and passes every click
 * listener and callback to the setters before it commits the transaction. onCreateView then reads
 * that Bundle, fills the fields, and wires each view to forward its click to the matching listener
 * when one is set. onStart sizes the window from the screen's shorter side. The eye toggle changes
 * the password field and its icon, and the account watcher clears the password field.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.LoginRecordCallback;
import com.ixtalor.paysdk.callback.PlatforLoginCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.Utils;

import java.util.Map;

@SuppressLint("ValidFragment")
public class PlatformLoginDialog extends XTBaseDialog {
    /**
     * Log tag used by the Builder's show method.
     */
    private static final String TAG = "PlatformLoginDialog";

    /**
     * Bundle keys shared by Builder.setAccount and setPassword, which write them, and
     * onCreateView, which reads them back.
     */
    protected static final String KEY_ACCOUNT = "account";
    protected static final String KEY_PASSWORD = "password";

    /**
     * 账号
     */
    private String account = "";

    /**
     * 密码
     */
    private String password = "";
    /**
     * Set only by the Context constructor; setPasswordEye reads it to load the eye icons.
     */
    private Context mContext;

    /**
     * 关闭
     */
    private RelativeLayout rlClose;

    /**
     * 登录记录下拉 布局
     */
    private RelativeLayout rlDown;

    /**
     * 密码眼睛 布局
     */
    private RelativeLayout rlLookPwd;

    /**
     * 账号与密码输入框
     */
    private EditText etAccount, etPassword;

    /**
     * 登陆，快速注册，手机注册，忘记密码
     */
    private TextView tvLogin, tvAkeyRegist, tvPhoneRegist, tvForgetPassword;

    /**
     * 下箭头
     */
    private ImageView ivDown;

    /**
     * 密码眼睛
     */
    private ImageView xtLookPwdIcon;

    /**
     * 关闭
     */
    private View.OnClickListener mCloseClick;

    /**
     * 忘记密码
     */
    private View.OnClickListener mForgmentPwdClick;

    /**
     * 快速注册
     */
    private View.OnClickListener mAkeyRegisterClick;

    /**
     * 手机注册
     */
    private View.OnClickListener mPhoneRegisterClick;

    /**
     * 登陆回调 --账号密码
     */
    private PlatforLoginCallback mLoginCallback;

    /**
     * Invoked by the drop-down area with the arrow image and both input fields rather than the
     * clicked view, so its implementation can act on those views directly.
     */
    private LoginRecordCallback mLoginRecordCallback;

    /**
     * The framework recreates a fragment through this empty constructor. After that, only the
     * arguments Bundle comes back, so mContext and every listener stay unset until they are
     * assigned again.
     */
    public PlatformLoginDialog() {
    }

    /**
     * Used by Builder.create, which keeps the Context in mContext for loading resources later.
     */
    @SuppressLint("ValidFragment")
    public PlatformLoginDialog(Context context) {
        mContext = context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are looked up by name through the base class's getLayout
        // and getId, so these names must match the resource names.
        View view = inflater.inflate(getLayout("xt_dialog_platform_login"), container, false);

        // The values come from Builder.setAccount and setPassword; a missing key makes getString
        // return null, which replaces the empty default.
        Bundle bundle = getArguments();
        if (null != bundle) {
            account = bundle.getString(KEY_ACCOUNT);
            password = bundle.getString(KEY_PASSWORD);
        }

        rlClose = view.findViewById(getId("xt_rl_close"));
        rlLookPwd = view.findViewById(getId("xt_rl_look_pwd"));
        rlDown = view.findViewById(getId("xt_rl_down"));
        etAccount = view.findViewById(getId("xt_edit_account"));
        etPassword = view.findViewById(getId("xt_edit_password"));
        tvLogin = view.findViewById(getId("xt_tv_login"));
        tvAkeyRegist = view.findViewById(getId("xt_tv_akey_register"));
        tvPhoneRegist = view.findViewById(getId("xt_tv_phone_register"));
        tvForgetPassword = view.findViewById(getId("xt_tv_forget_password"));
        ivDown = view.findViewById(getId("xt_iv_down"));
        xtLookPwdIcon = view.findViewById(getId("xt_rl_look_pwd_icon"));

        // The text watcher is added further down, after this prefill, so setting the saved account
        // here does not trigger it and wipe the prefilled password.
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
        }

        if (!TextUtils.isEmpty(password)) {
            etPassword.setText(password);
        }

        // An INVISIBLE view keeps its space in the layout but receives no clicks, so the listener
        // below does nothing while the view stays hidden.
        rlClose.setVisibility(View.INVISIBLE);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCloseClick != null) {
                    mCloseClick.onClick(view);
                }
            }
        });

        rlDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoginRecordCallback != null) {
                    mLoginRecordCallback.loginRecord(ivDown, etAccount, etPassword);
                }
            }
        });

        rlLookPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPasswordEye(etPassword);
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read and trimmed at click time, so edits made after the prefill
                // are what get sent; these local names shadow the prefilled account and password
                // fields.
                String account = etAccount.getText().toString().trim();
                String pwd = etPassword.getText().toString().trim();
                if (null != mLoginCallback) {
                    mLoginCallback.platformLogin(account, pwd, false);
                }
            }
        });

        tvAkeyRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mAkeyRegisterClick) {
                    mAkeyRegisterClick.onClick(view);
                }
            }
        });

        tvPhoneRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mPhoneRegisterClick) {
                    mPhoneRegisterClick.onClick(view);
                }
            }
        });

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mForgmentPwdClick) {
                    mForgmentPwdClick.onClick(view);
                }
            }
        });

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks up the saved login records; an account counts as existing only when a key
                // equals the trimmed text exactly.
                Map<String, String> hisAccounts = Utils.getLoginRecord(mConfig);
                String account = s.toString().trim();
                boolean isAccountExist = false;
                if (hisAccounts != null) {
                    for (String accountSet : hisAccounts.keySet()) {
                        if (accountSet.equals(account)) {
                            isAccountExist = true;
                        }
                    }
                }
                // Both outcomes clear the password, so every edit to the account field empties it;
                // for example, deleting one character from a prefilled account also wipes its
                // prefilled password.
                if (isAccountExist) {
                    etPassword.setText("");
                } else {
                    etPassword.setText("");
                }
            }
        });

        // Back presses and touches outside the window do not dismiss the dialog.
        setCancelable(false);

        return view;
    }

    /**
     * The click handlers read these fields when the click happens, so calling a setter after the
     * view is created still takes effect.
     */
    public void setmLoginCallback(PlatforLoginCallback loginCallback) {
        this.mLoginCallback = loginCallback;
    }

    public void setmForgmentPwdClick(View.OnClickListener mForgmentPwdClick) {
        this.mForgmentPwdClick = mForgmentPwdClick;
    }

    public void setmAkeyRegisterClick(View.OnClickListener mAkeyRegisterClick) {
        this.mAkeyRegisterClick = mAkeyRegisterClick;
    }

    public void setmPhoneRegisterClick(View.OnClickListener mPhoneRegisterClick) {
        this.mPhoneRegisterClick = mPhoneRegisterClick;
    }

    public void setmCloseClick(View.OnClickListener mCloseClick) {
        this.mCloseClick = mCloseClick;
    }

    public void setmLoginRecordCallback(LoginRecordCallback mLoginRecordCallback) {
        this.mLoginRecordCallback = mLoginRecordCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless style, with a theme found by name through the base class, has to be set in
        // onCreate, before the dialog itself is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));

    }

    @Override
    public void onStart() {
        // 设置窗体大小
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        // Both branches scale from the shorter screen side, and a square screen takes the first
        // branch. On a 1920x1080 landscape screen the width is (int)(1080*0.820*1.1)=974 and the
        // height is (int)(1080*0.694)=749; on a 1080x1920 portrait screen the width is 959 and the
        // height is 753.
        if (size.x >= size.y) {
            window.getAttributes().width = (int) ((size.y * 0.820F) * 1.1);
            window.getAttributes().height = (int) (size.y * 0.694F);
        } else {
            window.getAttributes().width = (int) ((size.x * 0.888F));
            window.getAttributes().height = (int) ((size.x * 0.698F));
        }
        // The attributes are changed in place before super.onStart(), which shows the dialog and
        // so applies them.
        window.setGravity(Gravity.CENTER);

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Toggles between masked and plain text and swaps the eye icon to match, loading the drawable
     * through mContext.
     */
    private void setPasswordEye(EditText edit) {
        // Any type other than exactly the visible-password variation, including the layout's
        // initial one, goes to the else branch, so the first tap reveals the password.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == edit.getInputType()) {
            edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_unlook")));
        } else {
            edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        // Keeps the cursor after the last character once the input type has changed, for example
        // at index 6 for "abc123".
        edit.setSelection(edit.getText().toString().length());
    }

    /**
     * Collects the prefill values in a Bundle and the listeners in fields, then gives both to a
     * new dialog when show is called; repeated show calls pass that same Bundle instance to each
     * dialog.
     */
    public static class Builder {
        private Bundle mmBundle = new Bundle();

        private PlatforLoginCallback mmLoginCallback;

        private View.OnClickListener mmForgmentPwdClick;

        private View.OnClickListener mmAkeyRegisterClick;

        private View.OnClickListener mmPhoneRegisterClick;
        /**
         * 关闭
         */
        private View.OnClickListener mmCloseClick;
        private LoginRecordCallback mmLoginRecordCallback;

        /**
         * The value is stored with putCharSequence, and onCreateView reads it with getString,
         * which returns it only when the stored value is a String.
         */
        public Builder setAccount(CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        public Builder setPassword(CharSequence password) {
            mmBundle.putCharSequence(KEY_PASSWORD, password);
            return this;
        }

        public Builder setLoginCallback(PlatforLoginCallback loginCallback) {
            this.mmLoginCallback = loginCallback;
            return this;
        }

        public Builder setAkeyRegisterClick(View.OnClickListener mAkeyRegisterClick) {
            this.mmAkeyRegisterClick = mAkeyRegisterClick;
            return this;
        }

        public Builder setPhoneRegisterClick(View.OnClickListener mPhoneRegisterClick) {
            this.mmPhoneRegisterClick = mPhoneRegisterClick;
            return this;
        }

        public Builder setForgmentPwdClick(View.OnClickListener mForgmentPwdClick) {
            this.mmForgmentPwdClick = mForgmentPwdClick;
            return this;
        }

        public Builder setCloseClick(View.OnClickListener closeClick) {
            this.mmCloseClick = closeClick;
            return this;
        }

        public Builder setLoginRecordClick(LoginRecordCallback loginRecordCallback) {
            this.mmLoginRecordCallback = loginRecordCallback;
            return this;
        }

        /**
         * The Context becomes mContext, which is later used to load the eye icons.
         */
        private PlatformLoginDialog create(Context context) {
            PlatformLoginDialog loginDialog = new PlatformLoginDialog(context);
            // Because the Bundle goes in as fragment arguments, the account and password are kept
            // if the framework recreates the fragment.
            loginDialog.setArguments(mmBundle);
            loginDialog.setmLoginCallback(mmLoginCallback);
            loginDialog.setmForgmentPwdClick(mmForgmentPwdClick);
            loginDialog.setmAkeyRegisterClick(mmAkeyRegisterClick);
            loginDialog.setmPhoneRegisterClick(mmPhoneRegisterClick);
            loginDialog.setmCloseClick(mmCloseClick);
            loginDialog.setmLoginRecordCallback(mmLoginRecordCallback);
            return loginDialog;
        }

        public PlatformLoginDialog show(Context context, FragmentManager fragmentManager) {
            // Without a FragmentManager no dialog is created; the error is logged and null is
            // returned, so callers must check the result.
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            PlatformLoginDialog dialog = create(context);
            LogUtils.d(TAG, "show PlatformLoginDialog.");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag lets the manager find this dialog by name. commitAllowingStateLoss commits
            // even after the host has saved its state, at the cost that the addition may be lost
            // on restore.
            transaction.add(dialog, "PlatformLoginDialog");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }

    }

}
