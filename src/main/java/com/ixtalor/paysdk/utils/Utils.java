/*
 * Static helpers for the SDK: opening or checking other apps, downloading an APK and then
 * installing it with progress shown on a button, image loading, random codes, date formatting,
 * decimal arithmetic through BigDecimal, and input checks for names, ID numbers, phones, accounts
 * and passwords. Login history is stored as JSON arrays under two keys in ConfigUtils. Account
 * records map usernames to passwords with the newest first. Phone records list numbers with the
 * oldest first. Each save reads the whole array again, reorders it and writes it back.
 */
package com.ixtalor.paysdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "Utils";

    // 游戏盒子 APP（伴侣应用）的页面地址，%s 为页面名
    public static String mUri = "gameapp://page/%s";
    public static final String AUTHORIZATION = "authorization";  //授权登录
    public static final String GAME_DETAILS = "game_details";    //游戏详情
    public static final String HOME_PAGE = "home_page";          //首页

    // 登录记录在 ConfigUtils 中的键
    private static final String KEY_LOGIN_RECORD = "xt_login_record";
    private static final String KEY_PHONE_LOGIN_RECORD = "xt_phone_login_record";

    /**
     * The alphabet for getCode: 26 lower-case letters and 10 digits, so 36 choices per character.
     */
    private static final String CODE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * The weight for each of the first 17 digits in the isLegalId checksum, by position.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * isLegalId indexes this string by checksum mod 11 to get the expected last character.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 通过 uri 打开其他应用的页面
     */
    public static void openApp(Context context, String uri) {
        // A plain ACTION_VIEW intent, so whichever app handles the scheme of uri receives it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs NEW_TASK; without
            // it startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "openApp: no app for " + uri);
            ToastUtil.show(context, "未安装对应的应用");
        }
    }

    /**
     * 应用是否已安装
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        try {
            // Only NameNotFoundException means the app is not installed; other exceptions are not
            // caught and reach the caller.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 下载 apk，按钮上显示进度，下载完成后打开安装界面
     */
    public static void downLoadApk(final Context context, String url, String fileName, View view) {
        // Progress text is only written when view is a TextView.
        final TextView button = view instanceof TextView ? (TextView) view : null;
        // Saves to the app's own external downloads folder, or to the internal cache when that
        // folder is unavailable.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(new File(dir, fileName).getAbsolutePath());
        params.setAutoRename(false);
        if (view != null) {
            // The view is disabled for the whole download so a second tap cannot start another
            // one. onFinished re-enables it when it is a TextView.
            view.setEnabled(false);
        }
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                if (button != null) {
                    button.setText("下载中 0%");
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (button != null && isDownloading && total > 0) {
                    // total > 0 avoids dividing by zero when the size is unknown. Example:
                    // 2,500,000 of 10,000,000 bytes shows "下载中 25%". current * 100 is computed in
                    // long, so large files do not overflow.
                    button.setText("下载中 " + (int) (current * 100 / total) + "%");
                }
            }

            @Override
            public void onSuccess(File result) {
                if (button != null) {
                    button.setText("安装");
                }
                // The install screen opens straight after a successful download, with no extra
                // user step.
                installApk(context, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG, "downLoadApk error:" + ex.getMessage());
                if (button != null) {
                    button.setText("重新下载");
                }
                ToastUtil.show(context, "下载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished ends every outcome (success, error or cancel), so the TextView is
                // re-enabled in each case.
                if (button != null) {
                    button.setEnabled(true);
                }
            }
        });
    }

    private static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared in the manifest as
        // <package>.xtfileprovider, with a path that covers the download folder. Otherwise
        // getUriForFile throws IllegalArgumentException, which happens outside the try below.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".xtfileprovider", file),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK allows starting
        // from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "installApk:" + e.toString());
        }
    }

    /**
     * 加载网络图片
     */
    public static void fillImage(ImageView imageView, String url) {
        // Loading and caching are left to the xUtils image manager.
        x.image().bind(imageView, url);
    }

    /**
     * n 位随机小写字母、数字
     */
    public static String getCode(int n) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Each character is drawn on its own from the 36 in CODE_CHARS. n = 0 returns "", and
            // a negative n makes the StringBuilder constructor throw.
            sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 按格式返回当前时间
     */
    public static String getCurrentTime(String pattern) {
        // A new formatter is made on each call, using the default locale and time zone. An invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 毫秒转 yyyy-MM-dd
     */
    public static String getDataYMD(long millis) {
        // This uses the device's default time zone, so the same millis can give a different date
        // on a device set to another zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /**
     * 保留两位小数（四舍五入）
     */
    public static double getFormat(double d) {
        // BigDecimal.valueOf works from the double's shortest decimal form, so 2.675 rounds to
        // 2.68, not the 2.67 that new BigDecimal(2.675) would give.
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static double addDouble(double d1, double d2) {
        // Example: addDouble(0.1, 0.2) returns 0.3, while plain 0.1 + 0.2 gives
        // 0.30000000000000004.
        return BigDecimal.valueOf(d1).add(BigDecimal.valueOf(d2)).doubleValue();
    }

    public static double subDouble(double d1, double d2) {
        return BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).doubleValue();
    }

    public static double mulDouble(double d1, double d2) {
        // No rounding is applied: the exact product is turned back into the nearest double.
        return BigDecimal.valueOf(d1).multiply(BigDecimal.valueOf(d2)).doubleValue();
    }

    /**
     * 账号登录记录：账号 -> 密码，第一个是最后登录的账号
     */
    public static Map<String, String> getLoginRecord(ConfigUtils config) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        try {
            // A missing key reads as an empty array. Unparseable data logs the error and returns
            // the entries read before the failure, which may be none.
            JSONArray array = new JSONArray(config.getString(KEY_LOGIN_RECORD, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A repeated username keeps the later password but stays where it first appeared,
                // because LinkedHashMap keeps the order of first insertion.
                map.put(item.optString("username"), item.optString("password"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 整体保存账号登录记录（按 map 的顺序）
     */
    public static void saveLoginRecord(ConfigUtils config, Map<String, String> map) {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("username", entry.getKey());
                item.put("password", entry.getValue());
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The stored array is replaced completely; an empty map stores "[]".
        config.put(KEY_LOGIN_RECORD, array.toString());
    }

    /**
     * 保存本次登录的账号，放在最前面
     */
    public static void saveLoginRecord(ConfigUtils config, String username, String password) {
        Map<String, String> old = getLoginRecord(config);
        // Removing it first moves an existing username to the front instead of leaving it where it
        // was.
        old.remove(username);
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(username, password);
        // Example: stored order [b, a], then a login as a gives [a, b], with a's new password.
        map.putAll(old);
        saveLoginRecord(config, map);
    }

    /**
     * 手机号登录记录，从旧到新
     */
    public static List<String> getPhoneLoginRecord(ConfigUtils config) {
        List<String> list = new ArrayList<String>();
        try {
            // A missing key reads as an empty list, and unparseable data gives whatever was read
            // before the error.
            JSONArray array = new JSONArray(config.getString(KEY_PHONE_LOGIN_RECORD, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 整体保存手机号登录记录
     */
    public static void savePhoneLoginRecord(ConfigUtils config, List<String> list) {
        JSONArray array = new JSONArray();
        for (String phone : list) {
            array.put(phone);
        }
        config.put(KEY_PHONE_LOGIN_RECORD, array.toString());
    }

    /**
     * 保存本次登录的手机号，放在最后（最新）
     */
    public static void savePhoneLoginRecord(ConfigUtils config, String phone) {
        List<String> list = getPhoneLoginRecord(config);
        // Remove-then-append moves an existing number to the end. For example, [p1, p2] after p1
        // logs in becomes [p2, p1]. The list has no size limit.
        list.remove(phone);
        list.add(phone);
        savePhoneLoginRecord(config, list);
    }

    public static int getWindowWidth(Context context) {
        // This reads the same Resources metrics as DeviceInfoUtils.getResolution, not the real
        // display size.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 真实姓名：2-15 个汉字，可含间隔号·（少数民族姓名）
     */
    public static boolean isLegalName(String name) {
        // Length is checked in chars before the pattern, so each middle dot counts toward the
        // limit of 15. For example, two CJK characters joined by · have length 3 and pass.
        if (name == null || name.length() < 2 || name.length() > 15) {
            return false;
        }
        // Each · must sit between CJK characters, so a leading, trailing or doubled dot fails.
        return Pattern.matches("^[\\u4e00-\\u9fa5]+(\\u00b7[\\u4e00-\\u9fa5]+)*$", name);
    }

    /**
     * 18 位身份证号：出生日期有效，末位为 ISO 7064 MOD 11-2 校验码
     */
    public static boolean isLegalId(String id) {
        // Only the 18-character form passes. The last character may be a digit or X in either
        // case.
        if (id == null || !Pattern.matches("^\\d{17}[0-9Xx]$", id)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates such as month 13 or February 30 instead of rolling them
        // over to a later date.
        format.setLenient(false);
        try {
            // Characters 6 to 13 hold the birth date as yyyyMMdd.
            Date birth = format.parse(id.substring(6, 14));
            // A birth date in the future, or a year before 1900, fails.
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex already made the first 17 characters digits, so char - '0' gives each
            // digit's value.
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: if sum is 189, then 189 % 11 = 2 and the last character must be X, with
        // lower-case x also accepted.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        // Only the shape is checked: any 11 digits starting with 1 pass.
        return mobile != null && Pattern.matches("^1\\d{10}$", mobile);
    }

    /**
     * 账号：6-15 位字母、数字
     */
    public static boolean verifyAccount(String account) {
        // Letters must be ASCII. For example, "abc12" fails because it is 5 characters long.
        return account != null && Pattern.matches("^[A-Za-z0-9]{6,15}$", account);
    }

    /**
     * 密码：6-15 位字母、数字
     */
    public static boolean verifyPassword(String password) {
        // Same rule as verifyAccount, so any symbol or space makes the password fail.
        return password != null && Pattern.matches("^[A-Za-z0-9]{6,15}$", password);
    }

    /**
     * 在 TextView 右侧显示图片
     */
    public static void setTextDrawableRight(Drawable drawable, TextView textView) {
        // setCompoundDrawables draws nothing unless bounds are set, so the drawable's own minimum
        // size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The left, top and bottom drawables are cleared.
        textView.setCompoundDrawables(null, null, drawable, null);
    }
}
