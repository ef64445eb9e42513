/*
 * Uploads crash logs left on disk to a remote HTTP endpoint, and deletes them once every upload
 * has succeeded. init stores the context and pid, builds the shared CrashCollector, and in the
 * main process starts a background thread. That thread locates the log files and hands them to
 * postCrashLog, which reads and posts each one in turn. The request URL carries the client id, a
 * device id built by getGid from telephony, Wi-Fi and settings identifiers, the pid and the
 * protocol version. All state is static, so setCid must run before init for the collector to
 * receive the client id; each post reads it again when its request is built.
 */
package com.sohu.android.plugin.crash;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.android.plugin.utils.MD5Utils;
import com.sohu.android.plugin.utils.ProcessUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CrashReporter {

    /**
     * Returns the static collector shared by every instance; it is null until init has run.
     */
    public CrashCollector getCrashCollector() {
        return mCrashCollector;
    }

    private static CrashCollector mCrashCollector = null;
    /**
     * Sent as the apiVersion query parameter of every upload.
     */
    public static final String PROTOCOL_VERSION = "29";
    private static Context mContext;
    private static String Pid;
    private static String Clientid;


    public static void init(Context context, String pid){

        // Clientid is read here, so a value set by setCid after init never reaches the collector.
        mCrashCollector = new CrashCollector(context, Clientid);
        mContext = context;
        Pid = pid;

        ProcessUtils.init(context);

        // Only the main process starts the upload thread; other processes just set up the
        // collector.
        if (ProcessUtils.isMainProcess()) {
            checkAndPostCrashLog();
        }
    }

    public static void setCid(String cid){
        Clientid = cid;
    }

    private static void checkAndPostCrashLog(){
        // The upload runs off the calling thread because it reads files and makes blocking HTTP
        // requests. The false below marks the logs as not JNI, so no date header is added on this
        // path.
        Thread selectPostthread = new Thread(new Runnable() {
            public void run() {
                postCrashLogAndDeleteStacktraceFiles(mCrashCollector.locateCrashLogFiles(mCrashCollector.getCrashLogDir()), false);
            }

            private void postCrashLogAndDeleteStacktraceFiles(File[] files, boolean isJniCrashLog) {
                // the files are kept for the next start unless every report reached the server
                if (files != null && files.length > 0 && postCrashLog(files, isJniCrashLog)) {
                    mCrashCollector.deleteFiles(files);
                }
            }
        });
        selectPostthread.start();
    }


    /**
     * Gives null when the service is missing or the call throws, and getGid records that as a 0
     * flag.
     */
    private static String getImsi() {
        String imsi = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
        }
        return imsi;
    }

    private static String getImei() {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        return imei;
    }

    private static String getMac(){
        String macStr = null;
        try {
            WifiManager wifiManager=(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo=wifiManager.getConnectionInfo();
            macStr=wifiInfo.getMacAddress();
        } catch (Exception e){
            e.printStackTrace();
        }
        return macStr;
    }

    /**
     * Packs three identifiers into a UUID. The Android ID hash forms the high 64 bits, and the
     * device id hash shifted left 32 and ORed with the SIM serial hash forms the low 64. Each
     * value is prefixed with an empty string, so a null becomes the text null rather than
     * throwing.
     */
    private static String getUUID(){
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + android.provider.Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(
                androidId.hashCode(),
                ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

        return deviceUuid.toString();
    }



    /**
     * Builds the gid as a fixed prefix, four flag digits and an MD5 hex digest. Each flag is 1
     * when imei, imsi, mac and uuid, in that order, are non-empty. With only the uuid present the
     * flags are 0001 and the digest is of the uuid; otherwise it is of imei + imsi + mac, where a
     * null part is joined as the text null.
     */
    private static String getGid(){
        String ostype = "02";

        String modeltype = "ffff";

        //appid
        String appid = "1106";

        String imei = getImei();
        String imsi = getImsi();
        String mac = getMac();
        String uuid = getUUID();

        //获取MD5
        String gid;
        StringBuffer bindTypes = new StringBuffer();
        bindTypes.append((TextUtils.isEmpty(imei))?"0":"1");
        bindTypes.append((TextUtils.isEmpty(imsi))?"0":"1");
        bindTypes.append((TextUtils.isEmpty(mac))?"0":"1");
        bindTypes.append((TextUtils.isEmpty(uuid))?"0":"1");
        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(imsi)
                && TextUtils.isEmpty(mac)){
            gid = MD5Utils.hexdigest32(uuid);
        } else {
            String rawStr = imei + imsi + mac;
            gid = MD5Utils.hexdigest32(rawStr);
        }

        return ostype + modeltype + appid + bindTypes.toString() + gid;
    }

    private static boolean postCrashLog(File[] files, boolean jniCrash){
        Log.d("CrashDemos", "postCrashLog");

        // Sorts the caller's array in place, so files are posted in descending name order.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File leftValue, File rightValue) {
                return (-leftValue.getName().compareTo(rightValue.getName()));//按文件名倒序
            }
        });


        for (File file : files) {
            String stackTrace = mCrashCollector.readFileAsString(file);

            // For JNI logs the body gets a header line with the upload time, not the crash time.
            if (jniCrash) {
                StringBuilder buf = new StringBuilder();
                buf.append("Crash Report (").append(new Date()).append(")\n\n");
                buf.append(stackTrace);
                stackTrace = buf.toString();
            }

            // The first failed post ends the loop with false, so files already sent stay on disk
            // with the rest and are posted again next time.
            if (!postErrorInfoToRemoteServer(stackTrace)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns true only for HTTP 200; any other status, or an exception while building or sending
     * the request, gives false. getGid is recomputed for every post.
     */
    private static boolean postErrorInfoToRemoteServer(String errorInfoString) {
        try {
            String CRASH_REPORT_URL = "http://api.crash-report.example/api/crash/v2/upload.go?";
            String url_str = CRASH_REPORT_URL + "p1="+ Clientid +"&gid=" + getGid() + "&pid=" + Pid + "&apiVersion=" + PROTOCOL_VERSION;

            HttpPost httpPost = new HttpPost(url_str);

            StringEntity formParameterEntity = new StringEntity(errorInfoString);
            httpPost.setEntity(formParameterEntity);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httpPost);
            // Only the status line of the response is used after the connections are shut down;
            // the body is never read.
            httpClient.getConnectionManager().shutdown();

            if (response.getStatusLine().getStatusCode() == 200) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
