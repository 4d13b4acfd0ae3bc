/*
 * A dialog fragment that asks for a security password and hands the trimmed entry to an
 * InputPasswordCallback on submit, or shows a toast when the entry is empty. The nested Builder
 * passes only the callback to the dialog. create builds the fragment with the Context constructor,
 * and show adds it through a FragmentManager transaction. onCreate picks a frameless translucent
 * style. onCreateView binds the views and wires submit, cancel and the Back key, and onStart sizes
 * the window before the base class shows it.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.callback.InputPasswordCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

/**
 * 输入安全密码
 */
@SuppressLint("ValidFragment")
public class InputPasswordDialog extends XTBaseDialog {

    private static final String TAG = "InputPasswordDialog";

    /**
     * Needed for the empty-entry toast. Only the Context constructor sets it.
     */
    private Context mContext;


    private EditText etPassword;

    private TextView tvTitle;

    private TextView tvCancel;

    private TextView tvSubmit;

    private InputPasswordCallback mInputPasswordCallback;

    public InputPasswordDialog() {
    }

    @SuppressLint("ValidFragment")
    public InputPasswordDialog(Context context) {
        super();
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View view = inflater.inflate(getLayout("xt_dialog_input_password"), container, false);

        etPassword = view.findViewById(getId("xt_et_password"));

        tvTitle = view.findViewById(getId("xt_change_nickname_tv_title"));

        tvCancel = view.findViewById(getId("xt_tv_cancel"));

        tvSubmit = view.findViewById(getId("xt_tv_submit"));



        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a whitespace-only entry count as empty, so it gets the toast
                // rather than the callback.
                String password = etPassword.getText().toString().trim();
                if (password != null && !password.equals("")) {
                    if (mInputPasswordCallback != null) {
                        // Submitting does not dismiss. The dialog stays until Cancel or Back is
                        // pressed, or dismiss is called on it.
                        mInputPasswordCallback.inptuPassword(password);
                    }
                } else {
                    ToastUtil.show(mContext, "请输入安全密码");
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputPasswordDialog.this.dismiss();
            }
        });

        // This blocks closing by outside touch and the default Back cancel. The key listener below
        // then closes the dialog on Back itself.
        setCancelable(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on its first event, and returning true stops any further
                // handling. Other keys return false and keep their default behaviour.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //STYLE_NO_FRAME  表明dialog是个无边框的界面
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();

        final WindowManager mWindowManager = window.getWindowManager();
        final Point mPoint = new Point();
        mWindowManager.getDefaultDisplay().getSize(mPoint);

        //根据设备的宽高比设定弹窗相应尺寸
        float mWidthOffset = 0.0f; //弹窗横向宽度与短边的比
        float mHeightOffset = 0.0f; //弹窗纵向长度与短边的比

        // Both sizes come from the short edge. Landscape 1280x720 gives 720 * 0.7 * 1.1 = 554 by
        // 720 * 0.5 = 360 px, and portrait 720x1280 gives 504 by 360 px. They are set before
        // super.onStart() shows the dialog.
        if (mPoint.x >= mPoint.y) {
            mWidthOffset = 0.7f;
            mHeightOffset = 0.5f;
            window.getAttributes().width = (int) (mPoint.y * mWidthOffset * 1.1);
            window.getAttributes().height = (int) (mPoint.y * mHeightOffset);

        } else {
            mHeightOffset = 0.5f;
            window.getAttributes().width = (int) (mPoint.x * 0.7f);
            window.getAttributes().height = (int) (mPoint.x * mHeightOffset);
        }

        window.setGravity(Gravity.CENTER);

        super.onStart();
    }


    public void setInputPasswordCallback(InputPasswordCallback inputPasswordCallback) {

        this.mInputPasswordCallback = inputPasswordCallback;

    }

    /**
     * Each setter returns the Builder for chaining. create hands only the callback to the dialog
     * and sets no arguments.
     */
    public static class Builder {

        private Bundle mmBundle;

        private InputPasswordCallback mmInputPasswordCallback;


        public Builder() {
            mmBundle = new Bundle();
        }

        public Builder setInputPasswordCallback(InputPasswordCallback inputPasswordCallback) {
            this.mmInputPasswordCallback = inputPasswordCallback;
            return this;
        }

        private InputPasswordDialog create(Context context) {
            InputPasswordDialog inputPasswordDialog = new InputPasswordDialog(context);
            inputPasswordDialog.setInputPasswordCallback(mmInputPasswordCallback);
            return inputPasswordDialog;
        }

        /**
         * Returns null and logs when fragmentManager is null. Otherwise it adds the dialog under
         * TAG and commits with commitAllowingStateLoss, which does not throw after the host's
         * state is saved.
         */
        public InputPasswordDialog show(Context context, FragmentManager fragmentManager) {
            InputPasswordDialog dialog = null;
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return dialog;
            }

            dialog = create(context);
            LogUtils.d(TAG, "show ChangeNickNameDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(dialog, TAG);
            fragmentTransaction.show(dialog);
            fragmentTransaction.commitAllowingStateLoss();

            return dialog;
        }

    }
}
