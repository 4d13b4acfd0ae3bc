/*
 * Shows order coupons as a single-choice list. setData replaces and addData appends the adapter's
 * own list, each refreshing the view. Each row reads the coupon's stored selected flag to pick its
 * text color and check icon, so the choice lives on the beans rather than on the views. A row tap
 * toggles that coupon, clears every other one and hands the whole list to the ChooseCouponCallback
 * set by setCouponCallback.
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

import com.ixtalor.paysdk.bean.pay.PcenterCouponBean;
import com.ixtalor.paysdk.callback.ChooseCouponCallback;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderPayCouponAdapter extends BaseAdapter {
    private static String TAG = "OrderPayCouponAdapter";

    private List<PcenterCouponBean> couponList = new ArrayList<> ();
    private LayoutInflater layoutInflater ;
    private Context mContext ;

    /**
     * Must be set before the first row tap; the click handler calls it without a null check.
     */
    private ChooseCouponCallback couponCallback ;

    public OrderPayCouponAdapter(Context context) {
        couponList.clear ();

        mContext = context;
        layoutInflater = LayoutInflater.from ( context );
    }

    public void setCouponCallback(ChooseCouponCallback couponCallback) {
        this.couponCallback = couponCallback;
    }

    /**
     * Clears first, so the rows are exactly the given coupons in the given order.
     */
    public void setData(List<PcenterCouponBean> list){
        couponList.clear ();
        couponList.addAll ( list );
        notifyDataSetChanged ();
    }

    public void addData(List<PcenterCouponBean> list){
        couponList.addAll ( list );
        notifyDataSetChanged ();
    }

    @Override
    public int getCount() {
        return couponList.size ();
    }

    @Override
    public PcenterCouponBean getItem(int position) {
        return couponList.get ( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PcenterCouponBean coupon = couponList.get ( position );
        OrderPayCouponHolder holder ;
        if (convertView==null){
            holder = new OrderPayCouponHolder ();
            convertView = layoutInflater.inflate (  XTInflaterUtils.getLayout ( mContext, "xt_adapter_order_coupon" ), null);
            holder.rootLayout = convertView.findViewById ( XTInflaterUtils.getId ( mContext, "xt_root_layout" ) );
            holder.tvCouponName = convertView.findViewById ( XTInflaterUtils.getId ( mContext, "xt_tv_coupon_name" ) );
            holder.ivCheckTag = convertView.findViewById ( XTInflaterUtils.getId ( mContext, "xt_iv_check_tag" ) );

            convertView.setTag ( holder );
        }else {
            holder = (OrderPayCouponHolder) convertView.getTag ();
        }
        // Both branches set color and icon, since a recycled row may still show another coupon's
        // state.
        if (coupon.isSelected ()){
            holder.tvCouponName.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext, "xt_color_forget_password" ) ) );
            holder.ivCheckTag.setImageResource ( XTInflaterUtils.getDrawable ( mContext, "xt_wallet_pay_type_check" ) );
        }else {
            holder.tvCouponName.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext, "xt_color_login_normal" ) ) );
            holder.ivCheckTag.setImageResource ( XTInflaterUtils.getDrawable ( mContext, "xt_wallet_pay_type_normal" ) );
        }
        holder.tvCouponName.setText ( coupon.getName ());

        holder.rootLayout.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Toggles rather than sets, so tapping the chosen coupon again leaves none chosen.
                // Example: A chosen, tapping B makes B true and the loop clears A; tapping B again
                // makes all false.
                boolean selected = coupon.isSelected();
                coupon.setSelected ( !selected );

                for (int j = 0; j < couponList.size ();j++){
                    PcenterCouponBean couponItem = couponList.get ( j);
                    // Compared by reference, so only this exact bean keeps its flag even if
                    // another bean holds equal data.
                    if (couponItem!=coupon){
                        couponItem.setSelected ( false );
                    }
                }
                // The callback gets the adapter's own list, with at most one coupon selected.
                couponCallback.chooseCoupon ( couponList );
            }
        } );

        return convertView;
    }

    public class OrderPayCouponHolder{
        public RelativeLayout rootLayout ;
        public TextView tvCouponName ;
        public ImageView ivCheckTag ;
    }
}
