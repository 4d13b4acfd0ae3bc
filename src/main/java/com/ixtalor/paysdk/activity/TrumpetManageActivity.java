/*
 * Manages the signed-in user's sub-accounts inside a hosting activity. initData posts the login
 * token to fetch the list, mNetWorkCallback routes each reply by its request tag, and
 * analyzeSubListResponse turns the list reply into SubAccountBean rows for the adapter. Delete and
 * registration requests are sent from the adapter callbacks and the list footer, and their success
 * replies call initData again so the list reloads. Edit and add screens run as embedded activities
 * through localActivityManager and are shown in the static frameLayoutGroup, which showFrameLayout
 * and hideFrameLayout toggle. The one-key switch dialog clears the login, reports a switch result
 * and restarts login.
 */
package com.ixtalor.paysdk.activity;

import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTExitObsv;
import com.ixtalor.open.XTExitResult;
import com.ixtalor.paysdk.adapter.PCenterSubListAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.AddSubAccountCallback;
import com.ixtalor.paysdk.callback.SmallManagerDeleteCallback;
import com.ixtalor.paysdk.callback.SmallManagerUpdateCallback;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.DeviceInfoUtils;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class TrumpetManageActivity extends XTBaseActivity {

    private static final String TAG = "TrumpetManageActivity";
    private LinearLayout ll_back;
    private TextView xt_tv_title;
    private TextView cutoverAccount;
    private TextView addAccount;

    private TextView dialogCancle;
    private TextView dialogSubmit;
    private AccountActivity accountContext;
    /**
     * Created with single mode set to true, so the manager keeps only one embedded activity
     * started at a time. onCreate must call dispatchCreate on it before any handler starts an
     * embedded activity.
     */
    private final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    /**
     * Static so that the static hideFrameLayout can reach it from other screens. Each instance's
     * initView overwrites it with that instance's frame.
     */
    private static FrameLayout frameLayoutGroup;
    /**
     * Holds the most recently built switch dialog so that the confirm and cancel listeners can
     * dismiss it.
     */
    private AlertDialog alertDialog;
    private ListView pcenter_sublist;
    private PCenterSubListAdapter pCenterSubListAdapter;
    /**
     * Kept so that its own cancel button and the userPlayDel reply can dismiss it. Each delete tap
     * builds a new one.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_trumpet_manage"));
        localActivityManager.dispatchCreate(savedInstanceState);
        // Order matters: initView creates the adapter and the footer buttons that initListener
        // attaches to, and the reply to initData's request needs the adapter.
        initView();
        initListener();
        initData();

        LogUtils.e(TAG, "onCreate");
    }

    private void initView() {
        ll_back = findViewById(getId("ll_back"));
        xt_tv_title = findViewById(getId("xt_tv_title"));
        pcenter_sublist = findViewById(getId("pcenter_sublist"));
        xt_tv_title.setText("小号管理");

        //获取Frame
        frameLayoutGroup = findViewById(getId("xt_frame_layout_trumpet_manage"));

        //ListView引入一个footview
        View footView = getLayoutInflater().inflate(getLayout("xt_sub_account_footview"), null);

        //获取相对应的控件
        cutoverAccount = footView.findViewById(getId("xt_tv_cutover_sub_account"));
        addAccount = footView.findViewById(getId("xt_tv_add_sub_account"));

        //获取subListAdapter
        pCenterSubListAdapter = new PCenterSubListAdapter(getParent());

        //为listview设置footView
        pcenter_sublist.addFooterView(footView);

        //为ListView设置adapter
        pcenter_sublist.setAdapter(pCenterSubListAdapter);
    }

    private void initListener() {
        //小号管理删除回调
        pCenterSubListAdapter.setSmallManagerDeleteCallback(new SmallManagerDeleteCallback() {
            @Override
            public void deleteSmall(final SubAccountBean subAccountBean) {

                // The confirm button posts the delete request but does not close the dialog. The
                // dialog closes only when the userPlayDel reply reports code 1, or through the
                // cancel button. With no token, the confirm click does nothing.
                confirmDialog = new ConfirmDialog.Builder().setTtile("删除小号").setContent("是否删除当前小号").
                        setOnCancleListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                            }
                        }).setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginUserModel loginUserModel = LoginUserModel.getInstance();
                        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("token", loginUserModel.getToken());
                            params.put("id", subAccountBean.getId() + "");
                            params.put("user_id", subAccountBean.getUser_id() + "");
                            HttpCom.POST(NetRequestURL.userPlayDel, mNetWorkCallback, params, "userPlayDel");
                        }
                    }
                }).show(getParent(), getParent().getFragmentManager());

            }
        });

        //小号管理修改回调
        pCenterSubListAdapter.setSmallManagerUpdateCallback(new SmallManagerUpdateCallback() {
            @Override
            public void updateSmall(SubAccountBean subAccountBean) {
                // Clearing the frame first keeps one embedded view attached at a time. Because
                // every edit reuses the id SmallUpdateActivity, FLAG_ACTIVITY_CLEAR_TOP has the
                // manager replace the earlier instance instead of reusing it, so the new
                // subAccountBean extra reaches a fresh screen.
                frameLayoutGroup.removeAllViews();
                Intent intent = new Intent(TrumpetManageActivity.this, SmallUpdateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("subAccountBean", subAccountBean);
                frameLayoutGroup.addView(localActivityManager.startActivity("SmallUpdateActivity", intent).getDecorView());
                showFrameLayout();
                // Runs after the embedded activity has started, giving that screen a reference
                // back to this instance.
                SmallUpdateActivity.setContext(TrumpetManageActivity.this);
            }

            @Override
            public void doubleClick(SubAccountBean subAccountBean) {

            }
        });

        //添加新小号的监听
        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayoutGroup.removeAllViews();
                Intent intent = new Intent(TrumpetManageActivity.this, SmallAddActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                frameLayoutGroup.addView(localActivityManager.startActivity("SmallAddActivity", intent).getDecorView());
                showFrameLayout();

                SmallAddActivity.setContext(TrumpetManageActivity.this);

            }
        });

        //一键切换的监听
        cutoverAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddSubAccountDialog();
            }
        });

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hides the host's frame layout instead of finishing this activity.
                AccountActivity.hideFrameLayout();
            }
        });
    }

    // 添加小号数据的addSubAccountCallback
    AddSubAccountCallback addSubAccountCallback = new AddSubAccountCallback() {
        @Override
        public void addSubAccountCallback(String name) {
            addSubList(name);
        }
    };

    /**
     * Reloads the list. listAll is cleared only when a token exists, so without one the rows stay
     * as they were. analyzeSubListResponse appends to listAll, so this clear keeps a reload from
     * duplicating rows.
     */
    protected void initData() {

        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            listAll.clear();
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", loginUserModel.getToken());
            HttpCom.POST(NetRequestURL.getSubList, mNetWorkCallback, params, "PersonCenterGetSubList");
        }
    }

    /**
     * Builds a new dialog on every click, against the hosting activity. The window is sized after
     * show(), from the shorter screen side: a 1920x1080 landscape screen gives about 831 wide
     * (1080*0.7*1.1) and 648 high, and a 1080x1920 portrait screen gives about 756 wide and 648
     * high.
     */
    private void showAddSubAccountDialog() {
        View dialogView = View.inflate(this, getLayout("xt_dialog_change_sub_alert_confirm"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
        alertDialog = builder.setView(dialogView).create();

        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager wm = window.getWindowManager();
        Point screenSize = new Point();
        wm.getDefaultDisplay().getSize(screenSize);
        if (screenSize.x >= screenSize.y) {
            window.getAttributes().width = (int) ((screenSize.y) * 0.7f * 1.1);
            window.getAttributes().height = (int) ((screenSize.y) * 0.6f);
        } else {
            window.getAttributes().width = (int) ((screenSize.x) * 0.7f);
            window.getAttributes().height = (int) ((screenSize.x) * 0.6f);
        }
        window.setGravity(Gravity.CENTER);

        dialogSubmit = dialogView.findViewById(getId("xt_alert_dialog_tv_confirm_submit"));
        dialogCancle = dialogView.findViewById(getId("xt_alert_dialog_tv_confirm_cancel"));

        dialogSubmit.setOnClickListener(onConfirmListener);
        dialogCancle.setOnClickListener(onCancleListener);
    }

    /**
     * One callback serves every request here, and onSuccess chooses its handling by the tag passed
     * to HttpCom.POST. A tag that matches none of the three is only logged. Failures and
     * cancellations are also only logged, so the screen does not change in those cases.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);

            //解析小号信息获取成功
            if (tag.equals("PersonCenterGetSubList")) {
                analyzeSubListResponse(result);
            }

            //用户注册小号
            if (tag.equals("PCenterUserPlayRegister")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 when code is missing, which takes the error branch and shows
                    // msg.
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        //刷新小号管理列表
                        //清空listAll数据
                        initData();
                        //刷新界面
                    } else {
                        String msg = jsonObject.optString("msg");
                        ToastUtil.show(TrumpetManageActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "PCenterUserPlayRegister 数据解析异常");
                }
            }

            //删除小号回调
            if (tag.equals("userPlayDel")) {
                try {
                    JSONObject response = new JSONObject(result);
                    int code = response.optInt("code");
                    if (code == 1) {
                        // The confirm dialog stays open until this success reply arrives.
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }

                        // initData clears listAll and fetches again, so the deleted row is gone
                        // once that reply is parsed.
                        initData();
                        ToastUtil.show(TrumpetManageActivity.this, "删除成功");
                    } else {
                        String msg = response.optString("msg");
                        ToastUtil.show(TrumpetManageActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String err, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + err);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };
    /**
     * Registers a new sub-account with the token, a nickname and the device MAC. Nothing is sent
     * without a token. The reply arrives under the tag PCenterUserPlayRegister, and on code 1 it
     * reloads the list.
     */
    private void addSubList(String name) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", loginUserModel.getToken());
            if (name == null || name.equals("")) {
                // A blank name becomes 3011sy plus six digits of the current millisecond count,
                // skipping its last digit: a count ending in 9876543 gives 3011sy987654.
                String time = System.currentTimeMillis() + "";
                String randCode = time.substring(time.length() - 7, time.length() - 1);
                name = "3011" + "sy" + randCode;
                params.put("nickname", name);
            } else {
                params.put("nickname", name);
            }

            String mac = DeviceInfoUtils.getMacDefault(this);
            params.put("mac", mac);
            LogUtils.d(TAG, "获取mac信息：" + mac);
            HttpCom.POST(NetRequestURL.userPlayRegister, mNetWorkCallback, params, "PCenterUserPlayRegister");
        }
    }

    // 点击确认按钮
    private View.OnClickListener onConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (alertDialog != null) {
                alertDialog.dismiss();

                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
                    loginUserModel.clearUserLoginInfo(TrumpetManageActivity.this);
                }

                XTExitObsv lastExitObsv = XTApiFactory.getInstance().getSwitchSmallCallback();

                XTExitResult result = new XTExitResult();
                result.mResultCode = XTExitResult.GPSDKResultCodeOfSwitchSucc;

                lastExitObsv.onExitFinish(result);
                XTApiFactory.getInstance().startLogin(XTApiFactory.getInstance().getContext(), XTApiFactory.getInstance().getLoginCallback());
                finish();
            }

        }
    };

    /**
     * Only closes the dialog; no request is made.
     */
    private View.OnClickListener onCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (alertDialog != null) {
                alertDialog.dismiss();
            }

        }
    };

    /**
     * Shared by initData, which clears it, and analyzeSubListResponse, which appends to it. The
     * adapter is given this same list object.
     */
    List<SubAccountBean> listAll = new ArrayList<>();

    /**
     * 解析获取小号列表的返回数据
     *
     * @param result
     */
    private void analyzeSubListResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            int code = jsonObject.optInt("code");
            if (code == 1) {//表示获取数据成功
                JSONArray subList = jsonObject.optJSONObject("data").optJSONArray("subList");

                // Rows are built only when subList is present and non-empty. The adapter is
                // updated either way, so an empty reply clears the rows it shows.
                if (null != subList && subList.length() > 0) {
                    List<SubAccountBean> list = new ArrayList<>();
                    LogUtils.e(TAG, list.toArray().toString() + "");

                    for (int i = 0; i < subList.length(); i++) {
                        JSONObject item = subList.optJSONObject(i);
                        SubAccountBean subAccountBean = new SubAccountBean();
                        subAccountBean.setGame_id(item.optInt("game_id"));
                        subAccountBean.setNickname(item.optString("nickname"));
                        subAccountBean.setId(item.optInt("id"));
                        subAccountBean.setUser_id(item.optInt("user_id"));
                        subAccountBean.setUid(item.optString("uid"));
                        subAccountBean.setCreatetime(item.optString("createtime"));
                        subAccountBean.setIs_default(item.optInt("is_default"));
                        // Only the first row is marked selected: three rows come out as selected,
                        // unselected, unselected.
                        if (i == 0) {
                            subAccountBean.setIs_selected(true);
                        } else {
                            subAccountBean.setIs_selected(false);
                        }
                        list.add(subAccountBean);
                    }
                    listAll.addAll(list);
                    LogUtils.e(TAG, listAll.size() + "");
                }
                pCenterSubListAdapter.setList(listAll);
            } else {
                String msg = jsonObject.optString("msg");
                ToastUtil.show(this, "获取小号列表失败:" + msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }
    }



    /**
     * Makes the frame visible and clickable so that it receives clicks. Does nothing before
     * initView has set the frame.
     */
    public void showFrameLayout() {
        if (frameLayoutGroup != null) {
            frameLayoutGroup.setVisibility(View.VISIBLE);
            frameLayoutGroup.setClickable(true);
        }
    }

    /**
     * Static so that other screens can close the embedded view. It does nothing before any
     * instance has run initView.
     */
    public static void hideFrameLayout() {
        if (frameLayoutGroup != null) {
            frameLayoutGroup.setVisibility(View.INVISIBLE);
            frameLayoutGroup.setClickable(false);
        }
    }

    /**
     * The lifecycle overrides from here on only call through to the superclass and log.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtils.e(TAG, "onNewIntent");
    }

    @Override
    protected void onStart() {
        super.onStart();

        LogUtils.e(TAG, "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LogUtils.e(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils.e(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtils.e(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.e(TAG, "onDestroy");
    }
}
