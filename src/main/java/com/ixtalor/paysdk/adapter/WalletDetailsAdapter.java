/*
 * Shows wallet detail entries, one row per WalletDetailsBean with its title, amount, type and
 * creation time. The adapter keeps its own list. setData replaces the contents, addData appends to
 * them, and both call notifyDataSetChanged so the attached list redraws. getView reuses recycled
 * rows through a holder stored in the row's tag.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.WalletDetailsBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailsAdapter extends BaseAdapter {
    private static String TAG = "WalletDetailsAdapter";
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Created empty and never reassigned, so the null check in getCount does not trigger. The
     * setters copy the callers' elements into this list rather than keeping their list.
     */
    private List<WalletDetailsBean> list = new ArrayList<WalletDetailsBean>();

    public WalletDetailsAdapter(Context mContext) {
        this.mContext = mContext;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Clearing first means a later call shows only the new data. Passing null makes
     * ArrayList.addAll throw.
     */
    public void setData(List<WalletDetailsBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * New entries follow the existing rows: 20 shown rows plus a page of 20 gives a count of 40.
     */
    public void addData(List<WalletDetailsBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public WalletDetailsBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WalletDetailsBean bean = list.get(position);
        WalletDetailsHolder holder = null;
        // Only a new row pays for inflation and the four findViewById lookups. The holder is kept
        // in the tag so a recycled row skips them.
        if (convertView == null) {
            holder = new WalletDetailsHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_wallet_details"), null);
            holder.tvType = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_type"));
            holder.tvAmount = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_amount"));
            holder.tvMode = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_mode"));
            holder.tvTime = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_time"));
            convertView.setTag(holder);
        } else {
            holder = (WalletDetailsHolder) convertView.getTag();
        }
        // All four texts are set on every call, because a recycled row still shows the entry it
        // held before. Note that the mode view shows the bean's type.
        holder.tvType.setText(bean.getTitle());
        holder.tvAmount.setText(bean.getAmount());
        holder.tvMode.setText(bean.getType());
        holder.tvTime.setText(bean.getCreatetime());
        return convertView;
    }

    /**
     * Caches the four text views of one row.
     */
    public class WalletDetailsHolder {
        public TextView tvType;
        public TextView tvAmount;
        public TextView tvMode;
        public TextView tvTime;
    }
}
