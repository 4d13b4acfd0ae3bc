/*
 * Binds transaction beans to rows showing a game icon, name, server, synopsis, cumulative payment
 * and price. setData replaces the adapter's own copy of the items and addData appends to it; each
 * then calls notifyDataSetChanged. getView recycles row views through a holder stored in the view
 * tag and refills the icon and texts on every bind.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.TransactionBean;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends BaseAdapter {

    private static String TAG = "TransactionAdapter";

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<TransactionBean> list = new ArrayList<TransactionBean>();

    public TransactionAdapter(Context context) {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the items into the adapter's own list and drops earlier ones, so later edits to the
     * caller's list are not seen. A null argument makes addAll throw.
     */
    public void setData(List<TransactionBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing. For example, 20 rows plus a page of 10 gives 30.
     */
    public void addData(List<TransactionBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public TransactionBean getItem(int position) {
        // Throws for a position outside 0 to size-1, as List.get does.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so a given item's id changes when earlier rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransactionBean bean = list.get(position);

        TransactionHolder holder = null;

        // Only a missing convertView costs an inflate and the child lookups; a recycled row gets
        // its holder back from the tag.
        if(convertView == null) {
            holder = new TransactionHolder();

            convertView = layoutInflater.inflate(
                    XTInflaterUtils.getLayout(mContext, "xt_adapter_transaction"), null
            );

            //游戏图标
            holder.ivGameIcon = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_iv_game_icon")
            );
            //标签区域
            holder.ivTag = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_iv_tag")
            );
            //游戏名称
            holder.tvGameName = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_tv_game_name")
            );
            //服务器
            holder.tvServer = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_tv_server")
            );
            //简述
            holder.tvSynopsis = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_tv_synopsis")
            );

            //累计消费
            holder.tvCumulativeConsumption = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_tv_cumulative_consumption")
            );
            //价格
            holder.tvPrice = convertView.findViewById(
                    XTInflaterUtils.getId(mContext, "xt_tv_price")
            );
            convertView.setTag(holder);

        } else {
            holder = (TransactionHolder) convertView.getTag();
        }
        //游戏图标
        Utils.fillImage(holder.ivGameIcon, bean.getIcon());
        //游戏名称
        holder.tvGameName.setText(bean.getGame_name());
        //服务器
        holder.tvServer.setText("区服:" + bean.getGame_server());
        //简述
        holder.tvSynopsis.setText("简述:" + bean.getFeatures());
        //累计消费
        holder.tvCumulativeConsumption.setText("\uffe5" + bean.getPayamount());
        //价格
        holder.tvPrice.setText(bean.getPrice());

        // The icon and every text are rewritten on each bind, so a recycled row keeps no text from
        // its earlier item.
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    public class TransactionHolder {
        //游戏图标
        public ImageView ivGameIcon;
        //标签区域
        public ImageView ivTag;
        //游戏名称
        public TextView tvGameName;
        //服务器
        public TextView tvServer;
        //简述
        public TextView tvSynopsis;
        //累计消费
        public TextView tvCumulativeConsumption;
        //价格
        public TextView tvPrice;
    }
}
