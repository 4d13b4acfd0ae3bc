/*
 * Shows a registration form as a frameless, non-cancelable dialog fragment, which its nested
 * Builder creates and adds. onCreateView prefills the account field with a generated name, wires
 * the eye toggle, and routes the register, back and close clicks to the listeners the Builder
 * passed in through the setters. Register passes the trimmed account and password to the register
 * callback only when Utils.verifyPassword accepts the password; otherwise it shows a toast.
 * onStart sizes the window from the screen's shorter side in the same way as the login dialog.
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
import com.ixtalor.paysdk.callback.PlatforRegisterCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

@SuppressLint("ValidFragment")
public class PlatformRegisterDialog extends XTBaseDialog {
    /**
     * Log tag for the Builder's show method.
     */
    private static final String TAG = "PlatformRegisterDialog";

    /**
     * 账号
     */
    private String account = "";
    /**
     * Set only by the Context constructor; it stays null when the framework recreates the fragment
     * through the empty constructor.
     */
    private Context mContext;

    private EditText etAccount, etPassword;

    private RelativeLayout rlClose, rlLookPwd;

    private TextView tvRegister, tvBack;

    private ImageView xtLookPwdIcon;

    private PlatforRegisterCallback mPlatforRegisterCallback;

    private View.OnClickListener mClose;


    /**
     * 返回
     */
    private View.OnClickListener mBack;


    /**
     * The framework needs this constructor to recreate the fragment; the listeners are not
     * restored in that case.
     */
    public PlatformRegisterDialog() {
    }

    /**
     * mContext is used for the format-error toast and the eye icons.
     */
    @SuppressLint("ValidFragment")
    public PlatformRegisterDialog(Context context) {
        mContext = context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are resolved by name through the base class's getLayout and
        // getId.
        View view = inflater.inflate(getLayout("xt_dialog_platform_register"), container, false);

        etAccount = view.findViewById(getId("xt_et_account"));
        etPassword = view.findViewById(getId("xt_et_password"));
        rlClose = view.findViewById(getId("xt_rl_close"));
        tvRegister = view.findViewById(getId("xt_tv_register"));
        tvBack = view.findViewById(getId("xt_tv_back"));
        rlLookPwd = view.findViewById(getId("xt_rl_look_pwd"));
        xtLookPwdIcon = view.findViewById(getId("xt_iv_look_pwd"));

        // 预填随机账号
        String acc = "sy" + Utils.getCode(8);
        // The account starts as "sy" followed by the result of Utils.getCode(8), and the user may
        // edit it before registering.
        etAccount.setText(acc);

        rlLookPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPasswordEye(etPassword);
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed when the click happens; only the password goes through
                // Utils.verifyPassword, and the account is sent as typed apart from trimming.
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                if (Utils.verifyPassword(password)) {
                    mPlatforRegisterCallback.platforRegister(account, password);
                } else {
                    ToastUtil.show(mContext, "输入密码格式错误");
                }
            }
        });

        // Back and close forward their clicks unchanged to the listeners from setBackClick and
        // setCloseClick.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBack.onClick(view);
            }
        });

        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClose.onClick(view);
            }
        });

        // Back presses and touches outside the window do not dismiss the dialog.
        setCancelable(false);

        return view;
    }


    /**
     * The click handlers read these fields when the click happens, so these setters take effect
     * even after the view is built.
     */
    public void setPlatforRegisterListener(PlatforRegisterCallback callback) {
        this.mPlatforRegisterCallback = callback;
    }

    public void setCloseClick(View.OnClickListener mClose) {
        this.mClose = mClose;
    }

    public void setBackClick(View.OnClickListener mBack) {
        this.mBack = mBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must happen in onCreate, before the dialog is built, for the style and theme to
        // apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));

    }

    @Override
    public void onStart() {
        // 设置窗体大小
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        // On a 1080x1920 portrait screen the width is (int)(1080*0.888)=959 and the height is
        // (int)(1080*0.698)=753; a square screen takes the landscape branch.
        if (size.x >= size.y) {
            window.getAttributes().width = (int) ((size.y * 0.820F) * 1.1);
            window.getAttributes().height = (int) (size.y * 0.694F);
        } else {
            window.getAttributes().width = (int) ((size.x * 0.888F));
            window.getAttributes().height = (int) ((size.x * 0.698F));
        }
        // Sizes are set before super.onStart() shows the dialog.
        window.setGravity(Gravity.CENTER);

        super.onStart();
    }

    private void setPasswordEye(EditText edit) {
        // Any type other than the visible-password variation, including the initial one, goes to
        // the reveal branch.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == edit.getInputType()) {
            edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_unlook")));
        } else {
            edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        // Puts the cursor after the last character, for example at index 8 for an 8-character
        // password.
        edit.setSelection(edit.getText().toString().length());
    }

    /**
     * Holds the three listeners until show creates the dialog and passes them on.
     */
    public static class Builder {
        private Bundle mmBundle = new Bundle();

        private PlatforRegisterCallback mmPlatforRegisterCallback;

        private View.OnClickListener mmClose;

        private View.OnClickListener mmBack;


        public Builder setPlatforRegisterListener(PlatforRegisterCallback callback) {
            this.mmPlatforRegisterCallback = callback;
            return this;
        }

        public Builder setCloseClick(View.OnClickListener onClickListener) {
            this.mmClose = onClickListener;
            return this;
        }

        public Builder setBackClick(View.OnClickListener onClickListener) {
            this.mmBack = onClickListener;
            return this;
        }


        private PlatformRegisterDialog create(Context context) {
            PlatformRegisterDialog dialog = new PlatformRegisterDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setPlatforRegisterListener(mmPlatforRegisterCallback);
            dialog.setCloseClick(mmClose);
            dialog.setBackClick(mmBack);
            return dialog;
        }

        public PlatformRegisterDialog show(Context context, FragmentManager fragmentManager) {
            // A null FragmentManager logs an error and returns null without creating a dialog.
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            PlatformRegisterDialog dialog = create(context);
            LogUtils.d(TAG, "show PlatformRegisterDialog.");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag lets the manager find the dialog later; commitAllowingStateLoss commits even
            // after the host has saved its state, so the addition may be lost on restore.
            transaction.add(dialog, "PlatformRegisterDialog");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }

    }
}
