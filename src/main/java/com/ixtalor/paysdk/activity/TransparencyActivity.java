/*
 * Runs the SDK's login flow inside a transparent activity that only hosts a chain of dialogs. On
 * creation it shows either the login dialog or, when a saved account and token allow it, an
 * auto-login dialog that requests the sub-account list after three seconds. Password login,
 * phone-code login, registration and the companion app's broadcast all end in getSubAccountData.
 * The "GetSubList" reply to that call either logs straight into the default sub-account, shows the
 * sub-account list, or creates a sub-account. Network replies are routed by their tag string
 * through shared NetWorkCallback fields, and results reach the game through XTApiFactory's login
 * callback, after which the activity finishes. Shared state lives in mConfig, the LoginUserModel
 * and LoginSubUserModel singletons, and the fields holding the current dialogs, the countdown
 * timer and the canClick gate.
 */
package com.ixtalor.paysdk.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.ChannelAndGameInfo;
import com.ixtalor.paysdk.callback.AddSubAccountCallback;
import com.ixtalor.paysdk.callback.ChangeAccountCallback;
import com.ixtalor.paysdk.callback.CheckVerificationCodeCallback;
import com.ixtalor.paysdk.callback.ForgetPasswordCallback;
import com.ixtalor.paysdk.callback.GetVerificationCodeCallback;
import com.ixtalor.paysdk.callback.PhoneLoginCallback;
import com.ixtalor.paysdk.callback.PlatforLoginCallback;
import com.ixtalor.paysdk.callback.PlatforRegisterCallback;
import com.ixtalor.paysdk.callback.SettingPasswordCallback;
import com.ixtalor.paysdk.dialog.AddSubAccountDialog;
import com.ixtalor.paysdk.dialog.AutoLoginDialog;
import com.ixtalor.paysdk.dialog.ForgetPasswordDialog;
import com.ixtalor.paysdk.dialog.LoginDialog;
import com.ixtalor.paysdk.dialog.PhoneRegisterDialog;
import com.ixtalor.paysdk.dialog.PlatformRegisterDialog;
import com.ixtalor.paysdk.dialog.SetPhoneRegisterPasswordDialog;
import com.ixtalor.paysdk.dialog.SettingPasswordDialog;
import com.ixtalor.paysdk.dialog.SubAccountDialog;
import com.ixtalor.paysdk.dialog.VerificationCodeDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.CrashHandler;
import com.ixtalor.paysdk.utils.DeviceInfoUtils;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.PermissionsUtils;
import com.ixtalor.paysdk.utils.ProgressUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.VerificationCountDownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Uses mConfig and a getString(String) helper that returns a resource id; neither is declared
 * here, so both come from XTBaseActivity.
 */
public class TransparencyActivity extends XTBaseActivity {

    public static final String TAG = "TransparencyActivity";
    /**
     * Each dialog field holds the latest instance that was built. Nothing in this class sets these
     * fields back to null, so a non-null value only means the dialog was shown at some point, not
     * that it is visible now; handlers therefore null-check before calling dismiss.
     */
    private LoginDialog loginDialog;
    private ForgetPasswordDialog forgetPasswordDialog;
    private VerificationCodeDialog verificationCodeDialog;
    private PlatformRegisterDialog registerDialog;
    private PhoneRegisterDialog phoneRegisterDialog;
    private SetPhoneRegisterPasswordDialog setPasswordDialog;
    private SubAccountDialog subAccountDialog;
    private AddSubAccountDialog addSubAccountDialog;
    private SettingPasswordDialog settingPasswordDialog;
    /**
     * Holds the account key of the first entry in the saved login record, set by showLoginDialog.
     * It is passed to the reset-password dialog as the account and stays empty when no record
     * exists.
     */
    private String oneKey = "";
    /**
     * Static handle to the most recently created instance, assigned at the start of onCreate.
     */
    public static TransparencyActivity transparencyActivity;
    private AuthReceiver mReceiver;
    /**
     * Gate for requesting SMS codes. sendCode sets it to false before posting. It becomes true
     * again when analyzeSendCodeResponse handles the reply, when a countdown finishes, or when
     * backLoginClick or a successful reset stops the timer.
     */
    private Boolean canClick = true;//是否点击 默认可以点击
    /**
     * Spinner for password and phone login; mNetLoginCallback closes it on success, failure and
     * cancel, and a denied phone-login permission closes it too.
     */
    private ProgressUtils progressUtils;
    private AutoLoginDialog autoLoginDialog;//自动登录窗口

    /**
     * The static handle and progressUtils are set before initAutoLogin, because the dialogs it
     * opens wire in callbacks that use progressUtils as soon as the user acts.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparencyActivity = this;
        progressUtils = new ProgressUtils(this);
        //判断是否已经登录,是否有记录
        initAutoLogin();

        // 注册接收授权结果的广播接收器
        mReceiver = new AuthReceiver();
        // Only the single authorization action is accepted; AuthReceiver reads the token and user
        // fields from that broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xt3011.gameapp.authorization");
        // Android 13+ needs the receiver marked exported: the broadcast comes from the companion app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            // Versions before Android 13 take no export flag, so the two-argument form is used.
            registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * 判断是否已经登录,是否有记录
     */
    private void initAutoLogin() {
        //设备配置
        String auto_login_account = mConfig.getString("auto_login_account", "");
        // An empty saved account means no earlier login was stored, so the full login dialog
        // opens. Otherwise a boolean stored under the account name itself decides whether
        // auto-login is allowed; it defaults to true when it was never written.
        if (TextUtils.isEmpty(auto_login_account)) {
            //账号为空，显示登录窗口
            showLoginDialog();
        } else {
            //账号不为空,判断是否能自动登录
            if (mConfig.getBoolean(auto_login_account, true)) {
                //可以自动登录
                int type = getIntent().getIntExtra("type", 0);
                // A launch intent carrying type 8888 goes to the login dialog even when auto-login
                // is allowed. A missing extra reads as 0, and 0 or any other value goes to
                // showAutoLogin.
                if (type == 8888) {
                    showLoginDialog();
                } else {
                    showAutoLogin();
                }
            } else {
                //不可以自动登录显示登录页面
                showLoginDialog();
            }
        }
    }

    /**
     * 执行自动登录弹窗
     */
    private void showAutoLogin() {
        // Auto-login needs the token saved by saveUserInfoSP or AuthReceiver; an account without a
        // token falls back to the login dialog.
        String auto_login_token = mConfig.getString("auto_login_token", "");
        if (TextUtils.isEmpty(auto_login_token)) {
            //历史token为空,显示登录窗口
            showLoginDialog();
        } else {
            //历史token不为空,显示窗口
            autoLoginDialog = new AutoLoginDialog.Builder()
                    .setmChangeAccountCallback(new ChangeAccountCallback() {
                        // Switching account removes the pending 1001 message first, so the delayed
                        // sub-list request cannot fire behind the login dialog that opens next.
                        @Override
                        public void changeAccount() {
                            //取消自动登录
                            autoLoginTimingHandler.removeMessages(1001);
                            if (autoLoginDialog != null) {
                                autoLoginDialog.dismiss();
                            }
                            //打开登录窗口
                            showLoginDialog();
                        }
                    })
                    .show(this, getFragmentManager());
            // The null argument makes saveUserInfoMode fill LoginUserModel from the saved
            // auto_login_* keys. Later steps such as setPassword, addSubList and loginSubAccount
            // then see the stored token without a fresh login.
            saveUserInfoMode(null);
            // Opens a three-second window in which the user can press change account. When it
            // ends, the handler dismisses the dialog and requests the sub-account list.
            autoLoginTiming();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, the
     * main thread, so handleMessage may dismiss dialogs directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler autoLoginTimingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1001 is handled. autoLoginTiming posts it, and changeAccount and
            // onDestroy remove it.
            switch (msg.what) {
                case 1001:
                    //自动登录
                    if (autoLoginDialog != null) {
                        autoLoginDialog.dismiss();
                    }
                    // The token is read from mConfig again when the message fires, not captured
                    // when the countdown started.
                    String token = mConfig.getString("auto_login_token", "");
                    getSubAccountData(token);
                    break;
            }
        }
    };

