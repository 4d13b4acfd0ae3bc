/*
 * Reads channel and game values from the host app's manifest meta-data and reads its versionName,
 * using the Context held by XTApiFactory. Each getter queries the PackageManager again on every
 * call, and nothing is cached.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixtalor.open.XTApiFactory;

/**
 * Channel and game info packed with the game: manifest meta-data of the app, and its versionName.
 * Missing values are "" (version null); ChannelAndGameInfo then falls back to SdkDomain.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    private Context mContext;

    public FileUtil() {
        // The context is taken only once, here. If it is null, every later lookup throws, and the
        // catch blocks turn that into "" or null.
        mContext = XTApiFactory.getInstance().getContext();
    }

    public String getPromoteId() {
        return getMetaValue("promote_id");
    }

    public String getPromoteAccount() {
        return getMetaValue("promote_account");
    }

    public String getGameId() {
        return getMetaValue("game_id");
    }

    public String getGameName() {
        return getMetaValue("game_name");
    }

    public String getVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtils.w(TAG, "versionName is null." + e.toString());
            return null;
        }
    }

    /**
     * A missing key, a missing meta-data bundle and any lookup error all return "", so callers
     * cannot tell absence from failure.
     */
    private String getMetaValue(String metaKey) {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // 数字形式的 meta-data 读出来是 Integer，统一转成字符串
            Object value = metaData == null ? null : metaData.get(metaKey);
            // Example: game_id written as 1024 comes back as an Integer and is returned as "1024".
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            LogUtils.w(TAG, metaKey + " is null." + e.toString());
            return "";
        }
    }
}
