/*
 * Shows a centred confirmation dialog with a title, message text and a confirm button. The Builder
 * stores the title and content in a Bundle under "title" and "content" and attaches it as fragment
 * arguments along with the confirm listener. It then adds the dialog through a FragmentManager
 * transaction. onCreateView reads the arguments back into the text views. onStart sizes the window
 * from the screen height in landscape or the screen width in portrait.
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
 * 认证确认弹窗
 */
@SuppressLint("ValidFragment")
public class AuthenticationConfirmDialog extends XTBaseDialog {
    private static final String TAG = "AuthenticationConfirmDialog";

    private Context mContext;

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvSubmit;

    /**
     * Optional; the confirm button checks it for null before calling it.
     */
    private View.OnClickListener mConfirmClick;

    public AuthenticationConfirmDialog() {
    }

    @SuppressLint("ValidFragment")
    public AuthenticationConfirmDialog(Context context) {
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View rootView = inflater.inflate(this.getLayout("xt_dialog_authentication"), container, false);

        tvTitle = rootView.findViewById(this.getId("xt_tv_title"));
        tvContent = rootView.findViewById(this.getId("xt_tv_content"));
        tvSubmit = rootView.findViewById(this.getId("xt_tv_confirm_submit"));

        // Arguments are absent only if the no-argument constructor is used without setArguments,
        // in which case the layout's own texts stay; the keys read here must match those the
        // Builder writes.
        Bundle bd = this.getArguments();
        if (bd != null) {
            String title = bd.getString("title");
            String content = bd.getString("content");

            tvTitle.setText(title);
            tvContent.setText(content);
        }
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing listener makes the confirm button do nothing; the dialog never
                // dismisses itself here, so closing it falls to the listener or to other code.
                if( null != mConfirmClick ){
                    mConfirmClick.onClick(view);
                }
            }
        });

        // Back key and outside touches cannot cancel this dialog.
        setCancelable(false);
        return rootView;
    }

    public void setmOnConfirmListener(View.OnClickListener listener){
        this.mConfirmClick = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied in onCreate so the named style is in effect before the dialog window is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, this.getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        WindowManager wm = window.getWindowManager();
        Point size = new Point();
        // 取得屏幕的尺寸
        wm.getDefaultDisplay().getSize(size);
        float rate_x = 0.7f;
        float rate_y = 0.5f;
        // Landscape sizes both sides from the screen height: on 1920x1080, width = 1080 * 0.7 *
        // 1.1 = 831.6, truncated to 831, and height = 1080 * 0.5 = 540.
        if (size.x >= size.y){
            //注意这里的 size.y 因为横屏时 size.y 是小的
            window.getAttributes().width = (int) (size.y * rate_x * 1.1);
            window.getAttributes().height = (int) (size.y * rate_y);

        }else{
            // Portrait sizes both sides from the screen width: on 1080x1920, width = 756 and
            // height = 540, so the height follows the width rather than the screen height.
            window.getAttributes().width = (int) (size.x * rate_x);
            window.getAttributes().height = (int) (size.x * rate_y);
        }
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    /**
     * 此dialog构造者
     *
     */
    public static class Builder{

        private Bundle mmBundle;
        private View.OnClickListener mmConfirmClick;


        public Builder(){
            mmBundle = new Bundle();
        }

        /**
         * Stored as a CharSequence under "title", the key that onCreateView reads back.
         */
        public Builder setTtile(CharSequence title){
            this.mmBundle.putCharSequence("title", title);
            return this;
        }

        public Builder setContent(CharSequence content){
            this.mmBundle.putCharSequence("content", content);
            return this;
        }

        //设置确认按钮点击监听
        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.mmConfirmClick = listener;
            return this;
        }

        private AuthenticationConfirmDialog create(Context context ){
            AuthenticationConfirmDialog confirmDialog = new AuthenticationConfirmDialog(context);
            // Title and content go through fragment arguments, which the framework keeps when it
            // recreates the fragment, while the listener is held only on this instance.
            confirmDialog.setArguments(this.mmBundle);
            confirmDialog.setmOnConfirmListener(mmConfirmClick);
            return confirmDialog;
        }

        /**
         * A null FragmentManager logs an error and returns null; otherwise the dialog is added
         * under TAG, shown and committed allowing state loss.
         */
        public AuthenticationConfirmDialog show(Context context, FragmentManager fragmentManager){
            if( null == fragmentManager ){
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            AuthenticationConfirmDialog confirmDialog = this.create(context);
            LogUtils.d(TAG, "show ConfirmDialog");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(confirmDialog, TAG);
            transaction.show(confirmDialog);
            transaction.commitAllowingStateLoss();
            return confirmDialog;
        }
    }
}
