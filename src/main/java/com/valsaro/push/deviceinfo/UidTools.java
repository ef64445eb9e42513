/*
 * Keeps one device uid per process. It reads the uid from app preferences first, then from a file
 * in the app data directory, and only then asks BasePreferenceTools for a new one, writing the
 * chosen value back so both stores agree. Callers get the singleton, call init with a Context and
 * then initData; until init has stored a Context, every fetch returns at once and the uid stays
 * the default string of fifteen zeros. Both stores hold the uid wrapped by encodeUid and are read
 * through decodeUid. getUid retries the fetch only while the uid is invalid and more than five
 * minutes have passed since the instance was created, and an AtomicBoolean keeps fetches from
 * overlapping.
 */
package com.valsaro.push.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.sohu.sdk.common.encrypt.Base64;
import com.android.sohu.sdk.common.toolbox.FileUtils;
import com.android.sohu.sdk.common.toolbox.LogUtils;
import com.android.sohu.sdk.common.toolbox.NetworkUtils;
import com.android.sohu.sdk.common.toolbox.StringUtils;
import com.valsaro.push.preferences.BasePreferenceTools;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Uid生成工具类
 */
public class UidTools {

    /** 默认的uid */
    public static final String DEFAULT_UID = "000000000000000";
    /** 获取唯一实例 */
    private static UidTools instance;
    /** 当前获取到的uid */
    private String uid = DEFAULT_UID;
    /** 上下文实例 */
    private Context appContext;
    /** 注册的监听集合 */
    private Set<OnUidChangeListener> mOnUidChangeListenerList;
    /** 是否正同步 */
    private AtomicBoolean isSynchronizing = new AtomicBoolean(false);
    /** 实例创建时的时间戳，用于计算重新获取uid的间隔 */
    private AtomicLong updateTimeStamp = new AtomicLong();
    /** uid存到sd卡时的文件名 */
    private static final String UID_SDCARD_FILENAME = "sohuusf";
    /** 编码校验标志符 */
    private static final String ENCODE_KEY = "@$%&()*^$@";
    /** 正则替换0的表达式 */
    private static final String REGEX_ONE_MORE_ZERO = "0+";
    /** 未知生产序列号 */
    private static final String UNKNOWN_HW_SERIALNO = "unknown";

    /**
     * Private, so getInstance is the only way to build the object.
     */
    private UidTools() {
    }

    /**
     * <p>
     * 获得实例
     * 
     * @return 返回实例
     */
    public synchronized static UidTools getInstance() {
        // getInstance is synchronized, so threads racing here still get the same object and a
        // single start time.
        if (instance == null) {
            instance = new UidTools();
            // The creation time is the reference point for isNextFetchUidTime; elapsedRealtime
            // keeps counting during deep sleep and is not affected by wall-clock changes.
            instance.updateTimeStamp = new AtomicLong(SystemClock.elapsedRealtime());
        }
        return instance;
    }

    /**
     * 初始化
     * 
     * @param context
     *            上下文
     */
    public void init(Context context) {

        LogUtils.d("UID", "UidTools init");

        // A null context is ignored and leaves any earlier context in place, so a later init call
        // can still supply one.
        if (context == null) {
            LogUtils.d("UID", "context can't be null");
            return;
        }

        /* 保存上下文 */
        appContext = context.getApplicationContext();
    }

    /**
     * 初始化数据
     */
    public void initData() {

        // Must follow init; fetchUid with no context only logs and returns.
        LogUtils.d("UID", "UidTools initData");

        /* 获取uid */
        fetchUid();
    }

    /**
     * 获得uid
     * 
     * @return 返回uid
     */
    public String getUid() {

        /* 如果当前存的uid是无效的，则尝试重新获取uid */
        if (isUidUnavailable(uid) && isNextFetchUidTime()) {
            // Both conditions are needed: with a valid uid no fetch runs, and within the first
            // five minutes after the instance was created an invalid uid is returned without a
            // retry.
            LogUtils.d("UID", "UidTools getUid uid is unavailable");
            fetchUid();
        }

        // May still be DEFAULT_UID, because fetchUid can return early, find another fetch in
        // progress, or find no valid value anywhere.
        return uid;
    }

