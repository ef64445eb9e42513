/*
 * Runs plugin background work on the IntentService worker thread, one intent at a time. Each
 * intent first requests a server-assigned id when the stored one is "0", then dispatches on the
 * sub-action extra to an update check or to a download. The id request's callback stores the
 * returned id in preferences only if it is longer than one character.
 */
package com.sohu.android.plugin.service;

import android.app.IntentService;
import android.content.Intent;

import com.sohu.android.plugin.constants.PluginConstants;
import com.sohu.android.plugin.download.DownloadManager;
import com.sohu.android.plugin.helper.PluginPreferences;
import com.sohu.android.plugin.internal.SHPluginUpdateManager;
import com.sohu.android.plugin.network.BaseHttpClient;
import com.sohu.android.plugin.network.PluginHttpClient;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public final class PluginCoreService extends IntentService {

    public PluginCoreService() {
        super("PluginCoreService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The request is made only while the stored id equals "0"; any other stored value,
            // including null, skips it.
            if ("0".equals(PluginPreferences.getInstance(getApplicationContext()).getSteamerID())) {
                PluginHttpClient.defaultClient().getSteamerId(getApplicationContext(), new BaseHttpClient.HttpSuccessCallBack<JSONObject>() {
                    @Override
                    public void onResponse(HttpUriRequest request, JSONObject response) {
                        String sid = response.optString("uid");
                        // optString gives "" for a missing uid, so ids of length 0 or 1 are
                        // discarded and the stored "0" stays, making the next intent ask again.
                        if (sid != null && sid.length() > 1) {
                            PluginPreferences.getInstance(getApplicationContext()).editor().setSteamerId(sid).commit();
                        }
                    }
                },null);
            }
            // A missing or unknown sub-action takes the default branch and does nothing beyond the
            // id request above.
            int subAction = intent.getIntExtra(PluginConstants.EXTRA_SUB_ACTION, 0);
            switch (subAction) {
                case PluginConstants.SUB_ACTION_CHECKUPDATE:
                    SHPluginUpdateManager updateManager = SHPluginUpdateManager.getUpdateManager(this);
                    // When the extra is absent, checkNow is false and checkUpdateAtPointTime runs
                    // instead of an immediate checkUpdate.
                    boolean checkNow = intent.getBooleanExtra(PluginConstants.EXTRA_CHECKNOW, false);
                    if (checkNow) {
                        updateManager.checkUpdate();
                    } else {
                        updateManager.checkUpdateAtPointTime();
                    }
                    // The returned download manager is not used here; only the side effects of
                    // obtaining it matter.
                    DownloadManager.getDownloadManager(getApplicationContext());
                    break;
                case PluginConstants.SUB_ACTION_DOWNLOAD:
                    DownloadManager downloadManager = DownloadManager.getDownloadManager(getApplicationContext());
                    // The whole extras bundle goes to DownloadRequest, so callers put the download
                    // parameters directly in the intent's extras.
                    downloadManager.download(new DownloadManager.DownloadRequest(intent.getExtras()));
                    break;
                default:
                    break;
            }
        }
    }
}
