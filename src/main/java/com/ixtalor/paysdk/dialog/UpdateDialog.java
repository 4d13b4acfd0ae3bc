/*
 * Shows an update prompt that cannot be dismissed by back press or outside taps, with confirm and
 * cancel buttons whose taps go to listeners supplied through Builder. Builder puts the href and
 * isup strings into the fragment arguments, sets the listeners, and adds the dialog through a
 * fragment transaction.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.utils.LogUtils;

@SuppressLint("ValidFragment")
public class UpdateDialog extends XTBaseDialog {
    private static final String TAG = "UpdateDialog";
    private View.OnClickListener mCancleClick;
    private View.OnClickListener mConfirmClick;
    private Context mContext;

    private TextView tvContent;
    private TextView tvSubmit;
    private TextView tvCancel;

    public UpdateDialog() {
    }

    /**
     * Builder uses this constructor; the empty one is what the framework calls on re-creation.
     */
    @SuppressLint("ValidFragment")
    public UpdateDialog(Context mContext) {
        this.mContext = mContext;
    }

    public void setmOnCancleListener(View.OnClickListener cancleClick) {
        this.mCancleClick = cancleClick;
    }

    public void setmOnConfirmListener(View.OnClickListener confirmClick) {
        this.mConfirmClick = confirmClick;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");

        View view = inflater.inflate(getLayout("xt_dialog_update"), container, false);

        tvContent = view.findViewById(getId("xt_tv_content"));
        tvCancel = view.findViewById(getId("xt_tv_confirm_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_confirm_submit"));

        Bundle bundle = getArguments();

        if (bundle != null) {
            bundle.getString("href");
            bundle.getString("isup");
        }

        // Each button forwards to its listener only when one was set; otherwise the tap is
        // ignored.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClick != null) {
                    mConfirmClick.onClick(v);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancleClick != null) {
                    mCancleClick.onClick(v);
                }
            }
        });

        // Back press and outside taps do not dismiss the prompt.
        setCancelable(false);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style with a translucent theme looked up by name; setStyle has to run here,
        // before the dialog is created.
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    public static class Builder {
        private View.OnClickListener mmConfirmClick;
        private View.OnClickListener mmCancleClick;
        private Bundle mmBundle = new Bundle();

        public Builder setHerf(CharSequence content) {
            mmBundle.putCharSequence("href", content);
            return this;
        }

        public Builder setIsup(CharSequence content) {
            mmBundle.putCharSequence("isup", content);
            return this;
        }

        public Builder setOnCancleListener(View.OnClickListener onCancle) {
            mmCancleClick = onCancle;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener onConfirm) {
            mmConfirmClick = onConfirm;
            return this;
        }

        /**
         * Binds the arguments and both listeners to a fresh instance before it is attached, so
         * they are in place when onCreateView runs.
         */
        private UpdateDialog create(Context context) {

            UpdateDialog updateDialog = new UpdateDialog(context);
            updateDialog.setArguments(mmBundle);
            updateDialog.setmOnConfirmListener(mmConfirmClick);
            updateDialog.setmOnCancleListener(mmCancleClick);

            return updateDialog;
        }

        /**
         * Returns null when fm is null. Otherwise it adds the dialog under TAG with
         * commitAllowingStateLoss, which still commits after the activity has saved its state.
         */
        public UpdateDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            UpdateDialog updateDialog = create(context);
            LogUtils.d(TAG, "show ConfirmDialog");
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(updateDialog, TAG);
            transaction.show(updateDialog);
            transaction.commitAllowingStateLoss();
            return updateDialog;
        }
    }
}