    /**
     * 添加uid更改监听
     * 
     * @param listener
     *            监听实例
     */
    public void addOnUidChangeListener(OnUidChangeListener listener) {

        // Null listeners are dropped. The set is created lazily, and as a HashSet it holds each
        // listener once however often it is registered; it has no locking of its own.
        if (listener != null) {
            if (mOnUidChangeListenerList == null) {
                mOnUidChangeListenerList = new HashSet<OnUidChangeListener>();
            }
            mOnUidChangeListenerList.add(listener);
        }
    }

    /**
     * 移除uid更改监听
     * 
     * @param listener
     *            监听实例
     * @return 返回移除是否成功
     */
    public boolean removeOnUidChangeListener(OnUidChangeListener listener) {

        // Returns false when the listener is null or the set is missing or empty; otherwise the
        // result is whether HashSet.remove found the listener.
        return listener != null && mOnUidChangeListenerList != null && !mOnUidChangeListenerList.isEmpty() ? mOnUidChangeListenerList
                .remove(listener) : false;
    }

    /**
     * 获取uid 先从SharedPreference中拿 否则从sd卡上拿 否则获取新的uid
     * uid都以base64方式进行了编码存储
     */
    private void fetchUid() {

        LogUtils.d("UID", "UidTools fetchUid");

        // Checked before the flag is taken, so a call without a context never leaves
        // isSynchronizing stuck at true.
        if (appContext == null) {
            LogUtils.d("UID", "context can't be null");
            return;
        }

        try {
            // Only one fetch runs at a time; a second caller just logs and keeps the current uid.
            // The flag is cleared when the uid was already uploaded, when uploadUid returns,
            // or when an exception is caught.
            if (isSynchronizing.compareAndSet(false, true)) {

                /* SharedPreference中获取的uid */
                String uidPer = getUidFromPerference();
                /* sd卡中存储的uid */
                String uidSd = getUidFromSdcard();
                /* 新获得的uid */
                String uidNew = DEFAULT_UID;

                // Both stored values are read before any decision. Each is already decoded, so a
                // missing or malformed entry arrives as an empty string and counts as unavailable.
                LogUtils.d("UID", "UidTools fetchUid uidPer : " + uidPer);
                LogUtils.d("UID", "UidTools fetchUid uidSd : " + uidSd);

                /* 如果SharedPreference中的uid是无效的 */
                if (isUidUnavailable(uidPer)) {
                    LogUtils.d("UID", "UidTools fetchUid uidPer is unavailable");

                    /* 如果sd卡上的uid是无效的 */
                    if (isUidUnavailable(uidSd)) {
                        // A new uid is requested only when neither store holds a valid one.
                        LogUtils.d("UID", "UidTools fetchUid uidSd is unavailable");

                        /* 获取新的uid */
                        uidNew = BasePreferenceTools.getNewUid(appContext);
                        LogUtils.d("UID", "UidTools fetchUid uidSd : " + DEFAULT_UID);

                        /* 如果新的uid有效 */
                        if (isUidAvailable(uidNew)) {
                            LogUtils.d("UID", "UidTools fetchUid uidNew is available");

                            // A valid new uid is written to both stores, so the next start finds
                            // it in preferences.
                            uid = uidNew;

                            /* 更新uid到SharedPreference */
                            updateUidToPerference(uidNew);
                            /* 更新uid到sd卡上 */
                            updateUidToSdcard(uidNew);
                        } else {
                            LogUtils.d("UID", "UidTools fetchUid uidNew is unavailable");
                            // An unusable new uid leaves the field uid unchanged, and nothing is
                            // written.
                            uidNew = DEFAULT_UID;
                        }
                    }
                    /* 如果sd卡上有uid */
                    else {
                        LogUtils.d("UID", "UidTools fetchUid uidSd is available");
                        // The file copy wins when preferences hold nothing valid, and it is copied
                        // into preferences so both stores match.
                        uid = uidNew = uidSd;

                        /* 更新uid到SharedPreference */
                        updateUidToPerference(uidSd);
                    }
                }
                /* 如果SharedPreference中的uid有效的 */
                else {
                    LogUtils.d("UID", "UidTools fetchUid uidPer is available");
                    // Preferences take priority; a missing or differing file copy is overwritten
                    // with the preference value, so the two stores converge on it.
                    uid = uidNew = uidPer;

                    /* 如果sd上的uid是无效的 或者 sd卡上的uid和uidPer不同 */
                    if (isUidUnavailable(uidSd) || (!uidPer.equals(uidSd))) {
                        /* 更新uid到sd卡上 */
                        updateUidToSdcard(uid);
                    }
                }
                /* 能否正常获取到uid */
                LogUtils.d("UID", "uid : " + uidNew);

                /* 计算是否确定要向server报uid了 */
                boolean isUploadSuccess = BasePreferenceTools.isUploadV470UidSuccess(appContext);

                /* 当前获得的uid是否有效 */
                if (isUidAvailable(uidNew)) {
                    /* 已经报过uid了 */
                    if (isUploadSuccess) {
                        // The upload flag is consulted only for a valid uid. When it is already
                        // set, uploadUid is skipped, so the lock must be released here instead.
                        LogUtils.d("UID", "UidTools need not upload uid");
                        /* 有效的uidNew赋值给uid */
                        uid = uidNew;
                        isSynchronizing.set(false);
                    } else {
                        LogUtils.d("UID", "uid is available UidTools need upload uid");
                        uploadUid(uidNew);
                    }
                } else {
                    /* 依旧是默认uid */
                    uidNew = DEFAULT_UID;
                    LogUtils.d("UID", "uid isn't available UidTools need upload uid");
                    // An invalid uid still goes through uploadUid, which releases isSynchronizing
                    // on every return path.
                    uploadUid(uidNew);
                }
            } else {
                // Another fetch holds the flag, so this call changes nothing and the caller keeps
                // the current uid.
                LogUtils.d("UID", "UidTools isSynchronizing : " + isSynchronizing.get());
            }

        } catch (Exception e) {
            LogUtils.e(e);
            // Releasing the flag here means a failure in any step, including inside uploadUid,
            // cannot block every later fetch.
            isSynchronizing.set(false);
        }
    }

