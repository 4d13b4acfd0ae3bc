/*
 * Shows a dialog with a title and a WebView that loads the page given as herf, plus confirm and
 * cancel controls that forward clicks to listeners. NoticeDialog.Builder puts title, herf and
 * content into an arguments Bundle, attaches the two listeners to a new dialog and adds it to a
 * FragmentManager. onCreateView reads those arguments, sets up and loads the WebView, and wires
 * the buttons and the back key. onStart then sizes the window from the screen's short side.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.utils.LogUtils;

@SuppressLint("ValidFragment")
public class NoticeDialog extends XTBaseDialog {
    private static final String TAG = "NoticeDialog";
    private Context mContext;
    private TextView tvTitle;
    private WebView wvContent;
    private ImageView ivCancel;
    private TextView tvSubmit;
    private String title;
    private String content;
    /**
     * The URL field and its Bundle key are both spelled herf, and Builder.setHerf writes it under
     * that same spelling.
     */
    private String herf;
    /**
     * Listeners stay null unless set, and the click handlers check for null, so a missing listener
     * makes its control do nothing.
     */
    private View.OnClickListener mCancleClick, mConfirmClick;

    /**
     * Leaves mContext and both listeners null; only Builder's path through the one-argument
     * constructor sets the listeners.
     */
    public NoticeDialog() {
    }

    @SuppressLint("ValidFragment")
    public NoticeDialog(Context mContext) {
        this.mContext = mContext;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e(TAG, "onCreateView");
        View view = inflater.inflate(getLayout("xt_dialog_notice"), container, false);
        tvTitle = view.findViewById(getId("xt_tv_title"));
        wvContent = view.findViewById(getId("xt_tv_content"));
        ivCancel = view.findViewById(getId("xt_tv_confirm_cancel"));
        tvSubmit = view.findViewById(getId("xt_tv_confirm_submit"));
        // WebView setup and the page load happen only when arguments exist. Without a Bundle the
        // title keeps its layout text and nothing is loaded.
        Bundle argument = getArguments();
        if (argument != null) {
            title = argument.getString("title");
            content = argument.getString("content");
            herf = argument.getString("herf");
            tvTitle.setText(title);
            WebSettings settings = wvContent.getSettings();
            //如果访问的页面中有Javascript，则webview必须设置支持Javascript
            settings.setJavaScriptEnabled(true);
            //扩大比例的缩放
            settings.setUseWideViewPort(true);
            //自适应屏幕
            settings.setLoadWithOverviewMode(true);

            settings.setAppCacheEnabled(true);//是否使用缓存
            // This cache mode loads the page from the network each time instead of from the cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口

            settings.setSupportZoom(false);//支持缩放，默认为true。是下面那个的前提。
            settings.setBuiltInZoomControls(false);//设置内置的缩放控件。若为false，则该WebView不可缩放
            settings.setDisplayZoomControls(false);//隐藏原生的缩放控件

            // 取消滚动条白边效果
            wvContent.setHorizontalScrollBarEnabled(false);
            wvContent.setVerticalScrollBarEnabled(false);
            wvContent.setScrollbarFadingEnabled(false);

            // The default shouldOverrideUrlLoading returns false, so links followed inside the
            // page load in this WebView rather than being handed elsewhere.
            wvContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    //return false 表示不拦截url，由WebView直接加载
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
            wvContent.loadUrl(herf);
        }
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmClick != null)
                    mConfirmClick.onClick(v);
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancleClick != null)
                    mCancleClick.onClick(v);
            }
        });

        // setCancelable(false) blocks the default cancel, yet the key listener below still closes
        // the dialog on back.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and dismisses the dialog without calling mCancleClick; any
                // other key returns false so the dialog handles it as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 这里写返回键的处理方法
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    public void setmOnCancleListener(View.OnClickListener mCancleClick) {
        this.mCancleClick = mCancleClick;
    }

    public void setmOnConfirmListener(View.OnClickListener mConfirmClick) {
        this.mConfirmClick = mConfirmClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style, using the style resource looked up by the name XtTranslucentNoTitle.
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public void onStart() {
        // Both sizes come from the short side and are set before super.onStart() shows the dialog.
        // A 1920x1080 landscape screen gives 972 x 756 px (0.9 and 0.7 of 1080), and a 1080x1920
        // portrait screen gives 756 x 972 px, so the box keeps its size and turns with the screen.
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        if (size.x >= size.y) {
            window.getAttributes().width = (int) (size.y * 0.9F);
            window.getAttributes().height = (int) (size.y * 0.7F);
        } else {
            window.getAttributes().width = (int) (size.x * 0.7F);
            window.getAttributes().height = (int) (size.x * 0.9F);
        }
        window.setGravity(Gravity.CENTER);
        super.onStart();
    }

    /**
     * Holds arguments and listeners until show, which builds a fresh dialog on each call.
     */
    public static class Builder {
        private Bundle mmBundle;
        private View.OnClickListener mmCancleClick, mmConfirmClick;

        public Builder() {
            mmBundle = new Bundle();
        }

        /**
         * The keys title, herf and content must match those onCreateView reads.
         */
        public Builder setTtile(CharSequence title) {
            mmBundle.putCharSequence("title", title);
            return this;
        }

        public Builder setHerf(CharSequence href) {
            mmBundle.putCharSequence("herf", href);
            return this;
        }

        public Builder setContent(CharSequence content) {
            mmBundle.putCharSequence("content", content);
            return this;
        }

        public Builder setOnCancleListener(View.OnClickListener cancleClick) {
            mmCancleClick = cancleClick;
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener confirmClick) {
            mmConfirmClick = confirmClick;
            return this;
        }

        private NoticeDialog create(Context context) {
            NoticeDialog dialog = new NoticeDialog(context);
            dialog.setArguments(mmBundle);
            dialog.setmOnConfirmListener(mmConfirmClick);
            dialog.setmOnCancleListener(mmCancleClick);
            return dialog;
        }

        /**
         * Logs and returns null when fragmentManager is null. Otherwise it adds the dialog under
         * the tag NoticeDialog with commitAllowingStateLoss, so the returned dialog has no view
         * until the commit runs.
         */
        public NoticeDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            NoticeDialog dialog = create(context);
            LogUtils.d(TAG, "show ConfirmDialog");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, TAG);
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}
