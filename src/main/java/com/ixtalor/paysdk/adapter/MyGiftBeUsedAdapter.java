/*
 * Shows the user's claimed gifts still awaiting use: game icon, gift name, activation key,
 * validity end and a copy button that puts the key on the clipboard. setData replaces and addData
 * appends entries in the adapter's own list, each notifying the view. getView binds rows whose
 * child views are cached in a MyGiftHolder kept as the row tag.
 */
package com.ixtalor.paysdk.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.GiftBean;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 类说明：我的礼包（待使用）列表适配器
 */

public class MyGiftBeUsedAdapter extends BaseAdapter {
    private static String TAG = "MyGiftBeUsedAdapter";
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Filled only by copying references from callers' lists and never reassigned, so it is never
     * null and later changes to a caller's list do not show here.
     */
    private List<GiftBean> giftList = new ArrayList<>();


    public MyGiftBeUsedAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The list passed in must not be null, because addAll throws on null.
     */
    public void setData(List<GiftBean> list) {
        giftList.clear();
        giftList.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<GiftBean> list) {
        giftList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (giftList == null) {
            return 0;
        }
        return giftList.size();
    }

    @Override
    public GiftBean getItem(int i) {
        return giftList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        MyGiftHolder holder = null;
        final GiftBean item = giftList.get(position);
        // A null convertView gets a new row and holder; otherwise the holder is read back from the
        // tag, so every field below is rebound.
        if (convertView == null) {
            holder = new MyGiftHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_my_gift_be_used"), null);
            holder.ivGameIcon = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_game_icon"));
            holder.tvGiftName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_gift_name"));
            holder.tvActivationCode = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_activation_code"));
            holder.tvValidPeriod = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_valid_period"));
            holder.tvCopy = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_copy"));
            convertView.setTag(holder);
        } else {
            holder = (MyGiftHolder) convertView.getTag();
        }
        Utils.fillImage(holder.ivGameIcon,item.getGame_icon());
        holder.tvGiftName.setText(item.getName());
        holder.tvActivationCode.setText(item.getKey());
        // The prefix string from resources and the end time are joined with no separator, so any
        // spacing has to come from the string resource.
        holder.tvValidPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_valid_period")) + item.getEndtime());
        // The listener is replaced on every bind, so a recycled row copies the key of the item it
        // now shows rather than the one it first showed; the clipboard comes from the application
        // context via x.app().
        holder.tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(item.getKey());
                ToastUtil.show(mContext,"成功复制礼包码");
            }
        });
        return convertView;
    }

    /**
     * ViewHolder
     */
    public class MyGiftHolder {
        public ImageView ivGameIcon;
        public TextView tvGiftName;
        public TextView tvActivationCode;
        public TextView tvValidPeriod;
        public TextView tvCopy;
    }

}
