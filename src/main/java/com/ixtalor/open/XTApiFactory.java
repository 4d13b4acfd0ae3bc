/*
 * Acts as the game SDK's single entry point, held in one lazily created instance that keeps the
 * current context, the observer callbacks, the dialogs and the parameter map. init must run first:
 * it sets up xUtils and the domain, reports success at once, hides a floating ball and creates the
 * shake listener that onResume and onPause later use. Login, logout, the exit dialog, the notice,
 * the real-name check and the role upload read the login token from LoginUserModel and either
 * start an activity or POST through HttpCom, reporting back through stored callbacks. The
 * lifecycle hooks attach or detach the floating ball depending on the sub-user token, and the
 * device-info methods forward to DeviceManagerUtil.
 */
package com.ixtalor.open;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ixtalor.paysdk.activity.AuthenticationActivity;
import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.bean.model.AntiAddictionModel;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.model.OffLineModel;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.dialog.AuthenticationConfirmDialog;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.dialog.NoticeDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.miui.XmDgModel;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.DeviceManagerUtil;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ShakeUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.view.floating.FloatingMagnetView;
import com.ixtalor.paysdk.view.floating.FloatingView;
import com.ixtalor.paysdk.view.floating.MagnetViewListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Every instance method reads and writes fields of the one shared instance, so values set in one
 * call, such as mContext or exitObsv, are seen by all later calls.
 */
public class XTApiFactory {

    private final static String TAG = "XTApiFactory";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static XTApiFactory instance;
    /**
     * Stored only through initExitFromPersonInfoParams, which ignores null, so once set it cannot
     * be cleared through that setter.
     */
    private XTExitObsv exitObsvPerson;
    /**
     * Stored only through initSwitchSmallCallback, which likewise ignores null.
     */
    private XTExitObsv exitObsvSwitchSmall;

    /**
     * Holds whichever context init or startLogin received last; it is later cast to Activity for
     * the floating ball and used to start MenuActivity and AuthenticationActivity.
     */
    private Context mContext;

    /**
     * onStart and onRestart read this flag to choose between attaching and detaching the floating
     * ball.
     */
    private boolean showMenuActivity = false;

    public boolean isShowMenuActivity() {
        return showMenuActivity;
    }

    public void setShowMenuActivity(boolean showMenuActivity) {
        this.showMenuActivity = showMenuActivity;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Assigned in the constructor, so setParams can write into it without a null check.
     */
    private Map<String, String> map = null;

    /**
     * Each call overwrites the same six keys, so only the latest values are kept; HashMap accepts
     * null values, and they are stored as given.
     */
    public void setParams(String promote_id, String promote_account, String game_id, String game_name, String access_key, String ip_address) {
        map.put("promote_id", promote_id);
        map.put("promote_account", promote_account);
        map.put("game_id", game_id);
        map.put("game_name", game_name);
        map.put("access_key", access_key);
        map.put("ip_address", ip_address);

        // access_key is kept out of the log
        Map<String, String> loggedParams = new HashMap<>(map);
        // Removing the key from the copy only, so the shared map that getMap returns still holds
        // access_key.
        loggedParams.remove("access_key");
        LogUtils.e(TAG, "调用初始化设置参数:  " + loggedParams.toString());
    }

    private XTApiFactory() {
        map = new HashMap<>();
    }

    /**
     * Has no locking, so the first call is best made from a single thread, such as the main
     * thread.
     */
    public static XTApiFactory getInstance() {
        if (null == instance) {
            instance = new XTApiFactory();
        }
        return instance;
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller alter the shared
     * parameters.
     */
    public Map<String, String> getMap() {
        if (map == null) {
            return new HashMap<>();
        }
        return map;
    }

    /**
     * Same as the three-argument init with debug logging turned off.
     */
    public void init(Context context, final XTSDKInitObsv callback) {
        init(context, callback, false);
    }

    /**
     * The context must be an Activity, because getContext() is cast to Activity when the floating
     * ball is detached, and callback must be non-null because it is invoked directly.
     */
    public void init(Context context, final XTSDKInitObsv callback, boolean isDebug) {
        mContext = context;
        // xUtils must be initialised with the Application before its helpers are used, which is
        // why this runs before anything else in init.
        x.Ext.init((Application) mContext.getApplicationContext());//xUtils
        LogUtils.DEBUG = isDebug;
        sdkInitObsv = callback;
        SdkDomain.getInstance().init(mContext);
        XTSDKInitResult result = new XTSDKInitResult();
        // Code 1 is reported unconditionally and synchronously, before the floating ball and shake
        // listener below are set up.
        result.mInitErrCode = 1;
        callback.onInitFinish(result);
        //添加悬浮按钮
        FloatingView.get().add();
        // The ball is created and then immediately detached, so it stays hidden until
        // startFloating attaches it from a lifecycle hook.
        FloatingView.get().detach((Activity)getInstance().getContext());
        FloatingView.get().listener(new MagnetViewListener() {
            @Override
            public void onRemove(FloatingMagnetView magnetView) {
            }

            @Override
            public void onClick(FloatingMagnetView magnetView) {
                // Uses mContext at click time, so if startLogin has since replaced the context,
                // the menu opens from that newer context.
                Intent intent = new Intent(mContext, MenuActivity.class);
                mContext.startActivity(intent);
                LogUtils.d(TAG, "走了悬浮窗按钮的点击事件~");
            }
        });
        // The only place shakeUtils is assigned, so onResume and onPause must not run before init.
        shakeUtils = new ShakeUtils(getInstance().getContext());
        shakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
            @Override
            public void onShake() {
                // A shake hides the floating ball from the activity currently held in mContext.
                FloatingView.get().detach((Activity)getInstance().getContext());
            }
        });
        Log.e(TAG, "调用工厂类初始化方法！");
    }


