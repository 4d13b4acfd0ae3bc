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
    private List<String> stuList;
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
        this.stuList = list;
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return stuList == null ? 0 : stuList.size();

    }


    @Override
    public List<String> getItem(int position) {
        return stuList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        View view = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_popwind_wallet_type_item"), null);
        String stu = stuList.get(arg0);

        TextView physics = view.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_wallet_type"));
        physics.setText(stu);
        return view;
    }

}
