/*
 * Static device queries: plain Build fields, telephony and settings lookups, the app version from
 * the PackageManager, and two separate emulator checks. isEmulator looks only at Build strings.
 * isEmulator2 probes for emulator files and then checks the network operator name. Lookups that
 * can throw or lack permission return "" or 0 instead. getMAC hands off to DeviceInfoUtils, so
 * both classes report the same address.
 */
package com.ixtalor.paysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Device values behind the XTApiFactory device-info statics.
 */
public class DeviceManagerUtil {
    private static final String TAG = "DeviceManagerUtil";

    // 模拟器特有的文件
    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };

    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * API 26+ returns "unknown" to ordinary apps
     */
    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getFacturer() {
        return Build.MANUFACTURER;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * 根据 Build 信息判断是否模拟器
     */
    public static boolean isEmulator() {
        // One matching value is enough. For example, a FINGERPRINT starting with "generic" returns
        // true even if every other field looks like real hardware.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.startsWith("sdk_")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    /**
     * 根据模拟器文件和运营商名判断是否模拟器
     */
    public static boolean isEmulator2(Context context) {
        // The file check runs first, and the first path that exists returns true without the
        // telephony lookup.
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // If there is no telephony service, the result is false.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 模拟器的运营商名为 "Android"
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    /**
     * IMEI，无权限或系统不允许时为 ""
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service, a null id and a denied permission all end as "", so callers
            // cannot tell these cases apart.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            LogUtils.w(TAG, "getIMEI:" + e.toString());
            return "";
        }
    }

    public static String getMAC(Context context) {
        return DeviceInfoUtils.getMacDefault(context);
    }

    /**
     * 用 ANDROID_ID 代替 IDFA
     */
    public static String getIDFA(Context context) {
        // Settings.Secure.getString gives null when the value is absent, and no fallback is
        // applied here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtils.w(TAG, "getVersionName:" + e.toString());
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Any failure, including a null context, is logged and gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogUtils.w(TAG, "getVersionCode:" + e.toString());
            return 0;
        }
    }

    /**
     * 屏幕分辨率 宽x高
     */
    public static String getResolution(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the areas used by system bars, so this is the full physical size
        // of the display.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