    private boolean isFirst = true;

    public void initExitFromPersonInfoParams(XTExitObsv exitFromPersonInfo) {
        if (null != exitFromPersonInfo) {
            this.exitObsvPerson = exitFromPersonInfo;
        }
    }

    public void initSwitchSmallCallback(XTExitObsv exitObsv) {
        if (null != exitObsv) {
            this.exitObsvSwitchSmall = exitObsv;
        }
    }

    public XTExitObsv getExitFromPersonInfo() {
        if (null == exitObsvPerson) {
            return null;
        }
        return this.exitObsvPerson;
    }

    public XTExitObsv getSwitchSmallCallback() {
        if (null == exitObsvSwitchSmall) {
            return null;
        }
        return this.exitObsvSwitchSmall;
    }

    protected XTUserObsv mUserObsv;

    /**
     * Stores the callback for getLoginCallback, keeping any earlier one when obsv is null, then
     * replaces mContext before launching TransparencyActivity; a null context leaves all state
     * unchanged.
     */
    public void startLogin(Context context, XTUserObsv obsv) {
        if (null == context) {
            LogUtils.e(TAG, "fun#startlogin context is null");
            return;
        }

        if (null != obsv) {
            mUserObsv = obsv;
        }

        mContext = context;
        Intent intent = new Intent(mContext, TransparencyActivity.class);
        mContext.startActivity(intent);
    }

    public void startLogin(Context context, XTUserObsv obsv, int loginAddit) {
        if (null == context) {
            LogUtils.e(TAG, "fun#startlogin context is null");
            return;
        }

        if (null != obsv) {
            mUserObsv = obsv;
        }

        mContext = context;
        Intent intent = new Intent(mContext, TransparencyActivity.class);
        // The only difference from the two-argument overload: loginAddit is passed to the activity
        // under the "type" extra.
        intent.putExtra("type", loginAddit);
        mContext.startActivity(intent);
    }

    public XTUserObsv getLoginCallback() {
        return mUserObsv;
    }

    /**
     * href, title and content are overwritten by each successful notice response and are then used
     * to build the dialog.
     */
    private String href;
    private String title;
    private String content;
    private NoticeDialog noticeDialog;

    /**
     * 获取游戏公告
     *
     * @param context 上下文
     */
    public void initNotice(final Context context) {
        final Activity activity = (Activity) context;
        Map<String, String> map = new HashMap<>();
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            map.put("token", loginUserModel.getToken());
        }

