/*
 * Keeps a single process-wide registry of file downloads keyed by URL, stores each task through
 * DownloadDBHelper, and resumes unfinished ones. The constructor loads the stored tasks into
 * allTasks, registers a connectivity receiver and calls resumeAllTask. enqueue merges a new
 * request with any existing request for the same URL, then downloadInternal starts a streamed HTTP
 * GET only when the current network allows it. Progress lives in a sidecar file named after the
 * download plus ".downloadinfo", holding total size, downloaded size and content type; it drives
 * Range resumption and completion checks. DownloadRequest carries the task data and receives the
 * HTTP callbacks, updating its notification, the sidecar and runingTasks, and broadcasting success
 * or failure.
 */
package com.sohu.android.plugin.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.android.plugin.constants.PluginConstants;
import com.sohu.android.plugin.helper.PluginHelper;
import com.sohu.android.plugin.internal.PluginHandlerThread;
import com.sohu.android.plugin.network.BaseHttpClient;
import com.sohu.android.plugin.network.PluginHttpClient;
import com.sohu.android.plugin.utils.IOUtils;
import com.sohu.android.plugin.utils.MD5Utils;
import com.sohu.android.plugin.utils.NetWorkUtils;
import com.sohu.news.steamer.core.BuildConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 文件下载任务管理器 - 支持普通文件、断点续传、后台下载、网络监听
 */
public class DownloadManager {

    //点击系统通知，重新下载的参数
    public static final String EXTRA_DOWNLOAD_TASKID = "extra_download_taskid";
    /**
     * Keys for the success and failure broadcasts: fileId goes under EXTRA_DOWNLOAD_FILEID and the
     * row id under EXTRA_DOWNLOAD_TASKID, while the notification click intent puts fileId under
     * EXTRA_DOWNLOAD_TASKID.
     */
    public static final String EXTRA_DOWNLOAD_FILEID = "extra_download_fileid";
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";
    public static final String EXTRA_LOCALFILE_URL = "extra_local_file";
    //通知的id从3亿开始
    public static final int NOTIFICATION_BEGIN_CODE = 300000000;

    /**
     * Persistent task store; the rowid it assigns is the id returned by enqueue, taken by remove,
     * and used as the offset for notification ids.
     */
    private DownloadDBHelper downloadDBHelper;
    /**
     * Lazily created by getDownloadManager; every caller shares this one instance and its maps.
     */
    private static DownloadManager downloadManager;

    //保存当前网络的状态
    private int curNetType;

    //保存当前的下载请求
    private Map<String, DownloadRequest> allTasks = new TreeMap<String, DownloadRequest>();
    /**
     * URLs with an HTTP transfer in flight, next to allTasks, which holds every known task sorted
     * by URL. downloadInternal adds an entry, and success, exception, MD5 failure or remove() take
     * it out; while an entry exists a second download of that URL is refused.
     */
    private Map<String, DownloadRequest> runingTasks = new HashMap<String, DownloadRequest>();
    private NotificationManager mNotificationManager = null;
    /**
     * Application-level context, so the long-lived singleton and its registered receiver are not
     * tied to a short-lived component.
     */
    private Context mContext;
    private ConnectivityManager conMgr;

    public static interface DownloadListener{
        public void onDownloadSuccess(DownloadManager mgr, File file);
    }

    /**
     * 下载进度信息
     */
    public  static class DownloadProgressInfo {
        //文件总大小
        public long totalSize;
        //下载到本地的大小
        public long downloadedSize;
        //下载的类型
        public String contentType;

        /**
         * A zero total means no size is known (missing or unreadable sidecar), so an empty record
         * never counts as complete: total 500 with downloaded 500 is complete, total 0 with
         * downloaded 0 is not.
         */
        public boolean isComplete() {
            return totalSize != 0 && totalSize == downloadedSize;
        }
    }

    private DownloadManager(Context context) {
        // Takes the application context of the context returned by PluginHelper.getHostContext;
        // notifications, broadcasts and storage paths all use it.
        mContext = PluginHelper.getHostContext(context).getApplicationContext();
        mNotificationManager = (NotificationManager)mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        conMgr = (ConnectivityManager)mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);

