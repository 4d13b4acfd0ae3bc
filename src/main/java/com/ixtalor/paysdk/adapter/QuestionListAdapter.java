/*
 * Lists questions as rows with a title and a description, backed by a list the adapter owns.
 * setData replaces that list's contents, addData appends to it, and each then calls
 * notifyDataSetChanged. getView inflates a row on first use and keeps its views in a
 * QuestionListHolder stored as the tag, then fills both texts from the bean at that position.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.pay.QuestionBean;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

    private static String TAG = "QuestionListAdapter"; // log tag

    private Context mContext;

    private List<QuestionBean> list = new ArrayList<QuestionBean>();

    private LayoutInflater inflater;

    public QuestionListAdapter(Context mContext){

        inflater = LayoutInflater.from( mContext );

        this.mContext = mContext;

    }

    public void setData(List<QuestionBean> list){
        // Clear, then copy: the adapter's list replaces its old contents with the given items and
        // does not keep the caller's list object.
        this.list.clear();
        this.list.addAll( list );

        notifyDataSetChanged();
    }

    public void addData(List<QuestionBean> list){
        // Appends the given questions after the current ones, for example to add the next page.
        this.list.addAll( list );
        notifyDataSetChanged();

    }

    @Override
    public int getCount(){

        // The list is created when the adapter is built and is only cleared or appended to, so it
        // cannot be null here.
        return list.size();
    }

    @Override
    public QuestionBean getItem(int position){

        return list.get( position );
    }

    @Override
    public long getItemId(int position){

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        QuestionBean bean = list.get( position );
        QuestionListHolder holder = null;

        // Inflates and looks up views only when no recycled row is given; otherwise the holder
        // comes from the tag.
        if( convertView == null ){

            holder = new QuestionListHolder();

            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_question_list_item"), null);

            holder.itemLayout = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_root_layout") );

            holder.tvTitle = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_question_list_item_title") );

            holder.tvContent = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_question_list_item_content") );

            convertView.setTag( holder );
        }else{

            holder = (QuestionListHolder) convertView.getTag();
        }

        // Both texts are set on every bind so a reused row shows this position's question.
        holder.tvTitle.setText( bean.getTitle() );
        holder.tvContent.setText( bean.getDescription() );

        return convertView;
    }

    public class QuestionListHolder{

        public LinearLayout itemLayout;

        public TextView tvTitle;

        public TextView tvContent;
    }

}