        HttpCom.POST(NetRequestURL.getGameNotice, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                // The tag echoes the "getGameNotice" string passed with the request, so other
                // responses are ignored.
                if (tag.equals("getGameNotice")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            href = data.optString("href");
                            title = data.optString("title");
                            content = data.optString("content");
                            // The dialog is shown only when href is non-empty; a response with a
                            // title and content but an empty href only logs that there is no
                            // notice.
                            if (!TextUtils.isEmpty(href)) {
                                // The dialog is kept in a field so both listeners can reach it,
                                // and both buttons simply dismiss it.
                                noticeDialog = new NoticeDialog.Builder().setTtile(title).setContent(content).setHerf(href).setOnCancleListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (noticeDialog != null) {
                                            noticeDialog.dismiss();
                                        }
                                    }
                                }).setOnConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (noticeDialog != null) {
                                            noticeDialog.dismiss();
                                        }
                                    }
                                }).show(context, activity.getFragmentManager());
                            } else {
                                LogUtils.e(TAG, "当前游戏暂无公告！");
                            }
                        } else {
                            LogUtils.e(TAG, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failures and cancellations are dropped with no dialog and no log.
            @Override
            public void onFailure(String errMsg, String tag) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {

            }
        }, map, "getGameNotice");
    }

    /**
     * exitObsv is shared by loginout and exitDialog, so this returns whichever callback, possibly
     * null, the later of those two calls stored.
     */
    public XTExitObsv getLogoutCallback() {
        return exitObsv;
    }

    private XTExitObsv exitObsv;

    /**
     * Stores the callback, clearing it when null, before checking the token; without a token only
     * a toast is shown and callback never fires.
     */
    public void loginout(final Context context, final XTExitObsv callback) {
        if (null == context) {
            LogUtils.e(TAG, "fun#loginout context is null");
            return;
        }

        if (null != callback) {
            exitObsv = callback;
        } else {
            exitObsv = null;
            LogUtils.w(TAG, "fun#loginout IGPExitObsv is null");
        }
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", loginUserModel.getToken());
            HttpCom.POST(NetRequestURL.logout, new NetWorkCallback() {

                @Override
                public void onSuccess(String result, String tag) {
                    // On success the floating ball is hidden, then both the main and the sub-user
                    // login data are cleared (through mContext) before result -5 is reported.
                    stopFloating(context);

                    LoginUserModel.getInstance().clearUserLoginInfo(mContext);
                    LoginSubUserModel.getInstance().clearSubUserLoginInfo(mContext);
                    ToastUtil.show(context, "注销成功");

                    XTExitResult exitResult = new XTExitResult();
                    exitResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffSucc;
                    if (callback != null) {
                        callback.onExitFinish(exitResult);
                    }
                }

                @Override
                public void onFailure(String errMsg, String tag) {
                    // A failed request clears no local login data and reports -6.
                    XTExitResult exitResult = new XTExitResult();
                    exitResult.mResultCode = XTExitResult.GPSDKResultCodeOfLogOffFail;
                    if (callback != null) {
                        callback.onExitFinish(exitResult);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex, String tag) {

                }
            }, map, "Logout");
        } else {
            ToastUtil.show(context, "用户未登录");
        }
    }


    private ConfirmDialog confirmDialog;

    /**
     * Stores callback in exitObsv, including null; the context must be an Activity. Cancel reports
     * -3 and confirm reports -2, and both only notify the callback without ending anything here.
     */
    public void exitDialog(final Context context, final XTExitObsv callback) {


        if (null != callback) {
            exitObsv = callback;
            LogUtils.w(TAG, "fun#exitDialog IGPExitObsv is not null");
        } else {
            exitObsv = null;
            LogUtils.w(TAG, "fun#exitDialog IGPExitObsv is null");
        }
        if (null != context) {
            LogUtils.e(TAG, "fun#exitDialog context is not null");
            Activity activity = (Activity) context;
            confirmDialog = new ConfirmDialog.Builder().setTtile("退出游戏").setContent("是否退出游戏").setOnCancleListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    XTExitResult exitResult = new XTExitResult();
                    exitResult.mResultCode = XTExitResult.GPSDKExitResultCodeCloseWindow;
                    if (callback != null) {
                        callback.onExitFinish(exitResult);
                    }
                }
            }).setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }
                    XTExitResult exitResult = new XTExitResult();
                    exitResult.mResultCode = XTExitResult.GPSDKExitResultCodeExitGame;
                    if (callback != null) {
                        callback.onExitFinish(exitResult);
                    }
                }
            }).show(context, activity.getFragmentManager());
        } else {
            LogUtils.e(TAG, "fun#exitDialog context is null");
        }
    }

    /**
     * All payment work, including any callbacks, is delegated to XTPayModel.
     */
    public void startPay(Context context, OrderInfo orderInfo, PayCallback callback) {
        XTPayModel.Instance().pay(context, orderInfo, callback);
    }


    /**
     * 补单
     */
    public void patchOrder(PayCallback callback) {
        XTPayModel.Instance().patchOrder(callback);
    }

    /**
     * 余额充值
     */
    public void balanceRecharge(PayCallback callback) {
        // Calls XTPayModel.patchOrder, exactly as patchOrder does.
        XTPayModel.Instance().patchOrder(callback);
    }


    private XTSDKInitObsv sdkInitObsv;

    /**
     * 实名认证
     */
    AuthenticationConfirmDialog authenticationConfirmDialog;

    /**
     * Recreated on each onDestroy call from mContext.
     */
    private ConfigUtils mConfig;

    /**
     * 游戏公告倒计时
     */
    private AnnounceTimeCallBack announceTimeCallBack;

    /**
     * Stored as given, so passing null clears the callback.
     */
    public void initAnnounceTimeCallBack(final AnnounceTimeCallBack announceTimeCallBack) {
        this.announceTimeCallBack = announceTimeCallBack;

    }

    public AnnounceTimeCallBack getAnnounceTimeCallBack() {
        if (announceTimeCallBack == null) {
            return null;
        }
        return this.announceTimeCallBack;
    }


    /**
     * 上传 用户的游戏信息
     */
    public void setUserPlayInfo(UpdateRoleInfo updateRoleInfo, final Context context) {
        Log.e("登陆成功上传的 userRoleInfo:", updateRoleInfo.toString());
        Map<String, String> map = new HashMap<>();
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        if (loginUserModel != null && loginSubUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken()) && !TextUtils.isEmpty(loginSubUserModel.getToken())) {
            LogUtils.e(TAG, updateRoleInfo.toString());
            map.put("token", loginUserModel.getToken());
            map.put("uid", loginSubUserModel.getUid());
            // Each null getter becomes "", so the server always receives all twelve role keys once
            // the token check passes.
            map.put("serverid", updateRoleInfo.getServerid() == null ? "" : updateRoleInfo.getServerid());
            map.put("servername", updateRoleInfo.getServername() == null ? "" : updateRoleInfo.getServername());
            map.put("roleid", updateRoleInfo.getRoleid() == null ? "" : updateRoleInfo.getRoleid());
            map.put("rolename", updateRoleInfo.getRolename() == null ? "" : updateRoleInfo.getRolename());
            map.put("rolelevel", updateRoleInfo.getRolelevel() == null ? "" : updateRoleInfo.getRolelevel());
            map.put("roleviplevel", updateRoleInfo.getRoleviplevel() == null ? "" : updateRoleInfo.getRoleviplevel());
            map.put("rolegold", updateRoleInfo.getRolegold() == null ? "" : updateRoleInfo.getRolegold());
            map.put("rolediamond", updateRoleInfo.getRolediamond() == null ? "" : updateRoleInfo.getRolediamond());
            map.put("roleprofession", updateRoleInfo.getRoleprofession() == null ? "" : updateRoleInfo.getRoleprofession());
            map.put("reincarnationlevel", updateRoleInfo.getReincarnationlevel() == null ? "" : updateRoleInfo.getReincarnationlevel());
            map.put("combat", updateRoleInfo.getCombat() == null ? "" : updateRoleInfo.getCombat());
            map.put("extend", updateRoleInfo.getExtend() == null ? "" : updateRoleInfo.getExtend());
        }
        HttpCom.POST(NetRequestURL.setUserPlayInfo, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                if (tag.equals("setUserPlayInfo")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        // Both branches log the server's msg, so success and failure differ only
                        // in that text.
                        if (code == 1) {
                            LogUtils.e(TAG, "区服角色信息回传：" + msg);
                        } else {
                            LogUtils.e(TAG, "区服角色信息回传：" + msg);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errMsg, String tag) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {

            }
        }, map, "setUserPlayInfo");
    }

    /**
     * Acts only for a logged-in sub-user: the ball is attached unless the menu is showing, in
     * which case it is detached.
     */
    public void onStart(Context context) {
        LogUtils.i(TAG, "onStart " + getInstance().isShowMenuActivity());
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();

        if (loginSubUserModel != null && !TextUtils.isEmpty(loginSubUserModel.getToken())) {
            if (!getInstance().isShowMenuActivity()) {
                getInstance().startFloating(getInstance().getContext());//添加悬浮球
            } else {
                getInstance().stopFloating(getInstance().getContext());
            }
        }

    }

    /**
     * Same rule as onStart; the context passed here is not actually used, because startFloating
     * and stopFloating always work on getContext().
     */
    public void onRestart(Context context) {
        LogUtils.i(TAG, "onRestart" + getInstance().isShowMenuActivity());
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        if (loginSubUserModel != null && !TextUtils.isEmpty(loginSubUserModel.getToken())) {
            if (!getInstance().isShowMenuActivity()) {
                getInstance().startFloating(context);//添加悬浮球
            } else {
                getInstance().stopFloating(context);
            }

        }
    }


    /**
     * The real-name dialog is dismissed once an idcard is stored. The ball follows only the
     * sub-user token and ignores showMenuActivity, anti-addiction info is requested on every
     * resume, and shakeUtils requires that init has run.
     */
    public void onResume(final Context context) {
        LogUtils.i(TAG, "onResume" + getInstance().isShowMenuActivity());

        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken()) && !TextUtils.isEmpty(loginUserModel.getIdcard())) {
            if (authenticationConfirmDialog != null) {
                authenticationConfirmDialog.dismiss();
            }
        }

        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        if (loginSubUserModel != null && !TextUtils.isEmpty(loginSubUserModel.getToken())) {
            getInstance().startFloating(context);
        } else {
            getInstance().stopFloating(context);
        }
        getInstance().requestAntiAddiction();//请求防沉迷信息;
        shakeUtils.onResume();

    }

    /**
     * 检查实名认证信息
     */
    public void initAuthentication(Context context) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel != null) {
            if (!TextUtils.isEmpty(loginUserModel.getToken())) {
                //检查是否已经实名认证
                checkAuthentication(loginUserModel.getToken(), context);
            }
        }
    }

    /**
     * 检查实名认证信息
     */
    private void checkAuthentication(String token, final Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        HttpCom.POST(NetRequestURL.getAuthenticationStatus, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                if (tag.equals("getAuthenticationStatus")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            int idcardStatus = data.optInt("idcard_status");
                            // isIdcard is true when idcard is empty, so for example
                            // {"idcard_status":1,"idcard":""} leads to showAuthenticationDialog.
                            boolean isIdcard = TextUtils.isEmpty(data.optString("idcard"));
                            if (idcardStatus == 0) {
                                //未开启实名认证
                                LogUtils.e(TAG, "Authentication is off");
                            } else if (idcardStatus == 1 && isIdcard) {
                                //开启实名认证-没有实名认证信息，需要调出实名认证页面;
                                LogUtils.e(TAG, "Authentication is on");
                                showAuthenticationDialog(context);
                            }
                        } else {
                            LogUtils.e(TAG, "getAuthenticationStatus is fail");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "getAuthenticationStatus is Exception");
                    }
                }
            }

            @Override
            public void onFailure(String errMsg, String tag) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {

            }
        }, map, "getAuthenticationStatus");
    }

    /**
     * 显示实名认证弹窗
     */
    private void showAuthenticationDialog(final Context context) {
        LogUtils.e(TAG, "showAuthenticationDialog");

        Activity activity = (Activity) context;

        authenticationConfirmDialog = new AuthenticationConfirmDialog.Builder().setTtile("实名认证").setContent("检测到您未进行实名认证，根据国家针对未成年人保护相关规定，请您进行实名认证后进行游戏！").setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AuthenticationActivity.class));
            }
        }).show(context, activity.getFragmentManager());

    }


    /**
     * Hides the ball and pauses shake detection, the counterpart of onResume.
     */
    public void onPause(Context context) {
        LogUtils.i(TAG, "onPause" + getInstance().isShowMenuActivity());
        getInstance().stopFloating(context);
        shakeUtils.onPause();

    }

    private ShakeUtils shakeUtils;

    /**
     * After hiding the ball, the offline request is sent only when both the main and the sub-user
     * tokens are non-empty.
     */
    public void onStop(Context context) {
        LogUtils.i(TAG, "onStop" + getInstance().isShowMenuActivity());
        getInstance().stopFloating(getInstance().getContext());
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        LoginSubUserModel loginSubUserModel = LoginSubUserModel.getInstance();
        if (loginUserModel != null && loginSubUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken()) && !TextUtils.isEmpty(loginSubUserModel.getToken())) {
            getInstance().offline();
        }

    }

    /**
     * Clears the sub-user login and the saved "user_name" and "password" entries through mContext;
     * the main user's login data is left in place.
     */
    public void onDestroy(Context context) {
        LogUtils.i(TAG, "onDestroy" + getInstance().isShowMenuActivity());
        getInstance().stopFloating(context);

        //清除子账号登录信息;
        LoginSubUserModel.getInstance().clearSubUserLoginInfo(mContext);
        //清除保存的账号和密码;
        mConfig = new ConfigUtils(mContext);
        mConfig.remove("user_name");
        mConfig.remove("password");

    }

    /**
     * 请求防沉迷信息
     */
    public void requestAntiAddiction() {
        // Delegates entirely to AntiAddictionModel; onResume calls this each time the activity
        // resumes.
        AntiAddictionModel.getInstance().requestAntiAddictionInfo();

    }

    /**
     * 掉线询问
     */
    public void offline() {
        // Delegates to OffLineModel; onStop calls it for a fully logged-in user.
        OffLineModel.getInstance().requestOffLine();
    }


    private boolean floatingIsShow = false;


    /**
     * 添加悬浮球
     */
    public void startFloating(final Context context) {
        if (FloatingView.get().getView() != null) {
            LogUtils.i(TAG, "startFloating---悬浮球绑定~~~");
            FloatingView.get().attach((Activity) getInstance().getContext());
        }

    }

    /**
     * 移除悬浮球
     */
    public void stopFloating(final Context context) {
        // Mirrors startFloating: detaches from getContext() and does nothing before init has
        // created the view.
        if (FloatingView.get().getView() != null) {
            FloatingView.get().detach((Activity) getInstance().getContext());
        }

    }

    private XmDgModel model;


    /**
     * These static helpers only forward to DeviceManagerUtil, so their values and any permissions
     * they need come from that class.
     */
    public static final String getRelease() {
        return DeviceManagerUtil.getRelease();
    }

    public static final int getSDK() {
        return DeviceManagerUtil.getSDK();
    }

    public static final String getBrand() {
        return DeviceManagerUtil.getBrand();
    }

    public static final String getModel() {
        return DeviceManagerUtil.getModel();
    }

    public static final String getSerial() {
        return DeviceManagerUtil.getSerial();
    }

    public static final String getFacturer() {
        return DeviceManagerUtil.getFacturer();
    }

    public static final String getProduct() {
        return DeviceManagerUtil.getProduct();
    }

    public static final String getBoard() {
        return DeviceManagerUtil.getBoard();
    }

    public static final String getDevice() {
        return DeviceManagerUtil.getDevice();
    }

    public static boolean isEmulator() {
        return DeviceManagerUtil.isEmulator();
    }

    public static boolean isEmulator2(Context mContext) {
        return DeviceManagerUtil.isEmulator2(mContext);
    }

    public static final String getIMEI(Context mContext) {
        return DeviceManagerUtil.getIMEI(mContext);
    }

    public static final String getMAC(Context mContext) {
        return DeviceManagerUtil.getMAC(mContext);
    }

    public static final String getIDFA(Context mContext) {
        return DeviceManagerUtil.getIDFA(mContext);
    }

    public static final String getVersionName(Context mContext) {
        return DeviceManagerUtil.getVersionName(mContext);
    }

    public static final int getVersionCode(Context mContext) {
        return DeviceManagerUtil.getVersionCode(mContext);
    }

    public static final String getResolution(Activity mContext){
        return DeviceManagerUtil.getResolution(mContext);
    }
}
