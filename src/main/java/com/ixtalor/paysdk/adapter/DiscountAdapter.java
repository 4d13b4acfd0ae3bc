/*
 * Shows DiscountBean offers as rows that can be claimed, and passes a claim to a
 * GetCouponsCallback supplied through setGetCouponsCallback. setData replaces the offer list and
 * addData appends to it, each then calling notifyDataSetChanged. getView reuses a recycled row
 * through the DiscountHolder in its tag, then fills face value, claim status, use condition, name,
 * range and end time for that position. The status view becomes a clickable claim button when
 * getIs_receive is 0 and a received label otherwise. Layout, view, colour, drawable and string ids
 * are all found by name through XTInflaterUtils.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.DiscountBean;
import com.ixtalor.paysdk.callback.GetCouponsCallback;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscountAdapter extends BaseAdapter {

    private static String TAG = "DiscountAdapter";

    private Context mContext;

    private List<DiscountBean> list = new ArrayList<>();

    private LayoutInflater layoutInflater;
    /**
     * Must be set before any claim button is tapped, since the click handler calls it with no null
     * check.
     */
    private GetCouponsCallback getCouponsCallback;

    public DiscountAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setGetCouponsCallback(GetCouponsCallback getCouponsCallback) {
        this.getCouponsCallback = getCouponsCallback;
    }

    public void setData(List<DiscountBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<DiscountBean> data) {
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
    public DiscountBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so after setData an id may name a different offer.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscountBean discountBean = list.get(position);
        DiscountHolder holder = null;
        // A new row is inflated and its six views cached only when nothing is recycled; otherwise
        // the holder comes from the tag.
        if (convertView == null) {
            holder = new DiscountHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_discount"), null);
            holder.tvDiscountDenomination = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_discount_denomination"));
            holder.tvUseCondition = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_use_condition"));
            holder.tvStatus = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_status"));
            holder.tvDiscountName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_discount_name"));
            holder.tvDiscountRange = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_discount_range"));

            holder.tvDiscountValidityPeriod = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_discount_validity_period"));

            convertView.setTag(holder);
        } else {
            holder = (DiscountHolder) convertView.getTag();
        }
        //面值
        String amount = discountBean.getAmount();
        // Drops the last three characters, so "30.00" shows as "30"; a null or shorter amount
        // makes substring throw.
        String denomination = amount.substring(0, amount.length() - 3);
        holder.tvDiscountDenomination.setText(denomination);
        //领取状态
        if (discountBean.getIs_receive() == 0) {
            holder.tvStatus.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_white")));
            holder.tvStatus.setBackgroundResource(XTInflaterUtils.getDrawable(mContext, "xt_btn_rectangle_orange_shape"));
            holder.tvStatus.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_receive_now")));
            holder.tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures this position's bean, and binding replaces any earlier
                    // listener, so a recycled row always claims the offer it now shows.
                    getCouponsCallback.getCoupons(discountBean);
                }
            });
        } else {
            // Received style: theme-coloured text in an outlined orange ring. Text, colour,
            // background and the claim handler are all reset here because the row may be recycled.
            holder.tvStatus.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext, "xt_color_theme")));
            holder.tvStatus.setBackgroundResource(XTInflaterUtils.getDrawable(mContext, "xt_btn_rectangle_orange_ring_shape"));
            holder.tvStatus.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_received")));
            holder.tvStatus.setOnClickListener(null);
        }
        //使用条件
        String threshold = discountBean.getThreshold();
        // The threshold is trimmed the same way and fills the "xt_string_full_use" format, so
        // "100.00" gives "100".
        String threshold2 = threshold.substring(0, threshold.length() - 3);
        holder.tvUseCondition.setText(String.format(String.format(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_full_use")), threshold2)));
        //代金券名称
        holder.tvDiscountName.setText(discountBean.getName());
        //范围
        holder.tvDiscountRange.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_use_range")) + discountBean.getRange());
        //有效期
        String endtime = discountBean.getEndtime();
        // The end time is shown unchanged after the validity label.
        holder.tvDiscountValidityPeriod.setText(mContext.getResources().getString(XTInflaterUtils.getString(mContext, "xt_string_valid_period")) + endtime);
        return convertView;
    }

    //代金券布局set
    public class DiscountHolder {
        /**
         * 面值
         */
        public TextView tvDiscountDenomination;
        /**
         * 使用条件
         */
        public TextView tvUseCondition;

        /**
         * 领取状态
         */
        public TextView tvStatus;

        /**
         * 优惠券名称
         */
        public TextView tvDiscountName;
        /**
         * 范围
         */
        public TextView tvDiscountRange;
        /**
         * 有效期
         */
        public TextView tvDiscountValidityPeriod;

    }
}
