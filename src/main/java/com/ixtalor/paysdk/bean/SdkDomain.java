/*
 * Process-wide singleton that holds the SDK's settings and runs its start-up work. The settings
 * are channel id and account, game id and name, access key and server address. Most getters fill
 * their value from the XTApiFactory map while the field is empty, so that map must be populated
 * before they are called. init points NetRequestURL at the configured address and creates
 * ChannelAndGameInfo. It then uploads an existing crash log and asks for update info, showing
 * UpdateDialog when a download link comes back.
 */
package com.ixtalor.paysdk.bean;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.bean.pay.ChannelAndGameInfo;
import com.ixtalor.paysdk.dialog.UpdateDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.CrashLogUtil;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SdkDomain {

    // 打印tag
    private static final String TAG = "SdkDomain";
    /**
     * String 推广员ID
     */
    public static final String PROMOTE_ID = "promote_id";
    /**
     * String 推广员账号
     */
    public static final String PROMOTE_ACCOUNT = "promote_account";
    /**
     * String 游戏ID
     */
    public static final String GAME_ID = "game_id";
    /**
     * String 游戏名称
     */
    public static final String GAME_NAME = "game_name";
    /**
     * String 服务端密钥
     */
    public static final String ACCESS_KEY = "access_key";
    /**
     * String IP
     */
    public static final String IP_ADDRESS = "ip_address";

    // 推广员ID
    private String promote_id;
    // 推广员账号
    private String promote_account;
    // 游戏ID
    private String game_id;
    // 游戏名称
    private String game_name;
    // 服务端密钥
    private String access_key;
    // 当前域名
    private String ip_address;
    // 更新弹窗
    private UpdateDialog updateDialog;
    // 下载地址
    private String href;
    // 是否更新
    private String isup;

    // 全局静态类
    private static SdkDomain instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so values
     * cached in its fields last for the whole process.
     */
    public static SdkDomain getInstance() {
        if (instance == null) {
            instance = new SdkDomain();
        }
        return instance;
    }

    // 构造方法私有化
    private SdkDomain() {

    }

    /**
     * Order matters here. The address is set before initUrl runs, and ChannelAndGameInfo exists
     * before showUpdateDialog reads its channel id, account and version. context must be an
     * Activity, because showUpdateDialog casts it.
     */
    public void init(Context context) {
        // 使用sdk外部传入的地址
        NetRequestURL.getInstance().setIpAddress(getIp_address());
        NetRequestURL.getInstance().initUrl();
        LogUtils.e(TAG + ":" + "getIp_address()+", getIp_address());
        // 初始化渠道与游戏信息
        ChannelAndGameInfo.getInstance();

        String filePath;
        // 判断是否有外部存储
        if (isSDAvailable()) {
            LogUtils.e(TAG, "有外部存储");
            // 有外部存储
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Crash/xtsdkcrash/crash_log.txt";
        } else {
            LogUtils.e(TAG, "没有外部存储");
            // 内部存储
            filePath = context.getCacheDir().getAbsolutePath() + "/Crash/xtsdkcrash/crash_log.txt";
        }
        File file = new File(filePath);
        // An existing log file is passed to CrashLogUtil together with its path and name. With no
        // file, nothing is uploaded.
        if (file.exists()) {
            LogUtils.e(TAG, "file exists");
            CrashLogUtil.getInstance(context).uploadExceptionToServer(file.getPath(), file.getName());
        } else {
            LogUtils.e(TAG, "file not exists");
        }
        // The update check runs whether or not a crash log was found.
        showUpdateDialog(context);
    }

    /**
     * Posts the channel id, account and version to the update endpoint. Only onSuccess acts;
     * failure and cancellation do nothing, so no dialog or toast appears in those cases.
     */
    public void showUpdateDialog(final Context context) {
        // The cast throws ClassCastException for a non-Activity Context. The activity supplies the
        // FragmentManager used to show the dialog.
        final Activity activity = (Activity) context;
        HashMap<String, String> params = new HashMap<>();
        params.put("promote_id", ChannelAndGameInfo.getInstance().getChannelId());
        params.put("promote_account", ChannelAndGameInfo.getInstance().getChannelName());
        params.put("version", ChannelAndGameInfo.getInstance().getVersion());
        HttpCom.POST(NetRequestURL.getUpdateInfo, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                // The tag matches the "getUpdateInfo" value passed as the last POST argument,
                // which ties this response to that request.
                if (tag.equals("getUpdateInfo")) {
                    JSONObject data;
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        int code = resultJson.optInt("code");
                        String msg = resultJson.optString("msg");
                        // Only code 1 counts as success. Any other code shows the returned msg in
                        // a toast.
                        if (code == 1) {
                            data = resultJson.optJSONObject("data");
                            href = data.optString("href");
                            isup = data.optString("isup");
                            // An empty href means no update, so only a log line is written. href
                            // and isup are stored in fields because the confirm listener reads
                            // href later, when it is clicked.
                            if (!TextUtils.isEmpty(href)) {
                                updateDialog = new UpdateDialog.Builder()
                                        .setIsup(isup)
                                        .setHerf(href)
                                        .setOnCancleListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (updateDialog != null) {
                                                    updateDialog.dismiss();
                                                }
                                            }
                                        }).setOnConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Finds the confirm button in the shown dialog and
                                                // passes it to Utils.downLoadApk with the link and a
                                                // file name built from the game name. For example, a
                                                // game named Demo saves as Demo.apk.
                                                View viewGroup =
                                                        updateDialog.getDialog()
                                                                .findViewById(XTInflaterUtils.getId(context,
                                                                        "xt_tv_confirm_submit"));
                                                Utils.downLoadApk(context, href, getGame_name() + ".apk", viewGroup);
                                            }
                                        }
                                ).show(context, activity.getFragmentManager());
                            } else {
                                LogUtils.e(TAG, "当前游戏暂无更新！");
                            }
                        } else {
                            ToastUtil.show(context, msg);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed, and no dialog or toast is shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String ex, String tag) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {

            }
        }, params, "getUpdateInfo");
    }

    /**
     * 判断外部是否存储
     *
     * @return true有，否则无
     */
    public static boolean isSDAvailable() {
        String sdStatus = Environment.getExternalStorageState();
        // 判断sd卡是否准备好
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取渠道号
     *
     * @return 推广员ID
     */
    public String getPromoteId() {
        // Once a non-empty value is found it is kept. An empty value is looked up again on each
        // call, so a map that is filled later is still picked up.
        if (TextUtils.isEmpty(promote_id)) {
            promote_id = XTApiFactory.getInstance().getMap().get(PROMOTE_ID);
        }
        return promote_id;
    }

    /**
     * 获取渠道账号
     *
     * @return 推广员账号
     */
    public String getPromote_account() {
        if (TextUtils.isEmpty(promote_account)) {
            promote_account = XTApiFactory.getInstance().getMap().get(PROMOTE_ACCOUNT);
        }
        return promote_account;
    }

    /**
     * 获取游戏ID
     *
     * @return 游戏ID
     */
    public String getGame_id() {
        if (TextUtils.isEmpty(game_id)) {
            game_id = XTApiFactory.getInstance().getMap().get(GAME_ID);
        }
        return game_id;
    }

    /**
     * 获取游戏名称
     *
     * @return 游戏名称
     */
    public String getGame_name() {
        if (TextUtils.isEmpty(game_name)) {
            game_name = XTApiFactory.getInstance().getMap().get(GAME_NAME);
        }
        return game_name;
    }

    /**
     * 获取服务端密钥，先读取meta-data，没有则使用外部传入的值
     *
     * @param mContext Context
     * @return 服务端密钥
     */
    public String getAccess_key(Context mContext) {
        // Unlike the other getters, this reads again on every call. A manifest meta-data entry
        // named access_key wins, and the map is used only when that entry is missing or empty.
        access_key = getMetaValue(mContext, ACCESS_KEY);
        if (TextUtils.isEmpty(access_key)) {
            access_key = XTApiFactory.getInstance().getMap().get(ACCESS_KEY);
        }
        return access_key;
    }

    /**
     * 获取当前域名
     *
     * @return 当前域名
     */
    public String getIp_address() {
        if (TextUtils.isEmpty(ip_address)) {
            ip_address = XTApiFactory.getInstance().getMap().get(IP_ADDRESS);
        }
        return ip_address;
    }

    /**
     * Any exception, such as a null ApplicationInfo or an absent meta-data bundle, is logged and
     * yields an empty string instead of propagating.
     */
    private String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String metaValue = "";
        try {
            metaData = getAppInfo(context).metaData;
            metaValue = metaData.getString(metaKey, "");
        } catch (Exception e) {
            Log.w(TAG, metaKey + " is null." + e.toString());
        }
        return metaValue;
    }

    /**
     * Requests GET_META_DATA so that metaData is filled in. Returns null for a null context or an
     * unknown package.
     */
    private ApplicationInfo getAppInfo(Context context) {
        if (null == context) {
            return null;
        }

        try {
            String packageName = context.getPackageName();
            return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "package name not found, error:" + e.toString());
            return null;
        }
    }
}
