/*
 * Feeds a list widget with rows built from AdvisoryBean items kept in an internal list. setData
 * replaces that list and addData appends to it, and both call notifyDataSetChanged so the widget
 * asks again for the count and the views. getView inflates the row layout, found by name through
 * XTInflaterUtils, only when no recycled view is passed in. It keeps the child views in an
 * AdvisoryHolder stored as the view's tag, then fills the icon and texts from the bean at that
 * position.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.AdvisoryBean;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvisoryAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: caller lists are copied in element by element, so later changes to
     * them show only after another setData or addData.
     */
    private List<AdvisoryBean> list = new ArrayList<>();

    private LayoutInflater inflater;

    private Context mContext;
    public AdvisoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setData(List<AdvisoryBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }
    public void addData(List<AdvisoryBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AdvisoryBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so after setData replaces the list an id may point to a
        // different item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvisoryBean data = list.get(position);
        AdvisoryHolder holder = null;
        // A null convertView means no recycled row, so the layout is inflated and its children
        // looked up once; otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new AdvisoryHolder();
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_adapter_advisory_list_item"),null);
            holder.ivGameIcon = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_iv_game_icon"));
            holder.tvTitle = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_title"));
            holder.tvContent = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_content"));
            holder.tvGameName = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_game_name"));
            holder.tvLabel = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_tv_label"));
            convertView.setTag(holder);
        }else{
            holder = (AdvisoryHolder) convertView.getTag();
        }
        // Every field is written on each call, because a recycled row still shows the previous
        // item.
        Utils.fillImage(holder.ivGameIcon,data.getCover());
        holder.tvTitle.setText(data.getTitle());
        holder.tvContent.setText(data.getIntroduce());
        holder.tvGameName.setText(data.getGame_name());
        holder.tvLabel.setText(data.getLabel());
        return convertView;
    }
    public class AdvisoryHolder {
        /**
         * 游戏图标
         */
        public ImageView ivGameIcon;

        /**
         * 标题
         */
        public TextView tvTitle;

        /**
         * 内容
         */
        public TextView tvContent;

        /**
         * 游戏名称
         */
        public TextView tvGameName;

        /**
         * 标签
         */
        public TextView tvLabel;

    }
}
