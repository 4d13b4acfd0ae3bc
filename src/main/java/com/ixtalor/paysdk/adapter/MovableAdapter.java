/*
 * List adapter for activity entries. It owns its own ArrayList, which setData replaces and addData
 * extends, and each change calls notifyDataSetChanged so the ListView redraws. getView uses the
 * view-holder pattern: a row is inflated once, with the layout and ids looked up by name, and its
 * child views are cached in the tag. Recycled rows only receive new text and images.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.MovableBean;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏活动列表适配器
 */
public class MovableAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<MovableBean> list = new ArrayList<>();

    public MovableAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 替换全部数据（复制，调用方之后对其列表的修改不影响这里）
     */
    public void setData(List<MovableBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 追加一页数据
     */
    public void addData(List<MovableBean> data) {
        // Appends in order, so page 2 rows land after page 1; nothing removes duplicates.
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MovableBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovableBean bean = list.get(position);
        MovableHolder holder;
        if (convertView == null) {
            holder = new MovableHolder();
            // Inflating with a null parent means the row root's layout parameters from XML are not
            // applied.
            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_adapter_movable_list_item"), null);
            holder.ivCover = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_iv_game_icon"));
            holder.tvTitle = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_title"));
            holder.tvContent = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_content"));
            holder.tvGameName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_game_name"));
            holder.tvLabel = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_label"));
            convertView.setTag(holder);
        } else {
            holder = (MovableHolder) convertView.getTag();
        }
        // Every field is set on each call, including for recycled rows, so no value from an
        // earlier position can remain visible.
        Utils.fillImage(holder.ivCover, bean.getCover());
        holder.tvTitle.setText(bean.getTitle());
        holder.tvContent.setText(bean.getIntroduce());
        holder.tvGameName.setText(bean.getGame_name());
        holder.tvLabel.setText(bean.getLabel());
        return convertView;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the adapter; it only caches
     * the row's child views.
     */
    public class MovableHolder {
        //封面
        public ImageView ivCover;
        //标题
        public TextView tvTitle;
        //简介
        public TextView tvContent;
        //游戏名称
        public TextView tvGameName;
        //标签
        public TextView tvLabel;
    }
}
