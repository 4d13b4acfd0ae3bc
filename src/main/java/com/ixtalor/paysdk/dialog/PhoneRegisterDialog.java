/*
 * Handles the phone step of a registration flow: the user types a number, asks for a verification
 * code, enters it and goes on, or returns to login. While the number passes Utils.isMobileNO, a
 * prompt line shows it masked. The three buttons only forward to callbacks that the Builder sets.
 * Get-code receives the number, the send button view and the registration type from the arguments
 * Bundle; next receives the number and the code; back receives the click. onStart sizes and
 * centres the window, and back or an outside touch cannot cancel the dialog.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.CheckVerificationCodeCallback;
import com.ixtalor.paysdk.callback.GetVerificationCodeCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.Utils;

/**
 * 手机注册的dialog
 */

@SuppressLint("ValidFragment")
public class PhoneRegisterDialog extends XTBaseDialog {

    private static final String TAG = "PhoneRegisterDialog";
    private Context mContext;
    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvTelephone;
    private TextView tvNext, tvBack;
    private View.OnClickListener mBackLogin;
    private GetVerificationCodeCallback mGetVerificationCodeCallback;
    private CheckVerificationCodeCallback mCheckVerificationCodeCallback;
    /**
     * Read from the arguments in onCreateView; it stays null if Builder.setType was not called or
     * there are no arguments.
     */
    private String type;

    /**
     * The Builder writes these keys and onCreateView reads them, so both sides must use the same
     * constants.
     */
    private final static String KEY_TYPE = "type";
    private final static String KEY_ACCOUNT = "account";
    private final static String KEY_TITLE = "title";

    public PhoneRegisterDialog() {
    }

