/*
 * Hosts a step-by-step flow for setting or changing a level-2 password, keeping the values the
 * steps collect (verification code, phone, password and token) in public fields that its fragments
 * can read and write. The boolean intent extra "flag" picks the start: true gives the change title
 * and opens SetLevel2PwdThreeFragment, false gives the set title and opens
 * SetLevel2PwdFirstFragment. Fragments then move the flow with setNumberPages, which hides the
 * keyboard and swaps the fragment in the container. The back row hides the host frame through a
 * static AccountActivity call.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.fragment.SetLevel2PwdFirstFragment;
import com.ixtalor.paysdk.fragment.SetLevel2PwdThreeFragment;
import com.ixtalor.paysdk.fragment.SetLevel2PwdTwoFragment;

/**
 * 设置二级密码
 */

public class SetLevel2PwdActivity extends XTBaseActivity {
    public AccountActivity accountContext;
    /**
     * code, phone, level2pwd and tokens live on the activity, so they outlast the fragments, which
     * each step replaces with new instances.
     */
    public String code;// 验证码
    public String phone;// 手机号
    public String level2pwd;// 二级密码
    public String tokens;// 令牌
    /**
     * Kept from onCreate; setNumberPages begins a new local transaction, since a
     * FragmentTransaction can be committed only once.
     */
    private FragmentTransaction transaction;
    /**
     * Both branches of onCreate assign this, and setNumberPages reads it, so setNumberPages works
     * only after onCreate has run.
     */
    private FragmentManager manager;
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    /**
     * true：修改安全密码 || false：设置安全密码
     */
    private boolean flag;
    private static final String TAG = SetLevel2PwdActivity.class.getSimpleName();

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTokens() {
        return tokens;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_set_level2_pwd"));

        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));

        Intent intent = getIntent();
        // A missing extra reads as false, so the set-password flow is the default.
        flag = intent.getBooleanExtra("flag", false);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.hideFrameLayout();
            }
        });
        if (flag) {
            xt_tv_title.setText("修改安全密码");
            manager = getFragmentManager();
            transaction = manager.beginTransaction();
            // The change flow starts at SetLevel2PwdThreeFragment, which setNumberPages cannot
            // open; replace removes whatever the container held.
            transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdThreeFragment());
            transaction.commit();
        } else {
            xt_tv_title.setText("设置安全密码");
            // 默认创建第一个fragment：FirstFragment
            manager = getFragmentManager();
            transaction = manager.beginTransaction();
            transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdFirstFragment());
            transaction.commit();
        }
    }

    /**
     * 管理fragment的显示和顺序
     *
     * @param index：要显示的fragment顺序：第一个值为0
     */
    public void setNumberPages(int index) {
        //隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Passing the decor view's token closes the keyboard whichever field had focus; when no
        // manager is returned, this step is skipped.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        FragmentTransaction transaction = manager.beginTransaction();
        // Only 0 and 1 are handled; any other index commits an empty transaction and the current
        // fragment stays shown.
        switch (index) {
            case 0:// 创建第一个fragment：SetLevel2PwdFirstFragment
                transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdFirstFragment());
                break;
            case 1:// 创建第二个fragment：SetLevel2PwdTwoFragment
                transaction.replace(getId("frameLayout_set_level2_pwd"), new SetLevel2PwdTwoFragment());
                break;
        }
        transaction.commit();
    }
}
