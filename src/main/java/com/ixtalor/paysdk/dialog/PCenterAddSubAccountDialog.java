/*
 * Collects a nickname for a new sub-account in a pop-up and hands the trimmed text to an
 * AddSubAccountCallback. The Builder keeps only the callback, creates the fragment with the
 * caller's Context and adds it through a FragmentManager transaction. onCreateView wires submit,
 * cancel, a live character counter and a back-key handler, and onStart sizes and centres the
 * window from the screen size. Submit never closes the dialog, so dismissing it after an add is up
 * to the callback's owner; cancel dismisses it, and back finishes the hosting activity.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ixtalor.paysdk.callback.AddSubAccountCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

/**
 * 新增子账号的dialog
 */

@SuppressLint("ValidFragment")
public class PCenterAddSubAccountDialog extends XTBaseDialog {

    private static final String TAG = "AddSubAccountDialog";
    /**
     * Used for the empty-nickname toast; only the Context constructor sets it.
     */
    private Context mContext;
    private EditText etNickname;
    private TextView tvCount;
    private TextView tvCancel;
    private TextView tvSubmit;
    /**
     * Set through the setter or Builder.create; it is called only with a non-empty nickname.
     */
    private AddSubAccountCallback mAddSubAccountCallback;

    public PCenterAddSubAccountDialog() {
    }

    @SuppressLint("ValidFragment")
    public PCenterAddSubAccountDialog(Context mContext) {
        this.mContext = mContext;
    }

    public void setAddSubAccountCallback(AddSubAccountCallback mAddSubAccountCallback) {
        this.mAddSubAccountCallback = mAddSubAccountCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is named by a string passed to a base-class helper, and it is not attached to
        // container because DialogFragment places the view itself.
        View view = inflater.inflate(getLayout("xt_dialog_add_sub_account"),
                container, false);

        etNickname = view.findViewById(getId("xt_et_nickname"));
        tvCount = view.findViewById(getId("xt_tv_count"));
        tvCancel = view.findViewById(getId("xt_tv_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_submit"));

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces, such as "   ", becomes "" and gets the
                // toast instead of reaching the callback.
                String nickname = etNickname.getText().toString().trim();
                if (nickname == null || nickname.equals("")){
                    ToastUtil.show(mContext,"请输入昵称");
                }else {
                    // The dialog stays open after the callback; closing it is left to the
                    // callback's owner.
                    mAddSubAccountCallback.addSubAccountCallback(nickname);
                }
            }
        });


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel dismisses only this dialog, while the back key handled below finishes the
                // whole activity.
                dismiss();
            }
        });

        //子账号的输入监听
        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The counter shows the trimmed length, so " abc " shows "3/12"; the 12 is only
                // displayed and this watcher does not limit the input.
                String inputText = editable.toString().trim();

                tvCount.setText(inputText.length()+"/12");

            }
        });


        // Back and outside touches no longer dismiss the dialog; the key listener below still
        // receives the back key.
        setCancelable(false);

        // getDialog() already exists here because DialogFragment builds its dialog before calling
        // onCreateView.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back finishes the hosting activity, and returning true consumes the key; every
                // other key is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    getActivity().finish();
                    return true;
                }else {
                    return false;
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, hence onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtCustomDialog"));
    }

    @Override
    public void onStart() {

        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);

        // In landscape the size comes from the height: on a 1920x1080 screen the width is
        // 1080*0.82*1.1 = 974.16, which becomes 974, and the height is 1080*0.694 = 749.52, which
        // becomes 749.
        float widthScale = 0, heightScale = 0;

        //横屏
        if (point.x >= point.y) {
            //以高度为基准
            widthScale = 0.82f;
            heightScale = 0.694f;
            window.getAttributes().width = (int) (point.y * widthScale * 1.1);
            window.getAttributes().height = (int) (point.y * heightScale);

        } else {
            // In portrait the size comes from the width: on a 1080x1920 screen the width is
            // 1080*0.888 = 959.04, which becomes 959, and the height is 1080*0.698 = 753.84, which
            // becomes 753.
            widthScale = 0.888f;
            heightScale = 0.698f;
            window.getAttributes().width = (int) (point.x * widthScale);
            window.getAttributes().height = (int) (point.x * heightScale);
        }
        // setGravity reports the changed attributes to the window, which also applies the width
        // and height written in place above.
        window.setGravity(Gravity.CENTER);

        // The dialog is shown in super.onStart(), after it has been sized.
        super.onStart();
    }

    public static class Builder {
        private Bundle mmBundle;
        private AddSubAccountCallback mmAddSubAccountCallback;

        public Builder() {
            mmBundle = new Bundle();
        }

        public Builder setAddSubAccountCallback(AddSubAccountCallback callback){
            mmAddSubAccountCallback = callback;
            return this;
        }

        /**
         * No arguments are set, so the dialog's only configuration is the callback.
         */
        private PCenterAddSubAccountDialog create(Context context) {
            final PCenterAddSubAccountDialog dialog = new PCenterAddSubAccountDialog(context);
            dialog.setAddSubAccountCallback(mmAddSubAccountCallback);
            return dialog;
        }

        /**
         * Logs and returns null when fm is null; otherwise it adds the dialog under TAG and
         * returns it.
         */
        public PCenterAddSubAccountDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            final PCenterAddSubAccountDialog dialog = create(context);
            LogUtils.d(TAG, "show AddSubAccountDialog");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, TAG);
            ft.show(dialog);
            // The commit is asynchronous and allows state loss, so the returned dialog has no
            // views yet, and it can be dropped if the activity's state was already saved.
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
