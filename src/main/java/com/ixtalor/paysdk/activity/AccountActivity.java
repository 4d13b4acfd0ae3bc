/*
 * Shows the logged-in user's profile and hosts the account sub-pages inside one frame on top of
 * it. onCreate registers a refresh callback with CallbackUtil and posts getUserInfo. Every reply
 * sent with this activity as the callback lands in onSuccess or onFailure and is routed by its
 * tag: getUserInfo, changeNickName or uploadPortrait. Sub-pages run under a LocalActivityManager
 * whose window view replaces the frame's contents, and this activity forwards resume, pause, stop
 * and destroy so the embedded pages follow its lifecycle. Changing the portrait chains three
 * steps: an image pick forwarded from the parent, an OSS upload using temporary credentials
 * fetched from the server, then posting the object's address back to the server.
 */
package com.ixtalor.paysdk.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.AccountSetSuccessCallback;
import com.ixtalor.paysdk.callback.ChangeNicknameCallback;
import com.ixtalor.paysdk.dialog.ChangeNickNameDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.CallbackUtil;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 个人中心--账号页（MenuActivity 的 "Module1"）。显示用户信息，各账号功能页在自己的 frame 中打开。
 */
public class AccountActivity extends XTBaseActivity implements NetWorkCallback {
    private static final String TAG = "AccountActivity";
    /**
     * 选择头像的请求码，由 getParent() 发起，结果经 MenuActivity.onActivityResult 转到 handleActivityResult
     */
    private static final int REQUEST_PICK_PORTRAIT = 301;

