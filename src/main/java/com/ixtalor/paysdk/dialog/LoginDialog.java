/*
 * Shows a login dialog whose body switches between four child pages (fast, phone, password and
 * one-key register) under four tab labels. LoginDialog.Builder collects a Bundle with type and
 * fast-button text plus the callbacks, copies them into a new dialog and adds it to a
 * FragmentManager. When the view is created, the arguments are read, the tabs are wired, and the
 * child fragments are built with those callbacks and added to one frame. The login_type setting
 * picks which page and tab start highlighted, and each tab click then hides every page and shows
 * one.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.GetVerificationCodeCallback;
import com.ixtalor.paysdk.callback.PhoneLoginCallback;
import com.ixtalor.paysdk.callback.PlatforLoginCallback;
import com.ixtalor.paysdk.callback.PlatforRegisterCallback;
import com.ixtalor.paysdk.fragment.FastLoginFragment;
import com.ixtalor.paysdk.fragment.OneKeyRegisterFragment;
import com.ixtalor.paysdk.fragment.PhoneLoginFragment;
import com.ixtalor.paysdk.fragment.PwdLoginFragment;
import com.ixtalor.paysdk.utils.LogUtils;

//登录框
@SuppressLint("ValidFragment")
public class LoginDialog extends XTBaseDialog {
    private static final String TAG = "LoginDialog";

    /**
     * Bundle keys shared by Builder, which writes them, and onCreateView, which reads them; both
     * sides must use the same key.
     */
    private static final String KEY_TYPE = "type";
    private static final String FAST_STR = "fast_str";


    /**
     * Context handed to every child fragment; only the one-argument constructor sets it.
     */
    private Context mContext;
    /**
     * Both are read from the arguments in onCreateView and stay null when no Bundle was set.
     */
    private String type;
    private String fastBtnStr;

    //各个登录类型的文本
    private TextView xtFastLogin;
    private TextView xtPhoneLogin;
    private TextView xtPwdLogin;
    private TextView xtOneKeyRegister;

    //各个登录类型Fragment
    private FastLoginFragment fastLoginFragment;
    private PhoneLoginFragment phoneLoginFragment;
    private PwdLoginFragment pwdLoginFragment;
    private OneKeyRegisterFragment oneKeyRegisterFragment;

    //登录后的回调
    private PlatforLoginCallback mLoginCallback;
    //忘记密码后的回调
    private View.OnClickListener mForgmentPwdClick;
    //注册后的回调
    private PlatforRegisterCallback mPlatforRegisterCallback;

    /**
     * All callback fields are copied into the child fragments only by initFragment, so they must
     * be set before the view is created; setting them later does not reach fragments that already
     * exist.
     */
    private GetVerificationCodeCallback mGetVerificationCodeCallback;
    private PhoneLoginCallback mPhoneLoginCallback;
    private View.OnClickListener mFastLoginClick;

    /**
     * Leaves mContext and every callback null; only Builder's path through the one-argument
     * constructor fills them.
     */
    public LoginDialog() {
    }

    @SuppressLint("ValidFragment")
    public LoginDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Layout and views are looked up by resource name, so the layout must define these four
        // ids.
        View view = inflater.inflate(getLayout("xt_dialog_login"), container, false);
        xtFastLogin = view.findViewById(getId("xt_fast_login"));
        xtPhoneLogin = view.findViewById(getId("xt_phone_login"));
        xtPwdLogin = view.findViewById(getId("xt_pwd_login"));
        xtOneKeyRegister = view.findViewById(getId("xt_one_key_register"));
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString(KEY_TYPE);
            fastBtnStr = bundle.getString(FAST_STR);
        }
        // initTabs runs before initFragment; its click listeners read the fragment fields only
        // when clicked, and by then initFragment has filled them.
        initTabs();
        initFragment();

        // Back key and outside touches do not cancel the dialog, so it stays until dismissed in
        // code.
        setCancelable(false);
        return view;
    }

    /**
     * Builds the four child fragments, hands each the callbacks it needs, and adds all of them to
     * the child FragmentManager in a single transaction.
     */
    private void initFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();

        fastLoginFragment = new FastLoginFragment(mContext, fastBtnStr);
        fastLoginFragment.setFastLoginClick(mFastLoginClick);

        phoneLoginFragment = new PhoneLoginFragment(mContext, type);
        phoneLoginFragment.setGetVerificationCodeCallback(mGetVerificationCodeCallback);
        phoneLoginFragment.setPhoneLoginCallback(mPhoneLoginCallback);

        pwdLoginFragment = new PwdLoginFragment(mContext);
        pwdLoginFragment.setForgmentPwdClick(mForgmentPwdClick);
        pwdLoginFragment.setLoginCallback(mLoginCallback);

        oneKeyRegisterFragment = new OneKeyRegisterFragment(mContext);
        oneKeyRegisterFragment.setPlatforRegisterListener(mPlatforRegisterCallback);

        // All pages go into the same frame. login_type, defaulting to login_type_fast, decides
        // which of the three login pages is shown and the other two are added hidden; a value
        // outside these three cases adds none of them.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        //添加Fragment，默认显示fastLoginFragment
        switch (mConfig.getString("login_type", "login_type_fast")) {
            case "login_type_fast":
                transaction.add(getId("xt_login_frame_layout"), fastLoginFragment).show(fastLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), phoneLoginFragment).hide(phoneLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), pwdLoginFragment).hide(pwdLoginFragment);
                break;
            case "login_type_pwd":
                transaction.add(getId("xt_login_frame_layout"), fastLoginFragment).hide(fastLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), phoneLoginFragment).hide(phoneLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), pwdLoginFragment).show(pwdLoginFragment);
                break;
            case "login_type_phone":
                transaction.add(getId("xt_login_frame_layout"), fastLoginFragment).hide(fastLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), phoneLoginFragment).show(phoneLoginFragment);
                transaction.add(getId("xt_login_frame_layout"), pwdLoginFragment).hide(pwdLoginFragment);
                break;
        }
        // The register page is added hidden whatever login_type says, so it can only be reached
        // through its tab.
        transaction.add(getId("xt_login_frame_layout"), oneKeyRegisterFragment).hide(oneKeyRegisterFragment);
        transaction.commit();

    }

    /**
     * Marks the starting tab, then attaches a listener to each tab that highlights it and shows
     * its page.
     */
    private void initTabs() {

        //初始化选中的表格
        switch (mConfig.getString("login_type", "login_type_fast")) {
            // Highlights the tab matching the page initFragment shows first; both switches read
            // the same setting, so they must list the same cases. Any other value leaves every tab
            // unselected.
            case "login_type_fast":
                setTextSizeAndSelect(xtFastLogin);
                break;
            case "login_type_phone":
                setTextSizeAndSelect(xtPhoneLogin);
                break;
            case "login_type_pwd":
                setTextSizeAndSelect(xtPwdLogin);
                break;
        }
        xtFastLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before switching, dismissPopWnd is called on whichever of the phone and password
                // pages is being left. The fast and register tabs call it on both pages, while the
                // phone and password tabs call it only on the other page.
                pwdLoginFragment.dismissPopWnd();
                phoneLoginFragment.dismissPopWnd();
                setTextSizeAndSelect(xtFastLogin);
                showFragment(fastLoginFragment);
            }
        });
        xtPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwdLoginFragment.dismissPopWnd();
                setTextSizeAndSelect(xtPhoneLogin);
                showFragment(phoneLoginFragment);
            }
        });
        xtPwdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneLoginFragment.dismissPopWnd();
                setTextSizeAndSelect(xtPwdLogin);
                showFragment(pwdLoginFragment);
            }
        });
        xtOneKeyRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneLoginFragment.dismissPopWnd();
                pwdLoginFragment.dismissPopWnd();
                setTextSizeAndSelect(xtOneKeyRegister);
                showFragment(oneKeyRegisterFragment);
            }
        });
    }

    /**
     * Resets all four tabs to unselected at 12sp, then marks the given one selected at 16sp, so
     * only that tab stands out. For example, a click on the password tab makes it 16sp and the
     * other three 12sp.
     */
    public void setTextSizeAndSelect(TextView textView) {
        xtFastLogin.setSelected(false);
        xtFastLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        xtPhoneLogin.setSelected(false);
        xtPhoneLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        xtPwdLogin.setSelected(false);
        xtPwdLogin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        xtOneKeyRegister.setSelected(false);
        xtOneKeyRegister.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        textView.setSelected(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /**
     * Hides all four pages and shows the requested one in the same transaction, so only it is
     * visible after the commit; the fragment fields must already be filled by initFragment.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction
                .hide(fastLoginFragment)
                .hide(phoneLoginFragment)
                .hide(pwdLoginFragment)
                .hide(oneKeyRegisterFragment);

        transaction.show(fragment);
        transaction.commit();
    }

    public void setMLoginCallback(PlatforLoginCallback mLoginCallback) {
        this.mLoginCallback = mLoginCallback;
    }

    public void setMForgmentPwdClick(View.OnClickListener mForgmentPwdClick) {
        this.mForgmentPwdClick = mForgmentPwdClick;
    }

    public void setMPlatforRegisterCallback(PlatforRegisterCallback mPlatforRegisterCallback) {
        this.mPlatforRegisterCallback = mPlatforRegisterCallback;
    }

    public void setMGetVerificationCodeCallback(GetVerificationCodeCallback mGetVerificationCodeCallback) {
        this.mGetVerificationCodeCallback = mGetVerificationCodeCallback;
    }

    public void setMPhoneLoginCallback(PhoneLoginCallback mPhoneLoginCallback) {
        this.mPhoneLoginCallback = mPhoneLoginCallback;
    }

    public void setMFastLoginClick(View.OnClickListener mFastLoginClick) {
        this.mFastLoginClick = mFastLoginClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style, using the style resource looked up by the name XtCustomDialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public void onStart() {
        // Width is set before super.onStart() shows the dialog, and height is left as the window
        // has it. In landscape the width follows the short side: on a 1920x1080 screen it is 1080
        // * 0.82 * 1.1 = 974 px. In portrait it is 0.888 of the width: 1080 gives 959 px.
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        if (size.x >= size.y) {
            window.getAttributes().width = (int) (size.y * 0.82F * 1.1);
        } else {
            window.getAttributes().width = (int) (size.x * 0.888F);
        }
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds arguments and callbacks until show, which builds a fresh dialog on each call.
     */
    public static class Builder {

        private Bundle mmBundle;

        private PlatforLoginCallback mmLoginCallback;
        private View.OnClickListener mmForgmentPwdClick;
        private PlatforRegisterCallback mmPlatforRegisterCallback;

        private GetVerificationCodeCallback mmGetVerificationCodeCallback;
        private PhoneLoginCallback mmPhoneLoginCallback;
        private View.OnClickListener mmFastLoginClick;

        public Builder() {
            mmBundle = new Bundle();
        }

        public Builder setType(CharSequence type) {
            // Passed to PhoneLoginFragment by initFragment.
            mmBundle.putCharSequence(KEY_TYPE, type);
            return this;
        }

        public Builder setFastStr(CharSequence fastStr) {
            // Passed to FastLoginFragment as its button text.
            mmBundle.putCharSequence(FAST_STR, fastStr);
            return this;
        }

        public Builder setLoginCallback(PlatforLoginCallback mLoginCallback) {
            this.mmLoginCallback = mLoginCallback;
            return this;
        }

        public Builder setForgmentPwdClick(View.OnClickListener mForgmentPwdClick) {
            this.mmForgmentPwdClick = mForgmentPwdClick;
            return this;
        }

        public Builder setPlatforRegisterCallback(PlatforRegisterCallback mPlatforRegisterCallback) {
            this.mmPlatforRegisterCallback = mPlatforRegisterCallback;
            return this;
        }

        public Builder setGetVerificationCodeCallback(GetVerificationCodeCallback mGetVerificationCodeCallback) {
            this.mmGetVerificationCodeCallback = mGetVerificationCodeCallback;
            return this;
        }

        public Builder setPhoneLoginCallback(PhoneLoginCallback mPhoneLoginCallback) {
            this.mmPhoneLoginCallback = mPhoneLoginCallback;
            return this;
        }

        public Builder setFastLoginClick(View.OnClickListener mFastLoginClick) {
            this.mmFastLoginClick = mFastLoginClick;
            return this;
        }

        /**
         * Copies every callback into the dialog before it is shown, which is the order
         * initFragment needs.
         */
        private LoginDialog create(Context context) {
            LoginDialog dialog = new LoginDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setMLoginCallback(mmLoginCallback);
            dialog.setMForgmentPwdClick(mmForgmentPwdClick);
            dialog.setMPlatforRegisterCallback(mmPlatforRegisterCallback);
            dialog.setMGetVerificationCodeCallback(mmGetVerificationCodeCallback);
            dialog.setMPhoneLoginCallback(mmPhoneLoginCallback);
            dialog.setMFastLoginClick(mmFastLoginClick);
            return dialog;
        }

        /**
         * Logs and returns null when fragmentManager is null. Otherwise it adds the dialog under
         * the tag LoginDialog with commitAllowingStateLoss, which still commits after the host has
         * saved state but can lose the addition on restore. The commit runs later, so the returned
         * dialog has no view yet.
         */
        public LoginDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            LoginDialog dialog = create(context);
            LogUtils.d(TAG, "show LoginDialog.");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, TAG);
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}
