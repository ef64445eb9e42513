/*
 * Static facade over three preference classes: device and install values go to
 * BaseConfigPreference, the v470 uid and its upload flag go to BaseUidPreference, and the storage
 * name and path go to BaseSettingPreference. Every method builds a new preference object from the
 * given Context, makes one call on it and returns that result. The class therefore holds no state
 * of its own, and its methods can be called in any order. The boolean from each update method is
 * the one the preference object returns, passed through unchanged.
 */
package com.valsaro.push.preferences;

import android.content.Context;

import com.android.sohu.sdk.common.toolbox.LogUtils;

public class BasePreferenceTools {

    /**
     * 更新oldUid
     * 
     * @param context
     * @param olduid
     * @return
     */
    public static boolean updateOldUid(Context context, String olduid) {
        // A fresh object is built on every call, so nothing is cached here and each read or write
        // goes straight to the preference object.
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(
                context);
        return baseConfigPreference.updateOldUid(olduid);
    }

    /**
     * 读取之前的设备唯一码
     * 
     * @param context
     * @return
     */
    public static String getOldUid(Context context) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(
                context);
        return baseConfigPreference.getOldUid();
    }

    /**
     * Reads and writes of the new uid, gid, pid and device model all follow the same pattern: one
     * new BaseConfigPreference and one call on it.
     */
    public static String getNewUid(Context context) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(
                context);
        return baseConfigPreference.getNewUid();
    }

    public static boolean updateNewUid(Context context, String newuid) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(
                context);
        return baseConfigPreference.updateNewUid(newuid);
    }

    public static String getNewGid(Context context) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(
                context);
        return baseConfigPreference.getNewGid();
    }

    public static boolean updateNewGid(Context context, String newgid) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(
                context);
        return baseConfigPreference.updateNewGid(newgid);
    }

    public static String getDevicePid(Context context) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(
                context);
        return baseConfigPreference.getDevicePid();
    }

    public static boolean updateDevicePid(Context context, String pid) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(
                context);
        return baseConfigPreference.updateDevicePid(pid);
    }

    public static boolean updateDeviceModel(Context context, String deviceModel) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(
                context);
        return baseConfigPreference.updateDeviceModel(deviceModel);
    }

    public static String getDeviceModel(Context context) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(
                context);
        return baseConfigPreference.getDeviceModel();
    }

    /**
     * 获取保存的v470的uid
     * 
     * @param context
     * @return
     */
    public static String getV470Uid(Context context) {
        // Reads from the "uid" preference file; an unset value comes back as the empty string, as
        // BaseUidPreference defines.
        BaseUidPreference baseUidPreference = new BaseUidPreference(context);
        return baseUidPreference.getV470Uid();
    }

    /**
     * 更新v470的uid
     * 
     * @param context
     * @param uid
     * @return
     */
    public static boolean updateV470Uid(Context context, String uid) {
        // The uid is written to the debug log before it is stored.
        LogUtils.d("UID", "PreferenceTools updateV470Uid uid : " + uid);
        BaseUidPreference baseUidPreference = new BaseUidPreference(context);
        return baseUidPreference.updateV470Uid(uid);
    }

    /**
     * 返回uid是否上传成功
     * 
     * @param context
     * @return
     */
    public static boolean isUploadV470UidSuccess(Context context) {
        BaseUidPreference baseUidPreference = new BaseUidPreference(context);
        // Returns false both when the stored state is the fail value and when no state was ever
        // stored.
        return baseUidPreference.isUploadV470UidSuccess();
    }

    /**
     * 更新上传状态
     * 
     * @param context
     * @param isSuccess
     * @return
     */
    public static boolean updateUploadV470UidState(Context context,
            boolean isSuccess) {
        BaseUidPreference baseUidPreference = new BaseUidPreference(context);
        // Stores 1 for true and 0 for false in the "uid" file.
        return baseUidPreference.updateUploadV470UidState(isSuccess);
    }
    
    /**
     * 获取存储空间名称
     * @param context
     * @return
     */
    public static String getOptStorageName(Context context) {
        // The storage name and path are kept by BaseSettingPreference, not by the config or uid
        // preferences.
        BaseSettingPreference baseSettingPreference = new BaseSettingPreference(context);
        return baseSettingPreference.getOptStorageName();
    }
    
    /**
     * 设置缓存空间名称
     * @param context
     * @param name
     * @return
     */
    public static boolean setOptStorageName(Context context, String name) {
        BaseSettingPreference baseSettingPreference = new BaseSettingPreference(context);
        return baseSettingPreference.updateOptStorageName(name);
    }

    /**
     * 获取存储空间路径
     * @param context
     * @return
     */
    public static String getOptStoragePath(Context context) {
        BaseSettingPreference baseSettingPreference = new BaseSettingPreference(context);
        return baseSettingPreference.getOptStoragePath();
    }
    
    /**
     * 设置缓存空间路径
     * @param context
     * @param path
     * @return
     */
    public static boolean setOptStoragePath(Context context, String path) {
        BaseSettingPreference baseSettingPreference = new BaseSettingPreference(context);
        return baseSettingPreference.updateOptStoragePath(path);
    }

    /**
     * 标记安装后第一次打开视频应用
     * @return
     */
    public static boolean isFirstInstallValsaroApp(Context context) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(context);
        // Unlike the other config calls, the first-install check and its setter also receive the
        // Context as an argument.
        return baseConfigPreference.isFirstInstallValsaroApp(context);
    }
    
    public static boolean updateFirstInstallValsaroApp(Context context, boolean b) {
        BaseConfigPreference baseConfigPreference = new BaseConfigPreference(context);
        // Passes b through as the new first-install flag and returns the setter's result.
        return baseConfigPreference.setFirstInstallValsaroApp(context, b);
    }
}
