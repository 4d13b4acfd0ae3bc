/*
 * Shows a frameless dialog that cannot be cancelled, where the user types a phone number and a
 * code, and hands each button press to a callback set by the caller. Builder gathers the title,
 * type and account into a Bundle, plus three listeners, and show() creates the dialog, attaches
 * them and adds it through a FragmentManager transaction. onCreateView reads the title and type
 * back from the arguments, wires the buttons and rewrites a hint under the number field on every
 * edit; onStart sizes the window from the display. The dialog sends no requests itself: getting
 * and checking a code are left entirely to the two callbacks.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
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
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.Utils;

public class VerificationCodeDialog extends XTBaseDialog {

    /**
     * Argument keys shared by Builder, which writes them, and onCreateView, which reads title and
     * type; the account value is stored in the Bundle but never read back in this class.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ACCOUNT = "account";

    private TextView tvTitle;
    private TextView tvTelephone;
    private EditText etAccount;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvNext;
    private TextView tvBack;

    /**
     * Listeners live only in fields set right after construction, not in the arguments, so an
     * instance recreated through the no-argument constructor has all three null and its buttons do
     * nothing, because every click handler null-checks first.
     */
    private View.OnClickListener mBackLogin;
    private GetVerificationCodeCallback mGetVerificationCodeCallback;
    private CheckVerificationCodeCallback mCheckVerificationCodeCallback;
    private Context mContext;

    /**
     * Read from the arguments in onCreateView and passed unchanged as the last argument of the
     * get-code callback; it stays null when no arguments were set.
     */
    private String type;

    private static final String TAG = "VerificationCodeDialog";

    public VerificationCodeDialog() {
        super();
    }

    /**
     * The annotation silences the lint check against fragment constructors that take arguments.
     */
    @SuppressLint("ValidFragment")
    public VerificationCodeDialog(Context context) {
        super();
        this.mContext = context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up through the base class's name-based helpers, so each string must
        // match a resource name in the layout.
        View view = inflater.inflate(getLayout("xt_dialog_verification_code"), container, false);
        etAccount = view.findViewById(getId("xt_et_account"));
        etCode = view.findViewById(getId("xt_et_code"));
        tvGetCode = view.findViewById(getId("xt_tv_send"));
        tvTelephone = view.findViewById(getId("xt_tv_phone")); //提示发送至手机号
        tvNext = view.findViewById(getId("xt_tv_next"));
        tvBack = view.findViewById(getId("xt_tv_back"));
        tvTitle = view.findViewById(getId("xt_tv_title"));

        // A missing or empty title leaves whatever text the layout gives tvTitle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            final String title = bundle.getString(KEY_TITLE);
            type = bundle.getString(KEY_TYPE);
            if (title != null && !title.equals(""))
                tvTitle.setText(title);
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
                // For an 11-digit number such as 13812345678 the middle becomes 138****5678: the
                // first three characters, four asterisks, then everything from index 7 on. The
                // blue span covers fixed offsets 12 to 23 of the whole hint, so where it falls
                // depends on the length of the prefix resource string.
                String accout = s.toString().trim();
                if (!TextUtils.isEmpty(accout)) {
                    if (Utils.isMobileNO(accout)) {
                        String hint = getResources().getString(getString("xt_send_verification_code")) +
                                accout.substring(0, 3) + "****" + accout.substring(7, accout.length()) +
                                getResources().getString(getString("xt_check_verification_code"));
                        SpannableString ss = new SpannableString(hint);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0066ff"));
                        ss.setSpan(span, 12, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvTelephone.setText(ss);
                    } else {
                        // Non-empty text that fails Utils.isMobileNO shows a format-error message
                        // instead of the hint; empty text clears the hint.
                        tvTelephone.setText("手机号格式不正确");
                    }
                } else {
                    tvTelephone.setText("");
                }
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is sent as typed, with no format check here; the first argument is
                // always an empty string, and the send button itself is handed to the callback.
                String account = etAccount.getText().toString().trim();
                if (null != mGetVerificationCodeCallback) {
                    mGetVerificationCodeCallback.verificationCodeCallback("", account, tvGetCode, type);
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed and may be empty; any validation is up to the check
                // callback.
                String account = etAccount.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                if (null != mCheckVerificationCodeCallback) {
                    mCheckVerificationCodeCallback.checkCodeCallback(account, code);
                }
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only forwards the click; it does not dismiss the dialog itself.
                if (null != mBackLogin) {
                    mBackLogin.onClick(v);
                }
            }
        });
        // With cancelling off, the back key and outside touches do not close the dialog, so
        // closing depends on the caller's listeners.
        setCancelable(false);
        return view;

    }

    /**
     * Builder.create calls these three setters right after construction, before the dialog is
     * added, so the listeners are in place before any view exists.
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
        // setStyle runs in onCreate because a DialogFragment style must be set before its dialog
        // is created.
        setStyle(STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }


    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // Landscape uses the short side scaled twice: a 1920x1080 display gives 1080 * 0.82 * 1.1
        // = 974.16, cast to 974 px; portrait 1080x1920 gives 1080 * 0.888 = 959.04, cast to 959
        // px. The width is written before super.onStart(), which shows the dialog.
        if (point.x >= point.y) {
            window.getAttributes().width = (int) (point.y * 0.82f * 1.1);
        } else
            window.getAttributes().width = (int) (point.x * 0.888f);
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    //------------------------------- builder
    public static class Builder {
        /**
         * The same Bundle object is handed to every dialog created from this Builder, so repeated
         * show calls share one arguments instance.
         */
        Bundle mmBundle;
        private GetVerificationCodeCallback mmGetVerificationCodeCallback;
        private CheckVerificationCodeCallback mmCheckVerificationCodeCallback;
        private View.OnClickListener mmOnBackLogin;


        public Builder() {
            mmBundle = new Bundle();
        }

        public Builder setTitle(CharSequence charSequence) {
            mmBundle.putCharSequence(KEY_TITLE, charSequence);
            return this;
        }

        public Builder setType(CharSequence charSequence) {
            mmBundle.putCharSequence(KEY_TYPE, charSequence);
            return this;
        }

        public Builder setAccount(CharSequence charSequence) {
            mmBundle.putCharSequence(KEY_ACCOUNT, charSequence);
            return this;
        }

        public Builder setBackLoginClick(View.OnClickListener mOnBackLogin) {
            this.mmOnBackLogin = mOnBackLogin;
            return this;
        }

        public Builder setGetVerificationCodeClick(GetVerificationCodeCallback getVerificationCodeCallback) {
            this.mmGetVerificationCodeCallback = getVerificationCodeCallback;
            return this;
        }

        public Builder setCheckVerificationCodeClick(CheckVerificationCodeCallback checkVerificationCodeClick) {
            this.mmCheckVerificationCodeCallback = checkVerificationCodeClick;
            return this;
        }

        /**
         * Private, so the only way to get a dialog from the Builder is show(), which also adds it.
         */
        private VerificationCodeDialog create(Context context) {
            VerificationCodeDialog verificationCodeDialog = new VerificationCodeDialog(context);
            verificationCodeDialog.setArguments(mmBundle);
            verificationCodeDialog.setmGetVerificationCodeCallback(mmGetVerificationCodeCallback);
            verificationCodeDialog.setmCheckVerificationCodeCallback(mmCheckVerificationCodeCallback);
            verificationCodeDialog.setmBackLogin(mmOnBackLogin);
            return verificationCodeDialog;
        }

        public VerificationCodeDialog show(Context context, FragmentManager fragmentManager) {
            // A null manager only logs and returns null, so callers of show must check the result.
            if (null == fragmentManager) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            VerificationCodeDialog verificationCodeDialog = create(context);
            LogUtils.d(TAG, "show SelectPTBTypeDialog.");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Added under a fixed tag with no lookup for an existing one, so each show call adds
            // another instance. commitAllowingStateLoss commits even after state has been saved
            // instead of throwing, and such a commit can be lost if that state is later restored.
            ft.add(verificationCodeDialog, "VerificationCodeDialog");
            ft.show(verificationCodeDialog);
            ft.commitAllowingStateLoss();
            return verificationCodeDialog;
        }


    }

}
