/*
 * Offers a prefilled account name and a password field, and passes both to a
 * PlatforRegisterCallback when the register button is tapped. onCreateView builds the view, fills
 * the account with "sy" followed by the result of Utils.getCode(8), and wires the register and
 * eye-icon clicks. The register click hides the keyboard and hands the trimmed text to the
 * callback, so setPlatforRegisterListener has to be called before the button can be tapped. The
 * eye icon switches the password between masked and visible and swaps its icon to match.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.callback.PlatforRegisterCallback;
import com.ixtalor.paysdk.utils.Utils;

/**
 * 一键注册
 */

public class OneKeyRegisterFragment extends XTBaseFragment {

    private static String TAG = "OneKeyRegisterFragment";

    private Context mContext;

    private EditText xtEditAccount;

    private EditText xtEditPassword;

    private ImageView xtLookPwdIcon;

    private TextView xtRegister;

    private PlatforRegisterCallback mPlatforRegisterCallback;

    public OneKeyRegisterFragment() {
    }

    /**
     * mContext is used by closeInputMethod and setPasswordEye. onCreateView takes it from the host,
     * so a fragment the system rebuilt through the no-arg constructor has it too.
     */
    @SuppressLint("ValidFragment")
    public OneKeyRegisterFragment(Context context) {
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_one_key_register"), container, false);
        mContext = getActivity();
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        xtEditAccount = view.findViewById(getId("xt_edit_account"));
        xtEditPassword = view.findViewById(getId("xt_edit_password"));
        xtLookPwdIcon = view.findViewById(getId("xt_rl_look_pwd_icon"));
        xtRegister = view.findViewById(getId("xt_tv_register"));

        // A new account is made each time the view is created, and the user can still edit it
        // before registering.
        String account = "sy" + Utils.getCode(8);
        xtEditAccount.setText(account);
    }

    private void initListener() {
        xtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭输入框
                closeInputMethod(xtEditPassword);
                // Both values are trimmed, so leading or trailing spaces never reach the callback;
                // an empty field is passed on as an empty string.
                String account = xtEditAccount.getText().toString().trim();
                String password = xtEditPassword.getText().toString().trim();
                // There is no null check here, so a tap before setPlatforRegisterListener throws
                // NullPointerException.
                mPlatforRegisterCallback.platforRegister(account, password);
            }
        });

        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(xtEditPassword);
            }
        });
    }

    private void initData() {

    }

    /**
     * Stores the callback the register click calls; a later call replaces the earlier one.
     */
    public void setPlatforRegisterListener(PlatforRegisterCallback callback) {
        this.mPlatforRegisterCallback = callback;
    }

    /**
     * 关闭输入法输入框
     */
    private void closeInputMethod(EditText editText) {
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while an input method is active; HIDE_NOT_ALWAYS leaves open
        // a keyboard that was shown with SHOW_FORCED.
        if (manager.isActive()) {
            //hide the keyboard
            manager.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置是否显示密码
     */
    private void setPasswordEye(final EditText etPwd) {
        // Both key listeners accept only these ASCII letters and digits, so after the first tap
        // any other character typed into the password is rejected.
        final String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Setting a key listener also sets the EditText's input type from its getInputType(). So
        // the visible-password type is read back only after the else branch has run, and each
        // tap flips between the branches. Before the first tap, the layout's input type decides.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == etPwd.getInputType()) {
            etPwd.setKeyListener(new DigitsKeyListener() {

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }

                @Override
                protected char[] getAcceptedChars() {
                    return digits.toCharArray();
                }
            });
            // Masks the characters again.
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            //"隐藏"图标
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_unlook")));
        } else {
            etPwd.setKeyListener(new DigitsKeyListener() {

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }

                @Override
                protected char[] getAcceptedChars() {
                    return digits.toCharArray();
                }
            });
            // Shows the characters as typed.
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            //"显示"图标
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(getDrawable("xt_password_look")));
        }
        // Puts the cursor after the last character, so typing continues at the end after a toggle.
        etPwd.setSelection(etPwd.getText().toString().length());
    }
}
