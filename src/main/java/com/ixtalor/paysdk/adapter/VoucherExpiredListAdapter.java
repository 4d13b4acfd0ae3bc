/*
 * Binds voucher beans to rows inflated from the xt_voucher_expired_list_item layout. Each row
 * shows where the voucher can be used, its usebalance value, a formatted balance and its expiry.
 * setData replaces the adapter's copy of the items and addData appends to it, each followed by
 * notifyDataSetChanged. Rows are recycled through a holder in the view tag, and all four texts are
 * rewritten on every bind.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.pay.PcenterVoucherBean;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已过期卡券列表适配器
 */
public class VoucherExpiredListAdapter extends BaseAdapter {

    private static String TAG = VoucherExpiredListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<PcenterVoucherBean> vouchertList = new ArrayList<PcenterVoucherBean>();

    public VoucherExpiredListAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the items into the adapter's own list and drops earlier ones. Later edits to the
     * caller's list are not seen, and a null argument makes addAll throw.
     */
    public void setData(List<PcenterVoucherBean> list) {
        this.vouchertList.clear();
        this.vouchertList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, for example 15 rows plus 15 more gives 30.
     */
    public void addData(List<PcenterVoucherBean> list) {
        this.vouchertList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(vouchertList == null) {
            return 0;
        }
        return vouchertList.size();
    }

    @Override
    public PcenterVoucherBean getItem(int position) {
        return vouchertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so they are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PcenterVoucherBean bean = vouchertList.get(position);

        VoucherListHolder holder = null;

        // A view is inflated and its four text views looked up only when no recycled convertView
        // is given.
        if(convertView == null) {
            holder = new VoucherListHolder();

            convertView = layoutInflater.inflate(
                    XTInflaterUtils.getLayout(mContext, "xt_voucher_expired_list_item"), null
            );

            holder.tvUseRange = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_tv_use_range")
            );
            holder.tvVoucherOver = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_tv_voucher_over")
            );
            holder.tvVoucherBalance = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_tv_voucher_balance")
            );
            holder.tvVoucherValidityPeriod = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_tv_voucher_validity_period")
            );

            convertView.setTag(holder);
        } else {
            holder = (VoucherListHolder) convertView.getTag();
        }

        String gamename = bean.getGamename();
        // When the game name is empty by TextUtils.isEmpty, the use-range label is followed by the
        // all-games string; otherwise it is followed by the name itself.
        if(TextUtils.isEmpty(gamename)) {
            holder.tvUseRange.setText(
                    mContext.getResources().getString(
                            XTInflaterUtils.getString(mContext, "xt_string_use_range")
                    ) +
                            mContext.getResources().getString(
                                    XTInflaterUtils.getString(mContext, "xt_string_all_game")
                            )
            );
        } else {
            holder.tvUseRange.setText(mContext.getResources().getString(
                    XTInflaterUtils.getString(mContext, "xt_string_use_range")) + gamename);
        }

        holder.tvVoucherOver.setText(bean.getUsebalance());

        // The recharge-voucher string is the String.format pattern and the balance is its only
        // argument, so the resource needs a placeholder that accepts that value.
        holder.tvVoucherBalance.setText(String.format(
                mContext.getResources().getString(
                        XTInflaterUtils.getString(mContext, "xt_string_recharge_voucher")
                ),
                bean.getBalance()));

        // The validity label and the expiry value are joined with no separator added.
        holder.tvVoucherValidityPeriod.setText(
                mContext.getResources().getString(
                        XTInflaterUtils.getString(mContext, "xt_string_valid_period")
                ) +
                bean.getExpire());

        return convertView;
    }

    /**
     * Caches the four text views so the lookups run once per inflated row.
     */
    public class VoucherListHolder {
        //可使用
        public TextView tvUseRange;
        //面额
        public TextView tvVoucherOver;
        //余额
        public TextView tvVoucherBalance;
        //有效期
        public TextView tvVoucherValidityPeriod;
    }
}
