/*
 * Installs itself as the process-wide handler for uncaught exceptions, writing each crash's time,
 * device details and stack trace to a text file before passing the crash on. init must run first:
 * it may ask for storage permissions, remembers the handler installed before it, and stores the
 * application context that dumpPhoneInfo and the cache-directory fallback need. On a crash,
 * uncaughtException writes the file while DEBUG is true. It then forwards to the earlier handler
 * or, if there is none, waits three seconds and ends the process.
 */
package com.ixtalor.paysdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Gates dumpExceptionToSDCard; when false, crashes are only printed and forwarded.
     */
    public static final boolean DEBUG = true;
    public static final String FILE_NAME = "crash_log";
    /**
     * Evaluated once, when the class loads, so it keeps the external storage root as it was at
     * that moment.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Crash/xtsdkcrash/";
    private static final String FILE_NAME_SUFFIX = ".txt";
    /**
     * Created eagerly, so every getInstance call returns this same object.
     */
    private static CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    private Context mContext;

    private CrashHandler() {
    }
    public static CrashHandler getInstance() {
        return sInstance;
    }
    /**
     * Holds the result of the last permission check made in init.
     */
    int permissionResult;
    /**
     * The check runs only above API level 23 (M itself is skipped). When a permission is missing,
     * ctx is cast to Activity, so the caller must pass an Activity in that case. The request is
     * fired with request code 1 and is not awaited.
     */
    public void init(Context ctx) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            permissionResult = CrashHandler.checkPermission(ctx,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    });
            LogUtils.d(TAG,"权限：检查 sdk 是否有权限~");
            if (permissionResult!=PackageManager.PERMISSION_GRANTED){
                ((Activity) ctx).requestPermissions(new String[]
                                {
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                }
                        ,1);

                LogUtils.d(TAG,"权限：检查 sdk 没有权限   去申请~"+permissionResult);
            }
        }

        // The previous default is captured before this one is installed, so the chain in
        // uncaughtException can still reach it; a second init keeps it rather than capture itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept instead of ctx so that no Activity is held for the life
        // of the process.
        mContext = ctx.getApplicationContext();
    }

    /**
     * check whether the many given permissions are all granted.
     *
     * @param permissions the array of permissions to be checked.
     * @return {@link PackageManager#PERMISSION_GRANTED} or {@link PackageManager#PERMISSION_DENIED}
     */
    public static int checkPermission(Context context, String[] permissions) {
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Stops at the first denied permission and returns DENIED; an empty array never enters the
        // loop and yields GRANTED.
        for (String permission : permissions) {
            int result = manager.checkPermission(permission, packageName);
            if (result == PackageManager.PERMISSION_DENIED) {
                Log.w(TAG, "required permission not granted . permission = " + permission);
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (DEBUG) {
            try {
                // Any failure while writing the log is swallowed here, so forwarding the crash
                // below still happens.
                dumpExceptionToSDCard(ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ex.printStackTrace();

        // With an earlier handler, it decides how the process ends; otherwise this class ends it
        // itself.
        if (mDefaultCrashHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {//没有系统自己的处理
            try {
                // The three-second pause happens before the process is killed; System.exit runs
                // only if killProcess has not already ended it.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private void dumpExceptionToSDCard(Throwable ex) {

        LogUtils.e(TAG,"进来dumpExceptionToSDCard");
        // This directory is created from PATH even when the cache-directory branch below is then
        // chosen.
        File dir = new File(PATH);
        if (!dir.exists()) {
            boolean mk = dir.mkdirs();
            LogUtils.e(TAG,"创建目录结果"+mk);
        }
        long current = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(current));
        File file;
        // With external storage mounted, the file goes to external storage; otherwise it goes
        // under the app's cache directory. CrashLogUtil deletes the file using the same rule.
        if (isSDAvailable()){
            LogUtils.e(TAG,"有外部存储");
            String sdLogPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Crash/xtsdkcrash/";
             file = new File(sdLogPath + FILE_NAME + FILE_NAME_SUFFIX);

        }else {
            LogUtils.e(TAG,"没有外部存储");
            String logPath = mContext.getCacheDir().getAbsolutePath() + "/Crash/xtsdkcrash/";
             file = new File(logPath + FILE_NAME + FILE_NAME_SUFFIX);
             // The external branch relies on the mkdirs above; this branch creates its own parent
             // folders.
             file.getParentFile().mkdirs();
        }



        try {
            // FileWriter without append replaces the file, so only the most recent crash is kept.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            // If the package lookup throws, the exception reaches the catch below and is only
            // logged.
            dumpPhoneInfo(pw);
            pw.println();
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            Log.e(TAG, "dump crash info failed " + e.getMessage());
        }

    }

    public static boolean isSDAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @SuppressLint("NewApi")
    private void dumpPhoneInfo(PrintWriter pw) throws PackageManager.NameNotFoundException {

        PackageManager pm = mContext.getPackageManager();
        // The GET_ACTIVITIES flag is not needed for versionName and versionCode; those fields are
        // filled either way.
        PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        pw.print("App Version: ");
        pw.print(pi.versionName);
        pw.print('_');
        pw.println(pi.versionCode);

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        pw.print("Model: ");
        pw.println(Build.MODEL);

        pw.print("CPU ABI: ");
        // SUPPORTED_ABIS exists from Lollipop on and lists every ABI; older releases report a
        // single CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pw.println(Arrays.toString(Build.SUPPORTED_ABIS));
        } else {
            pw.println(Build.CPU_ABI);
        }
    }
}
