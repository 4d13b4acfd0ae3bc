/*
 * Binds a list of spend orders to rows of an AdapterView. The adapter keeps its own list, which
 * setData replaces and addData extends, and each call refreshes the view. getView inflates a row
 * only when no recycled view is given, caches its five TextViews in a SpendOrderHolder tag, then
 * fills them from the order at that position: number, trimmed creation time, first goods name, a
 * status label with colors, and the amount. Tapping the order number copies it to the clipboard
 * and shows a toast.
 */
package com.ixtalor.paysdk.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.SpendOrderBean;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private static String TAG = "OrderListAdapter";
    private Context mContext ;
    private LayoutInflater layoutInflater ;
    /**
     * Owned by the adapter: setData and addData copy element references into it, so the caller's
     * own list object is not kept.
     */
    private List<SpendOrderBean> list = new ArrayList<> ();

    public OrderListAdapter(Context context) {
        this.list.clear ();
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from ( mContext );
    }

    /**
     * Clears before copying, so the rows become exactly the given orders; a null argument makes
     * addAll throw NullPointerException.
     */
    public void setData(List<SpendOrderBean> list){
        this.list.clear ();
        this.list.addAll ( list );
        notifyDataSetChanged ();
    }

    /**
     * Appends after the current rows without clearing; duplicates are not filtered, so an order
     * passed twice shows twice.
     */
    public void addData(List<SpendOrderBean> list){
        this.list.addAll ( list );
        notifyDataSetChanged ();
    }
    @Override
    public int getCount() {
        return list.size ();
    }

    @Override
    public SpendOrderBean getItem(int position) {
        return list.get ( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SpendOrderBean order = list.get ( position );
        SpendOrderHolder holder ;
        // A null convertView means there is no row to reuse: inflate one and look up its views
        // once, keeping them in the tag so recycled rows skip findViewById.
        if (convertView==null){
            holder = new SpendOrderHolder ();
            convertView = layoutInflater.inflate ( XTInflaterUtils.getLayout ( mContext, "xt_order_list_item"),null);
            holder.orderId = convertView.findViewById ( XTInflaterUtils.getId (mContext,"xt_tv_spend_order_id") );
            holder.orderCreateTime = convertView.findViewById ( XTInflaterUtils.getId (mContext,"xt_tv_spend_order_create_time") );
            holder.orderCommName = convertView.findViewById ( XTInflaterUtils.getId (mContext,"xt_tv_spend_order_comm_name") );
            holder.orderStates = convertView.findViewById ( XTInflaterUtils.getId (mContext,"xt_tv_spend_order_status") );
            holder.orderAmount = convertView.findViewById ( XTInflaterUtils.getId (mContext,"xt_tv_spend_order_amount") );
            convertView.setTag ( holder );
        }else {
            holder = (SpendOrderHolder) convertView.getTag ();
        }

        holder.orderId.setText ( "订单号："+order.getOrdernumber () );
        // Drops the last three characters of the creation time, so a 19-character value shows its
        // first 16; the value needs at least three characters or substring throws.
        holder.orderCreateTime.setText ( order.getCreatetime ().substring ( 0,order.getCreatetime ().length ()-3 ) );
        // Only the first goods entry's name is shown, so the order must carry at least one goods
        // entry.
        holder.orderCommName.setText ( "购买游戏内"+order.getOrder_goods ().get ( 0 ).getName ()+"商品" );
        // Statuses 0 and 2 color both the label and the amount with the theme color; 1 and 4 use
        // the two grey colors.
        switch (order.getStatus ()){
            case 0:
                holder.orderStates.setText ( "待支付" );
                //设置字体颜色
                holder.orderStates.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext,"xt_color_theme"  ) ) );
                holder.orderAmount.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext,"xt_color_theme"  ) ) );
                break;
            case 1:
                holder.orderStates.setText ( "交易成功" );
                //设置字体颜色
                holder.orderStates.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext,"xt_color_zi_hui2" ) ) );
                holder.orderAmount.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext,"xt_color_zi_hui" ) ) );
                break;
            case 2:
                holder.orderStates.setText ( "交易失败" );
                //设置字体颜色
                holder.orderStates.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext,"xt_color_theme"  ) ) );
                holder.orderAmount.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext,"xt_color_theme"  ) ) );
                break;
            case 4:
                holder.orderStates.setText ( "交易关闭" );
                //设置字体颜色
                holder.orderStates.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext,"xt_color_zi_hui2" ) ) );
                holder.orderAmount.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext,"xt_color_zi_hui" ) ) );
                break;
        }
        // The amount gets a leading minus sign, e.g. an orderamount of 6 shows as -6.
        holder.orderAmount.setText ( "-"+order.getOrderamount () );
        // The listener is set on every bind, not only at inflation, so a recycled row copies the
        // order it now shows instead of the one it was first built for.
        holder.orderId.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService ( Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", order.getOrdernumber ());
                cmb.setPrimaryClip(clipData);
                ToastUtil.show ( mContext,"复制成功" );
            }
        } );
        return convertView;
    }


    public class SpendOrderHolder{
        public TextView orderId ;
        public TextView orderCreateTime ;
        public TextView orderCommName ;
        public TextView orderStates ;
        public TextView orderAmount ;

    }
}