    /**
     * 从SharedPreference中获取uid
     * 
     * @return 返回获取的uid
     */
    private String getUidFromPerference() {
        // decodeUid turns a missing or malformed entry into "", so callers only need the blank
        // check in isUidUnavailable.
        return decodeUid(BasePreferenceTools.getV470Uid(appContext));
    }

    /**
     * <p>
     * 更新uid到软件私有的SharedPreference中
     */
    public boolean updateUidToPerference(String uid) {
        // Public, so other code can overwrite the stored uid. The value is encoded first, and a
        // blank uid is stored as an empty string; the field uid is not changed here.
        return BasePreferenceTools.updateV470Uid(appContext, encodeUid(uid));
    }

    /**
     * <p>
     * 从外部存储中读取uid
     */
    private String getUidFromSdcard() {
        // Reads the file BaseAppConstants.APP_DATA_DIRECTORY/UID_SDCARD_FILENAME, which holds the
        // same encoded form as the preference entry.
        return decodeUid(FileUtils.readSingleLineStringFromFile(BaseAppConstants.APP_DATA_DIRECTORY, UID_SDCARD_FILENAME));
    }

    /**
     * <p>
     * 更新uid到外部存储中
     */
    public boolean updateUidToSdcard(String uid) {

        LogUtils.d("UID", "UidTools updateUidToSdcard uid : " + uid);

        /* 为null的时候 */
        if (StringUtils.isBlank(uid)) {
            // Unlike updateUidToPerference, a blank uid writes nothing and reports false, so the
            // file keeps its previous content.
            return false;
        }

        // Returns whatever FileUtils reports for the write; the calls in fetchUid ignore it.
        return FileUtils.writeSingleLineStringToFile(BaseAppConstants.APP_DATA_DIRECTORY, UID_SDCARD_FILENAME, encodeUid(uid));
    }

