/*
 * Shows VoucherBean items as selectable rows with balance, name, description, expiry and a check
 * icon. The constructor seeds the internal list from the given one, and setData appends more items
 * rather than replacing them, then calls notifyDataSetChanged. getView reuses a recycled row
 * through the VouchertListHolder kept in its tag, and inflates the layout found by name through
 * XTInflaterUtils only when no such row is given. The check icon mirrors each bean's isSelected
 * flag, so a selection change means updating the beans and then notifying the adapter.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.VoucherBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooserVouchertAdapter extends BaseAdapter {

    private static String TAG = "ChooserVouchertAdapter";
    private Context mContext;
    private List<VoucherBean> vouchertList = new ArrayList<>();

    private LayoutInflater layoutInflater;

    public ChooserVouchertAdapter(Context context, List<VoucherBean> listdata) {
        mContext = context;
        // Copies the element references, so from here on the adapter's list changes only through
        // setData.
        vouchertList.addAll(listdata);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Appends: calling it twice with the same data shows each voucher twice.
     */
    public void setData(List<VoucherBean> data) {
        vouchertList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (vouchertList == null) {
            return 0;
        }
        return vouchertList.size();
    }

    @Override
    public VoucherBean getItem(int i) {
        return vouchertList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VoucherBean voucher = vouchertList.get(i);
        VouchertListHolder holder = null;
        if (view == null) {
            holder = new VouchertListHolder();
            view = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_choose_voucher_item"), null);
            holder.tvSurplusbalance = view.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_surplusbalance"));
            holder.tvVoucherDesc = view.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_balance"));
            holder.tvVoucherName = view.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_name"));
            holder.tvValidityPeriod = view.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_tv_validity_period"));
            holder.checkIcon = view.findViewById(XTInflaterUtils.getId(mContext, "xt_voucher_check_icon"));
            view.setTag(holder);
        } else {
            holder = (VouchertListHolder) view.getTag();
        }
        // Expiry and money get fixed text prefixes; a money value of 50 shows as "￥50".
        holder.tvValidityPeriod.setText("有效期："+voucher.getExpire());
        holder.tvSurplusbalance.setText("￥"+voucher.getMoney());
        holder.tvVoucherName.setText(voucher.getName());
        holder.tvVoucherDesc.setText(voucher.getDesc());
        // Both branches set the state, because a recycled row would otherwise keep the previous
        // voucher's checked look.
        if(voucher.isSelected()){
            holder.checkIcon.setSelected(true);
        }else{
            holder.checkIcon.setSelected(false);
        }
        return view;
    }



    //代金券布局set
    public class VouchertListHolder {
        /**
         * 剩余额度；
         */
        public TextView tvSurplusbalance;
        /**
         * 代金券描述
         */
        public TextView tvVoucherDesc;
        /**
         * 代金券名称
         */
        public TextView tvVoucherName;

        /**
         * 有效期
         */
        public TextView tvValidityPeriod;

        /**
         * checked图标
         */
        public ImageView checkIcon;

    }
}
