/*
 * Shows a two-button confirmation pop-up with a title and a message, and forwards each button
 * press to a listener supplied by the caller. The nested Builder puts the title and content into
 * an arguments Bundle, keeps the two listeners, creates the fragment and adds it through a
 * FragmentManager transaction. onCreateView reads that Bundle into the text views and wires the
 * buttons, and onStart sizes and centres the window from the screen size. Neither button closes
 * the dialog, and back or an outside touch cannot cancel it, so closing it is up to the listeners.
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
 * 确认dialog
 */

@SuppressLint("ValidFragment")
public class OpenAPPConfirmDialog extends XTBaseDialog {

    /**
     * Used both as the log tag and as the fragment tag that Builder.show adds the dialog under.
     */
    private static final String TAG = "OpenAPPConfirmDialog";
    private Context mContext;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvSubmit;
    /**
     * The listeners live only in these fields and not in the arguments Bundle, so only the
     * instance that Builder.create configures has them.
     */
    private View.OnClickListener mConfirmClick, mCancleClick;

    /**
     * The framework recreates fragments through this public no-argument constructor, which leaves
     * mContext and both listeners null.
     */
    public OpenAPPConfirmDialog() {
    }

    @SuppressLint("ValidFragment")
    public OpenAPPConfirmDialog(Context mContext) {
        this.mContext = mContext;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtils.e(TAG, "onCreateView");

        // The layout is named by a string passed to a base-class helper; false keeps the inflater
        // from attaching the view, because DialogFragment places the returned view in its dialog
        // itself.
        View view = inflater.inflate(getLayout("xt_dialog_confirm_open_app"),
                container, false);

        tvTitle = view.findViewById(getId("xt_tv_title"));
        tvContent = view.findViewById(getId("xt_tv_content"));
        tvCancel = view.findViewById(getId("xt_tv_confirm_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_confirm_submit"));

        // A dialog created without the Builder has no arguments, and its texts stay as the layout
        // defines them.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String title = bundle.getString("title");
            String content = bundle.getString("content");
            tvTitle.setText(title);
            tvContent.setText(content);
        }

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no confirm listener set, the button does nothing.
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

        // Back and outside touches no longer dismiss the dialog, so the code must call dismiss()
        // itself.
        setCancelable(false);
        return view;
    }

    public void setmOnCancleListener(View.OnClickListener OnCancleListener) {
        mCancleClick = OnCancleListener;
    }

    public void setmOnConfirmListener(View.OnClickListener OnConfirmClick) {
        mConfirmClick = OnConfirmClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, which is why it runs in onCreate
        // and not later.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public void onStart() {

        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);

        // Landscape sizes from the shorter edge: on a 1920x1080 screen the width is 1080*0.7*1.1 =
        // 831.6, which becomes 831, and the height is 1080*0.4 = 432.
        float widthScale = 0, heightScale = 0;

        //横屏
        if (point.x >= point.y) {
            //以高度为基准
            widthScale = 0.7f;
            heightScale = 0.4f;
            window.getAttributes().width = (int) (point.y * widthScale * 1.1);
            window.getAttributes().height = (int) (point.y * heightScale);

        } else {
            // Portrait also uses the shorter edge, here x: on a 1080x1920 screen the width is
            // 1080*0.7 = 756 and the height is 432.
            widthScale = 0.7f;
            heightScale = 0.4f;
            window.getAttributes().width = (int) (point.x * widthScale);
            window.getAttributes().height = (int) (point.x * heightScale);
        }
        // Width and height were written into the attribute object in place; setGravity then
        // reports the changed attributes to the window, so it must come after them.
        window.setGravity(Gravity.CENTER);

        // super.onStart() shows the dialog, so the sizing above is already applied when it first
        // appears.
        super.onStart();
    }


    public static class Builder {
        private Bundle mmBundle;
        private View.OnClickListener mmConfirmClick, mmCancleClick;

        public Builder() {
            mmBundle = new Bundle();
        }

        /**
         * Stored under "title", the same key onCreateView reads back.
         */
        public Builder setTtile(CharSequence ttile) {
            mmBundle.putCharSequence("title", ttile);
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
         * The arguments are set here, before the fragment is added, and the listeners are copied
         * onto the new instance.
         */
        private OpenAPPConfirmDialog create(Context context) {
            final OpenAPPConfirmDialog dialog = new OpenAPPConfirmDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmOnConfirmListener(mmConfirmClick);
            dialog.setmOnCancleListener(mmCancleClick);

            return dialog;
        }

        /**
         * Logs and returns null when fm is null; otherwise it returns the dialog that was added.
         */
        public OpenAPPConfirmDialog show(Context context, FragmentManager fm) {
            if (fm == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }

            final OpenAPPConfirmDialog dialog = create(context);
            LogUtils.d(TAG, "show ConfirmDialog");
            FragmentTransaction ft = fm.beginTransaction();
            // The dialog is added with no container and is found again by TAG.
            ft.add(dialog, TAG);
            ft.show(dialog);
            // commitAllowingStateLoss does not throw once the activity has saved its state, but
            // then the add can be lost on restore; the commit runs later, so the returned dialog
            // has no views yet.
            ft.commitAllowingStateLoss();
            return dialog;
        }
    }
}