    /**
     * 对uid进行编码
     * 
     * @param uid
     *            要进行编码的uid
     * @return 返回编码后的uid
     */
    private String encodeUid(String uid) {
        /* 编码 */
        return StringUtils.isBlank(uid) ? "" : Base64.encode((Base64.encode(uid.getBytes()) + ENCODE_KEY).getBytes());
    }

    /**
     * 对uid进行解码
     * 
     * @param encodeStr
     *            要解析的字符串
     * @return 返回解码后的字符串
     */
    private String decodeUid(String encodeStr) {

        // encodeUid stores Base64(Base64(uid) + ENCODE_KEY), and this method undoes those steps.
        // For example, "abc" becomes "YWJj", the marker is appended, and that whole string is
        // Base64-encoded again.
        String decoderStr = "";

        /* 非空计算 */
        if (!StringUtils.isBlank(encodeStr)) {
            // A decode error is caught and logged, so malformed input yields "" instead of an
            // exception.
            try {
                /* 0.先对整个字符串解码 */
                String str = new String(Base64.decode(encodeStr));
                /* 1.计算字符串非空 以及 校验标志符正确 */
                if (StringUtils.isNotBlank(str) && str.endsWith(ENCODE_KEY)) {
                    /* 2.计算字符串下标 并获取真实字符串 */
                    int endIndex = str.indexOf(ENCODE_KEY);
                    // For a value written by encodeUid the marker directly follows the inner
                    // Base64 text, so cutting at its first occurrence leaves exactly that text.
                    String realEncodeStr = str.substring(0, endIndex);
                    /* 3.对真实字符串解码 */
                    decoderStr = new String(Base64.decode(realEncodeStr));
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

        // Returns an empty string, not null, on every failure path.
        return decoderStr;
    }

    /**
     * 上报uid前采集设备标识
     * 
     * @param uid
     *            uid
     */
    private void uploadUid(String uid) {

        // Every return path of this method sets isSynchronizing back to false; fetchUid relies on
        // this to end the fetch it started.
        LogUtils.d("UID", "UidTools uploadUid");

        if (appContext == null) {
            LogUtils.d("UID", "context can't be null");
            isSynchronizing.set(false);
            return;
        }

        /* 无网络不请求 */
        if (!NetworkUtils.isOnline(appContext)) {
            // With no network the method ends early but still releases the flag, so the next
            // eligible getUid call can run a fresh fetch.
            isSynchronizing.set(false);
            return;
        }

        /* 1.获取系统的android id */
        String aid = getAndroidId();
        // Each identifier is normalized so that a null or blank value becomes "".
        if (StringUtils.isBlank(aid)) {
            aid = "";
        }

        /* 2.获取系统的imei */
        String imei = getImei();

        if (StringUtils.isBlank(imei)) {
            imei = "";
        }

        /* 3.获取系统的imsi */
        String imsi = getImsi();

        if (StringUtils.isBlank(imsi)) {
            imsi = "";
        }

        /* 4.获取系统的cpu序列号 */
        String cpusn = getCPUSerialNumber();

        if (StringUtils.isBlank(cpusn)) {
            cpusn = "";
        }

        /* 5.获取系统的硬件序列号 */
        String hw = getHWSerialNumber();

        if (StringUtils.isBlank(hw)) {
            hw = "";
        }

        /* 6.获取mac地址 */
        String mac = getMac();

        if (StringUtils.isBlank(mac)) {
            mac = "";
        }

        if (StringUtils.isBlank(uid)) {
            uid = "";
        }
        // Releases the flag that fetchUid took with compareAndSet.
        isSynchronizing.set(false);
    }

    /**
     * 更新uid
     * 
     * @param newUid
     *            新的uid
     * @return 是否更新成功
     */
    private boolean updateUid(String newUid) {

        LogUtils.d("UID", "UidTools updateUid");

        boolean isSuccess = false;

        if (isUidUnavailable(newUid)) {
            notifyUidUpdateFail(UidUpdateFailState.UidServerUnavailable);
        } else if (appContext == null) {
            LogUtils.d("UID", "context can't be null");
            notifyUidUpdateFail(UidUpdateFailState.OtherFail);
        } else {
            // 标记为已上传了v470之后的uid
            BasePreferenceTools.updateUploadV470UidState(appContext, true);

            if (isUidAvailable(uid) && !newUid.equals(uid)) {
                notifyUidUpdateFail(UidUpdateFailState.UidServerUnequalsLocal);
            } else {
                isSuccess = updateUidToPerference(newUid);

                // 更新sd卡上的uid
                updateUidToSdcard(newUid);
                uid = newUid;
                notifyUidUpdateSuccess(newUid);
            }
        }

        return isSuccess;
    }

    /**
     * uid更新成功时消息通知
     * 
     * @param uid
     *            当前uid
     */
    private void notifyUidUpdateSuccess(String uid) {
        if (!isSetEmpty(mOnUidChangeListenerList)) {
            Iterator<OnUidChangeListener> iter = mOnUidChangeListenerList.iterator();
            while (iter.hasNext()) {
                OnUidChangeListener listener = iter.next();
                listener.updateSuccess(uid);
            }
        }
    }

    /**
     * uid更新失败时消息通知
     * 
     * @param cause
     *            失败的原因
     */
    private void notifyUidUpdateFail(UidUpdateFailState cause) {
        if (!isSetEmpty(mOnUidChangeListenerList)) {
            Iterator<OnUidChangeListener> iter = mOnUidChangeListenerList.iterator();
            while (iter.hasNext()) {
                OnUidChangeListener listener = iter.next();
                listener.updateFail(cause);
            }
        }
    }

    /**
     * uid报uid给server成功时通知
     * 
     * @param uid
     *            报给server的uid
     */
    private void notifyUidUploadSuccess(String uid) {

        if (!isSetEmpty(mOnUidChangeListenerList)) {
            Iterator<OnUidChangeListener> iter = mOnUidChangeListenerList.iterator();
            while (iter.hasNext()) {
                OnUidChangeListener listener = iter.next();
                listener.uploadSuccess(uid);
            }
        }
    }

    /**
     * uid报uid给server时失败时通知
     */
    private void notifyUidUploadError() {

        if (!isSetEmpty(mOnUidChangeListenerList)) {
            Iterator<OnUidChangeListener> iter = mOnUidChangeListenerList.iterator();
            while (iter.hasNext()) {
                OnUidChangeListener listener = iter.next();
                listener.uploadError();
            }
        }
    }

    /**
     * uid报uid给server时被取消时通知
     */
    private void notifyUidUploadCancel() {
        if (!isSetEmpty(mOnUidChangeListenerList)) {
            Iterator<OnUidChangeListener> iter = mOnUidChangeListenerList.iterator();
            while (iter.hasNext()) {
                OnUidChangeListener listener = iter.next();
                listener.uploadCancel();
            }
        }
    }

    /**
     * 计算集合是否为空
     * 
     * @param sets
     *            要计算的集合
     * @return 是否为空
     */
    private boolean isSetEmpty(Set<?> sets) {
        // Treats null and empty alike, so callers need no separate null check.
        return (sets == null || sets.isEmpty());
    }

    /**
     * <p>
     * 判断是否是默认uid
     */
    private boolean isDefaultUid(String uid) {
        // The comparison ignores case; for a string of digits this matches only the exact
        // fifteen-zero default.
        return DEFAULT_UID.equalsIgnoreCase(uid);
    }

    /**
     * 判断uid是否无效
     * 
     * @param uid
     *            要判断的uid
     * @return 是否无效
     */
    private boolean isUidUnavailable(String uid) {
        // Blank covers null, "" and whitespace; any of these, or the default, counts as invalid.
        return StringUtils.isBlank(uid) || isDefaultUid(uid);
    }

    /**
     * 判断uid是否有效
     * 
     * @param uid
     *            要判断的uid
     * @return 是否有效
     */
    private boolean isUidAvailable(String uid) {
        // Exact negation of isUidUnavailable for every input.
        return !StringUtils.isBlank(uid) && !isDefaultUid(uid);
    }

    /**
     * 判断是否到了下次获取uid的时间
     * 
     * @return 是否可以下一次获取uid
     */
    private boolean isNextFetchUidTime() {

        /* 这次的时间戳 */
        long thisTime = SystemClock.elapsedRealtime();

        /* 间隔时间 */
        long val = Math.abs(thisTime - updateTimeStamp.get());

        /* 超过300s */
        if (val > 5 * 60 * 1000) {
            // True only for strictly more than 300000 ms since the instance was created; abs
            // guards against a negative difference. Example: created at 10000 ms, a call at 310001
            // ms gives 300001 and true, while a call at 310000 ms gives exactly 300000 and false.
            // updateTimeStamp is assigned only in getInstance, so once this returns true it keeps
            // returning true.
            LogUtils.d("UID", "UidTools isNextFetchUidTime return true, val : " + val);
            return true;
        }

        /* 否则返回false */
        LogUtils.d("UID", "UidTools isNextFetchUidTime return false, val : " + val);
        return false;
    }

    /**
     * <p>
     * 获取ANDROID_ID
     * 
     * @return ANDROID_ID
     */
    public String getAndroidId() {

        // The result is "" when there is no context, when the lookup throws, or when the setting
        // is blank.
        String ret = "";

        if (appContext == null) {
            LogUtils.d("UID", "context can't be null");
            return ret;
        }

        try {
            // Any exception from the content resolver is logged and leaves ret as "".
            ret = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtils.e(e);
        }

        if (StringUtils.isBlank(ret)) {
            ret = "";
        }

        return ret;
    }

    /**
     * <p>
     * 获得IMEI
     * 
     * @return IMEI
     */
    public String getImei() {

        String ret = "";

        if (appContext == null) {
            LogUtils.d("UID", "context can't be null");
            return ret;
        }

        try {
            // Reading the device id can throw, for example a SecurityException when the app lacks
            // phone-state permission; the catch below turns that into "".
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm == null) {
                LogUtils.d("UID", "TelephonyManager can't be null");
                return ret;
            }
            // A null id from the manager is normalized to "" right after.
            ret = tm.getDeviceId();
            if (StringUtils.isBlank(ret)) {
                ret = "";
            }

        } catch (Exception e) {
            LogUtils.e(e);
        }

        return ret;
    }

    /**
     * <p>
     * 获得IMSI
     * 
     * @return IMSI
     */
    public String getImsi() {

        String ret = "";

        if (appContext == null) {
            LogUtils.d("UID", "context can't be null");
            return ret;
        }

        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm == null) {
                LogUtils.d("UID", "TelephonyManager can't be null");
                return ret;
            }

            // Follows the same pattern as getImei: null, blank or a thrown exception all give "".
            ret = tm.getSubscriberId();
            if (StringUtils.isBlank(ret)) {
                ret = "";
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return ret;
    }

    /**
     * <p>
     * 获得CPU序列号
     * 
     * @return 获得CPU序列号
     */
    public String getCPUSerialNumber() {

        String ret = "";
        String str = "";
        Process pro = null;
        try {
            // Runs cat as a child process on /proc/cpuinfo and collects the whole output before
            // searching it.
            String[] cmd = { "/system/bin/cat", "/proc/cpuinfo" };
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pro = pb.start();
            InputStream inputStream = pro.getInputStream();

            // Reads in 1024-byte chunks and appends each one to str until read returns -1 at end
            // of stream.
            byte[] b = new byte[1024];
            int len;

            while ((len = inputStream.read(b)) != -1) {
                str = str + new String(b, 0, len);
            }

            // 查找Serial出现的位置
            int startIndex = str.indexOf("Serial");
            // Without a Serial line the result stays empty.
            if (startIndex != -1) {
                // 找到其后": "之后的开始位置
                startIndex = str.indexOf(": ", startIndex) + 2;

                // Takes up to 17 characters that follow the first ": " after "Serial". Line
                // breaks inside them are removed below.
                ret = str.substring(startIndex, Math.min(startIndex + 17, str.length()));
            }

            // The stream is closed here only when reading succeeds; the destroy call in finally
            // covers the failure path.
            inputStream.close();
        } catch (IOException ex) {
            LogUtils.e(ex);
        } finally {
            // Ends cat and closes its streams, also when the read fails.
            if (pro != null) {
                pro.destroy();
            }
        }

        /* 过滤\n 或 \r */
        ret = ret.replace("\n", "").replace("\r", "");

        /* 过滤0+ */
        if (ret.matches(REGEX_ONE_MORE_ZERO)) {
            // Example: "Serial : 0000000012345678" followed by a newline gives the 17 characters
            // "0000000012345678" plus the newline. Removing the newline leaves 16 characters, and
            // a value made only of zeros, such as "0000000000000000", becomes "".
            ret = "";
        }

        return ret;
    }

    /**
     * <p>
     * 获得硬件序列号
     * 
     * @return 获得硬件序列号
     */
    public String getHWSerialNumber() {

        String serialnum = "";

        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; a
            // missing class or method throws and is caught below.
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method method = classType.getMethod("get", new Class<?>[] { String.class, String.class });

            // The second argument is the default returned when ro.serialno is unset. invoke gets
            // the Class object as its receiver, which a static method ignores.
            serialnum = (String) method.invoke(classType, new Object[] { "ro.serialno", UidTools.UNKNOWN_HW_SERIALNO });

            if (!UidTools.UNKNOWN_HW_SERIALNO.equals(serialnum)) {
                // A known serial is prefixed with a device name taken from Build.MODEL: spaces are
                // removed, then the part after the last '-' is kept.
                String model = Build.MODEL;
                String devicename = model.replaceAll(" ", "");
                String[] name = devicename.split("-");
                devicename = name[name.length - 1];
                // The prefix is cut so that prefix plus serial fit in 20 characters. Example:
                // model "AB-X 12" and serial "12345678" give devicename "X12", snLen 12, and the
                // result "X1212345678". A 20-character serial gets an empty prefix; a longer one
                // makes snLen negative, so substring throws and the catch leaves the bare serial.
                int snLen = 20 - serialnum.length();
                if (devicename.length() > snLen) {
                    devicename = devicename.substring(0, snLen);
                }

                serialnum = devicename + serialnum;
            }

        } catch (Exception e) {
            LogUtils.e("UID", e);
        }

        // If reflection fails before the call, serialnum is still "". If the property was unset,
        // it holds the "unknown" default. Both cases end as "".
        if (UNKNOWN_HW_SERIALNO.equals(serialnum)) {
            serialnum = "";
        }

        return serialnum;
    }

    /**
     * <p>
     * 获取mac地址
     * 
     * @return mac地址
     */
    public String getMac() {

        String ret = "";

        if (appContext == null) {
            LogUtils.d("UID", "context can't be null");
            return ret;
        }

        // Delegates to NetworkUtils and only normalizes a null or blank answer to "".
        ret = NetworkUtils.getLocalMacAddress(appContext);
        if (StringUtils.isBlank(ret)) {
            ret = "";
        }

        return ret;
    }
}
