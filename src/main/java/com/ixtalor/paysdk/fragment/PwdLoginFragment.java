/*
 * Shows an account-and-password login form for the SDK. onCreateView inflates the layout, builds a
 * ConfigUtils from the host activity, finds the views, attaches click handlers and pre-fills the
 * account from the stored login record. Taps on login and forgot-password go to a callback and a
 * listener that the host must supply through the two setters before the user can tap them. The
 * history icon toggles a dropdown of stored accounts, and isShowPopwind and popWnd are shared
 * between the icon handler, the popup's dismiss listener and dismissPopWnd.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.LoginListAdapter;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.UserInfoListBean;
import com.ixtalor.paysdk.callback.PlatforLoginCallback;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**-----------
 * 密码登录
 * ----------*/
public class PwdLoginFragment extends XTBaseFragment {

    public ConfigUtils mConfig;
    private EditText xtEditAccount;
    private ImageView xtRecordIcon;
    private EditText xtEditPassword;
    private ImageView xtLookPwdIcon;
    private TextView xtPwdRule;//密码规则
    private TextView xtForgetPassword;//忘记密码
    private TextView xtLogin;//登录
    /**
     * Tracks whether the history dropdown is open; the icon handler sets it and the popup's
     * dismiss listener clears it.
     */
    private boolean isShowPopwind = false;
    /**
     * A new PopupWindow is created each time the dropdown opens; this stays null until the
     * dropdown is first shown.
     */
    private PopupWindow popWnd;
    private Context mContext;
    private PlatforLoginCallback mLoginCallback;
    private View.OnClickListener mForgmentPwdClick;
    private static String TAG = "PwdLoginFragment";

    /**
     * mContext is used for the config, the popup and the eye icons. onCreateView takes it from the
     * host, so a fragment the system rebuilt through the no-argument constructor has it too.
     */
    @SuppressLint("ValidFragment")
    public PwdLoginFragment(Context context) {
        this.mContext = context;
    }

    public PwdLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_pwd_login"),container,false);
        mContext = getActivity();
        // Must be built before initData and before any popup opens, because both read the stored
        // login record through it.
        mConfig = new ConfigUtils(mContext);
        // Views have to be found first, because initListener attaches handlers to them and
        // initData writes into the text fields.
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        xtEditAccount = view.findViewById(getId("xt_edit_account"));
        xtRecordIcon = view.findViewById(getId("xt_rl_record_icon"));
        xtEditPassword = view.findViewById(getId("xt_edit_password"));
        xtLookPwdIcon = view.findViewById(getId("xt_rl_look_pwd_icon"));

