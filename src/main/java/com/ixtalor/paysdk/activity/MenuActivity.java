/*
 * Hosts a side menu whose five radio buttons each embed a different child activity in one
 * FrameLayout, using LocalActivityManager. The account page is embedded at creation. The host
 * forwards create, resume, pause, stop and destroy to the manager so the embedded activity follows
 * its lifecycle. A flag on XTApiFactory is set true on create and false on destroy. Button heights
 * are sized from the window for the current orientation, and tapping the empty area finishes the
 * menu.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.view.MCenterRadioButton;

public class MenuActivity extends XTBaseActivity {
    /**
     * In single mode the manager keeps only one embedded activity running at a time.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    private RadioGroup radioGroup;
    private MCenterRadioButton rbAccount;
    private MCenterRadioButton rbMessage;
    private MCenterRadioButton rbGame;
    private MCenterRadioButton rbWaiter;
    private MCenterRadioButton rbWelfare;
    private FrameLayout frameLayout;
    /**
     * 点击空白区域关闭窗口
     */
    private View viewCloseMenu;
    private TextView tvNickname;
    private static String TAG = "MenuActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayout("xt_activity_menu"));
        overridePendingTransition(getAnim("xt_activity_open"), getAnim("xt_activity_close_right"));
        initView();
        XTApiFactory.getInstance().setShowMenuActivity(true);
        // The manager must receive dispatchCreate before any startActivity call on it.
        localActivityManager.dispatchCreate(savedInstanceState);
        frameLayout.removeAllViews();
        Intent intent1 = new Intent(MenuActivity.this, AccountActivity.class);
        // "Module1" is the same id the account tab uses later, so selecting that tab targets this
        // same slot.
        frameLayout.addView(localActivityManager.startActivity("Module1", intent1).getDecorView());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            //设置导航栏颜色
            window.setNavigationBarColor(Color.TRANSPARENT);
            // setSystemUiVisibility replaces the decor view's whole flag set rather than adding to
            // it.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cast requires the currently embedded activity to be an AccountActivity; results are
        // forwarded only to it.
        AccountActivity accountActivity = (AccountActivity) localActivityManager.getCurrentActivity();
        accountActivity.handleActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        radioGroup = findViewById(getId("xt_rg_menu"));
        rbAccount = findViewById(getId("xt_rb_account"));
        rbMessage = findViewById(getId("xt_rb_message"));
        rbGame = findViewById(getId("xt_rb_game"));
        rbWelfare = findViewById(getId("xt_rb_welfare"));
        rbWaiter = findViewById(getId("xt_rb_waiter"));
        frameLayout = findViewById(getId("xt_fl_activity_menu"));
        tvNickname = findViewById(getId("xt_tv_nick_name"));
        viewCloseMenu = findViewById(getId("view_close_menu"));
        // Each button gets one fifth of the window side along the menu: for example, a 1080-pixel
        // side gives 216.
        int orientation = getResources().getConfiguration().orientation;
        // Landscape sizes the buttons from the window height and portrait from the width; any
        // other orientation value keeps the heights from the XML.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRLHeightHorizontal(rbAccount);
            setRLHeightHorizontal(rbMessage);
            setRLHeightHorizontal(rbGame);
            setRLHeightHorizontal(rbWaiter);
            setRLHeightHorizontal(rbWelfare);
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRLHeightVertical(rbAccount);
            setRLHeightVertical(rbMessage);
            setRLHeightVertical(rbGame);
            setRLHeightVertical(rbWaiter);
            setRLHeightVertical(rbWelfare);
        }
        viewCloseMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the menu goes through the finish override below, which applies the
                // close animation.
                finish();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab clears the frame, starts its activity under its own fixed id, and shows
                // that activity's decor view. With FLAG_ACTIVITY_CLEAR_TOP, an existing activity
                // under the same id is destroyed and a fresh one is started.
                if (checkedId == getId("xt_rb_account")) {
                    frameLayout.removeAllViews();
                    Intent intent = new Intent(MenuActivity.this, AccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    frameLayout.addView(localActivityManager.startActivity("Module1", intent).getDecorView());
                } else if (checkedId == getId("xt_rb_message")) {
                    frameLayout.removeAllViews();
                    // Every tab except account calls WalletActivity.dismissPopwind before it
                    // switches.
                    WalletActivity.dismissPopwind();
                    Intent intent = new Intent(MenuActivity.this, MessageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    frameLayout.addView(localActivityManager.startActivity("Module2", intent).getDecorView());
                } else if (checkedId == getId("xt_rb_game")) {
                    frameLayout.removeAllViews();
                    WalletActivity.dismissPopwind();
                    Intent intent = new Intent(MenuActivity.this, GameActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    frameLayout.addView(localActivityManager.startActivity("Module3", intent).getDecorView());
                } else if (checkedId == getId("xt_rb_waiter")) {
                    frameLayout.removeAllViews();
                    WalletActivity.dismissPopwind();
                    Intent intent = new Intent(MenuActivity.this, CustomerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    frameLayout.addView(localActivityManager.startActivity("Module4", intent).getDecorView());
                } else if (checkedId == getId("xt_rb_welfare")) {
                    frameLayout.removeAllViews();
                    WalletActivity.dismissPopwind();
                    Intent intent = new Intent(MenuActivity.this, WelfareActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    frameLayout.addView(localActivityManager.startActivity("Module5", intent).getDecorView());
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The close animation is applied after super.finish(); 0 means no enter animation for the
        // screen underneath.
        overridePendingTransition(0, getAnim("xt_activity_close"));
    }

    private void setRLHeightVertical(MCenterRadioButton radioButton) {
        ViewGroup.LayoutParams params = radioButton.getLayoutParams();
        // Integer division drops the remainder, so a width of 1084 also gives 216.
        params.height = Utils.getWindowWidth(MenuActivity.this) / 5;
        Log.e("params.heightVertical", Utils.getWindowWidth(this) / 5 + "");
        radioButton.setLayoutParams(params);
    }

    private void setRLHeightHorizontal(MCenterRadioButton radioButton) {
        ViewGroup.LayoutParams params = radioButton.getLayoutParams();
        params.height = Utils.getWindowHeight(MenuActivity.this) / 5;
        Log.e("params.heightHorizontal", Utils.getWindowHeight(this) / 5 + "");
        radioButton.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the embedded activity along with the host.
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing isFinishing() tells the manager whether the host is pausing because it is
        // finishing.
        localActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The embedded activities are destroyed first, and then the menu-shown flag is cleared.
        localActivityManager.dispatchDestroy(isFinishing());
        XTApiFactory.getInstance().setShowMenuActivity(false);
    }

    //隐藏系统导航栏
    private void hideSystemNavigationBar() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


}
