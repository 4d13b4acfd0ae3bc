/*
 * Uploads a crash log file to Alibaba Cloud OSS using temporary credentials fetched from the SDK's
 * server. uploadExceptionToServer posts a request and, on a reply with code 1, copies the returned
 * keys, bucket, endpoint and path into static fields. It then builds an OSSClient on a new thread
 * and calls asyncUpLoad. asyncUpLoad sends the file asynchronously and, on success, deletes
 * crash_log.txt from the place CrashHandler writes it. getInstance must be called before
 * uploading, because the client is built from the context it stores.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class CrashLogUtil {
    private static final String TAG ="CrashLogUtil";
    private static CrashLogUtil crashLogUtil;
    /**
     * Replaced on every getInstance call, so the newest caller's context is the one the OSS client
     * uses.
     */
    private static Context mContext;

    //oss上传配置参数相关
    public static String savePath ;
    public static String accessKeySecret ;
    public static String accessKeyId  ;
    public static String bucketName  ;
    public static String endpoint  ;
    public static String expiration ;
    public static String securityToken  ;
    /**
     * Assigned on the background thread just before asyncUpLoad runs on that same thread, so
     * asyncUpLoad sees it set.
     */
    OSSClient ossClient;

    public static CrashLogUtil getInstance(Context context){
        mContext = context;
        if (crashLogUtil == null){
            crashLogUtil = new CrashLogUtil();
        }
        return crashLogUtil;
    }


    /**
     * exceptionPath names the local file to upload, and newName is appended to the object key. The
     * call returns right away; the upload happens later, inside the network callback.
     */
    public void  uploadExceptionToServer(String exceptionPath,String newName){

        LogUtils.e(TAG,"进来uploadExceptionToServer");
        HashMap<String, String> requestMap = new HashMap<>();
        HttpCom.POST(NetRequestURL.getOssUploadConfig, new NetWorkCallback() {
            @Override
            public void onSuccess(String backStr, String type) {
                JSONObject jsonObject = null;
                try {
                    // Responds only when the type tag matches the one passed with the request
                    // below.
                    if (type.equals("getOssUploadConfigForCarshLog")) {

                        jsonObject = new JSONObject(backStr);
                        // A code of 1 means the server returned upload settings; any other code
                        // logs the server's msg and stops.
                        if (jsonObject.optInt("code") == 1) {

                            JSONObject ossUploadJson = jsonObject.optJSONObject("data");
                            LogUtils.e(TAG,"上传配置信息："+ossUploadJson.optString("bucketName")+" "+ossUploadJson.optString("endpoint"));

                            accessKeySecret = ossUploadJson.optString("AccessKeySecret");
                            accessKeyId = ossUploadJson.optString("AccessKeyId");
                            expiration = ossUploadJson.optString("Expiration");
                            securityToken = ossUploadJson.optString("SecurityToken");

                            bucketName = ossUploadJson.optString("bucketName");//存储空间
                            endpoint = ossUploadJson.optString("endpoint");//地域节点
                            savePath = ossUploadJson.optString("savePath");
                            // The client is built and the upload started off the callback thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //使用oss
                                    OSSStsTokenCredentialProvider credentialProvider;
                                    // The override only delegates to super, so the STS token is
                                    // the one built from the three strings above.
                                    credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken) {
                                        @Override
                                        public OSSFederationToken getFederationToken() {
                                            return super.getFederationToken();
                                        }
                                    };
                                    OSSLog.enableLog();
                                    //配置类
                                    ClientConfiguration conf = new ClientConfiguration();
                                    // 15 * 1000 gives 15000 milliseconds, which is 15 seconds, for
                                    // both timeouts.
                                    conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
                                    conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
                                    conf.setMaxConcurrentRequest(5); // 最大并发请求书，默认5个
                                    conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次

                                    ossClient = new OSSClient(mContext, endpoint, credentialProvider, conf);
                                    long currentTimeMillis = System.currentTimeMillis();
                                    String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTimeMillis));
                                    // The key is "crash_log/", then the year, month and day
                                    // joined, then the game name, then manufacturer, model, the
                                    // formatted time and newName run together. The formatted time
                                    // contains spaces and colons, which become part of the object
                                    // name.
                                    String objectKey = "crash_log/"+ Utils.getCurrentTime("yyyy")+Utils.getCurrentTime("MM")+Utils.getCurrentTime("dd")+"/"+ SdkDomain.getInstance().getGame_name()+"/"+Build.MANUFACTURER+Build.MODEL+currentDate +newName;
                                    // exceptionPath is passed as asyncUpLoad's savePath, that is,
                                    // the local file, not the savePath value sent by the server.
                                    asyncUpLoad(endpoint,bucketName, objectKey,exceptionPath);
                                }
                            }).start();


                        } else {
                            LogUtils.e(TAG,"获取OSS上传配置失败:"+jsonObject.optString("msg"));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String erroStr, String type) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String type) {
            }
        }, requestMap, "getOssUploadConfigForCarshLog");

    }

    /**
    * 上传崩溃日志到oss，成功后删除本地日志文件
    *
    * @param endpoint oss节点
    * @param bucketName
    * @param objectKey oss上的对象路径
    * @param savePath 本地日志文件路径
    */

    private void asyncUpLoad(String endpoint,String bucketName, String objectKey, String savePath) {
    // 判断非空
        if (TextUtils.isEmpty(objectKey) || TextUtils.isEmpty(savePath)) {
        // An empty key or file path ends the upload silently.
        return;
    }
    // A missing client also returns without uploading or reporting anything.
    if (ossClient == null) {
        return;
    } else {
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, savePath);

        // 创建上传请求，上传进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize,
                                   long totalSize) {

                LogUtils.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The result arrives on the OSS SDK's callback thread, not the caller's.
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                String substring = endpoint.substring(7, endpoint.length());
                LogUtils.e(TAG,"crashLogPath:"+substring);

                File oldFile;
                // Deletes the fixed crash_log.txt chosen by the same storage rule as CrashHandler,
                // not the exceptionPath file that was uploaded.
                if (isSDAvailable()){
                    LogUtils.e(TAG,"有外部存储");
                    oldFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Crash/xtsdkcrash/crash_log.txt");
                }else {
                    LogUtils.e(TAG,"没有外部存储");
                    oldFile = new File(mContext.getCacheDir().getAbsolutePath() + "/Crash/xtsdkcrash/crash_log.txt");

                }

                // The boolean result of delete is not checked.
                oldFile.delete();

                LogUtils.e(TAG,"崩溃上传成功！");
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                //请求异常
                if (clientExcepion != null) {
                    //本地异常，如网络异常等
                    clientExcepion.printStackTrace();
                }
                // A service exception means OSS answered with an error; its code, request id, host
                // id and raw message are logged.
                if (serviceException != null) {
                    //服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
        }
    }


    public static boolean isSDAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
