/*
 * A phone-number login form with a code field, a send-code button, a login button and a drop-down
 * of phone numbers used before. Both buttons pass their input to callbacks the host sets through
 * the two setters, so those must be set before the user can tap. type comes from the constructor,
 * or from the arguments under KEY_TYPE, and is passed to the verification-code callback. The
 * record icon opens or closes a popup built from Utils.getPhoneLoginRecord, and isShowPopwind,
 * which the popup's dismiss listener also resets, tracks whether it is open.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.ixtalor.paysdk.adapter.LoginPhoneListAdapter;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.callback.GetVerificationCodeCallback;
import com.ixtalor.paysdk.callback.PhoneLoginCallback;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.Utils;

import java.util.Collections;
import java.util.List;

public class PhoneLoginFragment extends XTBaseFragment {
    private static String TAG = "PhoneLoginFragment";
    /**
     * When the system recreates this fragment it uses the empty constructor, so type set here is
     * not restored; onCreateView takes mContext from the host. type can also arrive through the
     * arguments under KEY_TYPE.
     */
    @SuppressLint("ValidFragment")
    public PhoneLoginFragment(Context mContext,String type){
        this.mContext=mContext;
        this.type = type;
    }
    public PhoneLoginFragment(){

    }

    private Context mContext;
    /**账号输入框*/
    private EditText xtEditPhone;
    /**历史登录记录*/
    private ImageView xtRecordIcon;
    /**验证码输入*/
    private EditText xtEditCode;
    /**发送验证码*/
    private TextView xtSendCode;
    /**立即登录*/
    private TextView xtLogin;
    /**
     * Read in initData from the arguments whenever a Bundle exists. Bundle.getString returns null
     * for a missing key, which then replaces the constructor value.
     */
    private String type;
    /**
     * Null until setPhoneLoginCallback is called, and the login click calls it without a check.
     */
    private PhoneLoginCallback mPhoneLoginCallback;
    private GetVerificationCodeCallback mGetVerificationCodeCallback;
    /**
     * Built anew each time showPopWind runs, and null until the first time.
     */
    private PopupWindow popWnd;
    private static final String KEY_TYPE = "type";
    public ConfigUtils mConfig;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_phone_login"), container, false);
        // The host activity, also when the system rebuilt this fragment through the empty constructor.
        mContext = getActivity();
        // Created before initData, which reads the stored phone records from it.
        mConfig = new ConfigUtils(mContext);
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        xtEditPhone = view.findViewById(getId("xt_edit_phone"));
        xtRecordIcon =  view.findViewById(getId("xt_rl_record_icon"));
        xtEditCode =  view.findViewById(getId("xt_edit_verification_code"));
        xtSendCode = view.findViewById(getId("xt_send_code"));
        xtLogin = view.findViewById(getId("xt_tv_login"));
    }

    private void initListener() {
        xtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed and passed on even when empty. Checking them is left to
                // the callback.
                String phone = xtEditPhone.getText().toString().trim();
                String code = xtEditCode.getText().toString().trim();
                mPhoneLoginCallback.phoneLoglin(phone,code);

            }
        });
        xtSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phone = xtEditPhone.getText().toString().trim();
                // The send-code view itself is passed along with type, and the phone number is not
                // checked here.
                mGetVerificationCodeCallback.verificationCodeCallback("",phone,xtSendCode,type);

            }
        });
        xtRecordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查看登录历史记录
                LogUtils.w(TAG,"查看手机号登录历史记录");
                // isShowPopwind decides whether this tap opens or closes the popup. The dismiss
                // listener also clears it, so closing the popup another way lets the next tap open
                // it again.
                if (isShowPopwind){
                    if (popWnd!=null)
                    popWnd.dismiss();
                    isShowPopwind = false;
                }else {
                    showPopWind();
                    isShowPopwind = true;
                }

            }
        });
    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments!=null){
            type = arguments.getString(KEY_TYPE);
        }
        // Records are reversed and the first one is used, so the entry last in storage fills the
        // field. Example: stored [a, b, c] shows c.
        List<String> list = Utils.getPhoneLoginRecord(mConfig);
        if (list != null && list.size() > 0) {
            // 获取最近登录的手机号码，并显示在输入框上
            Collections.reverse(list);
            String phone = list.get(0);
            if (!TextUtils.isEmpty(phone)) {
                xtEditPhone.setText(phone);
            }
        }
    }
    public void setPhoneLoginCallback(PhoneLoginCallback callback){
        this.mPhoneLoginCallback =callback;
    }
    public void setGetVerificationCodeCallback(GetVerificationCodeCallback callback){
        this.mGetVerificationCodeCallback =callback;
    }
    private boolean isShowPopwind =false;
    private void showPopWind() {
        View popupView = LayoutInflater.from(mContext).inflate(getLayout("xt_popwind_login_record"), null);
        ListView listView = popupView.findViewById(getId("list"));
        setUserIDList(listView);
        // The phone field's direct parent must be a LinearLayout, or the cast throws
        // ClassCastException. The popup takes that parent's width and drops 10 pixels below it.
        final LinearLayout parent = (LinearLayout) xtEditPhone.getParent();
        popWnd = new PopupWindow(mContext);
        popWnd.setContentView(popupView);
        popWnd.setWidth(parent.getWidth());
        popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWnd.setOutsideTouchable(false);
        popWnd.setBackgroundDrawable(new BitmapDrawable());
        popWnd.showAsDropDown(parent,0,10);
        // Resets the toggle however the popup closes, whether by a row pick or by dismissPopWnd.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPopwind = false;
            }
        });
    }

    private void setUserIDList(ListView listView) {
        // Read again each time and reversed the same way as in initData, so row position 0 is the
        // same number that prefilled the field. With no records, no adapter is set and the popup
        // opens empty.
        final List<String> records = Utils.getPhoneLoginRecord(mConfig);
        if (records != null && records.size() > 0) {
            Collections.reverse(records);
            LoginPhoneListAdapter adapter = new LoginPhoneListAdapter(mContext, records);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String phone = records.get(position);
                    xtEditPhone.setText(phone);
                    // Dismissing here runs the dismiss listener, which clears isShowPopwind.
                    popWnd.dismiss();
                }
            });
        }
    }
    /**
     * Lets the host close the popup. It does nothing if no popup has been created, and otherwise
     * the dismiss listener clears isShowPopwind.
     */
    public void dismissPopWnd(){
        if(popWnd!=null){
            popWnd.dismiss();
        }
    }
}