    /**
     * 自动登录记时
     */
    private void autoLoginTiming() {
        // Posts 1001 with a 3000 ms delay; calling it twice without removal would queue two
        // sub-list requests.
        autoLoginTimingHandler.sendEmptyMessageDelayed(1001, 3000);
    }

    /**
     * 显示登录页面
     */
    private void showLoginDialog() {
        //获取最后登录账号
        Map<String, String> loginRecord = Utils.getLoginRecord(mConfig);
        // Utils.getLoginRecord may return null or an empty map. In both cases oneKey keeps its
        // previous value, which is empty on a fresh instance. Otherwise the first key the map's
        // iterator yields is used.
        if (loginRecord != null) {
            if (!loginRecord.isEmpty()) {
                oneKey = loginRecord.keySet().iterator().next();
            }
        }
        String fastStr = "";
        // Only the label of the fast-login button depends on whether the companion app is
        // installed; fastLoginClick is attached in both cases.
        if (Utils.checkAppInstalled(TransparencyActivity.this, "com.xt3011.gameapp")) {
            fastStr = getResources().getString(getString("xt_string_app_fast_login"));
        } else {
            fastStr = getResources().getString(getString("xt_string_down_3011_app"));
        }
        // Passes the "login_phone" type to LoginDialog and attaches this activity's phone-login,
        // code, password-login, forgot-password and register callbacks, so every later login path
        // starts from here.
        loginDialog = new LoginDialog.Builder()
                .setType("login_phone")
                .setFastStr(fastStr)
                .setFastLoginClick(fastLoginClick)
                .setPhoneLoginCallback(phoneLoginCallback)
                .setGetVerificationCodeCallback(getVerificationCodeCallback)
                .setLoginCallback(mLoginCallback)
                .setForgmentPwdClick(forgetPasswordClick)
                .setPlatforRegisterCallback(registerCallback)
                .show(this, getFragmentManager());
        // When the dialog reports getShowsDialog, the crash handler is initialised with the SDK
        // context. Any exception from this is only printed, so the dialog stays up.
        try {
            if (loginDialog != null) {
                if (loginDialog.getShowsDialog()) {
                    LogUtils.e(TAG, "loginDialog is showing");
                    CrashHandler.getInstance().init(XTApiFactory.getInstance().getContext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 3011app快捷登录
     */
    View.OnClickListener fastLoginClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the companion app with the URI formatted from Utils.mUri and
            // Utils.AUTHORIZATION. The result does not come back here; it arrives later as the
            // broadcast handled by AuthReceiver.
            Utils.openApp(TransparencyActivity.this, String.format(Utils.mUri, Utils.AUTHORIZATION));
        }
    };

    /**
     * 手机登录
     */
    PhoneLoginCallback phoneLoginCallback = new PhoneLoginCallback() {
        @Override
        public void phoneLoglin(String phone, String verificationCode) {
            // Presses within 1000 ms of the previous phone or password login attempt are ignored,
            // because both callbacks share lastClickTime. For example, a press at 5000 ms stores
            // the stamp, and a press at 5800 ms is dropped because 800 is not above 1000.
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
                // The checks run in a fixed order: empty phone, then a format check through
                // Utils.isMobileNO, then an empty code. Only the first failing check shows its
                // toast, and the request starts only when all three pass.
                if (phone.isEmpty()) {
                    ToastUtil.show(TransparencyActivity.this, "请输入手机号码");
                } else if (!Utils.isMobileNO(phone)) {
                    ToastUtil.show(TransparencyActivity.this, "手机号码格式不正确");
                } else if (verificationCode.isEmpty()) {
                    ToastUtil.show(TransparencyActivity.this, "请输入验证码");
                } else {
                    startPhoneLogin(phone, verificationCode);
                }
            }

        }
    };
    /**
     * Shared click timestamp in milliseconds. It starts at 0, so the first press always passes the
     * 1000 ms check.
     */
    private long lastClickTime = 0;

    /**
     * 账号密码登录
     */
    PlatforLoginCallback mLoginCallback = new PlatforLoginCallback() {
        @Override
        public void platformLogin(String name, String password, boolean checked) {
            LogUtils.w(TAG, "登录");
            //限制点击间隔
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
                startUserLogin(name, password);
            }
        }
    };

    /**
     * 开始登录
     *
     * @param phone            手机号码
     * @param verificationCode 验证码
     */
    private void startPhoneLogin(final String phone, final String verificationCode) {
        //上传记录的是手机号
        progressUtils.showProgressDialog();
        // The request is built only inside passPermissons, after PermissionsUtils has handled
        // READ_PHONE_STATE. The callback is also kept in the permissionsResult field. Because the
        // spinner is already showing, the denial path must close it.
        permissionsResult = new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {
                //存储本次手机号
                mConfig.put("login_phone", phone);
                // The phone was saved to login_phone just before; savePhoneLoginRecord reads it
                // back once the reply succeeds.
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("mobile", phone);
                parms.put("sms_code", verificationCode);
                //设备信息
                JSONObject deviceMess = DeviceInfoUtils.getDeviceAllInfo(getApplicationContext());
                // promote_id comes from the channel singleton. mobileconfig is the device-info
                // JSONObject turned into text by string concatenation, so a null object would be
                // sent as the text "null".
                parms.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
                parms.put("mobileconfig", deviceMess + "");
                parms.put("mac", DeviceInfoUtils.getMacDefault(TransparencyActivity.this));
                // The tag "phoneLogin" routes the reply in mNetLoginCallback to
                // analyzeLoginResponse and stores the phone login type.
                HttpCom.POST(NetRequestURL.phoneLogin, mNetLoginCallback, parms, "phoneLogin");
            }

            @Override
            public void forbitPermissons() {
                LogUtils.d(TAG, "权限：权限不通过!");
                // No request will follow a denial, so the spinner opened by startPhoneLogin is
                // closed here.
                progressUtils.closeProgressDialog();
            }
        };
        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
    }

