/*
 * Shows a list of feedback entries, each row giving the message, its creation time and a replied
 * or unreplied badge. Callers fill the adapter with setData to replace its entries or addData to
 * append to them, and both notify the list so it redraws. getView then binds each entry into a row
 * whose child views are cached in a FeedBackListHolder kept as the row's tag, so recycled rows
 * skip the view lookups.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.FeedBackBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：反馈列表适配器
 */

public class FeedBackAdapter extends BaseAdapter {
    private static String TAG = "FeedBackAdapter";
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * The adapter's own list, never reassigned: setData and addData copy element references into
     * it, so later changes to the caller's list show only after another call.
     */
    private List<FeedBackBean> feedbackList = new ArrayList<>();


    public FeedBackAdapter(Context context){
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The list passed in must not be null, because addAll throws on null; an empty list clears the
     * view.
     */
    public void setData(List<FeedBackBean> list){
        feedbackList.clear();
        feedbackList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing entries, keeping their positions, so rows already shown keep
     * their index.
     */
    public void addData(List<FeedBackBean> list){
        feedbackList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (feedbackList == null){
            return 0;
        }
        return feedbackList.size();
    }

    @Override
    public Object getItem(int i) {
        return feedbackList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Child views are looked up only when a row is first inflated; a recycled convertView
        // brings its holder back from the tag, which is why every field below is set on each bind.
        FeedBackListHolder holder = null;
        FeedBackBean item = feedbackList.get(position);
        if (convertView == null){
            holder = new FeedBackListHolder();
            convertView = layoutInflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_feedback_list_item"),null);
            holder.message = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_feedback_tv_message"));
            holder.status = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_feedback_tv_status"));
            holder.time = convertView.findViewById(XTInflaterUtils.getId(mContext,"xt_feedback_tv_time"));
            convertView.setTag(holder);
        }else{
            holder = (FeedBackListHolder) convertView.getTag();
        }
        holder.message.setText(item.getMessage());
        holder.time.setText(item.getCreatetime());

        // An is_read of 1 greys the message text; any other value paints it black, so a recycled
        // row never keeps the previous entry's colour.
        if (item.getIs_read() == 1){
            holder.message.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_zi_hui4")));
        }else{
            holder.message.setTextColor(mContext.getResources().getColor(XTInflaterUtils.getColor(mContext,"xt_color_zi_black")));
        }
        // A status of 1 shows "已回复" with the reply background; any other value shows "未回复" with
        // the unreplied one.
        if (item.getStatus() == 1){
            holder.status.setText("已回复");
            holder.status.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_feedback_reply"));
        }else{
            holder.status.setText("未回复");
            holder.status.setBackgroundResource(XTInflaterUtils.getDrawable(mContext,"xt_feedback_unreply"));
        }
        return convertView;
    }

    /**
     * 反馈列表ViewHolder
     */
    public class FeedBackListHolder {
        public TextView message;//信息
        public TextView status;//是否回复
        public TextView time;//时间
    }
}
