/*
 * Binds voucher beans to rows inflated from the xt_voucher_used_list_item layout. Each row shows
 * the use range, the usebalance value, a formatted balance and the expiry. setData swaps in a
 * fresh copy of the items and addData appends to it, each followed by notifyDataSetChanged.
 * getView recycles rows through a holder kept in the view tag and refills every text on each bind.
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
 * 已使用卡券列表适配器
 */
public class VoucherUsedListAdapter extends BaseAdapter {

    private static String TAG = VoucherUsedListAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<PcenterVoucherBean> vouchertList = new ArrayList<PcenterVoucherBean>();

    public VoucherUsedListAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the adapter's items with a copy of the argument, so later edits to the caller's
     * list are not seen. A null argument makes addAll throw.
     */
    public void setData(List<PcenterVoucherBean> list) {
        this.vouchertList.clear();
        this.vouchertList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Keeps existing rows and adds the new ones after them, for example 12 plus 8 gives 20.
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
        // Ids equal positions and therefore do not follow an item across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PcenterVoucherBean bean = vouchertList.get(position);

        VoucherListHolder holder = null;

        // Only when no convertView is given is the row inflated and its four text views looked up;
        // otherwise the tag's holder is reused.
        if(convertView == null) {
            holder = new VoucherListHolder();

            convertView = layoutInflater.inflate(
                    XTInflaterUtils.getLayout(mContext, "xt_voucher_used_list_item"), null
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
        // When TextUtils.isEmpty reports the game name empty, the all-games string follows the
        // use-range label; otherwise the game name follows it.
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

        // The balance is the sole argument to String.format, with the recharge-voucher resource as
        // the pattern, so that resource needs a fitting placeholder.
        holder.tvVoucherBalance.setText(String.format(
                mContext.getResources().getString(
                        XTInflaterUtils.getString(mContext, "xt_string_recharge_voucher")
                ),
                bean.getBalance()));

        // The label and the expiry value are concatenated directly, with no separator added.
        holder.tvVoucherValidityPeriod.setText(
                mContext.getResources().getString(
                        XTInflaterUtils.getString(mContext, "xt_string_valid_period")
                ) +
                        bean.getExpire());

        return convertView;
    }

    /**
     * Holds the four text views found at inflation so recycled rows skip the lookups.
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
