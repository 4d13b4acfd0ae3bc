/*
 * Shows sub-accounts as rows with a nickname, a selected highlight and a default marker. Tapping a
 * row's marker flips that bean's is_default, derives is_all from the whole list and sends the
 * change through setTransfer. mNetWorkCallback then clears the other defaults on success or shows
 * the server message. Tapping the row itself either reports a double tap or reports the item and
 * makes it the only selected bean. Both paths change the beans in the adapter's own list and then
 * redraw it.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.SmallManagerTipsCallback;
import com.ixtalor.paysdk.callback.SmallManagerUpdateCallback;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.ProgressUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SmallDialogAdapter extends BaseAdapter {

    private static String TAG = SmallDialogAdapter.class.getSimpleName();

    private Context mContext;
    private List<SubAccountBean> list = new ArrayList<SubAccountBean>();
    private SmallManagerUpdateCallback smallManagerUpdateCallback;
    private SmallManagerTipsCallback smallManagerTipsCallback;
    private LayoutInflater inflater;

    private static final long CLICK_INTERVAL_TIME = 300;// 双击间隔时间
    /**
     * This is static, so one timestamp is shared by every row and every instance of this adapter.
     */
    private static long lastClickTime = 0;// 上次点击时间

    /**
     * Holds the item of the latest setTransfer call. On success mNetWorkCallback keeps the default
     * flag only on this bean, so overlapping requests all act on the latest item.
     */
    private SubAccountBean mAccountBean;

    private ConfigUtils mConfig;
    private ProgressUtils mProgressUtils;

    public SmallDialogAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mConfig = new ConfigUtils(context);
        mProgressUtils = new ProgressUtils(context);
    }

    /**
     * Receives single and double row taps. It is called without a null check, so set it before
     * rows can be tapped.
     */
    public void setSmallManagerUpdateCallback(
            SmallManagerUpdateCallback smallManagerUpdateCallback) {
        this.smallManagerUpdateCallback = smallManagerUpdateCallback;
    }

    public void setSmallManagerTipsCallback(
            SmallManagerTipsCallback smallManagerTipsCallback) {
        this.smallManagerTipsCallback = smallManagerTipsCallback;
    }

    /**
     * Copies the items into the adapter's own list and drops earlier ones, so later edits to the
     * caller's list are not seen. A null argument makes addAll throw.
     */
    public void setList(List<SubAccountBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public List<SubAccountBean> getItem(int position) {
        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SubAccountBean item = list.get(position);
        SmallDialogHolder holder = null;
        // A view is inflated and its children looked up only when no recycled convertView is
        // given; otherwise the holder stored in the tag is reused.
        if (convertView == null) {
            holder = new SmallDialogHolder();

            convertView = inflater.inflate(XTInflaterUtils.getLayout(
                    mContext, "xt_adapter_small_dialog"
            ), null);

            holder.rootLayout = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_root_layout")
            );
            holder.tvSmallAccount = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_tv_small_account")
            );

            holder.ivDefault = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_iv_default")
            );

            convertView.setTag(holder);
        } else {
            holder = (SmallDialogHolder) convertView.getTag();
        }

        // Every branch below sets both states, because a recycled view still carries the colours
        // and images of the item it showed before.
        holder.tvSmallAccount.setText(item.getNickname());

        if (item.isIs_selected()) {
            holder.rootLayout.setBackgroundResource(XTInflaterUtils.getDrawable(
                    mContext, "xt_small_select_bg_select"
            ));
            holder.tvSmallAccount.setTextColor(mContext.getResources().getColor(
                    XTInflaterUtils.getColor(
                            mContext, "xt_color_theme"
                    )
            ));
        } else {
            holder.rootLayout.setBackgroundResource(XTInflaterUtils.getDrawable(
                    mContext, "xt_small_select_bg_normal"
            ));
            holder.tvSmallAccount.setTextColor(mContext.getResources().getColor(
                    XTInflaterUtils.getColor(
                            mContext, "xt_color_login_normal"
                    )
            ));
        }

        // Only an is_default of exactly 1 shows the checked image.
        if(item.getIs_default() == 1) {
            holder.ivDefault.setImageResource(XTInflaterUtils.getDrawable(
                    mContext, "xt_wallet_pay_type_checke"
            ));
        } else {
            holder.ivDefault.setImageResource(XTInflaterUtils.getDrawable(
                    mContext, "xt_smail_normal"
            ));
        }

        // Listeners are attached again on each bind so a recycled view acts on its current item,
        // which is captured here as the final bean.
        holder.ivDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeProgressDialog is called on success, failure or cancel of this request's
                // tag.
                mProgressUtils.showProgressDialog();

                // The flag is flipped in the bean before the request, so the loop below sees the
                // new value.
                if(item.getIs_default() == 1) {
                    item.setIs_default(0);
                } else {
                    item.setIs_default(1);
                }

                // is_all stays 1 only when no bean is default after the flip. For example, turning
                // off the only default gives 1, while turning any bean on gives 0 at the first
                // match.
                int isAll = 1;

                for (int i = 0; i < list.size(); i++) {
                    SubAccountBean model = list.get(i);
                    if(model.getIs_default() == 1) {
                        isAll = 0;
                        break;
                    }
                }

                setTransfer(item, isAll);

            }
        });

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 双击检测
                long currentTime = System.currentTimeMillis();
                // Example: a tap at 1000 ms is stored. A tap at 1200 ms is 200 ms later, under
                // 300, so it goes to doubleClick and returns without storing its time, and 1000
                // remains the reference.
                if (currentTime - lastClickTime < CLICK_INTERVAL_TIME) {
                    smallManagerUpdateCallback.doubleClick(item);
                    return;
                }
                lastClickTime = currentTime;
                smallManagerUpdateCallback.updateSmall(item);
                // Selection is exclusive: the tapped bean is marked and every other bean, compared
                // by reference, is unmarked. No redraw happens when the row was already selected.
                if (!item.isIs_selected()) {
                    item.setIs_selected(true);

                    for (int i = 0; i < list.size(); i++) {
                        SubAccountBean tempItem = list.get(i);
                        if (tempItem != item) {
                            tempItem.setIs_selected(false);
                        }
                    }

                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views in the view tag so they are looked up once per inflated row.
     */
    public class SmallDialogHolder {
        public RelativeLayout rootLayout;
        public TextView tvSmallAccount;
        public ImageView ivDefault;
    }

    /**
     * Posts the default change for one sub-account, with isAll sent as is_all. Without a user or with
     * an empty token, nothing is sent.
     */
    private void setTransfer(SubAccountBean accountBean, int isAll) {
        mAccountBean = accountBean;
        LoginUserModel user = LoginUserModel.getInstance();
        // Nothing is posted when there is no user or the token is empty by TextUtils.isEmpty.
        // mAccountBean has already been updated either way.
        if(user == null || TextUtils.isEmpty(user.getToken())) return;
        Map<String, String> params = new HashMap<>();
        params.put("token", user.getToken());
        params.put("id", accountBean.getId() +"");
        params.put("is_all", isAll + "");

        // The tag passed here is the one mNetWorkCallback checks to recognise this request's
        // responses.
        HttpCom.POST(NetRequestURL.userPlayTransfer, mNetWorkCallback, params,
                "userPlayTransfer");
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            if (tag.equals("userPlayTransfer")) {
                // Any response with the matching tag closes the dialog before parsing. A body that
                // is not valid JSON is only printed in the catch.
                mProgressUtils.closeProgressDialog();
                try {
                    JSONObject json = new JSONObject(result);
                    // Code 1 clears is_default on every bean except mAccountBean, so at most that
                    // bean stays default. Any other code passes the server's msg to ToastUtil.show
                    // and leaves the beans unchanged.
                    if (json.optInt("code") == 1){
                        for (int i = 0; i < list.size(); i++) {
                            SubAccountBean tempItem = list.get(i);
                            if (tempItem != mAccountBean) {
                                tempItem.setIs_default(0);
                            }
                        }

                        notifyDataSetChanged();
                    } else {
                        ToastUtil.show(mContext, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            if (tag.equals("userPlayTransfer")) {
                mProgressUtils.closeProgressDialog();
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            if (tag.equals("userPlayTransfer")) {
                mProgressUtils.closeProgressDialog();
            }
        }
    };

}
