/*
 * Shows the details of one gift passed in the launching intent, lets the user claim it through a
 * POST carrying the gift id and login token, and copies its code to the clipboard. onCreate reads
 * the bean first because initView, initListener and initData all read it. The bean's status
 * decides whether the claim control or the copy control is visible. A successful claim updates the
 * bean, opens a dialog showing the code, and swaps the controls. The two static activity
 * references set through setContext are used by the back button and to build that dialog.
 */
package com.ixtalor.paysdk.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.GiftBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class GiftInfoActivity extends XTBaseActivity {
    private ImageView ivGameIcon;
    private TextView tvGiftName;
    private TextView tvGameName;
    /**
     * Static, so every instance shares it; it is written only by setContext.
     */
    private static GameActivity gameActivity;
    private static GiftActivity giftActivity;
    private TextView tvGiftReceiver;
    private TextView xt_gift_receive;
    private TextView gift_code;
    private TextView tvGiftContent;
    private TextView tvGiftPeriod;
    private GiftBean giftBean;
    private TextView tvGiftInstructions;
    private TextView tvBack;
    private TextView tvGiftCopy;
    private AlertDialog alertDialog;
    private static String TAG = "GiftInfoActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_gift_info"));
        Intent intent = getIntent();
        // The intent must carry a GiftBean under "giftBean", because every init step below reads
        // it.
        giftBean = (GiftBean) intent.getSerializableExtra("giftBean");
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tvBack = findViewById(getId("xt_tv_back"));
        ivGameIcon = findViewById(getId("xt_gift_icon"));
        tvGiftName = findViewById(getId("xt_gift_name"));
        tvGameName = findViewById(getId("xt_game_name"));
        tvGiftReceiver = findViewById(getId("xt_gift_receive"));
        tvGiftCopy = findViewById(getId("xt_gift_copy"));
        tvGiftPeriod = findViewById(getId("xt_gift_period"));
        tvGiftContent = findViewById(getId("xt_gift_content"));
        tvGiftInstructions = findViewById(getId("xt_gift_instructions"));
        // Status 1 shows the copy control and status 0 shows the claim control; any other value
        // leaves the layout's own visibility. INVISIBLE keeps the hidden control's space, so the
        // layout does not shift when they swap.
        if (giftBean.getGift_status() == 1) {
            tvGiftReceiver.setVisibility(View.INVISIBLE);
            tvGiftCopy.setVisibility(View.VISIBLE);
        } else if (giftBean.getGift_status() == 0) {
            tvGiftReceiver.setVisibility(View.VISIBLE);
            tvGiftCopy.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both references go into static fields, so this must be called before the back button is
     * pressed or a claim succeeds.
     */
    public static void setContext(GameActivity gameActivity, GiftActivity giftActivity) {
        GiftInfoActivity.gameActivity = gameActivity;
        GiftInfoActivity.giftActivity = giftActivity;
    }

    private void initListener() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the full-screen frame through GameActivity's static method, then asks the
                // gift list to reload its data.
                GameActivity.hideFrameLayoutFull();
                giftActivity.initData();
            }
        });
        tvGiftReceiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG, "详情页领取礼包！");
                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                // The request is sent only when a user model exists and its token is non-empty;
                // otherwise the click does nothing.
                if (loginUserModel != null) {
                    if (!TextUtils.isEmpty(loginUserModel.getToken())) {
                        Map<String, String> params = new HashMap<>();
                        params.put("gift_id", giftBean.getId() + "");
                        params.put("token", loginUserModel.getToken());
                        // The "getGiftCode" tag is handed back as the method argument, and
                        // onSuccess acts only on that tag.
                        HttpCom.POST(NetRequestURL.getGiftCode, mNetworkCallback, params, "getGiftCode");
                    }
                }
            }
        });
        tvGiftCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard is taken from the xUtils application context, not from this
                // activity.
                ClipboardManager clipboard = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the key held in the bean, which is the code received from the server when
                // the claim was made on this screen.
                clipboard.setText(giftBean.getKey());
                ToastUtil.show(GiftInfoActivity.this, "成功复制礼包码");
            }
        });
    }

    private void initData() {
        Utils.fillImage(ivGameIcon, giftBean.getGame_icon());
        tvGiftName.setText(giftBean.getName());
        tvGameName.setText(giftBean.getGame_name());
        tvGiftInstructions.setText(giftBean.getInstructions());
        tvGiftContent.setText(giftBean.getContent());
        tvGiftPeriod.setText(giftBean.getStarttime() + "  -  " + giftBean.getEndtime());
    }


    /**
     * Only successful responses are handled; failures and cancellations are ignored and leave the
     * screen unchanged.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String method) {
            if (method.equals("getGiftCode")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // optInt returns 0 when "code" is missing, so a reply without it counts as a
                    // failure and shows msg, which is empty if absent.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    String giftCode = jsonObject.optString("data");
                    if (code == 1) {
                        // Status is set to 1 before the visibility check below, so after a
                        // successful claim that check always hides the claim control and shows
                        // copy.
                        giftBean.setGift_status(1);
                        giftBean.setKey(giftCode);
                        showGiftCodeDialog(giftCode);
                        if (giftBean.getGift_status() == 1) {
                            tvGiftReceiver.setVisibility(View.INVISIBLE);
                            tvGiftCopy.setVisibility(View.VISIBLE);
                        } else if (giftBean.getGift_status() == 0) {
                            tvGiftReceiver.setVisibility(View.VISIBLE);
                            tvGiftCopy.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        ToastUtil.show(GiftInfoActivity.this, msg);
                    }
                } catch (JSONException e) {
                    // Malformed JSON only prints a stack trace; no toast is shown and the controls
                    // keep their state.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String error, String method) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String method) {

        }
    };

    private void showGiftCodeDialog(final String giftCode) {
        // The view and the dialog are built with the static gameActivity as their context, so
        // setContext must have supplied it.
        View view = View.inflate(gameActivity, XTInflaterUtils.getLayout(gameActivity,
                "xt_dialog_gift_receive"), null);
        alertDialog = new AlertDialog.Builder(gameActivity)
                .setView(view)
                .create();
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // The shorter screen side is the base in both cases. Landscape 1920x1080 gives a width of
        // (int)(1080*0.7*1.1) = 831 and a height of 648. Portrait 1080x1920 gives 756 by 648.
        if (point.x >= point.y) {
            dialogWindow.getAttributes().width = (int) (point.y * 0.7f * 1.1);
            dialogWindow.getAttributes().height = (int) (point.y * 0.6f);
        } else {
            dialogWindow.getAttributes().width = (int) (point.x * 0.7f);
            dialogWindow.getAttributes().height = (int) (point.x * 0.6f);
        }
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // These lookups search the inflated dialog view, not this activity's layout.
        gift_code = view.findViewById(XTInflaterUtils.getId(gameActivity, "xt_gift_code"));
        xt_gift_receive = view.findViewById(XTInflaterUtils.getId(gameActivity, "xt_gift_receive"));
        gift_code.setText(giftCode);
        // Copies the giftCode argument captured by the listener, not the bean's key.
        xt_gift_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(giftCode);
                ToastUtil.show(GiftInfoActivity.this, "成功复制礼包码");
            }
        });
        // The dismiss listener is empty, so closing the dialog has no side effects.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }


}
