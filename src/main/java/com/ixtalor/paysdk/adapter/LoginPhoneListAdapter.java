/*
 * Lists saved login phone numbers, each row with a close icon that deletes that number. A deletion
 * removes the tapped number from the stored phone record and from the caller's list, redraws, then
 * saves the reduced record. Rows are inflated fresh on every getView call.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.List;

/**
 * 类说明：手机号登录记录 adapter
 */

public class LoginPhoneListAdapter extends BaseAdapter {
    private LayoutInflater inflater ;
    private Context mContext;
    private List<String> phones ;

    private ConfigUtils mConfig;
    public LoginPhoneListAdapter() {
        super();
    }
    /**
     * phones is the caller's list. Removals change it in place.
     */
    public LoginPhoneListAdapter(Context context, List<String> phones) {
        super();
        this.mContext = context;
        mConfig = new ConfigUtils(context);
        this.phones = phones ;
        this.inflater = LayoutInflater.from(context) ;
    }
    public int getCount() {
        // Counts zero when the no-argument constructor left phones null.
        return phones == null ? 0 : phones.size();
    }
    public List<String> getItem(int position) {
        return phones;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView( int position,View convertView, ViewGroup parent) {
        View itemview = inflater.inflate(XTInflaterUtils.getLayout(mContext, "xt_popwind_login_record_item"), null);
        final String phone = phones.get(position);
        ImageView ivClose = itemview.findViewById(XTInflaterUtils.getId(mContext, "iv_close"));
        final TextView tvLoginName = itemview.findViewById(XTInflaterUtils.getId(mContext, "tv_login_account"));

        tvLoginName.setText(phone);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭
                //删掉这条数据  保存
                List<String> phoneList = Utils.getPhoneLoginRecord(mConfig);
                String phoneNum = tvLoginName.getText().toString().trim();
                // List.remove(Object) drops only the first equal entry, so a number stored twice
                // still leaves one copy in the record and in the shown list; the match uses the
                // row's trimmed text.
                phoneList.remove(phoneNum);
                //刷新页面
                phones.remove(phoneNum);
                notifyDataSetChanged();
                //保存数据
                Utils.savePhoneLoginRecord(mConfig, phoneList);
            }
        });
        return itemview;
    }
}