        downloadDBHelper = DownloadDBHelper.sharedInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers netChangedReceiver so later connectivity changes can restart pending tasks.
        mContext.registerReceiver(netChangedReceiver, intentFilter);
        //保存初始的网络条件
        this.curNetType = NetWorkUtils.getNetWorkType(conMgr);
        // Rebuilds the in-memory map from every stored row; each request is linked to this manager
        // because its callbacks use the manager's maps, database helper and notification manager.
        // Rows sharing a URL collapse to the last one put.
        List<DownloadDBHelper.DownloadTaskInfo> alltasks = downloadDBHelper.getAllDownloadTaskInfo();
        for (DownloadDBHelper.DownloadTaskInfo task : alltasks) {
            DownloadRequest request = new DownloadRequest(task);
            request.setDownloadManager(this);
            allTasks.put(request.getUrl(), request);
        }

        // Runs during construction, so every unexpired, incomplete task starts downloading as soon
        // as the first caller obtains the manager, if the network allows.
        resumeAllTask();
    }

    /**
     * Double-checked creation under the class lock; only the context passed on the very first call
     * is used, and later contexts are ignored.
     */
    public static DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            synchronized (DownloadManager.class) {
                if (downloadManager == null) {
                    downloadManager = new DownloadManager(context);
                }
            }
        }
        return downloadManager;
    }


    /**
     * 将一个下载任务加入下载列表
     *
     * @param request
     * @return 任务ID
     */
    public long enqueue(DownloadRequest request) {
        long taskId = 0;
        // For a known URL, the new settings replace the stored task info but keep the stored file
        // path and row id, so the partial file and its sidecar are resumed rather than restarted;
        // the request object already in allTasks stays the live one.
        DownloadRequest alreadyTaskInfo = allTasks.get(request.getUrl());
        if (alreadyTaskInfo != null) {
            request.taskInfo.filePath = alreadyTaskInfo.taskInfo.filePath;
            request.taskInfo.rowid = alreadyTaskInfo.taskInfo.rowid;

            alreadyTaskInfo.taskInfo = request.taskInfo;
            alreadyTaskInfo.storageType = request.storageType;
            // Builds a notification only if this request has none yet and showProcess is set.
            alreadyTaskInfo.initNotification();
            downloadDBHelper.updateDownloadTaskInfo(alreadyTaskInfo.taskInfo);
            // Returns immediately if the URL is already in runingTasks, so re-enqueuing a running
            // download only updates its stored settings.
            downloadInternal(alreadyTaskInfo);
            taskId = alreadyTaskInfo.taskInfo.rowid;
        } else {
            // The row is inserted before initNotification, because the notification id and the
            // click PendingIntent request code are derived from rowid.
            downloadDBHelper.insertDownloadTaskInfo(request.taskInfo);
            request.setDownloadManager(this);
            request.initNotification();
            allTasks.put(request.getUrl(), request);
            downloadInternal(request);
            taskId = request.taskInfo.rowid;
        }
        return taskId;
    }

    /**
     * 删除某个ID的任务和相应文件
     *
     * @param id
     */
    public void remove(long id) {
        // Looks the task up by database id; ids with no row are ignored.
        DownloadDBHelper.DownloadTaskInfo taskInfo = downloadDBHelper.getDownloadTaskInfo(id);
        if (taskInfo != null) {
            allTasks.remove(taskInfo.url);
            downloadDBHelper.deleteDownloadTaskInfo(taskInfo);
            if (!TextUtils.isEmpty(taskInfo.filePath)) {
                // Deletes both the data file and its progress sidecar, so a later enqueue of the
                // same URL starts from byte 0.
                new File(taskInfo.filePath).delete();
                new File(taskInfo.filePath + ".downloadinfo").delete();
            }

            // Aborts the in-flight HTTP request, if any, so the transfer stops writing the deleted
            // file.
            DownloadRequest downloadRequest = runingTasks.remove(taskInfo.url);
            if (downloadRequest != null && downloadRequest.request != null) {
                downloadRequest.request.abort();
            }
        }
    }

    /**
     * Same as enqueue but discards the returned row id.
     */
    public void download(DownloadRequest request) {
        enqueue(request);
    }

    /**
     * 返回已下载完成文件的Uri，未完成时返回null
     *
     * @param id
     * @return
     */
    public Uri getUriForDownloadedFile(long id) {
        // Id 0 is treated as no task, matching the initial taskId value in enqueue.
        if (id == 0) {
            return null;
        }

        DownloadDBHelper.DownloadTaskInfo taskInfo = downloadDBHelper.getDownloadTaskInfo(id);
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.filePath)) {
            return null;
        }

        File file = new File(taskInfo.filePath);
        // Completion is judged from the sidecar, not the file length: sidecar total 1024 and
        // downloaded 1024 returns the file Uri, while a missing sidecar gives total 0 and null.
        DownloadProgressInfo pInfo = getFileDownloadProgress(file);
        if (pInfo.isComplete()) {
            return Uri.fromFile(file);
        }
        return null;
    }

    /**
     * Returns the content type recorded in the sidecar by onBegin, and only once the download is
     * complete; otherwise null.
     */
    public String getMimeTypeForDownloadedFile(long id) {
        if (id == 0) {
            return null;
        }

        DownloadDBHelper.DownloadTaskInfo taskInfo = downloadDBHelper.getDownloadTaskInfo(id);
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.filePath)) {
            return null;
        }

        File file = new File(taskInfo.filePath);
        DownloadProgressInfo progressInfo = getFileDownloadProgress(file);
        if (progressInfo.isComplete()) {
            return progressInfo.contentType;
        }
        return null;
    }

    /**
     * Aborts every in-flight request; this method does not clear runingTasks itself.
     */
    public void cancelAllTask() {
        for (DownloadRequest task : runingTasks.values()) {
            task.abort();
        }
    }

    /**
     * 将未下载完成的任务，恢复下载过程
     */
    private void resumeAllTask() {
        if (BuildConfig.DEBUG)
            Log.d("SOHUPLUGIN", "resume all download task");
        // Expired rows are collected and deleted in one database call after the loop instead of
        // one per task.
        List<DownloadDBHelper.DownloadTaskInfo> deleteTaskInfos=new LinkedList<DownloadDBHelper.DownloadTaskInfo>();
        Iterator<DownloadRequest> iterator = allTasks.values().iterator();
        while (iterator.hasNext()) {
            DownloadRequest task = iterator.next();
            // A task expires when expTime is positive and createTime + expTime is before now:
            // created at 1,000,000 ms with expTime 60,000, it is dropped once the clock passes
            // 1,060,000.
            if(task.taskInfo.expTime>0&&
                    task.taskInfo.createTime+task.taskInfo.expTime<System.currentTimeMillis()){
                deleteTaskInfos.add(task.taskInfo);
                // Removing through the iterator keeps allTasks consistent during iteration;
                // calling allTasks.remove here would throw ConcurrentModificationException.
                iterator.remove();
                if(!TextUtils.isEmpty(task.taskInfo.filePath)) {
                    new File(task.taskInfo.filePath).delete();
                }
                if (BuildConfig.DEBUG)
                    Log.d("SOHUPLUGIN", "download task:"+task.taskInfo.fileId+" is out of time.");
            }else if(!TextUtils.isEmpty(task.taskInfo.filePath)&&
                    getFileDownloadProgress(new File(task.taskInfo.filePath)).isComplete()){
                //已下载完成的文件，不需要继续下载
            }else{
                // downloadInternal itself skips tasks already running and tasks the current
                // network does not allow.
                downloadInternal(task);
            }

        }

        if(deleteTaskInfos.size()>0){
            downloadDBHelper.deleteAllDownloadTaskInfo(deleteTaskInfos);
        }
    }

    private BroadcastReceiver netChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //如果网络发生变化，则尝试重新下载该数据
            int oldNetType = curNetType;
            // Only an actual change of network type does anything, so repeated broadcasts for the
            // same network do not restart tasks.
            curNetType = NetWorkUtils.getNetWorkType(conMgr);
            if (oldNetType == curNetType) {
                return;
            }
            //如果变化后有网络
            if (curNetType > 0) {
                // Runs the resume on the plugin handler thread instead of the broadcast's
                // main-thread callback, since it reads files and may touch the database.
                PluginHandlerThread.defaultHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        resumeAllTask();
                    }
                });

            }
        }
    };

    /**
     * 根据当时的网络情况决定是否启动下载
     *
     * @param request
     * @return true 表示开始下载，否则不开始下载
     */
    private boolean initRequest(DownloadRequest request) {
        //允许下载
        boolean needDownload = false;
        // Bit mask from the task: the NETWORK_MOBILE bit allows any connected network, otherwise
        // only Wi-Fi. For example, mask 2 (NETWORK_WIFI) starts only when curNetType equals
        // TYPE_WIFI, and mask 0 behaves the same way.
        int allowNetType = request.getAllowedNetType();
        //如果接入点可用
        if (curNetType > 0) {
            //允许使用移动网络，或当前网络是Wi-Fi
            if ((allowNetType & DownloadRequest.NETWORK_MOBILE) != 0
                    || curNetType == ConnectivityManager.TYPE_WIFI) {
                needDownload = true;
            }
        }
        if (needDownload&&BuildConfig.DEBUG) {
            Log.d("SOHUPLUGIN", "begin download:"+request.taskInfo.url);
        }
        return needDownload;
    }

    /**
     * 执行一个任务的下载过程
     */
    private void downloadInternal(final DownloadRequest request) {
        //如果该任务已经在下载，则忽略
        if (runingTasks.containsKey(request.getUrl())) {
            return;
        }
        //如果当前网络可用允许下载
        if(initRequest(request)){
            // Marked running before the stream starts, so a repeated call for the same URL returns
            // early.
            runingTasks.put(request.getUrl(), request);
            // Initial request; beforeRequest replaces it with the request the client actually
            // sends, which abort and remove then act on.
            request.request = new HttpGet(request.getUrl());
            // The mapper gets the storage directory and this request; the request is then handed
            // to the client again as its progress, success and error callbacks.
            PluginHttpClient.defaultClient().STREAM(request.request, new BaseHttpClient.FileHttpMapper(request.getStorageDir(), request) {
                @Override
                public boolean beforeRequest(HttpUriRequest url) {
                    request.request = url;
                    // Reads the sidecar next to the local path the mapper chooses for this URL, so
                    // progressInfo is non-null before any other callback uses it.
                    File file = new File(getStoragePath(url));
                    request.progressInfo = DownloadManager.getFileDownloadProgress(file);
                    // An already-complete file is delivered straight to onResponse, which runs the
                    // MD5 check and the success broadcast; returning false skips the network
                    // request.
                    if (request.progressInfo.isComplete()) {
                        request.onResponse(url, file);
                        return false;
                    } else {
                        if ( request.progressInfo.downloadedSize > 0) {
                            // Resumes from the bytes already on disk: with 4096 bytes recorded the
                            // header is "bytes=4096-".
                            url.addHeader("RANGE", "bytes=" + request.progressInfo.downloadedSize + "-");
                        }
                        return true;
                    }
                }
            }, request, request);
        }
    }



    /**
     * 得到文件已下载的大小
     *
     * @param f
     * @return
     */
    public static DownloadProgressInfo getFileDownloadProgress(File f) {
        // Sidecar layout is two big-endian longs (total, downloaded) followed by a modified-UTF-8
        // string, matching setFileDownloadProgress. Any read error is printed and the fields read
        // so far are kept, so a missing or short sidecar yields zeros and isComplete() false.
        DataInputStream ins = null;
        DownloadProgressInfo progressInfo = new DownloadProgressInfo();
        try {
            File file = new File(f.getAbsolutePath() + ".downloadinfo");
            // When the data file is gone, a leftover sidecar is deleted so it cannot claim
            // progress for a new file.
            if (!f.exists()) {
                //文件本身都不存在，当然没有下载到多少数据
                file.delete();
                return progressInfo;
            }
            if (!file.exists()) {
                return progressInfo;
            }
            ins = new DataInputStream(new FileInputStream(file));
            progressInfo.totalSize = ins.readLong();
            progressInfo.downloadedSize = ins.readLong();
            progressInfo.contentType = ins.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(ins);
        }
        return progressInfo;
    }

    /**
     * 设置下载文件本地保存的文件信息
     *
     * @param path
     * @param progressInfo
     */
    public static void setFileDownloadProgress(String path, DownloadProgressInfo progressInfo) {
        // An empty path, such as a task whose file path was never set, makes this a no-op. The
        // sidecar is overwritten each time, and any write failure, including a null contentType,
        // ends silently.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path + ".downloadinfo");
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(f));
            out.writeLong(progressInfo.totalSize);
            out.writeLong(progressInfo.downloadedSize);
            out.writeUTF(progressInfo.contentType);

        } catch (Exception e) {
            return;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }


    /**
     * 每个下载请求
     */
    public static class DownloadRequest implements BaseHttpClient.HttpProgressCallBack, BaseHttpClient.HttpSuccessCallBack<File>, BaseHttpClient.HttpErrorCallBack {
        /**
         * Bit flags for setAllowedNetType; initRequest tests only the NETWORK_MOBILE bit, and
         * Wi-Fi is always accepted.
         */
        public static final int NETWORK_MOBILE = 1;
        public static final int NETWORK_WIFI = 2;

        /**
         * Storage bit flags: STORAGE_AUTO (3) includes the external bit, so it uses external
         * storage when mounted; STORAGE_INTERNAL (2) lacks that bit and always uses the app cache.
         */
        public static final int STORAGE_EXTERNAL = 1;
        public static final int STORAGE_INTERNAL = 2;
        public static final int STORAGE_AUTO = 3;
        private int storageType = STORAGE_AUTO;

        /**
         * Non-null exactly while a notification is shown for this request; notifyDownloadSuccess
         * resets it to null.
         */
        private NotificationCompat.Builder mNotification = null;
        //任务下载的实际信息
        private DownloadDBHelper.DownloadTaskInfo taskInfo;
        private String title;
        private DownloadManager downloadManager;
        /**
         * Current HTTP request, set in downloadInternal and beforeRequest and used by abort() and
         * DownloadManager.remove().
         */
        private HttpUriRequest request;
        /**
         * Set in beforeRequest from the sidecar; the callbacks assume it is non-null.
         */
        private DownloadProgressInfo progressInfo;

        /**
         * A missing STORAGE_TYPE entry makes getInt return 0, which maps to STORAGE_AUTO.
         */
        public DownloadRequest(Bundle params){
            this.taskInfo = new DownloadDBHelper.DownloadTaskInfo(params);
            storageType=params.getInt("STORAGE_TYPE");
            if(storageType==0){
                storageType=STORAGE_AUTO;
            }
        }

        /**
         * Used only when reloading stored rows; storageType keeps its default STORAGE_AUTO.
         */
        private DownloadRequest(DownloadDBHelper.DownloadTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        /**
         * createTime is stamped here; resumeAllTask adds expTime to it to decide expiry.
         */
        public DownloadRequest(String url) {
            this.taskInfo = new DownloadDBHelper.DownloadTaskInfo();
            taskInfo.url = url;
            taskInfo.createTime=System.currentTimeMillis();
        }

        /**
         * Must be called before initNotification, getStorageDir or any callback, since they all
         * dereference downloadManager.
         */
        DownloadRequest setDownloadManager(DownloadManager manager) {
            this.downloadManager = manager;
            return this;
        }

        /**
         * 指定在怎样的网络条件下下载
         *
         * @param networkType
         * @return
         */
        public DownloadRequest setAllowedNetType(int networkType) {
            taskInfo.allowedNetType = networkType;
            return this;
        }

        public DownloadRequest setShowInNotification(boolean showInNotification) {
            taskInfo.showProcess = showInNotification ? 1 : 0;
            return this;
        }

        /**
         * Builds the notification only once per request. The id and the PendingIntent request code
         * are rowid + 300000000, so rowid 7 gives 300000007.
         */
        public void initNotification() {
            if (mNotification == null && shouldShowInNotification()) {
                String showname = TextUtils.isEmpty(title) ? "准备下载" : title;
                mNotification = new NotificationCompat.Builder(downloadManager.mContext);
                mNotification.setContentTitle(showname);
                Uri uri = Uri.parse(getUrl());
                mNotification.setContentText(uri.getHost());

                //点击重新下载
                Intent i = new Intent(PluginConstants.ACTION_DOWNLOAD_CLICK);
                i.putExtra(EXTRA_DOWNLOAD_URL, taskInfo.url);
                i.putExtra(EXTRA_DOWNLOAD_TASKID, taskInfo.fileId);
                // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the
                // same request code, so a re-enqueued task's click carries its latest URL and
                // fileId.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(downloadManager.mContext, (int)(taskInfo.rowid + NOTIFICATION_BEGIN_CODE), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mNotification.setContentIntent(pendingIntent);
                mNotification.setSmallIcon(android.R.drawable.stat_sys_download_done);
                downloadManager.mNotificationManager.notify(getNotifyId(), mNotification.build());
            }
        }

        public DownloadRequest setStorageType(int storageType) {
            this.storageType = storageType;
            return this;
        }

        public DownloadRequest setTaskId(long id) {
            this.taskInfo.fileId = id;
            return this;
        }

        public DownloadRequest setMd5(String md5) {
            this.taskInfo.md5 = md5;
            return this;
        }

        public DownloadRequest setTag(String tag) {
            this.taskInfo.tag = tag;
            return this;
        }

        public int getStorageType() {
            return storageType;
        }

        /**
         * True when a notification is actually shown, unlike shouldShowInNotification, which only
         * reflects the requested setting.
         */
        public boolean isShowingNotification() {
            return mNotification != null;
        }

        public boolean shouldShowInNotification() {
            return taskInfo.showProcess != 0;
        }

        public long getTaskId() {
            return taskInfo.fileId;
        }

        public int getAllowedNetType() {
            return taskInfo.allowedNetType;
        }

        public String getMd5() {
            return taskInfo.md5;
        }

        public String getTag() {
            return taskInfo.tag;
        }

        public DownloadRequest setUrl(String path) {
            taskInfo.url = path;
            return this;
        }

        public void abort() {
            if (request != null) {
                request.abort();
            }
        }

        /**
         * The broadcast is limited to this app's package; a non-empty tag is set as the intent
         * data, so receivers can filter on it.
         */
        void notifyDownloadFailed(DownloadManager mgr, File file) {
            Intent i = new Intent(PluginConstants.ACTION_DOWNLOAD_FAILED);
            i.putExtra(EXTRA_LOCALFILE_URL, file.getAbsolutePath());
            i.putExtra(EXTRA_DOWNLOAD_URL, taskInfo.url);
            i.putExtra(EXTRA_DOWNLOAD_TASKID, taskInfo.rowid);
            i.putExtra(EXTRA_DOWNLOAD_FILEID, taskInfo.fileId);
            i.setPackage(downloadManager.mContext.getPackageName());
            if(!TextUtils.isEmpty(taskInfo.tag)){
                i.setData(Uri.parse(taskInfo.tag));
            }
            downloadManager.mContext.sendBroadcast(i);
        }

        void notifyDownloadSuccess(DownloadManager mgr, File file) {
            Intent i = new Intent(PluginConstants.ACTION_DOWNLOAD_SUCCESS);
            i.putExtra(EXTRA_LOCALFILE_URL, file.getAbsolutePath());
            i.putExtra(EXTRA_DOWNLOAD_URL, taskInfo.url);
            i.putExtra(EXTRA_DOWNLOAD_TASKID, taskInfo.rowid);
            i.putExtra(EXTRA_DOWNLOAD_FILEID, taskInfo.fileId);
            i.setPackage(downloadManager.mContext.getPackageName());
            if(!TextUtils.isEmpty(taskInfo.tag)){
                i.setData(Uri.parse(taskInfo.tag));
            }
            downloadManager.mContext.sendBroadcast(i);
            if (isShowingNotification()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!TextUtils.isEmpty(progressInfo.contentType) && !progressInfo.contentType.equalsIgnoreCase("application/octet-stream")) {
                    intent.setDataAndType(Uri.fromFile(file), progressInfo.contentType);
                } else {
                    if (file.getAbsolutePath().endsWith(".apk")) {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android" + ".package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "*/*");
                    }
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(downloadManager.mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                mNotification.setContentTitle(file.getName());
                mNotification.setContentText("下载已完成");
                mNotification.setContentIntent(pendingIntent);
                mNotification.setAutoCancel(true);
                mNotification.setSmallIcon(android.R.drawable.stat_sys_download_done);
                downloadManager.mNotificationManager.notify(getNotifyId(), mNotification.build());
                // Cleared so later callbacks do not update the finished notification; a later
                // initNotification may build a new one.
                mNotification = null;
            }
            // Leaving runingTasks lets a later enqueue or resume start this URL again.
            downloadManager.runingTasks.remove(getUrl());
        }

        private int getNotifyId(){
            return (int) (taskInfo.rowid + NOTIFICATION_BEGIN_CODE);
        }


        public String getUrl() {
            return taskInfo.url;
        }

        /**
         * storageType 1 or 3 with mounted external storage uses a hidden folder on external
         * storage; 2, or unmounted external storage, uses the same folder name under the app cache
         * directory.
         */
        public String getStorageDir() {
            if ((storageType & STORAGE_EXTERNAL) != 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".SohuPluginCache";
            } else {
                return downloadManager.mContext.getCacheDir().getAbsolutePath() + File.separator + ".SohuPluginCache";
            }
        }

        public long getExpTime() {
            return taskInfo.expTime;
        }

        /**
         * 下载文件的过期时间，如果超过这个过期时间，该下载请求将被删除。
         * 单位：毫秒
         * @param expTimeInMS 过期时间，不大于0表示永远不会过期
         * @return
         */
        public DownloadRequest setExpTime(long expTimeInMS) {
            taskInfo.expTime=expTimeInMS;
            return this;
        }

        /**
         * Equality and hashCode both use the URL alone, matching how allTasks and runingTasks key
         * requests.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof DownloadRequest)) {
                return false;
            }
            return taskInfo.url.equals(((DownloadRequest) o).getUrl());
        }

        @Override
        public int hashCode() {
            return taskInfo.url.hashCode();
        }


        @Override
        public void onException(HttpUriRequest request, Exception e) {
            e.printStackTrace();
            if (isShowingNotification()) {
                mNotification.setContentText("下载已暂停");
                mNotification.setSmallIcon(android.R.drawable.stat_sys_download_done);
                downloadManager.mNotificationManager.notify(getNotifyId(), mNotification.build());
            }
            // Saves the progress reached so the next attempt resumes with a Range header; an unset
            // file path makes this a no-op.
            DownloadManager.setFileDownloadProgress(taskInfo.filePath, progressInfo);
            // Removing the entry lets a later network change or enqueue restart the download.
            downloadManager.runingTasks.remove(getUrl());
        }

        @Override
        public void onResponse(HttpUriRequest request, File data) {
            if (data != null) {
                // Only checked when an MD5 was given; a hashing error leaves md5 null, which
                // counts as a mismatch.
                if (!TextUtils.isEmpty(taskInfo.md5)) {
                    String md5 = null;
                    try {
                        md5 = MD5Utils.MD5File(data);
                    } catch (Exception e) {
                    }
                    if (!taskInfo.md5.equalsIgnoreCase(md5)) {
                        //下载失败了
                        notifyDownloadFailed(downloadManager, data);
                        // Zeroes the sidecar and deletes the file so the next attempt starts from
                        // byte 0 instead of resuming corrupt data.
                        progressInfo.downloadedSize = 0;
                        progressInfo.totalSize = 0;
                        progressInfo.contentType = "";
                        DownloadManager.setFileDownloadProgress(taskInfo.filePath, progressInfo);
                        downloadManager.runingTasks.remove(getUrl());
                        data.delete();
                        return;
                    }
                }
                // The path may still be empty when onBegin never ran, as when beforeRequest found
                // the file already complete.
                if (TextUtils.isEmpty(taskInfo.filePath)) {
                    taskInfo.filePath = data.getAbsolutePath();
                    downloadManager.downloadDBHelper.updateDownloadTaskInfo(taskInfo);
                }
                title = data.getName();

                // Records the final sizes so later completion checks, such as
                // getUriForDownloadedFile, see this file as complete.
                DownloadManager.setFileDownloadProgress(taskInfo.filePath, progressInfo);

                notifyDownloadSuccess(downloadManager, data);
            }
        }

        @Override
        public void onBegin(HttpUriRequest request, File file, String contentType) {
            // The content type is saved with each sidecar write and later picks the viewer type in
            // notifyDownloadSuccess.
            progressInfo.contentType = contentType;
            if (TextUtils.isEmpty(taskInfo.filePath)) {
                // The first time the client names the local file, its path is stored so resumes
                // and remove() can find it.
                taskInfo.filePath = file.getAbsolutePath();
                downloadManager.downloadDBHelper.updateDownloadTaskInfo(taskInfo);
            }
            title = file.getName();
            if (isShowingNotification()) {
                mNotification.setContentTitle(title);
                mNotification.setContentText(request.getURI().getHost());
                mNotification.setSmallIcon(android.R.drawable.stat_sys_download);
                mNotification.setProgress(100, 0, false);
                downloadManager.mNotificationManager.notify(getNotifyId(), mNotification.build());
            }
        }

        @Override
        public void onProgress(long totalSize, long downloadedSize) {
            progressInfo.downloadedSize = downloadedSize;
            progressInfo.totalSize = totalSize;
            if (isShowingNotification()) {
                mNotification.setContentTitle(title);
                // Percentage for the progress bar: 256 of 1024 bytes gives 25.
                mNotification.setProgress(100, (int) (downloadedSize * 1.0 / totalSize * 100), false);
                mNotification.setSmallIcon(android.R.drawable.stat_sys_download);
                downloadManager.mNotificationManager.notify(getNotifyId(), mNotification.build());
            }
        }


    }


}
