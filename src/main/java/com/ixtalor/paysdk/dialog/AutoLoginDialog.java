/*
 * Shows a full-width loading panel at the bottom of the screen while an automatic login runs, with
 * a spinning image, a status line and an account-switch button. The status text takes the game
 * name from the SdkDomain singleton, not from the fragment arguments. The Builder creates the
 * dialog with a Context and attaches its argument Bundle and the change-account callback. It then
 * adds the dialog through a FragmentManager transaction.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.callback.ChangeAccountCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

@SuppressLint("ValidFragment")
public class AutoLoginDialog extends XTBaseDialog {
    private static final String TAG = "AutoLoginDialog";

    private ChangeAccountCallback changeAccountCallback;
    /**
     * Used to resolve the child view ids and the animation resource, so the dialog depends on the
     * Context constructor that the Builder calls; the no-argument constructor leaves it null.
     */
    private Context mContext;

    public AutoLoginDialog() {
    }

    @SuppressLint("ValidFragment")
    public AutoLoginDialog(Context context ) {
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The layout is resolved through the base class, while the three child ids below go
        // through XTInflaterUtils with mContext.
        View view = inflater.inflate(this.getLayout("xt_switch_account_loading"), container, false);

        ImageView imgLoading = view.findViewById(XTInflaterUtils.getId(mContext,"xt_img_switch_account_loading"));
        TextView tvLoading = view.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_switch_account_loading"));
        TextView btnSwitch = view.findViewById(XTInflaterUtils.getId(mContext,"xt_btn_switch_account"));

        // The spin animation starts as soon as the view is built and runs only on the image view.
        imgLoading.startAnimation(AnimationUtils.loadAnimation(mContext, XTInflaterUtils.getAnim(mContext,"xt_loading_progress_anim")));

        String gameName = SdkDomain.getInstance().getGame_name();
        // An empty game name shows the bare loading text; otherwise the name comes first, followed
        // by a full-width comma, e.g. name "X" gives "X，登陆中...".
        if (TextUtils.isEmpty(gameName)) {
            tvLoading.setText("登陆中...");
        } else{
            tvLoading.setText(gameName + "，" + "登陆中...");
        }

        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands off to the change-account callback without dismissing the panel; the
                // callback is called without a check, so it must be set before the button can be
                // pressed.
                changeAccountCallback.changeAccount();
            }
        });

        // Back key and outside touches cannot cancel the loading panel.
        setCancelable(false);

        return view;
    }

    public void setChangeAccountCallback(ChangeAccountCallback changeAccountCallback) {
        this.changeAccountCallback = changeAccountCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, this.getStyle("XtCustomDialogTow"));
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Clearing the decor padding, together with MATCH_PARENT width and bottom gravity, lets
        // the panel reach both screen edges at the bottom.
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The modified attributes are written back before super.onStart() shows the window.
        window.setAttributes(lp);
        super.onStart();
    }

    /**
     * 此dialog构造者
     *
     */
    public static class Builder{

        private Bundle mmBundle;
        private ChangeAccountCallback mChangeAccountCallback;

        public Builder(){
            mmBundle = new Bundle();
        }

        public Builder setGameName(CharSequence gameName){
            this.mmBundle.putCharSequence("game_name", gameName);
            return this;
        }

        public Builder setmChangeAccountCallback(ChangeAccountCallback changeAccountCallback) {
            this.mChangeAccountCallback = changeAccountCallback;
            return this;
        }

        /**
         * Passes the Context, which the view setup needs, and copies the Bundle and callback onto
         * the new dialog before it is added.
         */
        private AutoLoginDialog create(Context context ){
            AutoLoginDialog autoLoginDialog = new AutoLoginDialog(context);
            autoLoginDialog.setArguments(this.mmBundle);
            autoLoginDialog.setChangeAccountCallback(mChangeAccountCallback);

            return autoLoginDialog;
        }

        /**
         * A null FragmentManager logs an error and returns null; otherwise the dialog is added
         * under TAG, shown and committed allowing state loss.
         */
        public  AutoLoginDialog show(Context context, FragmentManager fragmentManager){
            if( null == fragmentManager ){
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            AutoLoginDialog autoLoginDialog = this.create(context);
            LogUtils.d(TAG, "show AddSubAccountDialog");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(autoLoginDialog, TAG);
            transaction.show(autoLoginDialog);
            transaction.commitAllowingStateLoss();
            return autoLoginDialog;
        }
    }
}
