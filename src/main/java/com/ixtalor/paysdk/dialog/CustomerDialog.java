/*
 * Shows a customer-support dialog with two contact entries whose titles, icons and values come
 * from a server configuration request. onCreateView binds the views and calls loadData, which
 * posts the stored login token and does nothing when there is none. When the response succeeds,
 * the callback fills four beans, sets the texts and icons, and only then attaches click handlers.
 * The first entry opens a ConfirmDialog in the same fragment manager and, on confirm, launches a
 * chat intent if the messaging app is installed. The second entry copies its value to the
 * clipboard. The Builder only creates and adds the fragment.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.bean.CustomerMethodBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

@SuppressLint("ValidFragment")
public class CustomerDialog extends XTBaseDialog {
    private static final String TAG = "CustomerDialog";
    private TextView tvTitle;
    public LinearLayout llOne;
    public ImageView icon;
    public TextView title;
    public LinearLayout llTwo;
    public ImageView iconTwo;
    public TextView titleTwo;

    public CustomerDialog() {
    }

    @SuppressLint("ValidFragment")
    public CustomerDialog(Context context) {
        mContext = context;
    }

    /**
     * These beans are filled only by a successful "basicConfig" response, and the click listeners
     * that read them are attached in the same step.
     */
    CustomerMethodBean sdkqqBean;
    CustomerMethodBean sdkqqiconBean;
    CustomerMethodBean wechatBean;
    CustomerMethodBean wechaticonBean;

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {

        @Override
        public void onSuccess(String result, String type) {
            LogUtils.logerI(TAG, "网络返回数据：" + result);
            // This type tag matches the one passed to HttpCom.POST in loadData; responses with any
            // other tag are only logged.
            if (type.equals("basicConfig")) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    // Only code 1 is handled; any other code leaves the entries as inflated and
                    // without click handlers.
                    if (code == 1) {
                        JSONObject data = object.optJSONObject("data");
                        // Each entry object is read with optString, so a missing field becomes an
                        // empty string rather than an exception.
                        JSONObject sdkqq = data.optJSONObject("sdkqq");
                        sdkqqBean = new CustomerMethodBean();
                        sdkqqBean.setName(sdkqq.optString("name"));
                        sdkqqBean.setTitle(sdkqq.optString("title"));
                        sdkqqBean.setType(sdkqq.optString("type"));
                        sdkqqBean.setValue(sdkqq.optString("value"));
                        JSONObject sdkqqIcon = data.optJSONObject("sdkqq_icon");
                        sdkqqiconBean = new CustomerMethodBean();
                        sdkqqiconBean.setName(sdkqqIcon.optString("name"));
                        sdkqqiconBean.setTitle(sdkqqIcon.optString("title"));
                        sdkqqiconBean.setType(sdkqqIcon.optString("type"));
                        sdkqqiconBean.setValue(sdkqqIcon.optString("value"));
                        JSONObject wechat = data.optJSONObject("wechat");
                        wechatBean = new CustomerMethodBean();
                        wechatBean.setName(wechat.optString("name"));
                        wechatBean.setTitle(wechat.optString("title"));
                        wechatBean.setType(wechat.optString("type"));
                        wechatBean.setValue(wechat.optString("value"));
                        JSONObject wechatIcon = data.optJSONObject("wechat_icon");
                        wechaticonBean = new CustomerMethodBean();
                        wechaticonBean.setName(wechatIcon.optString("name"));
                        wechaticonBean.setTitle(wechatIcon.optString("title"));
                        wechaticonBean.setType(wechatIcon.optString("type"));
                        wechaticonBean.setValue(wechatIcon.optString("value"));
                        // Titles come from the two main entries, while the icons come from the
                        // value field of the two icon entries, passed to Utils.fillImage.
                        title.setText(sdkqqBean.getTitle());
                        titleTwo.setText(wechatBean.getTitle());
                        Utils.fillImage(icon, sdkqqiconBean.getValue());
                        Utils.fillImage(iconTwo, wechaticonBean.getValue());
                        // The handlers are attached only here, so before a successful response a
                        // tap on either row does nothing.
                        llOne.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toQQ(sdkqqBean.getValue());
                            }
                        });
                        llTwo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toWechat(wechatBean.getValue());
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String erroInfo, String type) {
            // Failures and cancellations are only logged, so the dialog stays open showing the
            // layout defaults.
            LogUtils.logerI(TAG, type + "：" + erroInfo);
        }

        @Override
        public void onCancelled(Callback.CancelledException e, String type) {
            LogUtils.logerI(TAG, type + "请求取消");
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(getLayout("xt_dialog_customer"), container, false);
        tvTitle = mView.findViewById(getId("xt_tv_title"));
        llOne = mView.findViewById(getId("xt_ll_customer_item"));
        icon = mView.findViewById(getId("xt_customer_item_icon"));
        title = mView.findViewById(getId("xt_customer_item_title"));
        llTwo = mView.findViewById(getId("xt_ll_customer_item_two"));
        iconTwo = mView.findViewById(getId("xt_customer_item_icon_two"));
        titleTwo = mView.findViewById(getId("xt_customer_item_title_two"));
        // The request starts only after all views are bound, because the callback writes to them.
        loadData();
        // Unlike ConfirmDialog, this one may be closed by back or by an outside touch.
        this.setCancelable(true);
        // The key listener is called for both the press and the release, so the first back event
        // dismisses the dialog and is consumed; other keys fall through to normal handling.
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
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    @Override
    public void onStart() {
        // This uses the same shorter-side rule as the other dialogs but a 0.55 height factor:
        // 1920x1080 gives 831 by 594, and 1080x1920 gives 756 by 594.
        Window mWindow = getDialog().

                getWindow();
        WindowManager windowManager = mWindow.getWindowManager();
        Point outSize = new Point();
        windowManager.getDefaultDisplay().

                getSize(outSize);
        float
                width = 0;
        float
                height = 0;

        if (outSize.x >= outSize.y) {
            width = 0.7f;
            height = 0.55f;
            mWindow.getAttributes().width = ((int) (outSize.y * width * 1.1));
            mWindow.getAttributes().height = ((int) (outSize.y * height));
        } else

        {
            width = 0.7f;
            height = 0.55f;
            mWindow.getAttributes().width = ((int) (outSize.x * width));
            mWindow.getAttributes().height = ((int) (outSize.x * height));
        }

        mWindow.setGravity(Gravity.CENTER);

        super.onStart();
    }


    public static class Builder {
        private Bundle mmBundle = new Bundle();

        /**
         * The dialog is built with only a context, since its content comes from the network rather
         * than from arguments or listeners.
         */
        private CustomerDialog create(Context context) {

            return new CustomerDialog(context);
        }

        /**
         * Returns null when there is no manager; otherwise the dialog is added under the tag
         * "CustomerDialog" and committed even if the host state is saved.
         */
        public CustomerDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
                return null;
            }
            CustomerDialog dialog = create(context);
            LogUtils.d(TAG, "show ChangeNickNameDialog");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, TAG);
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }

    private void loadData() {

        // With no token no request is made, so the entries keep their layout text and get no click
        // handlers.
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        HttpCom.POST(NetRequestURL.basicConfig, mNetWorkCallback, map, "basicConfig");

    }

    private Context mContext;
    /**
     * The field holds the dialog that show returns, which is set before any tap can happen, so
     * both of its buttons can dismiss it; if show returned null, they skip the dismiss.
     */
    ConfirmDialog mConfirmDialog;

    private void toQQ(final String value) {

        mConfirmDialog = new ConfirmDialog.Builder()
                .setTtile("联系客服")
                .setContent("即将打开QQ联系客服")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mConfirmDialog != null) {
                            mConfirmDialog.dismiss();
                        }
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mConfirmDialog != null) {
                            mConfirmDialog.dismiss();
                        }


                        // The app check uses the hosting activity. If the app is installed, a view
                        // intent is started with a chat URI that has the entry's value appended;
                        // otherwise a toast says the app is missing.
                        if (checkApkExist(getActivity(), "com.tencent.mobileqq")) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + value + "&version=1")));
                        } else {
                            ToastUtil.show(mContext, "本机未安装QQ应用");

                        }
                    }
                })
                .show(mContext, CustomerDialog.this.getFragmentManager());


    }

    private void toWechat(final String value) {

        // An empty value shows a "not yet available" toast instead of copying anything.
        if (TextUtils.isEmpty(value)) {
            ToastUtil.show(mContext, "暂未开放");
        } else {
            // The clipboard is taken from the xUtils application context, so it does not depend on
            // mContext.
            ClipboardManager clipboardManager = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(value);
            ToastUtil.show(mContext, "成功复制微信号");
        }


    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param context
     * @param packageName ：应用包名
     * @return
     */
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name returns false without asking the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, and that is
            // mapped to false. The flag also matches apps that were uninstalled but kept their
            // data.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
