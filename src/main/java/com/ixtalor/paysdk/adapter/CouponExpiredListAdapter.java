/*
 * Lists PcenterCouponBean coupons, one row each, using the row layout named
 * "xt_coupon_expired_list_item". setData replaces the coupon list and addData appends to it, and
 * both end with notifyDataSetChanged so the widget redraws. getView inflates a row only when no
 * recycled view is passed, keeps its TextViews in a CouponListHolder set as the view tag, and then
 * writes face value, use condition, name, range and expiry from the coupon at that position. The
 * condition, range and validity labels come from string resources found by name through
 * XTInflaterUtils.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.pay.PcenterCouponBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponExpiredListAdapter extends BaseAdapter {

    private static String TAG = "CouponExpiredListAdapter";
    private Context mContext;
    private List<PcenterCouponBean> coupontList = new ArrayList<>();

    private LayoutInflater layoutInflater;

    public CouponExpiredListAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<PcenterCouponBean> data) {
        coupontList.clear();
        coupontList.addAll(data);
        notifyDataSetChanged();
    }
    public void addData(List<PcenterCouponBean> data) {
        coupontList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (coupontList == null) {
            return 0;
        }
        return coupontList.size();
    }

    @Override
    public PcenterCouponBean getItem(int position) {
        return coupontList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so after setData swaps the list an id may refer to a
        // different coupon.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PcenterCouponBean coupon = coupontList.get(position);
        CouponListHolder holder = null;
        // With no recycled view the row is inflated and its children looked up once; a recycled
        // row hands back its holder from the tag.
        if (convertView == null) {
            holder = new CouponListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_coupon_expired_list_item"), null);
            holder.tvCouponDenomination = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_denomination"));
            holder.tvUseCondition = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_use_condition"));
            holder.tvCouponName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_name"));
            holder.tvCouponRange = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_range"));
            holder.tvCouponValidityPeriod = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_validity_period"));
            convertView.setTag(holder);
        } else {
            holder = (CouponListHolder) convertView.getTag();
        }
        //面值
        String amount = coupon.getAmount();
        // Drops the last three characters, so "20.00" shows as "20"; the amount must be non-null
        // and at least three characters long, or substring throws.
        String amount2 = amount.substring(0,amount.length()-3);
        holder.tvCouponDenomination.setText(amount2);

        //使用条件
        String startfee = coupon.getStartfee();
        // The minimum spend is trimmed the same way and given as the argument to the
        // "xt_string_full_use" format, so "100.00" becomes "100".
        String startfee2 = startfee.substring(0,startfee.length()-3);
        holder.tvUseCondition.setText(String.format(String.format(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_full_use")), startfee2)));
        //代金券名称
        holder.tvCouponName.setText(coupon.getName());
        //范围
        holder.tvCouponRange.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_use_range")) +coupon.getRange());
        //有效期
        holder.tvCouponValidityPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_valid_period")) +coupon.getExpire());
        return convertView;
    }

    //代金券布局set
    public class CouponListHolder {
        /**
         * 面值
         */
        public TextView tvCouponDenomination;
        /**
         * 使用条件
         */
        public TextView tvUseCondition;
        /**
         * 优惠券名称
         */
        public TextView tvCouponName;

        /**
         * 范围
         */
        public TextView tvCouponRange;

        /**
         * 有效期
         */
        public TextView tvCouponValidityPeriod;

    }
}
