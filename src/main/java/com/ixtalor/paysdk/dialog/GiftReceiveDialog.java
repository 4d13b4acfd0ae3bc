/*
 * A non-cancelable dialog fragment that shows a gift code and a copy button; tapping the button
 * hands the code to a GiftReceiverCallback and closes the dialog. The nested Builder stores the
 * code in a Bundle under "code" and keeps the listener. create and show then build the fragment
 * and add it through a FragmentManager transaction. onCreate picks a frameless translucent style,
 * and onStart sizes the window from the display before the base class shows it.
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
import com.ixtalor.paysdk.callback.GiftReceiverCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

/**
 * 礼包领取
 */
@SuppressLint("ValidFragment")
public class GiftReceiveDialog extends XTBaseDialog {

    private static final String TAG = "GiftReceiveDialog";

    private Context mContext;

    private TextView tvCode;

    private TextView tvCopy;

    private String code;

    /**
     * Set only through setmOnCopyListener, which create calls with the Builder's listener,
     * possibly null.
     */
    private GiftReceiverCallback mCopyClick;

    public GiftReceiveDialog() {
    }

    @SuppressLint("ValidFragment")
    public GiftReceiveDialog(Context context) {
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_dialog_gift_receive"), container, false);

        tvCode = view.findViewById(getId("xt_gift_code"));

        tvCopy = view.findViewById(getId("xt_gift_receive"));

        // The code comes only from the arguments. Without a non-empty code, the layout's own text
        // stays and the copy button skips the callback.
        Bundle arguments = getArguments();
        if (arguments != null) {
            code = arguments.getString("code");
            if (!TextUtils.isEmpty(code)) {
                tvCode.setText(code);
            }
        }

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy button always dismisses, the dialog not being cancelable. It calls
                // onCopyGiftCode only when a listener is set and the code is not empty.
                if (mCopyClick != null) {
                    if (!TextUtils.isEmpty(code)) {
                        mCopyClick.onCopyGiftCode(code);
                    }
                }
                GiftReceiveDialog.this.dismiss();
            }
        });

        // Back and outside taps do not close the dialog, which leaves the copy button to dismiss
        // it.
        setCancelable(false);

        return view;
    }

    public void setmOnCopyListener(GiftReceiverCallback copyClick) {
        this.mCopyClick = copyClick;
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

        // Sizes come from the short edge. Landscape 1920x1080 gives 1080 * 0.7 * 1.1 = 831 by 1080
        // * 0.5 = 540 px, and portrait 1080x1920 gives 1080 * 0.7 = 756 by 540 px. They are set
        // before super.onStart() shows the dialog.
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


    public static class Builder {

        private Bundle mmBundle;

        private GiftReceiverCallback mmCopyClick;

        public Builder() {
            mmBundle = new Bundle();
        }


        public GiftReceiveDialog.Builder setCode(CharSequence code) {
            // The key must match the "code" string read in onCreateView.
            mmBundle.putCharSequence("code", code);
            return this;
        }

        public Builder setmOnCopyListener(GiftReceiverCallback copyClick) {
            this.mmCopyClick = copyClick;
            return this;
        }


        private GiftReceiveDialog create(Context context) {
            GiftReceiveDialog giftReceiveDialog = new GiftReceiveDialog(context);
            giftReceiveDialog.setArguments(mmBundle);
            giftReceiveDialog.setmOnCopyListener(mmCopyClick);

            return giftReceiveDialog;
        }

        /**
         * Returns null and logs when fragmentManager is null. Otherwise it adds the dialog under
         * TAG and commits with commitAllowingStateLoss, which does not throw after the host's
         * state is saved.
         */
        public GiftReceiveDialog show(Context context, FragmentManager fragmentManager) {
            GiftReceiveDialog dialog = null;
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return dialog;
            }

            dialog = create(context);
            LogUtils.d(TAG, "show GiftReceiveDialog");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(dialog, TAG);
            fragmentTransaction.show(dialog);
            fragmentTransaction.commitAllowingStateLoss();

            return dialog;
        }

    }

}
