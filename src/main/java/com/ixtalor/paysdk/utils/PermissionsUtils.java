/*
 * Runs the runtime permission flow for one pending request at a time. chekPermissions either
 * reports success at once, or asks the system for the missing permissions and stores the listener.
 * The Activity must pass its onRequestPermissionsResult to the method of the same name here, so
 * the stored listener learns the outcome. The listener is cleared after one answer, so each
 * request gets at most one callback. After a denial, a dialog can offer to open the app's page in
 * system settings.
 */
package com.ixtalor.paysdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission check. The Activity forwards its onRequestPermissionsResult here.
 */
public class PermissionsUtils {
    private static final String TAG = "PermissionsUtils";
    // CrashHandler 用的是 1，这里用别的请求码
    private static final int REQUEST_CODE = 100;

    /**
     * This shared instance holds only the latest listener, so starting a second check before the
     * first answer replaces the first listener.
     */
    private static PermissionsUtils permissionsUtils;
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * 已全部授权则直接回调 passPermissons，否则申请缺少的权限，结果在 onRequestPermissionsResult 回调
     */
    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        // 6.0 以下安装时已授权
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passPermissons();
            return;
        }
        List<String> denied = new ArrayList<>();
        // Only permissions not yet granted are requested. For example, a check for A and B with A
        // already granted requests B alone.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            context.requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE);
        }
    }

    /**
     * showSystemSetting 为 true 时，被拒绝后提示去系统设置里开启权限
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions,
                                           int[] grantResults, boolean showSystemSetting) {
        // Results for other request codes, or results when no listener is waiting, are ignored.
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        IPermissionsResult result = mPermissionsResult;
        // The listener is cleared before the callback, so a repeated result delivery cannot fire
        // it twice.
        mPermissionsResult = null;
        // Starting from length > 0 makes an empty grantResults array count as denied. Any single
        // denied entry also makes the whole request count as denied.
        boolean allGranted = grantResults.length > 0;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            result.passPermissons();
        } else {
            LogUtils.w(TAG, "permissions denied");
            if (showSystemSetting) {
                // The dialog is shown before forbitPermissons runs, so that callback fires while
                // the dialog is on screen.
                showSystemPermissionsSettingDialog(context);
            }
            result.forbitPermissons();
        }
    }

    private void showSystemPermissionsSettingDialog(final Activity context) {
        new AlertDialog.Builder(context)
                .setMessage("已禁用权限，请到设置中开启")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, where the user can
                        // grant the permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
