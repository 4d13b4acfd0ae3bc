/*
 * Shows a modal two-button confirmation whose title and body come from the fragment's arguments
 * and whose button actions come from click listeners set from outside. The nested Builder collects
 * the title, the content and both listeners, then creates the fragment, copies them onto it and
 * adds it to a FragmentManager in one transaction. onCreate applies a frameless translucent style,
 * onCreateView binds the texts and buttons, and onStart sizes the window from the display's
 * shorter side before it is shown. The dialog never closes itself, so the listeners must call
 * dismiss.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.utils.LogUtils;

/**
 * The lint check is silenced because the class keeps a constructor with arguments beside the
 * no-argument one that the framework needs.
 */
@SuppressLint("ValidFragment")
public class ConfirmDialog extends XTBaseDialog {
    private static final String TAG = "ConfirmDialog";
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvSubmit;

    /**
     * A fragment re-created by the framework comes through here, so mContext stays null and the
     * listeners set by the Builder are not carried over.
     */
    public ConfirmDialog() {
    }

    @SuppressLint("ValidFragment")
    public ConfirmDialog(Context context) {
        mContext = context;
    }

    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        // The layout and view ids are resolved by name through the base class helpers getLayout
        // and getId, so the names must match the resource names exactly.
        View mView = inflater.inflate(getLayout("xt_dialog_confirm"), container, false);
        tvTitle = mView.findViewById(getId("xt_tv_title"));
        tvContent = mView.findViewById(getId("xt_tv_content"));
        tvCancel = mView.findViewById(getId("xt_tv_confirm_cancel"));
        tvSubmit = mView.findViewById(getId("xt_tv_confirm_submit"));
        // Arguments are present when the fragment was built by Builder.create, and the keys
        // "title" and "content" match the ones it writes; otherwise the views keep the layout's
        // text.
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("title");
            String content = arguments.getString("content");
            tvTitle.setText(title);
            tvContent.setText(content);
        }

        // The listener field is read at click time, so a listener set after the view exists still
        // applies; with no listener the tap does nothing.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mConfirmClick != null) {
                    mConfirmClick.onClick(view);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCancleClick != null) {
                    mCancleClick.onClick(view);
                }
            }
        });
        // Back key and outside touches cannot close this dialog, so only the button listeners can
        // end it.
        this.setCancelable(false);

        return mView;
    }


    public static class Builder {
        private Bundle mmBundle = new Bundle();
        private View.OnClickListener mmConfirmClick;
        private View.OnClickListener mmCancleClick;

        public Builder setTtile(CharSequence title) {
            mmBundle.putCharSequence("title", title);
            return this;
        }

        public Builder setContent(CharSequence content) {
            mmBundle.putCharSequence("content", content);
            return this;
        }

        public Builder setOnCancleListener(View.OnClickListener listener) {
            mmCancleClick = listener;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            mmConfirmClick = listener;
            return this;
        }


        /**
         * Arguments and both listeners are attached before the fragment is added, so onCreateView
         * finds them when it runs.
         */
        private ConfirmDialog create(Context context) {

            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmOnConfirmListener(mmConfirmClick);
            dialog.setmOnCancleListener(mmCancleClick);
            return dialog;
        }

        /**
         * Returns null without adding anything when there is no manager. commitAllowingStateLoss
         * lets the add go through even after the host saved its state, and the transaction is not
         * run at once, so the returned dialog has no views yet.
         */
        public ConfirmDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            ConfirmDialog dialog = create(context);
            LogUtils.d(TAG, "show ConfirmDialog");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, TAG);
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }

    private View.OnClickListener mCancleClick;
    private View.OnClickListener mConfirmClick;

    public void setmOnCancleListener(View.OnClickListener listener) {
        mCancleClick = listener;
    }

    public void setmOnConfirmListener(View.OnClickListener listener) {
        mConfirmClick = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public void onStart() {


        // Both branches size from the shorter side: landscape 1920x1080 gives width 1080*0.7*1.1 =
        // 831 and height 540, and portrait 1080x1920 gives 756 by 540; this runs before
        // super.onStart shows the dialog.
        Window mWindow = getDialog().getWindow();
        WindowManager windowManager = mWindow.getWindowManager();
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        float width = 0;
        float height = 0;
        if (outSize.x >= outSize.y) {
            width = 0.7f;
            height = 0.5f;
            mWindow.getAttributes().width = ((int) (outSize.y * width * 1.1));
            mWindow.getAttributes().height = ((int) (outSize.y * height));
        } else {
            width = 0.7f;
            height = 0.5f;
            mWindow.getAttributes().width = ((int) (outSize.x * width));
            mWindow.getAttributes().height = ((int) (outSize.x * height));
        }
        mWindow.setGravity(Gravity.CENTER);

        super.onStart();
    }
}
