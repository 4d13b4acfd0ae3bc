/*
 * Collects free-text feedback with a text field and cancel and submit buttons. Submit trims the
 * input and shows a toast when nothing is left; otherwise it passes the text to a
 * FeedBackSubmitCallback. Cancel forwards to a click listener. The nested Builder stores these two
 * callbacks, creates the fragment, copies them on and adds it through a transaction that is
 * committed allowing state loss. onStart sizes the window from the display's shorter side, and the
 * dialog never dismisses itself after submit or cancel.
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
import com.ixtalor.paysdk.callback.FeedBackSubmitCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

@SuppressLint("ValidFragment")
public class FeedbackDialog extends XTBaseDialog {
    /**
     * TAG is also the tag under which Builder.show adds the fragment.
     */
    private static String TAG = "FeedbackDialog";
    /**
     * The context is used only for the empty-input toast, and it stays null when the framework
     * re-creates the fragment through the no-argument constructor.
     */
    private Context mContext;

    private TextView tvCancel;
    private TextView tvSubmit;

    private EditText etFeedback;

    public FeedbackDialog() {
    }

    @SuppressLint("ValidFragment")
    public FeedbackDialog(Context context) {
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_feedback"), container, false);
        tvCancel = view.findViewById(getId("xt_tv_feedback_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_feedback_submit"));
        etFeedback = view.findViewById(getId("xt_et_feedback"));
        // There is no null check here, so a cancel listener must be supplied through the Builder
        // before the button is tapped.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mCancelListener.onClick(view);
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is trimmed, so surrounding spaces are not submitted: "  slow load " is
                // passed on as "slow load".
                String textValue = etFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(textValue)) {
                    ToastUtil.show(mContext, "请输入想反馈的问题");
                } else {
                    // The callback gets the trimmed text while the dialog stays open, so closing
                    // it is left to the callback's owner.
                    mSubmitListener.onFeedBackSubmitCallback(textValue);
                }
            }
        });
        // Outside touches cannot close the dialog, but the key listener below still dismisses it
        // on back, because it is consulted before the default cancel handling.
        this.setCancelable(false);

        // The listener receives both the press and the release; the first back event dismisses the
        // dialog and returns true so nothing else handles it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    private FeedBackSubmitCallback mSubmitListener;

    public void setFeedBackSubmitCallback(FeedBackSubmitCallback listener) {
        mSubmitListener = listener;
    }

    private View.OnClickListener mCancelListener;

    public void setCancelListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public void onStart() {
        // The shorter side is scaled by 0.8 and 0.7, with a 1.1 widening in landscape: 1920x1080
        // gives 950 by 756, and 1080x1920 gives 864 by 756.
        Window mWindow = getDialog().getWindow();
        WindowManager windowManager = mWindow.getWindowManager();
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        float width = 0;
        float height = 0;
        if (outSize.x >= outSize.y) {
            width = 0.8f;
            height = 0.7f;
            mWindow.getAttributes().width = ((int) (outSize.y * width * 1.1));
            mWindow.getAttributes().height = ((int) (outSize.y * height));
        } else {
            width = 0.8f;
            height = 0.7f;
            mWindow.getAttributes().width = ((int) (outSize.x * width));
            mWindow.getAttributes().height = ((int) (outSize.x * height));
        }

        mWindow.setGravity(Gravity.CENTER);

        super.onStart();
    }

    public static class Builder {
        private Bundle mmBundle = new Bundle();

        private View.OnClickListener mmCancelListener;

        public Builder setCancelListener(View.OnClickListener listener) {
            mmCancelListener = listener;
            return this;
        }

        private FeedBackSubmitCallback mmSubmitListener;

        public Builder setFeedBackSubmitCallback(FeedBackSubmitCallback listener) {
            mmSubmitListener = listener;
            return this;
        }


        /**
         * Both callbacks are copied before the fragment is added, so they are in place when its
         * buttons are bound.
         */
        private FeedbackDialog create(Context context) {

            FeedbackDialog dialog = new FeedbackDialog(context);
            dialog.setCancelListener(mmCancelListener);
            dialog.setFeedBackSubmitCallback(mmSubmitListener);
            return dialog;
        }

        /**
         * Returns null without adding anything when there is no manager; otherwise the dialog is
         * added and committed even if the host has saved its state.
         */
        public FeedbackDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            FeedbackDialog dialog = create(context);
            LogUtils.d(TAG, "show ChangeNickNameDialog");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, TAG);
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}
