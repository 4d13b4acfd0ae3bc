/*
 * Collects device facts to send to the server. getDeviceAllInfo puts build fields, screen size,
 * MAC and IMEI into one JSONObject. getMacDefault first reads the wlan0 interface, then asks
 * WifiManager, and last falls back to DEFAULT_MAC. Each lookup catches its own exceptions, so
 * callers get a value instead of an exception.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device values sent with login/register ("mobileconfig", "mac").
 */
public class DeviceInfoUtils {
    private static final String TAG = "DeviceInfoUtils";
    // 读不到 MAC 时系统给的默认值
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * 设备信息
     */
    public static JSONObject getDeviceAllInfo(Context context) {
        // If a put throws JSONException, the remaining puts are skipped, but the partly filled
        // object is still returned.
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("release", Build.VERSION.RELEASE);
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("resolution", getResolution(context));
            info.put("mac", getMacDefault(context));
            info.put("imei", DeviceManagerUtil.getIMEI(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * MAC 地址，读不到时为 02:00:00:00:00:00
     */
    public static String getMacDefault(Context context) {
        // WifiManager is only asked when the interface lookup gives null.
        String mac = getMacFromInterface();
        if (mac == null) {
            mac = getMacFromWifiManager(context);
        }
        return mac == null ? DEFAULT_MAC : mac;
    }

    private static String getMacFromInterface() {
        try {
            // Only the interface named wlan0 is read. If no interface matches, the loop ends and
            // null is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] bytes = ni.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    // If wlan0 has no hardware address, the search ends with null and no other
                    // interface is tried.
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(":");
                    }
                    // Masking with 0xFF stops negative bytes from printing as a sign-extended int.
                    // For example, byte -1 becomes "ff" and byte 10 becomes "0a".
                    sb.append(String.format("%02x", b & 0xFF));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getMacFromInterface:" + e.toString());
        }
        return null;
    }

    private static String getMacFromWifiManager(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi == null ? null : wifi.getConnectionInfo();
            String mac = wifiInfo == null ? null : wifiInfo.getMacAddress();
            // An empty address counts as missing. The result is lower-cased to match the hex case
            // of the interface path.
            return android.text.TextUtils.isEmpty(mac) ? null : mac.toLowerCase();
        } catch (Exception e) {
            LogUtils.e(TAG, "getMacFromWifiManager:" + e.toString());
            return null;
        }
    }

    /**
     * This reads Resources display metrics, not the display's real metrics as
     * DeviceManagerUtil.getResolution does, so the two can differ on devices with system bars.
     */
    private static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
