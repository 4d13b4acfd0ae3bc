/*
 * Lists recommended games with an icon, name, file size and feature text, plus a link that opens
 * the game's URL. setData keeps the caller's list object itself, so later changes to that list
 * show up at the next redraw. getView inflates a row once and caches its views in a
 * RecommendHolder stored as the tag. Each bind fills the row and attaches a new click listener
 * that captures that position's game.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.RecommendGameBean;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts empty so getCount returns 0 before setData is called; after setData this field refers
     * to the caller's list.
     */
    private List<RecommendGameBean> list = new ArrayList<RecommendGameBean>();

    private LayoutInflater inflater;

    public RecommendAdapter(Context mContext){

        inflater = LayoutInflater.from( mContext );

        this.mContext = mContext;
    }

    public void setData(List<RecommendGameBean> list){

        // Stores the reference without copying; passing null would make getCount throw
        // NullPointerException on the next redraw.
        this.list = list;

        notifyDataSetChanged();
    }

    @Override
    public int getCount(){
        return list.size();
    }

    @Override
    public RecommendGameBean getItem(int position){
        return list.get( position );
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // Declared final so the click listener created below can capture this row's game.
        final RecommendGameBean game = list.get( position );
        RecommendHolder holder = null;

        // Inflation and view lookup happen only for new rows; recycled rows bring their holder
        // back from the tag.
        if( convertView == null ){

            holder = new RecommendHolder();

            convertView = inflater.inflate(XTInflaterUtils.getLayout(mContext,"xt_adapter_recommend_list_item"), null);

            holder.ivGameIcon = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_iv_icon") );

            holder.tvGameName = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_tv_game_name") );

            holder.tvGameSize = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_tv_game_size") );

            holder.tvGameSynopsis = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_tv_game_synopsis") );

            holder.tvToInfo = convertView.findViewById( XTInflaterUtils.getId(mContext,"xt_tv_to_info") );

            convertView.setTag( holder );

        }
        else{

            holder = (RecommendHolder) convertView.getTag();
        }

        Utils.fillImage( holder.ivGameIcon, game.getIcon() );

        holder.tvGameName.setText( game.getName() );

        holder.tvGameSize.setText( game.getFilesize() );

        holder.tvGameSynopsis.setText( game.getFeatures() );

        // A new listener is set on every bind because a recycled row would otherwise open the URL
        // of whichever game it showed before.
        holder.tvToInfo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                String url = game.getUrl();

                // This is com.ixtalor.paysdk.utils.TextUtils, not the platform class. When it
                // reports the URL empty, the tap does nothing.
                if( !TextUtils.isEmpty( url ) ){

                    Intent intent = new Intent();
                    // The URL goes to whatever app can view it.
                    intent.setAction( Intent.ACTION_VIEW );
                    Uri content_url = Uri.parse( url );
                    intent.setData( content_url );
                    mContext.startActivity( intent );

                }
            }
        });

        return convertView;
    }

    public class RecommendHolder{
        public ImageView ivGameIcon;

        public TextView tvGameName;

        public TextView tvGameSize;

        public TextView tvGameSynopsis;

        public TextView tvToInfo;
    }

}
