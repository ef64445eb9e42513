/*
 * Provides one process-wide client that builds two plugin-server calls on top of BaseHttpClient:
 * an update-check GET whose body is parsed as a JSON array, and a registration POST whose body is
 * parsed as a JSON object. Both start from the inherited common parameters, add identity fields
 * read from PluginPreferences, STeamerConfiguration and ScookieInfo, and run asynchronously on the
 * inherited executor. Results and failures reach the caller only through the supplied callbacks.
 */
package com.sohu.android.plugin.network;

import android.content.Context;
import android.text.TextUtils;

import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.helper.PluginPreferences;
import com.sohu.android.plugin.utils.AESCrypto;
import com.sohu.android.plugin.utils.ScookieInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PluginHttpClient extends BaseHttpClient {
    /**
     * Its bytes are the key passed to AESCrypto.encrypt when building the SCOOKIE header in
     * getSteamerId.
     */
    public static final String AESKey = "AES_KEY_PLACEHOLDER";

    private static final String FORMARL_SERVER_URL = "http://api.plugin-server.example/";
    private static final String TEST_SERVER_URL = "http://testapi.plugin-server.example/";
    private static final String STEAMER_ID_URL = FORMARL_SERVER_URL + "api/user/regist.go";
    /**
     * The trailing "?" makes newGet append the query directly without adding another separator.
     */
    private static final String PLUGIN_UPDATE_INFO_URL = FORMARL_SERVER_URL + "api/client/sdkupgrade.go?";

    /**
     * volatile, so a thread that sees a non-null reference also sees a fully constructed instance.
     */
    private static volatile PluginHttpClient pluginHttpClient = null;

    /**
     * Lazily creates the instance with double-checked locking; only the first caller to win the
     * lock constructs it.
     */
    public static PluginHttpClient defaultClient() {
        if (pluginHttpClient == null) {
            synchronized (PluginHttpClient.class) {
                if (pluginHttpClient == null) {
                    pluginHttpClient = new PluginHttpClient();
                }
            }
        }
        return pluginHttpClient;
    }

    /**
     * Sends the device, SDK version, package, network type and channel (only when non-empty) along
     * with the plugins to check, which are serialised as JSON text in the "plugins" parameter. A
     * body that is not a JSON array, or any network failure, reaches errorCallBack.
     */
    public void getAllPluginUpdateInfo(Context context, int networkType, String deviceId, int frameworkVersion, String packageName, JSONArray needCheckArray, HttpSuccessCallBack<JSONArray> successCallBack, HttpErrorCallBack errorCallBack) {
        List<NameValuePair> nameValuePairs = commonNameValuePairs();
        PluginPreferences preferences = PluginPreferences.getInstance(context);
        String steamId = preferences.getSteamerID();
        nameValuePairs.add(new BasicNameValuePair("sid", steamId));
        nameValuePairs.add(new BasicNameValuePair("gd", deviceId));
        nameValuePairs.add(new BasicNameValuePair("sdkVer", String.valueOf(frameworkVersion)));
        nameValuePairs.add(new BasicNameValuePair("pkg", packageName));
        nameValuePairs.add(new BasicNameValuePair("net", String.valueOf(networkType)));
        String channelID = STeamerConfiguration.getInstance().getChannelID();
        if (!TextUtils.isEmpty(channelID))
            nameValuePairs.add(new BasicNameValuePair("channel", channelID));

        nameValuePairs.add(new BasicNameValuePair("plugins", needCheckArray.toString()));
        GET(PLUGIN_UPDATE_INFO_URL, nameValuePairs, new HttpResponseMapper<JSONArray>() {
                    @Override
                    public JSONArray mapEntity(HttpUriRequest httpRequest, HttpResponse response) throws Exception {
                        return getJsonArray(response);
                    }
                },
                successCallBack, errorCallBack
        );
    }

    /**
     * Registers the device: the query pairs go in the form body, and the preferences' IMEI value
     * goes in the Authorization header.
     */
    public void getSteamerId(Context context, HttpSuccessCallBack<JSONObject> successCallBack, HttpErrorCallBack errorCallBack) {
        List<NameValuePair> nameValuePairs = commonNameValuePairs();
        int apiVersion = 29;
        String userTypeId = "8";
        String scookieStr = "";
        String gid = "";
        // If building ScookieInfo or encrypting it fails, the error is only printed, and the
        // request is still sent with gid and SCOOKIE as empty strings.
        try {
            ScookieInfo scookieInfo = new ScookieInfo(context, String.valueOf(apiVersion), userTypeId);
            gid = scookieInfo.getGid(context);
            scookieStr = AESCrypto.encrypt(AESKey.getBytes(), scookieInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        nameValuePairs.add(new BasicNameValuePair("gid", gid));
        nameValuePairs.add(new BasicNameValuePair("pid", String.valueOf(-1)));
        nameValuePairs.add(new BasicNameValuePair("u", "8"));
        nameValuePairs.add(new BasicNameValuePair("p1", ScookieInfo.getP1(context)));
        Map<String, String> headerMap = new HashMap<String, String>();
        PluginPreferences preferences = PluginPreferences.getInstance(context);
        headerMap.put("Authorization", preferences.getImei());
        headerMap.put("SCOOKIE", scookieStr);
        HttpPost httpPost = newPost(STEAMER_ID_URL, nameValuePairs, headerMap);
        // Network and parse errors are caught inside the executor task and reach errorCallBack;
        // this catch only sees exceptions thrown while submitting the task.
        try {
            REQUEST(httpPost, new HttpResponseMapper<JSONObject>() {
                        @Override
                        public JSONObject mapEntity(HttpUriRequest httpRequest, HttpResponse httpResponse) throws Exception {
                            return getJSONObject(httpResponse);
                        }
                    },
                    successCallBack, errorCallBack
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
