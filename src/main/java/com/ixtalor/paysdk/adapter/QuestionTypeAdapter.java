/*
 * Shows question categories as rows with an icon and a name. The adapter holds its own list:
 * setData clears and refills it, addData appends, and both then call notifyDataSetChanged. getView
 * inflates a row once, caches its views in a QuestionTypeHolder stored as the view's tag, and
 * loads the icon and sets the name for each position.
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

import com.ixtalor.paysdk.bean.QuestionTypeBean;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionTypeAdapter extends BaseAdapter {

    private Context mContext;

    private List<QuestionTypeBean> list = new ArrayList<QuestionTypeBean>();

    private LayoutInflater inflater;

    public QuestionTypeAdapter(Context mContext){

        inflater = LayoutInflater.from( mContext );

        this.mContext = mContext;
    }

    public void setData(List<QuestionTypeBean> list){
        // Clearing before adding makes this a full replace; the items are copied into the
        // adapter's own list.
        this.list.clear();
        this.list.addAll( list );

        notifyDataSetChanged();
    }

    public void addData(List<QuestionTypeBean> list){

        // Extends the current list with the given items and does not skip items that are already
        // present.
        this.list.addAll( list );

        notifyDataSetChanged();

    }

    @Override
    public int getCount(){

        // The list starts empty and is never set to null, so this is 0 before the first setData.
        return list.size();
    }

    @Override
    public QuestionTypeBean getItem(int position){

        return list.get( position );
    }

    @Override
    public long getItemId(int position){

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        QuestionTypeBean bean = list.get( position );
        QuestionTypeHolder holder = null;

        // A fresh row is inflated only when the ListView has none to recycle; reused rows keep
        // their holder in the tag.
        if( convertView == null ){

            holder = new QuestionTypeHolder();

            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_question_type_item"), null);

            holder.itemLayout = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_question_item_rl") );

            holder.ivIcon = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_question_item_icon") );

            holder.tvName = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_question_item_name") );

            convertView.setTag( holder );
        }else{

            holder = (QuestionTypeHolder) convertView.getTag();
        }

        // The icon is loaded on every bind, whatever the URL, so a reused row gets this category's
        // image.
        Utils.fillImage( holder.ivIcon, bean.getIcon() );
        holder.tvName.setText( bean.getName() );

        return convertView;
    }

    public class QuestionTypeHolder{
        public RelativeLayout itemLayout;

        public ImageView ivIcon;

        public TextView tvName;
    }
}
