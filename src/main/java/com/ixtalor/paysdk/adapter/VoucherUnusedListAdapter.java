/*
 * Binds voucher beans to rows inflated from the xt_voucher_unused_list_item layout. Each row shows
 * the usable range, the usebalance value, a formatted balance and the expiry. setData replaces the
 * adapter's own copy of the items, addData appends to it, and both call notifyDataSetChanged.
 * getView reuses recycled rows through a holder in the view tag and sets all four texts on every
 * bind.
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
 * 未使用卡券列表适配器
 */
public class VoucherUnusedListAdapter extends BaseAdapter {

    private static String TAG = VoucherUnusedListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<PcenterVoucherBean> vouchertList = new ArrayList<PcenterVoucherBean>();

    public VoucherUnusedListAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills the adapter's own list from the argument, so the caller's list can change
     * later without effect. A null argument makes addAll throw.
     */
    public void setData(List<PcenterVoucherBean> list) {
        this.vouchertList.clear();
        this.vouchertList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds after the current rows, for example 10 shown plus 10 new gives 20.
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
        // The id is the position, so it changes for an item when rows before it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PcenterVoucherBean bean = vouchertList.get(position);

        VoucherListHolder holder = null;

        // Inflation and the four lookups happen only for a new row; a recycled row supplies its
        // holder through the tag.
        if(convertView == null) {
            holder = new VoucherListHolder();

            convertView = layoutInflater.inflate(
                    XTInflaterUtils.getLayout(mContext, "xt_voucher_unused_list_item"), null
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
        // An empty game name by TextUtils.isEmpty shows the all-games string after the use-range
        // label; any other name is appended as is.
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

        // The recharge-voucher resource acts as the format pattern and the balance fills it, so
        // the resource must contain a placeholder that accepts that value.
        holder.tvVoucherBalance.setText(String.format(
                mContext.getResources().getString(
                        XTInflaterUtils.getString(mContext, "xt_string_recharge_voucher")
                ),
                bean.getBalance()));

        // The expiry value follows the validity label directly, with no separator added here.
        holder.tvVoucherValidityPeriod.setText(
                mContext.getResources().getString(
                        XTInflaterUtils.getString(mContext, "xt_string_valid_period")
                ) +
                        bean.getExpire());

        return convertView;
    }

    /**
     * Keeps the four text views found at inflation so recycled rows skip findViewById.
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