        xtPwdRule = view.findViewById(getId("xt_pwd_rule"));
        xtForgetPassword = view.findViewById(getId("xt_forget_password"));
        xtLogin = view.findViewById(getId("xt_tv_login"));
    }

    private void initListener() {
        //查看历史登录账号记录
        xtRecordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.w(TAG, "查看历史登录账号记录");
                // Only closes the popup here; the dismiss listener also clears isShowPopwind, so
                // after a close by item tap or dismissPopWnd the next icon tap opens the popup
                // again.
                if (isShowPopwind) {
                    if (popWnd != null) {
                        popWnd.dismiss();
                    }
                    isShowPopwind = false;
                } else {
                    showPopWind();
                    isShowPopwind = true;
                }
            }
        });
        //显示密码或隐藏密码
        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPasswordEye(xtEditPassword);
            }
        });
        //账号登录
        xtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = xtEditAccount.getText().toString().trim();
                String pwd = xtEditPassword.getText().toString().trim();
                // Both fields are trimmed, so "  alice " is sent as "alice"; mLoginCallback is
                // used with no null check, so setLoginCallback has to have been called first.
                mLoginCallback.platformLogin(userName,pwd,false);
            }
        });
        //忘记密码
        xtForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise, setForgmentPwdClick must have run before the user can tap this link.
                mForgmentPwdClick.onClick(v);
            }
        });
    }

    /**
     * @Desc:初始化数据动作
     */
    private void initData() {
        Map<String, String> map = Utils.getLoginRecord(mConfig);
        if(map != null && !map.isEmpty()){
            // Takes whichever username the returned map yields first; with several stored accounts
            // the choice depends on that map's iteration order.
            String userName = map.keySet().iterator().next();
            String pwd = map.get(userName);
            if(!TextUtils.isEmpty(userName)){
                xtEditAccount.setText(userName);
            }
            // A stored password only leads to the field being cleared, so the user always types
            // the password.
            if(!TextUtils.isEmpty(pwd)){
                xtEditPassword.setText("");//密码不自动填充
            }
        }
    }

    public void setLoginCallback(final PlatforLoginCallback mLoginCallback) {
        this.mLoginCallback = mLoginCallback;
    }

    public void setForgmentPwdClick(View.OnClickListener mForgmentPwdClick) {
        this.mForgmentPwdClick = mForgmentPwdClick;
    }

    private void showPopWind() {
        View view = LayoutInflater.from(mContext).inflate(
                getLayout("xt_popwind_login_record"), null);
        ListView listView = view.findViewById(getId("list"));
        setUserIDList(listView);

        // The cast requires the account field's parent to be a LinearLayout in the layout; the
        // popup matches that row's width and drops 10 pixels below it.
        LinearLayout parent = (LinearLayout) xtEditAccount.getParent();
        popWnd = new PopupWindow(mContext);
        popWnd.setContentView(view);
        popWnd.setWidth(parent.getWidth());
        popWnd.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popWnd.setOutsideTouchable(false);
        // An empty drawable gives the popup a non-null background.
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.showAsDropDown(parent,0,10);
        // Fires on every way the popup closes, which keeps isShowPopwind in step with what is on
        // screen.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopwind = false;
            }
        });
    }

    private void setUserIDList(ListView listView) {
        Map<String, String> map = Utils.getLoginRecord(mConfig);
        final List<UserInfoListBean> userList = new ArrayList<>();

        // A null record yields an empty list, so the dropdown opens with no rows.
        if(map != null){
            Set<String> keySet = map.keySet();
            for (String username : keySet) {
                UserInfoListBean userInfoListBean = new UserInfoListBean();
                userInfoListBean.setUsername(username);
                userInfoListBean.setPassword(map.get(username));
                userList.add(userInfoListBean);
            }
        }


        LoginListAdapter adapter = new LoginListAdapter(mContext, userList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list that was handed to the adapter, so the tapped row
                // maps to its bean.
                UserInfoListBean user = userList.get(position);
                String username = user.getUsername();
                xtEditAccount.setText(username);
                xtEditPassword.setText("");//密码不自动填充
                // Dismissing here triggers the dismiss listener, which resets isShowPopwind.
                popWnd.dismiss();
            }
        });
    }

    private void setPasswordEye(EditText myEditText) {
        // Compares against the exact combination TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x01 | 0x90 = 0x91); any other value, including
        // one with extra flags, falls into the else branch and reveals the text.
        if (myEditText.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType
                .TYPE_CLASS_TEXT)) {
            myEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(
                    getDrawable("xt_password_unlook")));

        } else {
            myEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType
                    .TYPE_CLASS_TEXT);
            xtLookPwdIcon.setImageDrawable(mContext.getResources().getDrawable(
                    getDrawable("xt_password_look")));
        }
        // Changing the input type can move the cursor, so it is put back after the last character.
        myEditText.setSelection(myEditText.getText().toString().length());
    }

    /**
     * @Desc: 隐藏更多账号登录
     */
    public void dismissPopWnd() {
        // Does nothing if the dropdown was never opened.
        if(popWnd!=null){
            popWnd.dismiss();
        }
    }
}