    @SuppressLint("ValidFragment")
    public PhoneRegisterDialog(Context mContext) {
        this.mContext = mContext;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(getLayout("xt_dialog_phone_register"),
                container, false);

        etAccount = view.findViewById(getId("xt_et_account"));
        etCode = view.findViewById(getId("xt_et_code"));
        tvGetCode = view.findViewById(getId("xt_tv_send"));
        tvTelephone = view.findViewById(getId("xt_tv_phone"));
        tvNext = view.findViewById(getId("xt_tv_next"));
        tvBack = view.findViewById(getId("xt_tv_back"));

        // Only the type is taken from the arguments; a dialog created without the Builder has no
        // arguments and a null type.
        Bundle bundle = getArguments();
        if (bundle != null) {

            type = bundle.getString(KEY_TYPE);
        }

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String account = s.toString().trim();

                // Only a non-empty number accepted by Utils.isMobileNO gets the prompt, and any
                // other input clears it; the substring calls below need at least seven characters.
                if (!account.isEmpty() && Utils.isMobileNO(account)) {

                    // The number is masked between two string resources by keeping its first three
                    // characters and everything from index 7: "12345678901" becomes "123****8901".
                    SpannableString spannableString = new SpannableString(
                            getResources().getString(getString("xt_send_verification_code"))
                                    + account.substring(0, 3) + "****" + account.substring(7, account.length())
                                    + getResources().getString(getString("xt_check_verification_code")));

                    // Colours a fixed range, from index 12 up to but not including 23, of the
                    // combined prompt; this range is not computed from the prefix or number
                    // length.
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066ff")),
                            12, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tvTelephone.setText(spannableString);

                } else {
                    tvTelephone.setText("");
                }
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed number is sent even if the watcher rejected it; any checking is left
                // to the callback.
                String account = etAccount.getText().toString().trim();
                // The send button view is passed so the callback can act on it; type may be null,
                // as noted at its field.
                mGetVerificationCodeCallback.verificationCodeCallback("", account, tvGetCode, type);
            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed and passed even when empty; the callback decides whether
                // they are acceptable.
                String account = etAccount.getText().toString().trim();
                String code = etCode.getText().toString().trim();

                mCheckVerificationCodeCallback.checkCodeCallback(account, code);
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // What back does, such as closing this dialog or showing login, is entirely up to
                // the listener.
                mBackLogin.onClick(v);
            }
        });

        // Back and outside touches no longer dismiss the dialog, so leaving it goes through the
        // buttons' callbacks.
        setCancelable(false);

        return view;
    }

    /**
     * Builder.create calls all three setters on each new dialog; the callbacks live only in fields
     * and not in the arguments.
     */
    public void setmBackLogin(View.OnClickListener mBackLogin) {
        this.mBackLogin = mBackLogin;
    }

    public void setmGetVerificationCodeCallback(GetVerificationCodeCallback mGetVerificationCodeCallback) {
        this.mGetVerificationCodeCallback = mGetVerificationCodeCallback;
    }

    public void setmCheckVerificationCodeCallback(CheckVerificationCodeCallback mCheckVerificationCodeCallback) {
        this.mCheckVerificationCodeCallback = mCheckVerificationCodeCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, which is why it is in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);

        // Landscape on 2340x1080: the width is 1080*0.82*1.1 = 974.16, which becomes 974, and the
        // height is 1080*0.694 = 749.52, which becomes 749. Portrait on 720x1280: the width is
        // 720*0.888 = 639.36, which becomes 639, and the height is 720*0.698 = 502.56, which
        // becomes 502.
        float widthScale = 0, heightScale = 0;

        //横屏
        if (point.x >= point.y) {
            //以高度为基准
            widthScale = 0.82f;
            heightScale = 0.694f;
            window.getAttributes().width = (int) (point.y * widthScale * 1.1);
            window.getAttributes().height = (int) (point.y * heightScale);

        } else {

            widthScale = 0.888f;
            heightScale = 0.698f;
            window.getAttributes().width = (int) (point.x * widthScale);
            window.getAttributes().height = (int) (point.x * heightScale);
        }
        // setGravity reports the attribute object to the window, carrying the width and height
        // written in place above.
        window.setGravity(Gravity.CENTER);

        // The dialog is shown in super.onStart(), after the size is set.
        super.onStart();
    }

    public static class Builder {
        private Bundle mmBundle;
        private View.OnClickListener mmOnBackLogin;
        private GetVerificationCodeCallback mmGetVerificationCodeCallback;
        private CheckVerificationCodeCallback mmCheckVerificationCodeCallback;

        public Builder() {
            mmBundle = new Bundle();
        }

        /**
         * Stored with putCharSequence under KEY_TYPE; onCreateView reads it back with getString.
         */
        public Builder setType(CharSequence type) {
            mmBundle.putCharSequence(KEY_TYPE, type);
            return this;
        }

        public Builder setAccount(CharSequence account) {
            mmBundle.putCharSequence(KEY_ACCOUNT, account);
            return this;
        }

        public Builder setBackLoginClick(View.OnClickListener onClickListener) {
            mmOnBackLogin = onClickListener;
            return this;
        }

        public Builder setGetVerificationCodeClick(GetVerificationCodeCallback verificationCodeCallback) {

            mmGetVerificationCodeCallback = verificationCodeCallback;
            return this;
        }

        public Builder setCheckVerificationCodeClick(CheckVerificationCodeCallback checkVerificationCodeCallback) {

            mmCheckVerificationCodeCallback = checkVerificationCodeCallback;
            return this;
        }

        /**
         * Arguments and all three callbacks are set before the fragment is added, so onCreateView
         * sees them.
         */
        private PhoneRegisterDialog create(Context context) {
            final PhoneRegisterDialog dialog = new PhoneRegisterDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmGetVerificationCodeCallback(mmGetVerificationCodeCallback);
            dialog.setmCheckVerificationCodeCallback(mmCheckVerificationCodeCallback);
            dialog.setmBackLogin(mmOnBackLogin);

            return dialog;
        }

        /**
         * Logs and returns null when fm is null; otherwise it adds the dialog under TAG without a
         * container.
         */
        public PhoneRegisterDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            final PhoneRegisterDialog dialog = create(context);
            LogUtils.d(TAG, "show SelectPTBTypeDialog.");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, TAG);
            ft.show(dialog);
            // The commit runs later and allows state loss, so the returned dialog has no views yet
            // and can be dropped if the activity's state was already saved.
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