    /**
     * 登录请求返回
     */
    NetWorkCallback mNetLoginCallback = new NetWorkCallback() {
        // The spinner closes on every reply, and the tag decides which login_type is stored.
        // login_type is written after analyzeLoginResponse returns, whatever code the server sent.
        @Override
        public void onSuccess(String data, String netTag) {
            LogUtils.i(TAG, netTag + ":请求成功");
            progressUtils.closeProgressDialog();
            // These tags match the ones passed to HttpCom.POST in startUserLogin and
            // startPhoneLogin; any other tag would close the spinner and do nothing more.
            if (netTag.equals("Login")) {
                //保存用户信息
                analyzeLoginResponse(data, netTag);
                mConfig.put("login_type", "login_type_pwd");
            }
            if (netTag.equals("phoneLogin")) {
                //保存用户信息
                analyzeLoginResponse(data, netTag);
                mConfig.put("login_type", "login_type_phone");
            }
        }

        @Override
        public void onFailure(String data, String netTag) {
            LogUtils.i(TAG, netTag + "--->onFailure:  " + data);
            // A transport failure of either login reports -1 to the game and finishes the
            // activity. A server-side rejection, by contrast, only shows a toast in
            // analyzeLoginResponse.
            progressUtils.closeProgressDialog();
            ToastUtil.show(TransparencyActivity.this, "网络异常");
            /******登录失败，回调，销毁界面*****/
            loginFail();
        }

        @Override
        public void onCancelled(Callback.CancelledException data, String netTag) {
            // A cancelled request only closes the spinner; the login dialog stays open for another
            // try.
            progressUtils.closeProgressDialog();
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * 显示忘记密码的验证码窗口
     */
    private void showVerificationDialog() {
        // The type "forgetcode" is passed to VerificationCodeDialog, which shares the get-code
        // callback with the login dialog. A correct code continues through
        // checkVerificationCodeCallback to showForgetPasswordDialog.
        verificationCodeDialog = new VerificationCodeDialog.Builder()
                .setGetVerificationCodeClick(getVerificationCodeCallback)
                .setCheckVerificationCodeClick(checkVerificationCodeCallback)
                .setBackLoginClick(backLoginClick)
                .setType("forgetcode")
                .show(this, getFragmentManager());
    }

    /**
     * 获取验证码
     */
    GetVerificationCodeCallback getVerificationCodeCallback = new GetVerificationCodeCallback() {
        @Override
        public void verificationCodeCallback(String mUsername, String phone, TextView textView, String smstype) {
            //获取验证码时文本倒计时
            tvSendCode = textView;
            initCountDownTimerl();
            // smstype is passed unchanged to sendCode, where it becomes the "type" request field.
            getYanzheng(smstype, phone, mUsername);
        }
    };

    /**
     * Does nothing while canClick is false, that is, while a previous send still waits for its
     * reply. An empty phone and a badly formatted phone each show their own toast, and only a
     * valid number reaches sendCode.
     */
    public void getYanzheng(String smstype, String phone, String mUsername) {
        if (canClick) {

            if ("".equals(phone)) {
                ToastUtil.show(TransparencyActivity.this, "请输入手机号");
            } else {
                if (Utils.isMobileNO(phone)) {
                    //获取验证码
                    sendCode(smstype, phone, mUsername);
                    // downTimer is the instance that setCountDownTimer built during
                    // initCountDownTimerl, so starting it drives the tvSendCode label. sendCode
                    // has just set canClick to false, so false is what is passed.
                    downTimer.timerStart(canClick);
                } else
                    ToastUtil.show(TransparencyActivity.this, "手机号码格式不正确");
            }
        }
    }

    /**
     * 验证
     */
    CheckVerificationCodeCallback checkVerificationCodeCallback = new CheckVerificationCodeCallback() {

        // Uses the same check order as phone login but has no click throttle, so repeated presses
        // send repeated requests.
        @Override
        public void checkCodeCallback(String phone, String code) {
            //手机验证码
            if (phone.isEmpty()) {
                ToastUtil.show(TransparencyActivity.this, "请输入手机号码");
            } else if (!Utils.isMobileNO(phone)) {
                ToastUtil.show(TransparencyActivity.this, "手机号码格式不正确");
            } else if (code.isEmpty()) {
                ToastUtil.show(TransparencyActivity.this, "请输入验证码");
            } else {
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("mobile", phone);
                parms.put("sms_code", code);
                // Copies captured by the anonymous callback below. Inside it, the name code is
                // taken by the local int, so finalCode is how the reply handler reaches the SMS
                // code.
                final String finalPhone = phone;
                final String finalCode = code;
                // Verifies the SMS code with the server. A code 1 reply carries data.token, which
                // is handed to the reset dialog together with phone, code and oneKey, and later
                // sent back by resetPassword.
                HttpCom.POST(NetRequestURL.forgetCode, new NetWorkCallback() {
                    @Override
                    public void onSuccess(String data, String netTag) {
                        if (netTag.equals("forgetCode")) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // This int code hides the enclosing String code within onSuccess,
                                // which is why finalCode is used below.
                                int code = jsonObject.optInt("code");
                                if (code == 1) {
                                    JSONObject rspdata = jsonObject.optJSONObject("data");
                                    String token = rspdata.optString("token");
                                    //成功,显示重置密码窗口
                                    showForgetPasswordDialog(finalPhone, finalCode, oneKey, token);
                                } else {
                                    // A reply with any code other than 1 shows the server's msg
                                    // text, and the code dialog stays open.
                                    ToastUtil.show(TransparencyActivity.this, jsonObject.optString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.show(TransparencyActivity.this, "数据格式异常");
                            }
                        }
                    }

                    @Override
                    public void onFailure(String data, String netTag) {
                        if (netTag.equals("forgetCode")) {
                            // A failure only shows a toast; unlike the login paths, it does not
                            // call loginFail.
                            ToastUtil.show(TransparencyActivity.this, "网络异常");
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException data, String netTag) {

                    }
                }, parms, "forgetCode");
            }
        }
    };
    /**
     * 返回登录注册界面
     */
    View.OnClickListener backLoginClick = new View.OnClickListener() {
        // Shared back button for the code, phone-register, forgot-password and set-password
        // dialogs. It dismisses every one of them that was ever created and stops the countdown.
        @Override
        public void onClick(View v) {
            if (verificationCodeDialog != null) {
                verificationCodeDialog.dismiss();
                // canClick is reset only when a timer exists; without one it keeps its current
                // value.
                if (downTimer != null) {
                    downTimer.cancel();
                    canClick = true;
                }
            }
            if (phoneRegisterDialog != null) {
                if (downTimer != null) {
                    downTimer.cancel();
                    canClick = true;
                }
                phoneRegisterDialog.dismiss();
            }
            if (forgetPasswordDialog != null) {
                forgetPasswordDialog.dismiss();
            }
            if (setPasswordDialog != null) {
                setPasswordDialog.dismiss();
            }
        }
    };

    /**
     * 忘记密码
     */
    View.OnClickListener forgetPasswordClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.w(TAG, "忘记密码");
            // Opens the code dialog on top of the login dialog, which stays underneath and is not
            // dismissed.
            showVerificationDialog();
        }
    };

    /**
     * 显示忘记密码
     */
    private void showForgetPasswordDialog(String phone, String code, String account, String tokenCode) {
        // The builder carries the phone, code, account and server token, so completeClick receives
        // them back unchanged as arguments.
        forgetPasswordDialog = new ForgetPasswordDialog.Builder()
                .setForgetPasswordListener(completeClick)
                .setBcakLoginClick(backLoginClick)
                .setPhone(phone)
                .setAccount(account)
                .setCode(code)
                .setTokenCode(tokenCode)
                .show(this, getFragmentManager());
    }

    /**
     * 忘记密码完成
     */
    ForgetPasswordCallback completeClick = new ForgetPasswordCallback() {
        @Override
        public void forgetPassword(String password, String confirmPassword, String phone, String code, String account, String tokenCode) {
            // The checks run in order: both empty, one empty, mismatch, then Utils.verifyPassword.
            // For example, "abc" and "abd" stop at the mismatch toast before any format check
            // runs.
            if (TextUtils.isEmpty(password) && TextUtils.isEmpty(confirmPassword)) {
                ToastUtil.show(TransparencyActivity.this, "请输入新密码");
            } else if (TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(password)) {
                ToastUtil.show(TransparencyActivity.this, "两次密码输入不一致");
            } else if (!password.equals(confirmPassword)) {
                ToastUtil.show(TransparencyActivity.this, "两次密码输入不一致");
            } else if (!Utils.verifyPassword(password) || !Utils.verifyPassword(confirmPassword)) {
                ToastUtil.show(TransparencyActivity.this, "密码格式不正确");
            } else {
                //重置密码
                resetPassword(password, confirmPassword, phone, code, account, tokenCode);
            }
        }
    };

    /**
     * 游戏小号列表
     */
    private void showSubAccountDialog(String data) {
        //显示列表
        LogUtils.e(TAG, "list：" + data);
        // data is the raw GetSubList reply text, or an empty string when there are no
        // sub-accounts; parsing it is left to SubAccountDialog.
        subAccountDialog = new SubAccountDialog.Builder()
                .setSubAccountData(data)
                .setmAddSubAccountLister(addSubAccount)
                .setDoubleClickLister(doubleSubAccount)
                .setLongClickLister(longClickSubAccount)
                .setSwitchClickLister(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If a login dialog was created earlier, the switch button only
                                // dismisses the list. On the auto-login and broadcast paths, where
                                // loginDialog is null, a fresh login dialog opens instead.
                                if (loginDialog != null) {
                                    if (subAccountDialog != null) {
                                        subAccountDialog.dismiss();
                                    }
                                } else {
                                    //打开登录页面
                                    showLoginDialog();
                                }
                            }
                        }
                )
                .show(this, getFragmentManager());
    }

    /**
     * 添加游戏小号
     */
    View.OnClickListener addSubAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.i(TAG, "添加小号");
            showAddSubAccountDialog();
        }
    };

    /**
     * 整合小号登录
     */
    View.OnClickListener doubleSubAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //exit current activity start floatView;
            exitThisActivity();
            // Uses the application context, which outlives this activity that was finished just
            // before.
            XTApiFactory.getInstance().startFloating(TransparencyActivity.this.getApplicationContext());
            // Reports code 1 with an empty uid and no token or nickname, unlike
            // analyzeSubLoginResponse, which fills them from the server reply.
            XTUserResult model = new XTUserResult();
            model.setmErrCode(1);
            model.setUid("");
            XTApiFactory.getInstance().getLoginCallback().onFinish(model);
        }
    };

    /**
     * 长按点击
     */
    View.OnClickListener longClickSubAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * 显示添加游戏小号dialog
     */
    private void showAddSubAccountDialog() {
        // The add dialog opens on top of the sub-account list; the list is dismissed only when the
        // UserPlayRegister reply succeeds.
        addSubAccountDialog = new AddSubAccountDialog.Builder()
                .setAddSubAccountCallback(addSubAccountCallback)
                .setSwitchAccountCallback(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //返回账号小号列表
                                if (loginDialog != null) {
                                    if (subAccountDialog != null) {
                                        subAccountDialog.dismiss();
                                    }
                                } else {
                                    //打开登录页面
                                    showLoginDialog();
                                }
                            }
                        }
                )
                .show(this, getFragmentManager());
    }

    /**
     * 小号输入确定
     */
    AddSubAccountCallback addSubAccountCallback = new AddSubAccountCallback() {
        @Override
        public void addSubAccountCallback(String data) {
            // An empty nickname from the dialog is replaced with a generated one in addSubList.
            addSubList(data);
        }
    };

    /**
     * 设置密码Dialog
     */
    private void showSetPasswordDialog() {
        // Reached only from setLoginPassword, when a login reply has is_password equal to 1.
        settingPasswordDialog = new SettingPasswordDialog.Builder()
                .setSettingPasswordCallback(settingPasswordCallback)
                .show(this, getFragmentManager());
    }

    /**
     * 设置登录password
     */
    SettingPasswordCallback settingPasswordCallback = new SettingPasswordCallback() {
        @Override
        public void settingPassword(String password) {
            // Needs the token that saveUserInfoMode placed in LoginUserModel during login. With an
            // empty token nothing is sent, and the dialog stays open without feedback.
            String token = LoginUserModel.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                //执行密码添加
                Map<String, String> parms = new HashMap<>();
                parms.put("token", token);
                parms.put("password", password);
                // The reply is handled under the tag "setPassword" in mNetWorkCallback, which
                // dismisses this dialog and then requests the sub-account list.
                HttpCom.POST(NetRequestURL.setPassword, mNetWorkCallback, parms, "setPassword");
            }
        }
    };

    /**
     * 设置登录password
     */
    private void setLoginPassword() {
        showSetPasswordDialog();
    }


    /**
     * 退出当前Activity界面切回游戏
     */
    private void exitThisActivity() {
        // finish() is asynchronous, so callbacks already queued, such as a pending network reply,
        // can still run afterwards.
        finish();
        LogUtils.w(TAG, "退出当前页面");
    }

    /**
     * 注册
     */
    PlatforRegisterCallback registerCallback = new PlatforRegisterCallback() {
        @Override
        public void platforRegister(String name, String password) {
            // The checks run in order: empty name, Utils.verifyAccount, empty password,
            // Utils.verifyPassword. The first that fails shows its toast and no request is made.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(TransparencyActivity.this, "用户名不能为空");
            } else if (!Utils.verifyAccount(name)) {
                ToastUtil.show(TransparencyActivity.this,
                        "用户名为6-15位字母、数字组合");
            } else if (TextUtils.isEmpty(password)) {
                ToastUtil.show(TransparencyActivity.this, "请设置密码");
            } else if (!Utils.verifyPassword(password)) {
                ToastUtil.show(TransparencyActivity.this,
                        getResources().getString(getString("xt_string_pwd_format_tips")));
            } else {
                //注册
                startUserRegister(name, password, "", 1);
            }
        }
    };

    /***
     * 保存记录
     */

    private void saveLoginRecord() {
        // Reads user_name, which startUserLogin stored before sending, so this runs only after a
        // successful password login.
        String userName = mConfig.getString("user_name", "");
        Utils.saveLoginRecord(mConfig, userName, "");
    }

    private void savePhoneLoginRecord() {
        // Reads login_phone, which startPhoneLogin stored inside passPermissons.
        String phone = mConfig.getString("login_phone", "");
        Utils.savePhoneLoginRecord(mConfig, phone);
    }


    /**
     * 开始登录
     *
     * @param name     账号
     * @param password 密码
     */
    private void startUserLogin(String name, String password) {
        // The name and password are written to mConfig before the request, so saveLoginRecord can
        // read user_name once the reply succeeds. They are written even if the login later fails.
        progressUtils.showProgressDialog();
        mConfig.put("user_name", name);
        mConfig.put("password", password);
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("username", name);
        parms.put("password", password);
        // The tag "Login" selects the password branch in mNetLoginCallback, which stores
        // login_type_pwd and records the account.
        HttpCom.POST(NetRequestURL.login, mNetLoginCallback, parms, "Login");
    }

    /**
     * Caches the registration password so the Register reply can log in with it automatically.
     * Inside startUserRegister, a parameter with the same name hides this field.
     */
    private String password = "";//注册密码缓存

    /**
     * 开始注册
     *
     * @param name               账号
     * @param password           密码
     * @param phoneVerificationCode 手机验证码
     * @param type               注册类型，账号或手机号
     */
    private void startUserRegister(final String name, final String password, String phoneVerificationCode,
                                   int type) {

        // Unlike phone login, no spinner is shown here, and a denied permission is only logged;
        // the register dialog stays as it was.
        permissionsResult = new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {
                //权限通过
                LogUtils.d(TAG, "权限：权限通过，可以做其他事情!");

                // The assignment is qualified because the parameter named password hides the
                // field.
                TransparencyActivity.this.password = password;
                LogUtils.w(TAG, "string_name = " + name);
                Map<String, String> parms = new HashMap<String, String>();
                // Type 1 sends the name as username with empty mobile fields. Type 2 sends the
                // name as mobile together with the SMS code. Any other type sends neither set,
                // only password, email, channel and device fields.
                if (type == 1) {
                    parms.put("mobile", "");
                    parms.put("sms_code", "");
                    parms.put("username", name);
                } else if (type == 2) {
                    parms.put("mobile", name);
                    parms.put("sms_code", phoneVerificationCode);
                    parms.put("username", "");
                }
                parms.put("password", password);
                parms.put("email", "");
                parms.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
                parms.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
                //设备信息
                JSONObject deviceMess = DeviceInfoUtils.getDeviceAllInfo(getApplicationContext());

                parms.put("mobileconfig", deviceMess + "");
                LogUtils.d(TAG, "设备信息获取的：" + deviceMess + "");
                // The reply goes to mNetRegisterCallback under the tag "Register", which leads to
                // analyzeRegisterResponse.
                HttpCom.POST(NetRequestURL.register, mNetRegisterCallback, parms, "Register");
            }

            @Override
            public void forbitPermissons() {
                LogUtils.d(TAG, "权限：权限不通过!");
            }
        };
        //权限检查
        PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwards the system's answer to PermissionsUtils, so the check started by
        // chekPermissions can finish and run the stored callback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 接收申请权限回调
        PermissionsUtils.getInstance().onRequestPermissionsResult(TransparencyActivity.this, requestCode, permissions, grantResults, true);
    }

    /**
     * Holds the callback of the most recent permission request; a second request made before the
     * first is answered replaces it.
     */
    PermissionsUtils.IPermissionsResult permissionsResult;
    /**
     * Only READ_PHONE_STATE is checked, before both phone login and registration.
     */
    String[] permissions = {
            "android.permission.READ_PHONE_STATE"
    };

    /**
     * 注册返回
     */
    NetWorkCallback mNetRegisterCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String data, String netTag) {
            LogUtils.i(TAG, netTag + ":请求成功");
            // Reads the password field that passPermissons set, so a code 1 reply can log in
            // automatically with the same password.
            if (netTag.equals("Register")) {
                //保存用户信息
                analyzeRegisterResponse(data, password);
            }
        }

        @Override
        public void onFailure(String data, String netTag) {
            LogUtils.i(TAG, netTag + "--->onFailure:  " + data);
            ToastUtil.show(TransparencyActivity.this, "网络异常");
            // A transport failure of registration reports -1 to the game and finishes the
            // activity, as a failed login does.
            loginFail();
        }

        @Override
        public void onCancelled(Callback.CancelledException data, String netTag) {
            // A cancelled registration only logs; the register dialog stays.
            LogUtils.i(TAG, "onCancelled:");
        }
    };


    /**
     * 请求返回
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        // Shared callback for most requests. Each branch matches one tag, so at most one branch
        // runs per reply. Tags ending in 2 belong to the automatic sub-account creation started
        // when the list came back empty.
        @Override
        public void onSuccess(String data, String netTag) {
            LogUtils.i(TAG, netTag + ":请求成功");
            if (netTag.equals("setPassword")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    // On code 1 the set-password dialog closes and the flow continues to the
                    // sub-account list with the token already held in LoginUserModel; any other
                    // code shows the server message.
                    if (code == 1) {
                        //成功
                        //页面切换
                        if (settingPasswordDialog != null) {
                            settingPasswordDialog.dismiss();
                        }
                        //获取小号列表
                        getSubAccountData(LoginUserModel.getInstance().getToken());
                    } else {
                        ToastUtil.show(TransparencyActivity.this, jsonObject.optString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "setPassword 数据解析异常");
                }
            }
            if (netTag.equals("Register")) {
                //保存用户信息
                analyzeRegisterResponse(data, password);
            }
            //get Vertification_code
            if (netTag.equals("SendCode")) {
                analyzeSendCodeResponse(data);
            }
            if (netTag.equals("ChangePassword")) {
                LogUtils.e(TAG, "ChangePassword回调成功");
                analyzeResetPassword(data);
            }
            // This is the main branch after every login: analyzeSubListResponse decides between a
            // direct sub-account login, the list dialog and automatic creation.
            if (netTag.equals("GetSubList")) {
                analyzeSubListResponse(data);
            }
            //登录小号成功
            if (netTag.equals("UserPlayLogin")) {
                analyzeSubLoginResponse(data);
            }
            // Handles the second fetch after automatic creation. The list dialog gets the raw
            // reply text, or an empty string when subList is missing or empty, and it does not log
            // into a default sub-account as analyzeSubListResponse would. A code other than 1
            // shows nothing.
            if (netTag.equals("GetSubList2")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject userMess = jsonObject.optJSONObject("data");
                        JSONArray subList = userMess.optJSONArray("subList");
                        if (subList != null && subList.length() > 0) {
                            List<SubAccountBean> list = new ArrayList<SubAccountBean>();
                            for (int i = 0; i < subList.length(); i++) {
                                JSONObject object = subList.optJSONObject(i);
                                SubAccountBean subAccountBean = new SubAccountBean();
                                int game_id = object.optInt("game_id");
                                String nick_name = object.optString("nickname");
                                String uid = object.optString("uid");
                                String createtime = object.optString("createtime");
                                subAccountBean.setGame_id(game_id);
                                subAccountBean.setNickname(nick_name);
                                subAccountBean.setUid(uid);
                                subAccountBean.setCreatetime(createtime);
                                list.add(subAccountBean);
                            }
                            //显示列表
                            if (registerDialog != null) {
                                registerDialog.dismiss();
                            }
                            showSubAccountDialog(data);
                        } else {
                            if (registerDialog != null) {
                                registerDialog.dismiss();
                            }
                            showSubAccountDialog("");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "GetSubList 数据解析异常");
                }
            }
            // After an automatically created sub-account is accepted, the list is fetched again
            // under "GetSubList2", so the user sees the list instead of being logged in directly.
            // A code other than 1 shows nothing.
            if (netTag.equals("UserPlayRegister2")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        //成功
                        //刷新列表
                        LoginUserModel userModel = LoginUserModel.getInstance();
                        if (userModel != null) {
                            if (!TextUtils.isEmpty(userModel.getToken())) {
                                Map<String, String> parms = new HashMap<>();
                                parms.put("token", userModel.getToken());
                                HttpCom.POST(NetRequestURL.getSubList, mNetWorkCallback, parms, "GetSubList2");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "UserPlayRegister2 数据解析异常");
                }
            }
            // Handles a sub-account added by hand. It closes the add and list dialogs and fetches
            // the list again under "GetSubList", which may log straight into a default
            // sub-account.
            if (netTag.equals("UserPlayRegister")) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        //成功
                        //刷新列表
                        if (addSubAccountDialog != null) {
                            addSubAccountDialog.dismiss();
                        }
                        LoginUserModel userModel = LoginUserModel.getInstance();
                        if (userModel != null) {
                            if (!TextUtils.isEmpty(userModel.getToken())) {
                                if (subAccountDialog != null) {
                                    subAccountDialog.dismiss();
                                }
                                getSubAccountData(userModel.getToken());
                            }
                        }

                    } else {
                        ToastUtil.show(TransparencyActivity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "UserPlayRegister 数据解析异常");
                }
            }

        }

        @Override
        public void onFailure(String data, String netTag) {
            LogUtils.i(TAG, netTag + "--->onFailure:  " + data);
            ToastUtil.show(TransparencyActivity.this, "网络异常");
            // Only "Login" and "GetSubList" failures end the flow with -1. Other tags just show a
            // toast and leave the current dialog open for another try.
            if (netTag.equals("Login") || netTag.equals("GetSubList")) {
                loginFail();
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException data, String netTag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * 修改密码返回结果解析
     *
     * @param data
     */
    private void analyzeResetPassword(String data) {
        // A code 1 reply expects data.userInfo. It then closes the reset and code dialogs and
        // stops the countdown. A login dialog opened earlier is not dismissed here, so the user
        // can sign in with the new password.
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                JSONObject userInfo = jsonObject2.optJSONObject("userInfo");
                String token = userInfo.optString("token");

                ToastUtil.show(TransparencyActivity.this, "重置密码成功");
                Map<String, String> parms = new HashMap<String, String>();
                parms.put("token", token);
                if (forgetPasswordDialog != null) {
                    forgetPasswordDialog.dismiss();
                }
                if (verificationCodeDialog != null) {
                    verificationCodeDialog.dismiss();
                    if (downTimer != null) {
                        downTimer.cancel();
                        canClick = true;
                    }
                }
            } else {
                String msg = jsonObject.optString("msg");
                // A rejected reset adds the server message to a failure prefix, and both dialogs
                // stay open.
                ToastUtil.show(TransparencyActivity.this, "重置密码失败：" + msg);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "修改密码 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * 修改密码
     *
     * @param password  新密码
     * @param password2 确认密码
     * @param phone     手机号
     * @param code      验证码
     * @param account   账号
     * @param tokenCode token
     */
    private void resetPassword(String password, String password2, String phone, String code, String account, String tokenCode) {
        // Only the first password is sent; password2 has already been compared with it in
        // completeClick. The reply arrives in mNetWorkCallback under "ChangePassword".
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("mobile", phone);
        parms.put("sms_code", code);
        parms.put("password", password);
        parms.put("username", account);
        parms.put("token", tokenCode);
        HttpCom.POST(NetRequestURL.forgetPasswordNew, mNetWorkCallback, parms, "ChangePassword");
    }

    /**
     * 刷新子账号列表
     *
     * @param token 用户token
     */
    private void getSubAccountData(String token) {
        //游戏列表
        Map<String, String> parms = new HashMap<String, String>();
        // Every login path ends here. The token comes from mConfig on auto-login, from
        // LoginUserModel after a login or after setting a password, or from the broadcast extras.
        parms.put("token", token);
        HttpCom.POST(NetRequestURL.getSubList, mNetWorkCallback, parms, "GetSubList");
    }

    /**
     * 注册小号
     */
    private void addSubList(String nickName) {
        //获取用户token
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null) {
            if (!TextUtils.isEmpty(userModel.getToken())) {
                Map<String, String> parms = new HashMap<>();
                parms.put("token", userModel.getToken());
                // A null or empty nickname becomes "xh" followed by whatever Utils.getCode(10)
                // returns; a nickname the user typed is sent unchanged.
                if (nickName == null || nickName.equals("")) {
                    nickName = "xh" + Utils.getCode(10);
                }
                parms.put("nickname", nickName);
                // The device MAC from DeviceInfoUtils goes along with the request, as it does in
                // the automatic creation in analyzeSubListResponse.
                String mac = DeviceInfoUtils.getMacDefault(this);
                parms.put("mac", mac);
                LogUtils.d(TAG, "获取mac信息：" + mac);
                // The reply is handled under "UserPlayRegister", which refreshes the list through
                // getSubAccountData.
                HttpCom.POST(NetRequestURL.userPlayRegister, mNetWorkCallback, parms, "UserPlayRegister");
            }
        }
    }

    /**
     * 发送验证码
     *
     * @param smstype  短信类型
     * @param phone    手机号
     * @param username 用户名
     */
    private void sendCode(String smstype, String phone, String username) {
        // username is added only when it is non-empty, so the phone login flow sends just mobile
        // and type.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("mobile", phone);
        parms.put("type", smstype);
        if (!TextUtils.isEmpty(username)) {
            parms.put("username", username);
        }
        // canClick is cleared before posting; analyzeSendCodeResponse sets it to true again on
        // either reply code.
        canClick = false;
        HttpCom.POST(NetRequestURL.manySendCode, mNetWorkCallback, parms, "SendCode");
    }

    /**
     * 登录返回
     *
     * @param data
     */
    private void analyzeLoginResponse(String data, String netTag) {
        // On code 1, data.userInfo is saved to mConfig for the next launch's auto-login and to
        // LoginUserModel for this session. The account or phone is then recorded according to the
        // tag, and the flow either asks for a password or fetches the sub-accounts. Any other code
        // only shows the server message, and the login dialog stays.
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject rspdata = jsonObject.optJSONObject("data");
                JSONObject userInfo = rspdata.optJSONObject("userInfo");
                //保存用户信息
                saveUserInfoSP(userInfo);
                saveUserInfoMode(userInfo);
                if (netTag.equals("Login")) {
                    saveLoginRecord();
                } else if (netTag.equals("phoneLogin")) {
                    savePhoneLoginRecord();
                }

                // When is_password equals 1, the set-password dialog opens, and its success
                // continues to the same sub-list fetch that the else branch does directly.
                if (rspdata.optInt("is_password") == 1) {
                    setLoginPassword();
                } else {
                    //保存完再去获得游戏列表
                    getSubAccountData(LoginUserModel.getInstance().getToken());
                }

            } else {
                //登录失败，提示信息
                LogUtils.e(TAG, "Login 登录失败:" + data);
                String msg = jsonObject.optString("msg");
                ToastUtil.show(TransparencyActivity.this, msg);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "Login 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * 保存用户信息至SP
     */
    private void saveUserInfoSP(JSONObject userInfo) {
        // These are the keys that initAutoLogin, showAutoLogin and saveUserInfoMode(null) read
        // back. Missing JSON fields become empty strings or 0 through optString and optInt.
        mConfig.put("auto_login_account", userInfo.optString("username"));
        mConfig.put("auto_login_token", userInfo.optString("token"));
        mConfig.put("auto_login_nickname", userInfo.optString("nickname"));
        mConfig.put("auto_login_mobile", userInfo.optString("mobile"));
        mConfig.put("auto_login_score", userInfo.optInt("score"));
        mConfig.put("auto_login_expires_in", userInfo.optInt("expires_in"));
        mConfig.put("auto_login_email", userInfo.optString("email"));
        mConfig.put("auto_login_idcard", userInfo.optString("idcard"));
        mConfig.put("auto_login_portrait", userInfo.optString("portrait"));
    }

    /**
     * 保存用户信息至model，userInfo为空时从SP读取
     */
    private void saveUserInfoMode(JSONObject userInfo) {
        // A null argument means restore from mConfig, used on auto-login. Otherwise the JSON
        // values fill the same fields.
        if (userInfo == null) {
            LoginUserModel.getInstance().setUsername(mConfig.getString("auto_login_account", ""));
            LoginUserModel.getInstance().setToken(mConfig.getString("auto_login_token", ""));
            LoginUserModel.getInstance().setNickname(mConfig.getString("auto_login_nickname", ""));
            LoginUserModel.getInstance().setMobile(mConfig.getString("auto_login_mobile", ""));
            LoginUserModel.getInstance().setScore(mConfig.getInt("auto_login_score", 0));
            LoginUserModel.getInstance().setExpires_in(mConfig.getInt("auto_login_expires_in", 0));
            LoginUserModel.getInstance().setEmail(mConfig.getString("auto_login_email", ""));
            LoginUserModel.getInstance().setIdcard(mConfig.getString("auto_login_idcard", ""));
            LoginUserModel.getInstance().setPortrait(mConfig.getString("auto_login_portrait", ""));
        } else {
            LoginUserModel.getInstance().setUsername(userInfo.optString("username"));
            LoginUserModel.getInstance().setToken(userInfo.optString("token"));
            LoginUserModel.getInstance().setNickname(userInfo.optString("nickname"));
            LoginUserModel.getInstance().setMobile(userInfo.optString("mobile"));
            LoginUserModel.getInstance().setScore(userInfo.optInt("score"));
            LoginUserModel.getInstance().setExpires_in(userInfo.optInt("expires_in"));
            LoginUserModel.getInstance().setEmail(userInfo.optString("email"));
            LoginUserModel.getInstance().setIdcard(userInfo.optString("idcard"));
            LoginUserModel.getInstance().setPortrait(userInfo.optString("portrait"));
        }
    }

    /**
     * 注册返回
     *
     * @param data
     */
    private void analyzeRegisterResponse(String data, String password) {
        // A code 1 reply fills LoginUserModel but not mConfig. It then logs in with the returned
        // username and the cached password, and that login's reply is what saves the account.
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                ToastUtil.show(TransparencyActivity.this, "注册成功");
                JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                JSONObject userInfo = jsonObject2.optJSONObject("userInfo");
                LoginUserModel.getInstance().setUsername(userInfo.optString("username"));
                LoginUserModel.getInstance().setToken(userInfo.optString("token"));
                LoginUserModel.getInstance().setNickname(userInfo.optString("nickname"));
                LoginUserModel.getInstance().setMobile(userInfo.optString("mobile"));
                LoginUserModel.getInstance().setScore(userInfo.optInt("score"));
                LoginUserModel.getInstance().setExpires_in(userInfo.optInt("expires_in"));
                LoginUserModel.getInstance().setEmail(userInfo.optString("email"));
                LoginUserModel.getInstance().setIdcard(userInfo.optString("idcard"));
                LoginUserModel.getInstance().setPortrait(userInfo.optString("portrait"));
                //注册成功自动帮你开始登录
                String name = LoginUserModel.getInstance().getUsername();
                // If the reply has an empty username or no password was cached, no login is sent
                // and the user stays on the current dialog.
                if (!name.isEmpty() && !password.isEmpty()) {
                    startUserLogin(name, password);
                }
            } else {
                //注册失败，提示信息
                LogUtils.e(TAG, "Login 注册失败:" + data);
                String msg = jsonObject.optString("msg");
                ToastUtil.show(TransparencyActivity.this, msg);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "Register 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * 小号列表
     *
     * @param data
     */
    private void analyzeSubListResponse(String data) {
        // The last entry with is_default 1 and status 1 is chosen as the sub-account in use. If
        // one exists, the list is skipped and loginSubAccount runs; otherwise the list dialog
        // opens. For entries [is_default 1, status 0] and [is_default 1, status 1], the second is
        // used, and when several qualify, the later one wins.
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                JSONObject userMess = jsonObject.optJSONObject("data");
                JSONArray subList = userMess.optJSONArray("subList");
                if (subList != null && subList.length() > 0) {
                    List<SubAccountBean> list = new ArrayList<SubAccountBean>();
                    SubAccountBean useSubAccountBean = null;//使用中的小号
                    for (int i = 0; i < subList.length(); i++) {
                        JSONObject object = subList.optJSONObject(i);
                        SubAccountBean subAccountBean = new SubAccountBean();
                        int game_id = object.optInt("game_id");
                        String nick_name = object.optString("nickname");
                        int sub_id = object.optInt("id");
                        int sub_userid = object.optInt("user_id");
                        String uid = object.optString("uid");
                        String createtime = object.optString("createtime");
                        int is_default = object.optInt("is_default");
                        int status = object.optInt("status");
                        subAccountBean.setGame_id(game_id);
                        subAccountBean.setNickname(nick_name);
                        subAccountBean.setId(sub_id);
                        subAccountBean.setUser_id(sub_userid);
                        subAccountBean.setUid(uid);
                        subAccountBean.setCreatetime(createtime);
                        subAccountBean.setIs_default(is_default);
                        subAccountBean.setStatus(status);
                        if (subAccountBean.getIs_default() == 1 && subAccountBean.getStatus() == 1) {
                            useSubAccountBean = subAccountBean;
                        }
                        list.add(subAccountBean);
                    }
                    //显示列表
                    if (registerDialog != null) {
                        // The register dialog is closed in both branches, so a user coming from
                        // registration does not return to it.
                        registerDialog.dismiss();
                    }
                    if (useSubAccountBean != null) {
                        //执行小号登录
                        loginSubAccount(useSubAccountBean.getUid());
                    } else {
                        showSubAccountDialog(data);
                    }
                } else {
                    //没有小号时自动注册一个
                    LoginUserModel userModel = LoginUserModel.getInstance();
                    // An empty or missing subList starts automatic creation under
                    // "UserPlayRegister2" with a generated nickname; with no token in the model,
                    // nothing happens.
                    if (userModel != null) {
                        if (!TextUtils.isEmpty(userModel.getToken())) {
                            Map<String, String> parms = new HashMap<>();
                            parms.put("token", userModel.getToken());
                            parms.put("nickname", "xh" + Utils.getCode(10));
                            String mac = DeviceInfoUtils.getMacDefault(this);
                            parms.put("mac", mac);
                            LogUtils.d(TAG, "获取mac信息：" + mac);
                            HttpCom.POST(NetRequestURL.userPlayRegister, mNetWorkCallback, parms, "UserPlayRegister2");
                        }
                    }
                }
            } else {
                // Code 1001 is passed to ResponseCodeUtil, and the saved token is removed, so the
                // next showAutoLogin finds no token and opens the login dialog. Every code other
                // than 1 then shows the server message.
                if (code == 1001) {
                    ResponseCodeUtil.getInstance().responseDealWith(this, code, jsonObject.optString("msg"));
                    //删除历史登录记录
                    mConfig.remove("auto_login_token");
                }
                ToastUtil.show(TransparencyActivity.this, jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }
    }

    /**
     * 执行小号登录
     *
     * @param uid
     */
    private void loginSubAccount(String uid) {
        //获取用户登录token
        String auto_login_token = mConfig.getString("auto_login_token", "");
        // The LoginUserModel token wins over the saved one when both exist. For example, a saved
        // "a" and a model "b" sends "b". With neither token, no request is made.
        String subLoginToken = "";
        if (!TextUtils.isEmpty(auto_login_token)) {
            subLoginToken = auto_login_token;
        }
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel != null) {
            String token = userModel.getToken();
            if (!TextUtils.isEmpty(token)) {
                subLoginToken = token;
            }
        }
        if (!TextUtils.isEmpty(subLoginToken)) {
            Map<String, String> parms = new HashMap<>();
            parms.put("uid", uid);
            parms.put("token", subLoginToken);
            HttpCom.POST(NetRequestURL.userPlayLogin, mNetWorkCallback, parms, "UserPlayLogin");
        }
    }

    /**
     * 小号登录成功
     *
     * @param data
     */
    private void analyzeSubLoginResponse(String data) {
        // On success, data.Info is copied into LoginSubUserModel and reported to the game. Notice
        // and real-name authentication are then initialised, and the activity finishes.
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                //小号登录成功
                JSONObject userMess = jsonObject.optJSONObject("data");
                JSONObject info = userMess.optJSONObject("Info");
                String uid = info.optString("uid");
                String nickname = info.optString("nickname");
                String token = info.optString("user_play_token");
                //认证信息
                String idcard = info.optString("idcard");
                String realname = info.optString("realname");
                LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();
                subUserModel.setCode(code);
                subUserModel.setUid(uid);
                subUserModel.setNickname(nickname);
                subUserModel.setUser_play_token(token);
                subUserModel.setIdCard(idcard);
                subUserModel.setRealName(realname);
                //登录成功
                XTUserResult model = new XTUserResult();
                // The error code is the reply's own code, which is always 1 on this path.
                model.setmErrCode(subUserModel.getCode());
                model.setUid(subUserModel.getUid());
                model.setNickname(subUserModel.getNickname());
                model.setToken(subUserModel.getUser_play_token());
                model.setIdCard(subUserModel.getIdCard());
                model.setRealName(subUserModel.getRealName());
                XTApiFactory.getInstance().getLoginCallback().onFinish(model);
                XTApiFactory.getInstance().initNotice(XTApiFactory.getInstance().getContext());
                //实名认证
                XTApiFactory.getInstance().initAuthentication(XTApiFactory.getInstance().getContext());

                // The activity finishes only on success; any other code shows a toast and leaves
                // the current dialog.
                finish();
            } else {
                ToastUtil.show(TransparencyActivity.this, jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "GetSubList 数据解析异常");
        }
    }

    /**
     * 发送验证码返回
     *
     * @param data
     */
    private void analyzeSendCodeResponse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            if (code == 1) {
                //发送成功
                JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                int status = jsonObject2.optInt("status");
                // Only status 1 shows the success toast. canClick is re-enabled after any code 1
                // reply, while the countdown keeps running.
                if (status == 1) {
                    ToastUtil.show(TransparencyActivity.this, "发送验证成功");
                }
                canClick = true;
            } else {
                //发送失败，提示信息
                canClick = true;
                downTimer.cancel();
                // Calling onFinish directly re-enables the label and canClick at once, instead of
                // waiting for the cancelled countdown.
                downTimer.onFinish();
                String msg = jsonObject.optString("msg");
                ToastUtil.show(TransparencyActivity.this, msg);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "SendCode 数据解析异常");
            e.printStackTrace();
        }
    }

    /**
     * 登录失败：回调 -1 并退出当前页面
     */
    public void loginFail() {
        // Reports -1 with an empty uid when a login callback is registered. The activity finishes
        // either way.
        XTUserResult model = new XTUserResult();
        model.setmErrCode(-1);
        model.setUid("");
        if (XTApiFactory.getInstance().getLoginCallback() != null) {
            XTApiFactory.getInstance().getLoginCallback().onFinish(model);
        }
        exitThisActivity();
    }

    // 广播接收者类, 负责接收和处理 3011app 授权结果广播
    private class AuthReceiver extends BroadcastReceiver {
        // 当广播到来时, 将会执行此回调函数
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing string extras come back as null, and missing int extras default to 0.
            String app_pkg = intent.getStringExtra("app_pkg");
            String token = intent.getStringExtra("token");
            //用户信息
            String username = intent.getStringExtra("username");//用户名
            String nickname = intent.getStringExtra("nickname");//昵称
            String mobile = intent.getStringExtra("mobile");//手机号码
            int score = intent.getIntExtra("score", 0);//用户积分（默认0）
            int expires_in = intent.getIntExtra("expires_in", 0);//expires_in（默认0）
            String email = intent.getStringExtra("email");//用户邮箱
            String idcard = intent.getStringExtra("idcard");//用户身份证
            String portrait = intent.getStringExtra("portrait");//用户头像

            // A non-empty token counts as authorised. The fields go to LoginUserModel and to the
            // same auto_login_* keys that saveUserInfoSP writes, login_type becomes fast, and the
            // flow continues to the sub-account list as the other logins do.
            if (!TextUtils.isEmpty(token)) {
                LogUtils.e(TAG, "授权成功   app_pkg:" + app_pkg);
                LoginUserModel userModel = LoginUserModel.getInstance();
                userModel.setToken(token);
                userModel.setUsername(username);
                userModel.setNickname(nickname);
                userModel.setMobile(mobile);
                userModel.setScore(score);
                userModel.setExpires_in(expires_in);
                userModel.setEmail(email);
                userModel.setIdcard(idcard);
                userModel.setPortrait(portrait);

                //保存用户信息到SP
                mConfig.put("auto_login_account", username);
                mConfig.put("auto_login_token", token);
                mConfig.put("auto_login_nickname", nickname);
                mConfig.put("auto_login_mobile", mobile);
                mConfig.put("auto_login_score", score);
                mConfig.put("auto_login_expires_in", expires_in);
                mConfig.put("auto_login_email", email);
                mConfig.put("auto_login_idcard", idcard);
                mConfig.put("auto_login_portrait", portrait);
                mConfig.put("login_type", "login_type_fast");
                getSubAccountData(token);//进行登录
            } else {
                LogUtils.e(TAG, "授权失败:token:" + token + "   app_pkg:" + app_pkg);
                // An empty token only shows a cancel toast; the login dialog stays open for
                // another method.
                ToastUtil.show(TransparencyActivity.this, "取消登录!");
            }

        }
    }

    /**
     * 广播注销
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, and removes any pending 1001 message so
        // the handler cannot request the list after the activity is gone.
        unregisterReceiver(mReceiver);
        //取消未执行的自动登录
        autoLoginTimingHandler.removeMessages(1001);
    }

    /**
     * 定时器
     */
    private VerificationCountDownTimer downTimer;
    /**
     * Label of whichever dialog requested the latest code. The timer callbacks use it, so it must
     * be assigned before initCountDownTimerl runs.
     */
    private TextView tvSendCode;

    public void initCountDownTimerl() {
        // The first timer is replaced by setCountDownTimer on both branches below.
        downTimer = new VerificationCountDownTimer(60000, 1000);
        // When the static flags show that an earlier countdown started less than 60000 ms ago, a
        // value derived from VerificationCountDownTimer.curMillis is passed on and the timer
        // starts at once. Otherwise the timer is rebuilt with 60000 and left for getYanzheng to
        // start.
        if (!VerificationCountDownTimer.FLAG_FIRST_IN && VerificationCountDownTimer.curMillis + 60000 > System.currentTimeMillis()) {
            setCountDownTimer(VerificationCountDownTimer.curMillis + 6000 - System.currentTimeMillis());
            downTimer.timerStart(false);
        } else {
            setCountDownTimer(60000);
        }
    }

    // 判断倒计时控制类
    public void setCountDownTimer(final long remainingMillis) {

        // Each call replaces downTimer with a new 60-second timer that ticks every 1000 ms and
        // writes to tvSendCode.
        downTimer = new VerificationCountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick keeps the label disabled and shows the whole seconds left; 42999 ms
                // shows "42s" because of integer division.
                tvSendCode.setEnabled(false);
                tvSendCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Finishing re-enables the label and canClick. Unless this timer was built with
                // 6000, it replaces downTimer through setCountDownTimer(6000), and that new timer
                // is not started here.
                tvSendCode.setEnabled(true);
                tvSendCode.setText("重新获取");
                canClick = true;
                if (remainingMillis != 6000) {
                    setCountDownTimer(6000);
                }
            }
        };
    }

}
