/*
 * Shows order vouchers as a single-choice list, built the same way as the coupon adapter but with
 * PcenterVoucherBean items and an extra label view. The adapter's own list is replaced by setData
 * or extended by addData, each followed by a refresh. Rows color the label and name and set the
 * check icon from the voucher's stored selected flag, and show the balance followed by a fixed
 * suffix. A row tap toggles that voucher, clears the others and passes the list to the callback.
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

import com.ixtalor.paysdk.bean.pay.PcenterVoucherBean;
import com.ixtalor.paysdk.callback.ChooseCouponCallback;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderPayVoucherAdapter extends BaseAdapter {
    private static String TAG = "OrderPayVoucherAdapter";

    /**
     * Owned here; callers' lists are copied into it, and the click handler walks it to keep a
     * single selection.
     */
    private List<PcenterVoucherBean> voucherList = new ArrayList<> ();
    private LayoutInflater layoutInflater ;
    private Context mContext ;

    /**
     * Uses the same ChooseCouponCallback type as the coupon adapter; it must be set before a row
     * is tapped, since onClick calls it directly.
     */
    private ChooseCouponCallback couponCallback ;

    public OrderPayVoucherAdapter(Context context) {
        voucherList.clear ();

        mContext = context;
        layoutInflater = LayoutInflater.from ( context );
    }

    public void setCouponCallback(ChooseCouponCallback couponCallback) {
        this.couponCallback = couponCallback;
    }

    /**
     * Replaces the rows; a null list makes addAll throw NullPointerException.
     */
    public void setData(List<PcenterVoucherBean> list){
        voucherList.clear ();
        voucherList.addAll ( list );
        notifyDataSetChanged ();
    }

    public void addData(List<PcenterVoucherBean> list){
        voucherList.addAll ( list );
        notifyDataSetChanged ();
    }

    @Override
    public int getCount() {
        return voucherList.size ();
    }

    @Override
    public PcenterVoucherBean getItem(int position) {
        return voucherList.get ( position );
    }

    /**
     * The id equals the position, so it is not stable across data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PcenterVoucherBean voucher = voucherList.get ( position );
        OrderPayVoucherHolder holder ;
        if (convertView==null){
            holder = new OrderPayVoucherHolder ();
            convertView = layoutInflater.inflate (  XTInflaterUtils.getLayout ( mContext, "xt_adapter_order_voucher" ), null);
            holder.rootLayout = convertView.findViewById ( XTInflaterUtils.getId ( mContext, "xt_root_layout" ) );
            holder.tvLabel = convertView.findViewById ( XTInflaterUtils.getId ( mContext, "xt_text_view" ) );
            holder.tvVoucherName = convertView.findViewById ( XTInflaterUtils.getId ( mContext, "xt_tv_voucher_name" ) );
            holder.ivCheckTag = convertView.findViewById ( XTInflaterUtils.getId ( mContext, "xt_iv_check_tag" ) );

            convertView.setTag ( holder );
        }else {
            holder = (OrderPayVoucherHolder) convertView.getTag ();
        }
        // Label and name take the same color in each branch, and one branch runs on every bind, so
        // a recycled row drops its old look.
        if (voucher.isSelected ()){
            holder.tvLabel.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext, "xt_color_forget_password" ) ) );
            holder.tvVoucherName.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext, "xt_color_forget_password" ) ) );
            holder.ivCheckTag.setImageResource ( XTInflaterUtils.getDrawable ( mContext, "xt_wallet_pay_type_check" ) );
        }else {
            holder.tvLabel.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext, "xt_color_login_normal" ) ) );
            holder.tvVoucherName.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext, "xt_color_login_normal" ) ) );
            holder.ivCheckTag.setImageResource ( XTInflaterUtils.getDrawable ( mContext, "xt_wallet_pay_type_normal" ) );
        }
        // The balance is concatenated as-is; a balance of 10 shows as 10 followed by the suffix.
        holder.tvVoucherName.setText (voucher.getBalance ()+"元代金券" );

        holder.rootLayout.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Toggle, then clear the others: at most one voucher stays selected, and tapping
                // the selected one deselects it. Example: vouchers A and B with A selected;
                // tapping B sets B true and the loop sets A false.
                boolean selected = voucher.isSelected();
                voucher.setSelected ( !selected );

                for (int j = 0; j < voucherList.size ();j++){
                    PcenterVoucherBean voucherItem = voucherList.get ( j);
                    if (voucherItem!=voucher){
                        voucherItem.setSelected ( false );
                    }
                }
                // The list handed over is the adapter's own, so the callback sees the updated
                // flags directly.
                couponCallback.chooseCoupon ( voucherList );
            }
        } );

        return convertView;
    }

    public class OrderPayVoucherHolder{
        public RelativeLayout rootLayout ;
        public TextView tvLabel ;
        public TextView tvVoucherName ;
        public ImageView ivCheckTag ;
    }
}
