/*
 * Supplies a list widget with one text row per string in the list given to the constructor. Each
 * getView call inflates a row layout, looked up by name, and sets its text view to the string at
 * that position.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.List;

public class WalletDescriptionTypeAdapter extends BaseAdapter {
    private List<String> typeList;
    private Context mContext;
    private LayoutInflater inflater = null;

    private ConfigUtils mConfig;


    public WalletDescriptionTypeAdapter() {
        super();
    }

    public WalletDescriptionTypeAdapter(Context mContext, List<String> list) {
        super();
        this.mContext = mContext;
        mConfig = new ConfigUtils(mContext);
        this.typeList = list;
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for any position.
        return typeList == null ? 0 : typeList.size();

    }


    @Override
    public List<String> getItem(int position) {
        return typeList;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout and the text view id are looked up by resource name through XTInflaterUtils.
        // convertView is not reused, so every call builds a new row.
        View view = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_popwind_wallet_type_item"), null);
        String type = typeList.get(position);

        TextView tvType = view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_wallet_type"));
        tvType.setText(type);
        return view;
    }

}
