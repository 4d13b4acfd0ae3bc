/*
 * Reads and writes typed values in one private SharedPreferences store opened in the constructor.
 * The put overloads write with commit, which blocks and returns whether the change was saved.
 * clear and remove write with apply, which returns at once and saves in the background.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

/**
 * Wraps the private "IxtaLorSDK" preferences file. Every instance reads and writes the same store.
 */
public class ConfigUtils {

    public static final String CONFIG_NAME = "IxtaLorSDK";

    /**
     * Stays null if getSharedPreferences threw in the constructor; every method below then fails
     * with a NullPointerException.
     */
    private SharedPreferences mSp = null;

    /**
     * 构造方法,并指定文件名
     */
    public ConfigUtils(Context context) {
        try {
            mSp = context.getSharedPreferences(CONFIG_NAME,
                    Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除所有
     */
    public void clear() {
        // apply queues the wipe of every key in the store and returns before it reaches disk.
        mSp.edit().clear().apply();
    }

    /**
     * 移除key对应的value
     */
    public void remove(String key) {
        try {
            mSp.edit().remove(key).apply();
            mSp.edit().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入配置boolean
     */
    public boolean put(String key, boolean b) {
        // commit writes synchronously; true means the value was stored, false means the write
        // failed.
        return mSp.edit().putBoolean(key, b).commit();
    }

    /**
     * 写入配置int
     */
    public boolean put(String key, int n) {
        return mSp.edit().putInt(key, n).commit();
    }

    /**
     * 写入配置long
     */
    public boolean put(String key, long n) {
        return mSp.edit().putLong(key, n).commit();
    }

    /**
     * 写入配置float
     */
    public boolean put(String key, float n) {
        return mSp.edit().putFloat(key, n).commit();
    }

    /**
     * 写入配置String
     */
    public boolean put(String key, String v) {
        return mSp.edit().putString(key, v).commit();
    }

    /**
     * 获取配置boolean
     */
    public boolean getBoolean(String key, boolean defvalue) {
        // The default comes back only when the key is absent; a key stored under another type
        // makes SharedPreferences throw ClassCastException.
        return mSp.getBoolean(key, defvalue);
    }

    /**
     * 获取配置int
     */
    public int getInt(String key, int defvalue) {
        return mSp.getInt(key, defvalue);
    }

    /**
     * 获取配置long
     */
    public long getLong(String key, long defvalue) {
        return mSp.getLong(key, defvalue);
    }

    /**
     * 获取配置float
     */
    public float getFloat(String key, float defvalue) {
        return mSp.getFloat(key, defvalue);
    }

    /**
     * 获取配置String
     */
    public String getString(String key, String defvalue) {
        return mSp.getString(key, defvalue);
    }

    /**
     * Joins the app data directory, "/shared_prefs/" and the store name, for example
     * dataDir/shared_prefs/IxtaLorSDK, without the file extension.
     */
    private String getSPFilePathNoSuffix(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        StringBuilder builder = new StringBuilder();
        builder.append(appInfo.dataDir).append("/shared_prefs/")
                .append(CONFIG_NAME);
        return builder.toString();
    }
}