    /**
     * 静态，供各功能页的返回键通过 hideFrameLayout() 关闭
     */
    private static FrameLayout frameLayoutGroup;
    /**
     * The true argument puts the manager in single mode, which keeps at most one embedded page
     * resumed at a time.
     */
    private final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);

    private ImageView ivPortrait;
    private TextView tvNickname, tvAccount, tvBindPhone, tvVerified, tvLevel2Pwd;
    private ChangeNickNameDialog changeNickNameDialog;

    /**
     * Filled from has_password by getUserInfo. Until that reply arrives it is 0, so the level-2
     * password page opens in set mode.
     */
    private int hasPassword; //1:已设置安全密码
    /**
     * Holds the requested name between sending changeNickName and getting its reply, because the
     * success branch shows this value. A second request sent before the first returns overwrites
     * it.
     */
    private String newNickname;
    /**
     * Set right before posting uploadPortrait, and read when that request succeeds.
     */
    private String portraitUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_account"));
        // Must run before openPage starts any embedded page; savedInstanceState lets the manager
        // restore the pages it held.
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        // 绑定手机、设置安全密码、实名认证成功后刷新用户信息
        CallbackUtil.getInstance().setSuccessCallback(new AccountSetSuccessCallback() {
            @Override
            public void setOnSuccessCallback() {
                getUserInfo();
            }
        });
        // Requested on every create. Without a login, only a toast appears and the labels keep
        // their layout defaults.
        getUserInfo();
    }

    private void initView() {
        // If two instances exist, the last one created owns this static field, and destroying
        // either one sets it to null.
        frameLayoutGroup = findViewById(getId("xt_frame_layout_account_group"));
        ivPortrait = findViewById(getId("xt_iv_portrait"));
        tvNickname = findViewById(getId("xt_tv_nickname"));
        tvAccount = findViewById(getId("xt_tv_account"));
        tvBindPhone = findViewById(getId("xt_tv_bind_phone_state"));
        tvVerified = findViewById(getId("xt_tv_verified_state"));
        tvLevel2Pwd = findViewById(getId("xt_tv_level2_pwd_state"));

        ivPortrait.setOnClickListener(onClickListener);
        tvNickname.setOnClickListener(onClickListener);
        // Resource names of the clickable rows. Each must exist in the layout, or findViewById
        // returns null and setOnClickListener throws.
        String[] items = {"xt_layout_wallet", "xt_layout_my_gift", "xt_layout_my_order", "xt_layout_ticket",
                "xt_layout_trumpet", "xt_layout_bind_phone", "xt_layout_change_pwd", "xt_layout_level2_pwd",
                "xt_layout_verified"};
        for (String item : items) {
            findViewById(getId(item)).setOnClickListener(onClickListener);
        }
    }

    /**
     * Shared by all clickable views. Each click resolves names through getId and compares them
     * with the view's id, so a new row needs an entry in items and a branch here.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == getId("xt_iv_portrait")) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // 嵌入的 Activity 收不到自己的结果，由 MenuActivity 发起并转回
                getParent().startActivityForResult(intent, REQUEST_PICK_PORTRAIT);
            } else if (id == getId("xt_tv_nickname")) {
                // Shown on the parent's fragment manager and kept in a field so the changeNickName
                // success branch can dismiss it; the entered text goes to changeNicknameCallback.
                changeNickNameDialog = new ChangeNickNameDialog.Builder()
                        .setChangeNicknameback(changeNicknameCallback)
                        .show(getParent(), getParent().getFragmentManager());
            } else if (id == getId("xt_layout_wallet")) {
                openPage(new Intent(AccountActivity.this, WalletActivity.class), "WalletActivity");
            } else if (id == getId("xt_layout_my_gift")) {
                openPage(new Intent(AccountActivity.this, MyGiftListActivity.class), "MyGiftListActivity");
            } else if (id == getId("xt_layout_my_order")) {
                openPage(new Intent(AccountActivity.this, MyOrderListdActivity.class), "MyOrderListdActivity");
            } else if (id == getId("xt_layout_ticket")) {
                ((TicketListActivity) openPage(new Intent(AccountActivity.this, TicketListActivity.class),
                        "TicketListActivity")).accountContext = AccountActivity.this;
            } else if (id == getId("xt_layout_trumpet")) {
                openPage(new Intent(AccountActivity.this, TrumpetManageActivity.class), "TrumpetManageActivity");
            } else if (id == getId("xt_layout_bind_phone")) {
                ((BindPhoneActivity) openPage(new Intent(AccountActivity.this, BindPhoneActivity.class),
                        "BindPhoneActivity")).accountContext = AccountActivity.this;
            } else if (id == getId("xt_layout_change_pwd")) {
                openPage(new Intent(AccountActivity.this, ChangePwdActivity.class), "ChangePwdActivity");
            } else if (id == getId("xt_layout_level2_pwd")) {
                // Extras must be added before openPage starts the page.
                Intent intent = new Intent(AccountActivity.this, SetLevel2PwdActivity.class);
                // true: 已有安全密码，进入修改；false: 设置
                intent.putExtra("flag", hasPassword == 1);
                ((SetLevel2PwdActivity) openPage(intent, "SetLevel2PwdActivity")).accountContext = AccountActivity.this;
            } else if (id == getId("xt_layout_verified")) {
                ((VerifiedActivity) openPage(new Intent(AccountActivity.this, VerifiedActivity.class),
                        "VerifiedActivity")).accountContext = AccountActivity.this;
            }
        }
    };

    /**
     * 在 frame 中打开功能页；CLEAR_TOP 使每次打开都重建页面并重新加载数据
     */
    private Activity openPage(Intent intent, String id) {
        // Clearing the frame first keeps exactly one page's view in it; removing a view does not
        // finish that page's activity.
        frameLayoutGroup.removeAllViews();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // startActivity returns the page's Window, and its decor view is that page's whole view
        // tree.
        frameLayoutGroup.addView(localActivityManager.startActivity(id, intent).getDecorView());
        showFrameLayout();
        // Returned so callers can cast it and set accountContext. Each cast holds because onClick
        // pairs every id with the matching class.
        return localActivityManager.getActivity(id);
    }

    public void showFrameLayout() {
        // 可点击，防止点击穿透到下面的账号页
        if (frameLayoutGroup != null) {
            frameLayoutGroup.setVisibility(View.VISIBLE);
            frameLayoutGroup.setClickable(true);
        }
    }

    /**
     * INVISIBLE keeps the page's view attached, and turning clickability off lets touches reach
     * the account page again.
     */
    public static void hideFrameLayout() {
        if (frameLayoutGroup != null) {
            frameLayoutGroup.setVisibility(View.INVISIBLE);
            frameLayoutGroup.setClickable(false);
        }
    }

    /**
     * Posts the token with this activity as the callback and the tag getUserInfo. It is called on
     * create and again from the success callback registered there.
     */
    private void getUserInfo() {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", loginUserModel.getToken());
        HttpCom.POST(NetRequestURL.getUserInfo, this, params, "getUserInfo");
    }

    //修改昵称
    private ChangeNicknameCallback changeNicknameCallback = new ChangeNicknameCallback() {
        @Override
        public void addChangeNicknameCallback(String nickname) {
            // length() counts UTF-16 units. Eight Chinese characters pass, nine ASCII letters are
            // rejected before any request, and a character outside the BMP counts as two.
            if (nickname.length() > 8) {
                ToastUtil.show(AccountActivity.this, "昵称不能超过8个字");
                return;
            }
            LoginUserModel loginUserModel = LoginUserModel.getInstance();
            if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
                ToastUtil.show(AccountActivity.this, "请先登录");
                return;
            }
            // Stored only after both checks pass, so a rejected name never reaches the success
            // branch.
            newNickname = nickname;
            Map<String, String> params = new HashMap<>();
            params.put("token", loginUserModel.getToken());
            params.put("nickname", nickname);
            HttpCom.POST(NetRequestURL.changeNickName, AccountActivity.this, params, "changeNickName");
        }
    };

    /**
     * MenuActivity 把它收到的每个结果转到这里，只处理选择头像
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent forwards every result, so the request code filters out the others. A
        // cancelled pick has a result code other than RESULT_OK and is ignored.
        if (requestCode == REQUEST_PICK_PORTRAIT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadPortrait(data.getData());
        }
    }

    /**
     * 上传头像：先取 OSS 上传配置，再上传到 OSS，成功后把地址提交给服务器
     */
    private void uploadPortrait(final Uri imageUri) {
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", loginUserModel.getToken());
        // Uses its own anonymous callback, so this reply never passes through the tag routing in
        // onSuccess, and a code 1001 reply only shows a toast here.
        HttpCom.POST(NetRequestURL.getOssUploadConfig, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                LogUtils.i(TAG, tag + ":" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") != 1) {
                        ToastUtil.show(AccountActivity.this, "头像上传失败:" + jsonObject.optString("msg"));
                        return;
                    }
                    JSONObject data = jsonObject.optJSONObject("data");
                    // The data object supplies the endpoint, bucket name, save path and the three
                    // temporary credential strings that putPortrait reads.
                    putPortrait(data, imageUri);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error, String tag) {
                LogUtils.e(TAG, tag + "--->" + error);
                ToastUtil.show(AccountActivity.this, "头像上传失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {
                LogUtils.e(TAG, tag + ":取消网络请求");
            }
        }, params, "getOssUploadConfigForPortrait");
    }

    /**
     * Builds an OSS client from server-issued temporary credentials and uploads the picked image
     * asynchronously. On success it posts the object's URL to this activity with the tag
     * uploadPortrait.
     */
    private void putPortrait(JSONObject config, Uri imageUri) {
        String endpoint = config.optString("endpoint");
        // The key built next is savePath, username, an underscore, the current milliseconds and
        // .jpg. For example, savePath a/ and user u1 at 1234 ms give a/u1_1234.jpg. The .jpg
        // suffix is fixed whatever image type was picked.
        String bucketName = config.optString("bucketName");
        // savePath 以 / 结尾
        String objectKey = config.optString("savePath") + LoginUserModel.getInstance().getUsername()
                + "_" + System.currentTimeMillis() + ".jpg";

        ClientConfiguration conf = new ClientConfiguration();
        // 15-second connect and socket timeouts, with up to two retries after a failed attempt.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxErrorRetry(2);
        OSSClient ossClient = new OSSClient(getApplicationContext(), endpoint, new OSSStsTokenCredentialProvider(
                config.optString("AccessKeyId"), config.optString("AccessKeySecret"),
                config.optString("SecurityToken")), conf);
        // 对象的访问地址，按 endpoint 的形式由 SDK 拼出
        final String url = ossClient.presignPublicObjectURL(bucketName, objectKey);
        // The request takes the content Uri, so the SDK reads the picked image itself.
        ossClient.asyncPutObject(new PutObjectRequest(bucketName, objectKey, imageUri),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // OSS 回调在子线程
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Login is checked again because it may have ended while the
                                // upload ran; in that case the server is never told about the new
                                // object.
                                LoginUserModel loginUserModel = LoginUserModel.getInstance();
                                if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
                                    return;
                                }
                                portraitUrl = url;
                                Map<String, String> params = new HashMap<>();
                                params.put("token", loginUserModel.getToken());
                                params.put("portrait", url);
                                HttpCom.POST(NetRequestURL.uploadPortrait, AccountActivity.this, params, "uploadPortrait");
                            }
                        });
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // Either exception may be null, so both are checked; every failure ends in
                        // the same toast, posted to the UI thread.
                        if (clientException != null) {
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            LogUtils.e(TAG, "OSS:" + serviceException.getErrorCode() + " " + serviceException.getRawMessage());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(AccountActivity.this, "头像上传失败");
                            }
                        });
                    }
                });
    }

    @Override
    public void onSuccess(String result, String tag) {
        LogUtils.i(TAG, tag + ":" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            if (code != 1) {
                if (code == 1001) {
                    ResponseCodeUtil.getInstance().responseDealWith(this, code, msg);
                } else if (tag.equals("getUserInfo")) {
                    LogUtils.e(TAG, "个人信息获取失败" + msg);
                } else {
                    ToastUtil.show(this, msg);
                }
                return;
            }
            if (tag.equals("getUserInfo")) {
                JSONObject userInfo = jsonObject.optJSONObject("data").optJSONObject("userInfo");
                hasPassword = userInfo.optInt("has_password");
                String mobile = userInfo.optString("mobile");
                tvNickname.setText(userInfo.optString("nickname"));
                tvAccount.setText(userInfo.optString("username"));
                Utils.fillImage(ivPortrait, userInfo.optString("portrait"));
                tvBindPhone.setText(TextUtils.isEmpty(mobile) ? "未绑定" : mobile);
                // Verification is judged only by whether idcard is non-empty.
                tvVerified.setText(TextUtils.isEmpty(userInfo.optString("idcard")) ? "未认证" : "已认证");
                tvLevel2Pwd.setText(hasPassword == 1 ? "已设置" : "未设置");
            } else if (tag.equals("changeNickName")) {
                ToastUtil.show(this, "修改成功");
                // Shows the stored newNickname and writes it into the shared LoginUserModel, so
                // later readers of the model see the new name without a refetch.
                tvNickname.setText(newNickname);
                LoginUserModel.getInstance().setNickname(newNickname);
                if (changeNickNameDialog != null) {
                    changeNickNameDialog.dismiss();
                }
            } else if (tag.equals("uploadPortrait")) {
                ToastUtil.show(this, "头像上传成功");
                // The profile is not refetched; the model and the image are updated from
                // portraitUrl alone.
                LoginUserModel.getInstance().setPortrait(portraitUrl);
                Utils.fillImage(ivPortrait, portraitUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG, tag + ":数据解析异常");
        }
    }

    @Override
    public void onFailure(String result, String tag) {
        // Same rule as onSuccess: a failed profile load stays silent, and other requests show a
        // network toast.
        LogUtils.e(TAG, tag + "--->:" + result);
        if (!tag.equals("getUserInfo")) {
            ToastUtil.show(this, "网络异常");
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        LogUtils.e(TAG, tag + ":取消网络请求");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding lifecycle events keeps the embedded pages in step with this activity.
        localActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the manager whether this pause precedes final destruction.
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
        // Replaces the registered refresh callback with null so it stops reaching this destroyed
        // activity, and clears the static frame so hideFrameLayout then does nothing.
        CallbackUtil.getInstance().setSuccessCallback(null);
        frameLayoutGroup = null;
        // Embedded pages are destroyed last; isFinishing again signals whether this is a final
        // finish.
        localActivityManager.dispatchDestroy(isFinishing());
    }
}
