/*
 * Lists sub accounts with per-row controls for selecting a row, deleting, updating, and toggling
 * which account is the default. Row selection is local: a tap marks one account selected and
 * redraws. Delete and update taps are passed to callbacks set from outside. A default tap flips
 * the account's is_default flag at once, shows a progress dialog and posts the change through
 * setTransfer; mNetWorkCallback then either clears the other accounts' default flag or flips the
 * tapped one back. mAccountBean carries the tapped account from the request to its response.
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

import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.SmallManagerDeleteCallback;
import com.ixtalor.paysdk.callback.SmallManagerUpdateCallback;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.ProgressUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PCenterSubListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Filled only through setList, which copies the given elements; the click handlers and network
     * callback walk and change the beans in it.
     */
    private List<SubAccountBean> list = new ArrayList<>();
    /**
     * Shown when the default icon is tapped and closed in the network callback.
     */
    private ProgressUtils mProgressUtils;
    /**
     * Last account sent by setTransfer; the response handlers read it, so it is assigned before
     * the request is posted.
     */
    private SubAccountBean mAccountBean;
    private SmallManagerUpdateCallback smallManagerUpdateCallback;
    private SmallManagerDeleteCallback smallManagerDeleteCallback;

    /**
     * Both callbacks must be set before the matching icon is tapped, since the click handlers call
     * them without a null check.
     */
    public void setSmallManagerDeleteCallback(SmallManagerDeleteCallback smallManagerDeleteCallback) {
        this.smallManagerDeleteCallback = smallManagerDeleteCallback;
    }

    public void setSmallManagerUpdateCallback(SmallManagerUpdateCallback smallManagerUpdateCallback) {
        this.smallManagerUpdateCallback = smallManagerUpdateCallback;
    }

    public PCenterSubListAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from ( context );
        mProgressUtils = new ProgressUtils ( context );
    }

    /**
     * Replaces the rows with the given accounts and refreshes; a null list makes addAll throw.
     */
    public void setList(List<SubAccountBean> list) {
        this.list.clear ();
        this.list.addAll ( list );
        notifyDataSetChanged ();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size ();
    }

    @Override
    public List<SubAccountBean> getItem(int position) {
        return list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SubAccountBean subAccount = list.get ( position );
        SmallHolder holder;
        // Inflates and caches views only for a new row; recycled rows take their holder from the
        // tag.
        if (convertView == null) {
            holder = new SmallHolder ();
            convertView = inflater.inflate ( XTInflaterUtils.getLayout ( mContext,"xt_sub_account_item" ), null );
            holder.rootLayout = convertView.findViewById ( XTInflaterUtils.getId ( mContext,"xt_root_layout" ) );
            holder.tvAccount = convertView.findViewById ( XTInflaterUtils.getId ( mContext,"xt_tv_sub_account_name" ) );
            holder.ivDefault = convertView.findViewById ( XTInflaterUtils.getId ( mContext,"xt_iv_default" ) );
            holder.ivDelete = convertView.findViewById ( XTInflaterUtils.getId ( mContext,"xt_iv_delete" ) );
            holder.ivUpdate = convertView.findViewById ( XTInflaterUtils.getId ( mContext,"xt_iv_update" ) );
            convertView.setTag ( holder );
        } else {
            holder = (SmallHolder) convertView.getTag ();
        }
        holder.tvAccount.setText ( subAccount.getNickname () );
        // Each bind sets background, text color and both icons in either state, so a recycled row
        // never keeps another account's look.
        if (subAccount.isIs_selected ()) {
            holder.rootLayout.setBackground ( mContext.getResources ().getDrawable ( XTInflaterUtils.getDrawable ( mContext,"xt_small_select_bg_select" ) ) );
            holder.tvAccount.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext,"xt_color_theme" ) ) );
            holder.ivDelete.setImageResource ( XTInflaterUtils.getDrawable ( mContext,"xt_small_delete_check" ) );
            holder.ivUpdate.setImageResource ( XTInflaterUtils.getDrawable ( mContext,"xt_small_updata_check" ) );
        } else {
            holder.rootLayout.setBackground ( mContext.getResources ().getDrawable ( XTInflaterUtils.getDrawable ( mContext,"xt_small_select_bg_normal" ) ) );
            holder.tvAccount.setTextColor ( mContext.getResources ().getColor ( XTInflaterUtils.getColor ( mContext,"xt_color_login_normal" ) ) );
            holder.ivDelete.setImageResource ( XTInflaterUtils.getDrawable ( mContext,"xt_small_delete_normal" ) );
            holder.ivUpdate.setImageResource ( XTInflaterUtils.getDrawable ( mContext,"xt_small_updata_normal" ) );
        }
        // An is_default of 1 shows the checked icon; any other value shows the normal one.
        if (subAccount.getIs_default () == 1) {
            holder.ivDefault.setImageResource ( XTInflaterUtils.getDrawable ( mContext,"xt_wallet_pay_type_checke" ) );
        } else {
            holder.ivDefault.setImageResource ( XTInflaterUtils.getDrawable ( mContext,"xt_smail_normal" ) );
        }
        // Delete and update only report the account to their callbacks; the list is not changed
        // here.
        holder.ivDelete.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                smallManagerDeleteCallback.deleteSmall ( subAccount );
            }
        } );
        holder.ivUpdate.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                smallManagerUpdateCallback.updateSmall ( subAccount );
            }
        } );
        holder.ivDefault.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the request so the loop below sees the new state; a
                // rejected or failed request undoes it through flipBack.
                mProgressUtils.showProgressDialog ();
                if (subAccount.getIs_default () == 1) {
                    subAccount.setIs_default ( 0 );
                } else {
                    subAccount.setIs_default ( 1 );
                }

                // is_all is 1 only when no sub account remains marked as default
                int isAll = 1;
                // Example: three accounts where only the tapped one was 1; after the flip none is
                // 1 and isAll stays 1. If the tapped one goes from 0 to 1, the loop finds it and
                // isAll becomes 0.
                for (int k = 0; k < list.size (); k++) {
                    if (list.get ( k ).getIs_default () == 1) {
                        isAll = 0;
                    }
                }
                setTransfer ( subAccount, isAll );
            }
        } );
        holder.rootLayout.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Tapping an already selected row does nothing. Otherwise every other account is
                // unselected, leaving exactly one selected, and the whole list is redrawn.
                if (!subAccount.isIs_selected ()) {
                    subAccount.setIs_selected ( true );
                    for (int j = 0; j < list.size (); j++) {
                        SubAccountBean bean = list.get ( j );
                        if (bean != subAccount) {
                            bean.setIs_selected ( false );
                        }
                    }
                    PCenterSubListAdapter.this.notifyDataSetChanged ();
                }
            }
        } );
        return convertView;
    }

    /**
     * Sends the token, the account id and isAll as strings; with no LoginUserModel instance or an
     * empty token nothing is posted.
     */
    private void setTransfer(SubAccountBean accountBean, int isAll) {
        mAccountBean = accountBean;
        LoginUserModel userModel = LoginUserModel.getInstance ();
        if (userModel != null && !TextUtils.isEmpty ( userModel.getToken () )) {
            Map<String, String> params = new HashMap<> ();
            params.put ( "token", userModel.getToken () );
            params.put ( "id", accountBean.getId () + "" );
            params.put ( "is_all", isAll + "" );
            // This tag is what onSuccess compares against to recognise the response.
            HttpCom.POST ( NetRequestURL.userPlayTransfer, mNetWorkCallback, params, "userPlayTransfer" );
        }
    }

    /**
     * The tapped account's default flag back as it was, when the server did not take the change.
     */
    private void flipBack() {
        mAccountBean.setIs_default ( mAccountBean.getIs_default () == 1 ? 0 : 1 );
        notifyDataSetChanged ();
    }

    /**
     * Receives the result of setTransfer's POST and settles the flag changed by the default tap.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback () {
        @Override
        public void onSuccess(String response, String tag) {
            // Only the matching tag is handled; the dialog is closed and the JSON read only inside
            // this branch.
            if (tag.equals ( "userPlayTransfer" )) {
                mProgressUtils.closeProgressDialog ();
                try {
                    JSONObject jsonObject = new JSONObject ( response );
                    // Code 1 keeps the tapped account's new flag and sets every other account to
                    // 0, so at most one account is default. Example: A was default and B is tapped
                    // to 1; on success A becomes 0 and B stays 1.
                    if (jsonObject.optInt ( "code" ) == 1) {
                        for (int i = 0; i < list.size (); i++) {
                            SubAccountBean bean = list.get ( i );

                            if (bean != mAccountBean) {
                                bean.setIs_default ( 0 );
                            }
                        }
                        notifyDataSetChanged ();
                    } else {
                        // Any other code shows the server's msg and flips the tapped account back.
                        flipBack ();
                        ToastUtil.show ( mContext, jsonObject.optString ( "msg" ) );
                    }
                } catch (JSONException e) {
                    e.printStackTrace ();
                }
            }
        }

        @Override
        public void onFailure(String msg, String tag) {
            // Failure and cancel dismiss the dialog and flip the tapped account back.
            mProgressUtils.closeProgressDialog ();
            flipBack ();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            mProgressUtils.closeProgressDialog ();
            flipBack ();
        }
    };

    /**
     * Views of one row, kept as its tag so rebinding skips the lookups.
     */
    public class SmallHolder {
        public RelativeLayout rootLayout;
        public TextView tvAccount;
        public ImageView ivDefault;
        public ImageView ivDelete;
        public ImageView ivUpdate;
    }
}
