/*
 * Gathers device, network and screen facts from the Android context held in appContext, and
 * utilities that turn them into ad request and tracking query strings. appendDeviceInfo is the
 * hub: it calls getImei, getImsi, getMacAddress, getNetworkType, getScreenKey and getAndroidId,
 * and getPassportTrackingUrl and getConfigParam build on it. saveObject and readObject keep
 * Java-serialized objects in the app cache directory, and getTurn uses them to keep a per-key
 * rotation counter across runs. The other helpers size views from display metrics, shape URL and
 * query strings, hash names with MD5 and start activities for detail pages or the browser.
 */
package com.sohu.tv.news.ads.sdk.parser;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;

import com.sohu.tv.news.ads.sdk.core.PadDetailsActivity;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.ActionUrl;
import com.sohu.tv.news.ads.sdk.res.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers shared by the SDK. Almost every method reads appContext, so init must
 * run first. Most methods catch their own exceptions and return a default ("", 0, false or null)
 * rather than throw.
 */
public class SdkUtils {
    
    /**
     * Written only by init and read by nearly every other method; while it is null, the methods
     * that catch exceptions return their defaults, and the rest (saveObject, readObject,
     * isWifiConnected) throw to the caller.
     */
    private static Context appContext;
    
    /**
     * Rounds a float half-up to an int.<BR>
     *
     * @param value
     * @return
     */
    public static int roundToInt(float value) {
        int result = 0;
        try {
            // new BigDecimal(float) takes the float's exact binary value, and HALF_UP rounds ties
            // away from zero: 2.5f gives "3" and -2.5f gives "-3". NaN or infinity makes the
            // constructor throw NumberFormatException, and so does Integer.valueOf for a result
            // beyond int range; both end in 0.
            BigDecimal bd = new BigDecimal(value);
            String strValue = bd.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
            result = Integer.valueOf(strValue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static String newUniqueId() {
        // A 36-character UUID string followed directly by the millisecond clock digits, with no
        // separator between them.
        return UUID.randomUUID().toString() + String.valueOf(System.currentTimeMillis());
    }

    public static String toParamString(Map<String, String> params) {
        String queryString = "";
        try {
            if (params == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Pairs come out in the map's own iteration order, which a HashMap does not fix. Null
            // or empty keys are skipped, and a null or empty value still produces "key=". Neither
            // keys nor values are encoded here.
            for (String key : params.keySet()) {
                if(isNotEmpty(key)) {
                    String value = params.get(key);
                    sb.append(key);
                    sb.append("=");
                    if(isNotEmpty(value)) {
                        sb.append(value);
                    }else {
                        sb.append("");
                    }
                    sb.append("&");
                }
            }
            // Drops the trailing "&". When nothing was appended (an empty map, or only empty
            // keys), length()-1 is -1, substring throws, the catch runs and the method returns "".
            queryString = sb.substring(0,sb.length()-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return queryString;
    }

    
    public static void init(Context context) {
        // The first non-null context wins; later calls with another context change nothing.
        if(appContext == null) {
            appContext = context;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
    
    
    /**
     * 把detail页面显示在一个Activity上面<BR>
     *
     * @param context
     * @param url
     */
    public static void openDetailPage(Context context, String url) {
        try {
            Intent intent = new Intent(context, PadDetailsActivity.class);
            // NEW_TASK lets the caller pass a non-Activity context, such as the one stored by
            // init.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", url);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Serializes an object into the cache directory.<BR>
     *
     * @param cacheId
     * @param value
     */
    public static void saveObject(String cacheId, Object value) {
        // The File is built outside the try, so a null appContext throws to the caller. An
        // existing file with the same cacheId is overwritten.
        File cacheFile = new File(appContext.getCacheDir(), cacheId);
        FileOutputStream out = null;
        ObjectOutputStream obOut = null;
        try {
            out = new FileOutputStream(cacheFile);
            obOut = new ObjectOutputStream(out);
            obOut.writeObject(value);
            obOut.flush();
            // Closing the object stream also closes out; the second close in finally is still
            // needed for the case where ObjectOutputStream's constructor or writeObject throws
            // first, for example NotSerializableException for a value that cannot be serialized.
            obOut.close();
            Logger.debug("writeObjectToFile sucess key=" + cacheId);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    public static boolean isNotEmpty(String str) {
        // Only null and "" count as empty; a string of blanks such as " " counts as not empty.
        return !(str == null || "".equals(str));
    }
    
    
    /**
     * Computes the view sizes for an ad type.<BR>
     *
     * @return int[0]=parentViewLp.width;<BR>
     *         int[1]=parentViewLp.height;<BR>
     *         int[2]=childViewLp.width;<BR>
     *         int[3]=childViewLp.height;<BR>
     */
    public static int[] computeViewSize(int adTypeId) {
        // Pixel sizes here follow the current orientation, so width and height swap when the
        // device rotates.
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double density = dm.density;
        Logger.debug("density==" + density + "heightPixels==" + height + "widthPixels==" + width);
        
        int[] sizeArr = new int[4];
        // If the orientation is neither landscape nor portrait, or adTypeId is neither 1 nor 2,
        // all four entries stay 0.
        if (appContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            
            if(adTypeId==2) {
                
                // Density is compared exactly, so only 1.0, 1.5 and 2.0 match; any other value
                // takes the last branch. Dividing before multiplying truncates first: width 1080
                // gives 108 * 8 = 864 for the parent and 108 for the child.
                if (density == 1) {// MDPI
                    sizeArr[0] = width / 10 * 8;
                    sizeArr[1] = height / 10 * 8;
                    sizeArr[2] = width / 10;
                    sizeArr[3] = height / 10;
                } else if (density == 1.5) {// HDPI
                    sizeArr[0] = (width / 10) * 8;
                    sizeArr[1] = (height / 10) * 8;
                    sizeArr[2] = width / 10;
                    sizeArr[3] = (height / 10) + 40;
                } else if (density == 2) {// XHDPI
                    sizeArr[0] = (width / 10) * 8;
                    sizeArr[1] = (height / 10) * 8;
                    sizeArr[2] = width / 10;
                    sizeArr[3] = (height / 10);
                } else {
                    sizeArr[0] = (width / 10) * 8;
                    sizeArr[1] = (height / 10) * 8;
                    sizeArr[2] = width / 10;
                    sizeArr[3] = (height / 10);
                }

            }else if (adTypeId == 1) {
                sizeArr[0] = (width / 10) * 6;
                sizeArr[1] = (height / 10) * 6;
                sizeArr[2] = (width / 10) * 2;
                // In landscape the child height for type 1 comes from the width: width 1920 gives
                // 160.
                sizeArr[3] = (width / 12);
            }
        } else if (appContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {

            if(adTypeId==2) {
                if (density == 1) {// MDPI
                    sizeArr[0] = width / 10 * 8;
                    sizeArr[1] = height / 10 * 8;
                    sizeArr[2] = width / 10;
                    sizeArr[3] = height / 10;
                } else if (density == 1.5) {// HDPI
                    sizeArr[0] = (width / 10) * 8;
                    sizeArr[1] = (height / 10) * 8;
                    sizeArr[2] = width / 10;
                    sizeArr[3] = (height / 10) + 40;
                } else if (density == 2) {// XHDPI
                    sizeArr[0] = (width / 10) * 8;
                    sizeArr[1] = (height / 10) * 8;
                    sizeArr[2] = width / 10;
                    sizeArr[3] = (height / 10);
                } else {
                    sizeArr[0] = (width / 10) * 8;
                    sizeArr[1] = (height / 10) * 8;
                    sizeArr[2] = width / 10;
                    sizeArr[3] = (height / 10);
                }
            }else if (adTypeId == 1) {
                sizeArr[0] = (width / 10) * 6;
                sizeArr[1] = (height / 10) * 6;
                sizeArr[2] = (width / 10) * 2;
                // In portrait the child height for type 1 comes from the height instead: height
                // 1920 gives 192 * 2 = 384.
                sizeArr[3] = (height / 10) * 2;
            }

        }

        for (int i = 0, len = sizeArr.length; i < len; i++) {
            Logger.debug("viewSize["+i+"]="+sizeArr[i]);
        }
        
        return sizeArr;
    }
    
    
    /**
     * Scales a size given for a 500-unit base width to the device density.<BR>
     *
     * @param itemImgWidth
     * @return
     */
    public static int scaleByDensity(int itemImgWidth) {
        
        try {
            DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
            
            // The result reduces to itemImgWidth * (int)(500 * density) / 500. At density 1.5, 100
            // becomes 100 * 750 / 500 = 150; both casts truncate, so 1.33 gives 665 and then 133.
            int screenwidth = (int) (500 * dm.density);
            
            itemImgWidth = (int) (itemImgWidth * (double) screenwidth / 500.0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return itemImgWidth;
    }
    
    
    /**
     * MD5 hash as upper-case hex.<BR>
     *
     * @param text
     * @return
     */
    public static String md5(String text) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
                'F'};
        String result = null;
        try {
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding. A null text throws here, the catch runs and null is returned.
            byte[] strTemp = text.getBytes();
            MessageDigest mdTemp;
            mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // Each byte becomes two hex characters, high nibble first; the ">>> 4 & 0xf" mask
                // keeps sign extension of negative bytes out of the index. The 16-byte digest
                // gives 32 characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * Opens the url in an external browser.<BR>
     *
     * @param context
     * @param url
     */
    public static void openBrowser(Context context, String url) {
        try {
            // Any failure to parse or to find a handler, such as ActivityNotFoundException, is
            // caught and the call returns silently.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static boolean isNetworkAvailable() {
        boolean res;
        try {
            final ConnectivityManager connMgr =
                    (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
            // True only when an active network exists and reports both connected and available; a
            // null manager or any exception ends in false.
            if (networkinfo == null || !networkinfo.isConnected() || !networkinfo.isAvailable()) {
                res = false;
            } else {
                res = true;
            }
        } catch (Exception e) {
            res = false;
        }

        return res;
    }

    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Not wrapped in a try, so a null appContext or manager throws to the caller, which
        // getNetworkType catches.
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
        // Only the CONNECTED state counts; CONNECTING or a missing wifi network gives false.
        if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks whether the file name has an image suffix (png, jpeg, jpg).<BR>
     *
     * @param fileName
     * @return true for an image file, otherwise false
     */
    public static boolean isImageFile(String fileName) {
        boolean res = false;
        if (isNotEmpty(fileName)) {
            // With no dot, lastIndexOf gives -1 and the whole name is the suffix, so "png" alone
            // passes. The compare ignores case, so "a.JPG" passes too.
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            if (suffix != null && (suffix.equalsIgnoreCase("png")
                    || suffix.equalsIgnoreCase("jpeg") || suffix.equalsIgnoreCase("jpg"))) {

                res = true;
            }
        }
        return res;
    }

    /**
     * Builds a cache file name from the file URL: its MD5 plus the original suffix.<BR>
     *
     * @param fileUrl
     * @return
     */
    public static String getFileNameFromUrl(String fileUrl) {
        String fileName = "";
        try {
            if (isNotEmpty(fileUrl)) {
                // The suffix keeps its dot, giving 32 hex characters followed by, for example,
                // ".jpg". Anything after the last dot is carried along, so "x.png?v=1" keeps
                // ".png?v=1". A URL with no dot after its last "/" gets no suffix.
                int dot = fileUrl.lastIndexOf(".");
                fileName = dot > fileUrl.lastIndexOf("/") ? fileUrl.substring(dot) : "";
                // The hash covers the whole URL, query included, so the same image behind two
                // different query strings gets two names.
                fileName = md5(fileUrl) + fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * Checks whether external storage is mounted and writable.<BR>
     *
     * @return true if external storage can be written
     */
    public static boolean isExternalStorageWritable() {
        // Both checks are needed: a mounted volume can still refuse writes to its root directory.
        return Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite();
    }
    
    /**
     * Returns the screen size.<BR>
     *
     * @return widthPixels*heightPixels
     */
    public static String getScreenSize() {
        String sizeDesc = "";
        try {
            DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
            // Width first, joined by "*", for example "1080*1920".
            sizeDesc = dm.widthPixels + "*" + dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sizeDesc;
    }
    
    public static String getFileName(String filePath) {
        // Keeps what follows the last "/": "a/b/c.png" gives "c.png", and a path without "/" is
        // returned whole.
        return isNotEmpty(filePath) ? filePath.substring(filePath.lastIndexOf("/") + 1) : "";
    }
    
    public static String getScreenKey() {
        String screenKey = "";
        try {
            DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
            // The int sum is taken before the "" concatenation, so 1080 x 1920 gives "108001920".
            // The product overflows int once the width reaches 21475.
            screenKey = dm.widthPixels * 100000 + dm.heightPixels + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return screenKey;
    }

    /**
     * Wraps an image in a centered HTML page for a WebView.
     */
    public static String toHtmlData(String imgSrc) {
        StringBuilder html = new StringBuilder();
        html.append("<html>");
        html.append("<head>");
        html.append("</head>");
        html.append("<body>");
        html.append("<div style='text-align:center;'>");
        // imgSrc is placed inside single quotes as given; the 99% height sits one point under the
        // page height.
        html.append("<img src='" + imgSrc + "' alt='' width='100%' height='99%'/>");
        html.append("</div>");
        html.append("</body>");
        html.append("</html>");

        Logger.debug(html.toString());

        return html.toString();
    }

    public static String getDensity() {
        String density = "";
        try {
            DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
            // The float density is widened to double before formatting: 1.5f gives "1.5" and 2f
            // gives "2.0", but 1.33f gives "1.3300000429153442".
            density = String.valueOf((double) dm.density);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return density;
    }

    public static boolean isHttpUrl(String url) {
        // Both checks go by the URL's scheme prefix only; nothing is fetched.
        if (URLUtil.isHttpsUrl(url) ||
                URLUtil.isHttpUrl(url)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the next rotation number for the key, wrapping after Const.MAX_TURN_NUM.
     *
     * @return
     */
    public static synchronized int getTurn(String key) {

        // Also the value returned when the file read or cast fails, since the catch keeps the
        // initial 1.
        int turnNum = 1;

        try {
            Object oTurn = readObject(Const.FILE_TURN);

            Map<String, Integer> mapTurn = null;
            // A missing or unreadable file gives null from readObject, and the key then starts
            // afresh with 1 in a new map.
            if (oTurn == null) {
                mapTurn = new HashMap<String, Integer>();
            } else {
                mapTurn = (Map<String, Integer>) oTurn;

                // A stored 3 gives 4; a stored value equal to Const.MAX_TURN_NUM goes one past it
                // and wraps to 1. A key not yet in the map keeps 1.
                if (mapTurn.containsKey(key)) {
                    turnNum = mapTurn.get(key);

                    turnNum++;

                    if (turnNum > Const.MAX_TURN_NUM) {
                        turnNum = 1;
                    }

                }
            }
            mapTurn.put(key, turnNum);
            // The whole map is written back on each call; synchronized keeps two calls in this
            // process from reading the same count and both storing it.
            saveObject(Const.FILE_TURN, mapTurn);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return turnNum;
    }


    public static File getExternalCacheDir() {
        File file = null;
        try {
            // The app's external files directory under the "OADCACHE" subfolder; Android returns
            // null when external storage is not ready, and the catch also leaves null.
            file = appContext.getExternalFilesDir("OADCACHE");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Reads a serialized object from the cache directory.<BR>
     *
     * @param cacheId
     * @return
     */
    public static Object readObject(String cacheId) {
        Object result = null;
        // Built outside the try, as in saveObject, so a null appContext throws to the caller.
        File cacheFile = new File(appContext.getCacheDir(), cacheId);
        FileInputStream in = null;
        ObjectInputStream obIn = null;
        try {
            in = new FileInputStream(cacheFile);
            obIn = new ObjectInputStream(in);
            // A missing file throws FileNotFoundException, and a class that cannot be found or a
            // corrupt stream also fails; each is caught, and the method returns null.
            result = obIn.readObject();
            obIn.close();
            Logger.debug("readObjectFromFile sucess key=" + cacheId);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * Returns the AppVersion.
     *
     * @return
     */
    public static String getAppVersion() {

        try {
            // The version name is looked up once and kept in Const.APPV; later calls reuse it.
            if (TextUtils.isEmpty(Const.APPV)) {
                Const.APPV = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            }
        } catch (Exception ex) {
            Logger.error("Get AppVersion failure!");
            // On failure nothing is cached, so the next call tries the package lookup again.
            return "";
        }

        return Const.APPV;
    }


    /**
     * Builds the device request URL.
     *
     * @return
     */
    public static String getPassportTrackingUrl(String passportId) {

        String url = "http://ads.example/mdevice?";

        // appendDeviceInfo starts its part with "&", so the URL continues directly after the "?"
        // with "&sdkv=".
        url = appendDeviceInfo(url);

        // timetag is in whole seconds; the app version and passportId are appended as given.
        url += "&timetag=" + (System.currentTimeMillis() / 1000)
                + "&appv=" + SdkUtils.getAppVersion()
                + "&passportID=" + passportId;

        return url;
    }

    /**
     * Checks whether the active network is 3G.
     *
     * @return
     */
    public static boolean is3GNetwork() {
        try {
            ConnectivityManager conn_manager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network getActiveNetworkInfo returns null, the call throws, the catch
            // runs and the method reports false.
            int type = conn_manager.getActiveNetworkInfo().getType();// 0=2g/3g;
            // 1=wifi
            int sub_type = conn_manager.getActiveNetworkInfo().getSubtype();

            if (type == ConnectivityManager.TYPE_WIFI) {// 1=wifi
                return false;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {// 0=2g/3g
                // Only UMTS, EVDO_0 and EVDO_A count as 3G; every other subtype, listed or not,
                // gives false through its case or default.
                switch (sub_type) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:// 1
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EDGE:// 2
                        return false;
                    case TelephonyManager.NETWORK_TYPE_UMTS:// 3
                        return true;
                    case TelephonyManager.NETWORK_TYPE_CDMA:// 4
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:// 5
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:// 6
                        return true;
                    case TelephonyManager.NETWORK_TYPE_IDEN:// 11
                        return false;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:// 7
                        return false;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:// 0
                        return false;
                    default:
                        return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getCellId() {
        String cellId = "";
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            // GSM phones report the location area code and CDMA phones the base station id; any
            // other phone type, a null location or a failing cast leaves "".
            switch (tm.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_GSM:
                    GsmCellLocation gl = (GsmCellLocation) tm.getCellLocation();
                    if (gl != null) {
                        return "" + gl.getLac();
                    }
                    break;
                case TelephonyManager.PHONE_TYPE_CDMA:
                    CdmaCellLocation cl = (CdmaCellLocation) tm.getCellLocation();
                    if (cl != null) {
                        return "" + cl.getBaseStationId();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cellId;
    }

    /**
     * Appends the device info parameters to the url.
     *
     * @param url
     */
    public static String appendDeviceInfo(String url) {
        if (url != null) {

            // Parameters are joined in a fixed order with no URL encoding, so the model name and
            // other values go in as they are. "sys" runs the word "Android" straight into the
            // release, for example "sys=Android10". A null url is returned unchanged.
            url += "&sdkv=5.3.17" + "&imei=" + SdkUtils.getImei() + "&imsi="
                    + SdkUtils.getImsi() + "&mac=" + SdkUtils.getMacAddress() + "&pn=" + android.os.Build.MODEL
                    + "&nets=" + SdkUtils.getNetworkType() + "&scs=" + SdkUtils.getScreenKey()
                    + "&appid=" + Const.APPID + "&AndroidID=" + SdkUtils.getAndroidId() + "&sys=Android"
                    + android.os.Build.VERSION.RELEASE;

        }
        return url;
    }
    /**
     * Parses the "action" and the URL-decoded "url" query parameters of an ad click url.<BR>
     *
     * @param url
     * @return
     */
    public static ActionUrl parseActionUrl(String url) {

        ActionUrl actionUrl = new ActionUrl();

        try {

            Uri uri = Uri.parse(url);

            int action = 0;
            try {
                // A missing "action" gives Integer.valueOf(null), which throws
                // NumberFormatException; the action then stays 0 while the url is still read.
                action = Integer.valueOf(uri.getQueryParameter("action"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String adUrl = uri.getQueryParameter("url");
            if (isNotEmpty(adUrl)) {
                // getQueryParameter has already decoded the value once; this second decode turns a
                // value that was encoded twice in the click URL into plain text and turns "+" into
                // a space.
                adUrl = URLDecoder.decode(adUrl, "utf-8");
            }

            actionUrl.action = action;
            actionUrl.url = adUrl;

        } catch (Exception e) {
            e.printStackTrace();
        }


        return actionUrl;
    }

    public static String getNetworkType() {
        String networkType = "";
        try {
            // Checked from fastest to slowest: wifi first, then the 3G subtypes, then any other
            // live connection, which is reported as "2g". With no connection the result is "".
            if (isWifiConnected()) {
                networkType = "wifi";
            } else if (is3GNetwork()) {
                networkType = "3g";
            } else if (SdkUtils.isNetworkAvailable()) {
                networkType = "2g";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkType;
    }

    /**
     * Returns the IMEI, falling back to the Android ID.
     *
     * @return
     */
    public static String getImei() {
        String imei = "";
        try {
            final TelephonyManager tm = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                // Without the phone-state permission this throws SecurityException, the catch runs
                // and "" is returned; an empty device id falls back to the Android ID.
                imei = tm.getDeviceId();
                if (TextUtils.isEmpty(imei)) {
                    imei = android.provider.Settings.Secure.getString(appContext.getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Returns the Android ID.
     *
     * @return
     */
    public static String getAndroidId() {
        String androidid = "";
        try {
            androidid = android.provider.Settings.Secure.getString(appContext.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidid;
    }

    /**
     * Returns the IMSI, or "UNKNOWN" when empty.<BR>
     *
     * @return
     */
    public static String getImsi() {
        String imsi = "";
        try {
            final TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm) {
                imsi = tm.getSubscriberId();
            }
            // Reached only when no exception was thrown; if getSubscriberId throws, the catch
            // skips this step and "" is returned, not "UNKNOWN".
            if (null == imsi || 0 == imsi.length()) {
                imsi = "UNKNOWN";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    /**
     * Returns the wifi MAC address.
     *
     * @return
     */
    public static String getMacAddress() {
        try {
            WifiManager wifimanage = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifimanage.getConnectionInfo();
            // A null wifi manager or connection info throws here and ends in "".
            return wifiinfo.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True for a URL that a WebView or a request can take, or a local file's absolute path.
     */
    public static boolean isValidUrl(String url) {
        // An absolute file path such as "/sdcard/a.png" passes even though it has no scheme.
        return isNotEmpty(url) && (URLUtil.isValidUrl(url) || new File(url).isAbsolute());
    }

    /**
     * URL-encodes (UTF-8) each value of a "key=value&..." string; keys stay as given.
     */
    public static String encodeParams(String query) {
        StringBuilder sb = new StringBuilder();
        if (!isNotEmpty(query)) {
            return "";
        }
        try {
            // split drops trailing empty pieces but keeps inner ones, so "a=1&&b=2" keeps its
            // empty middle pair and comes back as "a=1&&b=2".
            for (String pair : query.split("&")) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // A pair without "=" is copied unchanged. Only the first "=" splits key from
                // value, so "k=a=b" becomes "k=a%3Db".
                int eq = pair.indexOf("=");
                if (eq < 0) {
                    sb.append(pair);
                } else {
                    sb.append(pair.substring(0, eq + 1));
                    // URLEncoder writes a space as "+": "q=a b" becomes "q=a+b". The exception
                    // from an unknown charset is caught, leaving the pairs built so far.
                    sb.append(URLEncoder.encode(pair.substring(eq + 1), "utf-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * The tracking parameters as an encoded query string.
     */
    public static String buildParams(Map<String, String> params) {
        // Joins the map first and then encodes the joined string: {"k": "a b"} gives "k=a b", then
        // "k=a+b". A null or empty map ends in "".
        return encodeParams(toParamString(params));
    }

    /**
     * Removes the blanks (ASCII and full-width) that a URL cannot carry.
     */
    public static String formatUrl(String url) {
        return url == null ? "" : url.replaceAll("[\\s\u3000]", "");
    }

    /**
     * The device parameters that the SDK's config request carries.
     */
    public static String getConfigParam() {
        // appendDeviceInfo("") begins with "&", which substring(1) drops, so the result starts
        // with "sdkv=" and ends with the app version.
        return appendDeviceInfo("").substring(1) + "&appv=" + getAppVersion();
    }
}
