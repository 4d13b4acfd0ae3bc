/*
 * Shows a list of gift packs with an icon, name, content, a remaining count, and either a claim
 * button or a copy button depending on whether the gift is already claimed. Tapping claim posts
 * the gift id and the logged-in user's token, and mNetworkCallback handles the reply by opening a
 * dialog with the returned code. That dialog is built on the parent context, copies the code to
 * the clipboard, and on dismissal calls initData on the GiftActivity held in mContext. Rows reuse
 * their views through a GiftListHolder stored as the row tag.
 */
package com.ixtalor.paysdk.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.GiftActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 类说明：礼包列表适配器
 */

public class GiftListAdapter extends BaseAdapter {
    public static String TAG = "GiftListAdapter";
    private Context mContext;
    /**
     * Context for building, sizing and resolving ids of the code dialog; mContext is used
     * separately for row inflation, toasts and the GiftActivity cast.
     */
    private Context parent;
    private LayoutInflater inflater;
    private List<GiftBean> list = new ArrayList<>();
    /**
     * The most recently shown code dialog, kept so its copy button can dismiss it; each successful
     * claim replaces it.
     */
    private AlertDialog alertDialog;
    private TextView tvGiftCode;
    private TextView tvCopyCode;

    /**
     * mContext must be a GiftActivity, because the code dialog's dismiss listener casts it to one.
     */
    public GiftListAdapter(Context context,Context parent) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.parent = parent;
    }

    public void setData(List<GiftBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<GiftBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GiftBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GiftListHolder holder = null;
        final GiftBean item = list.get(i);
        if (view == null) {
            holder = new GiftListHolder();
            view = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_gift_list_item"), null);
            holder.ivGameIcon = view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_icon"));
            holder.tvGiftName = view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_name"));
            holder.tvGiftContent = view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_content"));
            holder.tvGiftReceive = view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_receive"));
            holder.tvGiftLast = view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_last"));
            holder.tvGiftCopy = view.findViewById(XTInflaterUtils.getId(mContext, "xt_gift_copy"));
            view.setTag(holder);
        } else {
            holder = (GiftListHolder) view.getTag();
        }
        Utils.fillImage(holder.ivGameIcon, item.getGame_icon());
        /**
         * 礼包状态 1-已领取 0-未领取
         */
        if (item.getGift_status() == 1) {
            //已领取
            holder.tvGiftReceive.setVisibility(View.INVISIBLE);
            // Status 1 (claimed) hides the claim button while keeping its space, and shows the
            // copy button.
            holder.tvGiftCopy.setVisibility(View.VISIBLE);
        } else if (item.getGift_status() == 0) {
            //未领取
            holder.tvGiftReceive.setVisibility(View.VISIBLE);
            // Status 0 shows the claim button instead; any other value leaves both buttons as the
            // recycled row last had them.
            holder.tvGiftCopy.setVisibility(View.INVISIBLE);
        }
        //礼包名字
        holder.tvGiftName.setText(item.getName());
        //礼包内容
        holder.tvGiftContent.setText(item.getContent());
        //立即领取
        holder.tvGiftReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e(TAG, "领取礼包！");
                LoginUserModel userModel = LoginUserModel.getInstance();
                // The request is sent only when a login model exists with a non-empty token;
                // otherwise the tap does nothing.
                if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
                    Map<String, String> maps = new HashMap<>();
                    maps.put("gift_id", item.getId() + "" );
                    maps.put("token", userModel.getToken());
                    // The "getGiftCode" tag comes back to mNetworkCallback, which acts only on
                    // replies carrying that tag; the id becomes a string by concatenation with "".
                    HttpCom.POST(NetRequestURL.getGiftCode, mNetworkCallback, maps, "getGiftCode");
                }
            }
        });
        //复制码
        holder.tvGiftCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clipboard comes from the application context via x.app(), and the key copied
                // is that of the item bound when this listener was set.
                ClipboardManager cmb = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(item.getKey());
                ToastUtil.show(mContext,"成功复制礼包码");
            }
        });
        String content = "剩余" + item.getNum();
        SpannableString spannableString = new SpannableString(content);
        // "剩余" is two characters, so the span from index 2 to the end colours only the count: for
        // num 15 the text is "剩余15" and just "15" gets #fff67940.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff67940")),2, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvGiftLast.setText(spannableString);
        return view;
    }

    /**
     * One callback shared by every row's claim request. On success it parses the JSON body: code 1
     * means data holds the gift code and the dialog opens, any other code shows msg in a toast,
     * and a body that is not JSON only prints the stack trace.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            if (tag.equals("getGiftCode")){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    String data = jsonObject.optString("data");
                    if (code == 1) {
                        showGiftCodeDialog(data);
                    } else {
                        ToastUtil.show(mContext, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String msg, String tag) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {

        }
    };


    /**
     * 领取成功后显示礼包码的dialog
     */
    private void showGiftCodeDialog(final String code) {
        View dialogView = View.inflate(parent, XTInflaterUtils.getLayout(parent, "xt_dialog_gift_receive"), null);
        alertDialog = new AlertDialog.Builder(parent).setView(dialogView).create();


        alertDialog.show();
        Window window = alertDialog.getWindow();

        //设置弹框在屏幕中的大小
        WindowManager manager = window.getWindowManager();
        Point outSize = new Point();
        Display defaultDisplay = manager.getDefaultDisplay();
        defaultDisplay.getSize(outSize);
        float width = 0;
        float height = 0;
        // Both branches size from the shorter screen side, landscape widening by 1.1: on 1920×1080
        // the width is 1080×0.7×1.1 ≈ 831 and the height 648; on 1080×1920 the width is 756 and
        // the height 648.
        if (outSize.x >= outSize.y) {
            width = 0.7f;
            height = 0.6f;
            window.getAttributes().width = (int) (outSize.y * width*1.1);
            window.getAttributes().height = (int) (outSize.y * height );
        } else {
            width = 0.7f;
            height = 0.6f;
            window.getAttributes().width = (int) (outSize.x * width);
            window.getAttributes().height = (int) (outSize.x * height);

        }
        window.setGravity(Gravity.CENTER);


        tvGiftCode = dialogView.findViewById(XTInflaterUtils.getId(parent, "xt_gift_code"));
        tvCopyCode = dialogView.findViewById(XTInflaterUtils.getId(parent, "xt_gift_receive"));
        tvGiftCode.setText(code);
        // Copying also dismisses the dialog, which fires the dismiss listener below.
        tvCopyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(code);
                ToastUtil.show(mContext,"成功复制礼包码");
                if (alertDialog!=null){
                    alertDialog.dismiss();
                }
            }
        });

        // Any dismissal calls initData on the GiftActivity, so mContext must be that activity or
        // the cast throws ClassCastException.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((GiftActivity)mContext).initData();
            }
        });
    }

    /**
     * 礼包列表ViewHolder
     */
    public class GiftListHolder {
        public ImageView ivGameIcon;//游戏图标
        public TextView tvGiftName;//礼包名称
        public TextView tvGiftContent;//礼包内容
        public TextView tvGiftReceive;//立即领取
        public TextView tvGiftLast;//剩余个数
        public TextView tvGiftCopy;//复制
    }
}
