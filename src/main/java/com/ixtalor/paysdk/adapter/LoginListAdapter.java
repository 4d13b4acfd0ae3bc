/*
 * Lists saved login accounts by username, each row with a close icon that deletes that account
 * from the stored login record. The adapter shows the caller's list directly. A deletion rereads
 * the stored record, drops the tapped username, rebuilds the caller's list from what is left,
 * redraws and saves the record back. Rows are inflated fresh on each getView call, with no view
 * reuse.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.UserInfoListBean;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类说明：登录账号记录 adapter
 */

public class LoginListAdapter extends BaseAdapter {
    private LayoutInflater inflater ;
    private Context mContext;
    private List<UserInfoListBean> accountList ;

    private ConfigUtils mConfig;
    public LoginListAdapter() {
        super();
    }

    /**
     * accountList is the caller's list and is changed in place when an entry is removed.
     */
    public LoginListAdapter(Context context, List<UserInfoListBean> accountList) {
        super();
        this.mContext = context;
        mConfig = new ConfigUtils(context);
        this.accountList = accountList ;
        this.inflater = LayoutInflater.from(context) ;
    }


    public int getCount() {
        // Counts zero when the no-argument constructor left accountList null.
        return accountList == null ? 0 : accountList.size();
    }

    public List<UserInfoListBean> getItem(int position) {
        return accountList;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView( int position,View convertView, ViewGroup parent) {
        // The row layout is reused for both account and phone records; only its text and close
        // icon are bound here.
        View itemview = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_popwind_login_record_item"), null);
        final UserInfoListBean userInfo = accountList.get(position);
        ImageView ivClose = itemview.findViewById(XTInflaterUtils.getId(mContext, "iv_close"));
        final TextView tvLoginName = itemview.findViewById(XTInflaterUtils.getId(mContext, "tv_login_account"));
        tvLoginName.setText(userInfo.getUsername());

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭
                //删掉这条数据  保存
                Map<String, String> maps = Utils.getLoginRecord(mConfig);
                //删除指定元素key和value均删除
                maps.remove(tvLoginName.getText().toString().trim());
                //刷新页面
                if (maps != null) {
                    // The caller's list is emptied and refilled from the stored map, so its order
                    // follows the map's key iteration and any entry not in the stored record drops
                    // out of view.
                    accountList.clear();
                    Set<String> keys = maps.keySet();
                    for (String key : keys) {
                        //遍历map中的key
                        String value = maps.get(key);
                        UserInfoListBean record = new UserInfoListBean();
                        record.setUsername(key);
                        // Each rebuilt record pairs the map key as username with its value as
                        // password.
                        record.setPassword(value);
                        accountList.add(record);
                    }
                    notifyDataSetChanged();
                }
                //保存数据
                Utils.saveLoginRecord(mConfig, maps);
            }
        });
        return itemview;
    }
}
