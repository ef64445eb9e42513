package cn.a.a.a.a.a;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the AdMaster monitoring SDK's entry class (not available here; its real classes carry
 * these short names): a() gives the instance, a(url) reports a click and b(url) an impression, each by
 * sending the URL by GET.
 */
public class b {

    private static final b instance = new b();

    public static b a() {
        return instance;
    }

    public void a(String url) {
        send(url);
    }

    public void b(String url) {
        send(url);
    }

    private void send(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
