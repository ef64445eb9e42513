/*
 * Entry point that gates access to loaders and tracking behind a background initialization.
 * prepare starts a PrepareTask while initialized is false. The getters and setLocationEnable then
 * wait up to one second for that task's notifyAll before they continue. Because wait releases the
 * monitor, PrepareTask can take the lock and finish; after the timeout the getters continue even
 * if initialized is still false. Every synchronized method shares the singleton's lock with
 * PrepareTask.
 */
package com.sohu.tv.news.ads.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.sohu.mobile.tracing.plugin.TrackingManager;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.tv.news.ads.factory.DisplayAdsLoader;
import com.sohu.tv.news.ads.factory.JsonAdsLoader;
import com.sohu.tv.news.ads.factory.TrackingFactory;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.core.AdsLoader;
import com.sohu.tv.news.ads.sdk.exception.SdkException;
import com.sohu.tv.news.ads.sdk.iterface.IDisplayLoader;
import com.sohu.tv.news.ads.sdk.iterface.IJsonAdsLoader;
import com.sohu.tv.news.ads.sdk.iterface.ILoader;
import com.sohu.tv.news.ads.sdk.iterface.ITracking;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;
import com.sohu.tv.news.ads.sdk.res.Const;
import com.sohu.upload.UploadManager;

public class SdkFactory {

	/**
	 * This is package-private so PrepareTask can lock it and notify it. It is the object that the
	 * synchronized methods lock, which wait requires.
	 */
	static SdkFactory instance = null;

    /**
     * Only PrepareTask sets this, after a successful setup, and nothing here resets it.
     */
    static boolean initialized = false;

	private SdkFactory() {
	}

	public static SdkFactory getInstance() {
		if (instance == null) {
			instance = new SdkFactory();
		}
		return instance;
	}

	/**
	 * If the wait is interrupted, the exception is logged and null is returned; if it only times
	 * out, TrackingFactory is returned anyway.
	 */
	public synchronized ITracking getTracking() {
		if (!initialized) {
			Logger.print("sdk getTracking wait=========");
			try {
				instance.wait(1000L);
			} catch (Exception e) {
				Logger.print("sdk getTracking Exception======"+e.getMessage());
				return null;
			}
		}
		Logger.print("sdk getTracking done=========");
		return TrackingFactory.getInstance();
	}

    /**
     * After the same bounded wait as getTracking, this builds a new AdsLoader on every call.
     */
    public synchronized ILoader createAdsLoader(Context context) throws SdkException {
        if (!initialized) {
            Logger.print("sdk createAdsLoader wait=========");
            try {
                instance.wait(1000L);
            } catch (Exception e) {
                Logger.print("sdk createAdsLoader Exception======" + e.getMessage());
                return null;
            }
        }
        Logger.print("sdk createAdsLoader done=========");
        return new AdsLoader(context);
    }

	public synchronized IDisplayLoader createDisplayLoader(Context context) {
		if (!initialized) {
			Logger.print("sdk createDisplayLoader wait=========");
			try {
				instance.wait(1000L);
			} catch (Exception e) {
				Logger.print("sdk createDisplayLoader Exception======"+e.getMessage());
				return null;
			}
		}
		Logger.print("sdk createDisplayLoader done=========");
		return DisplayAdsLoader.getInstance(context);

	}

	public synchronized IJsonAdsLoader createJsonAdsLoader(Context context) {
		if (!initialized) {
			Logger.print("sdk createJsonAdsLoader wait=========");
			try {
				instance.wait(1000L);
			} catch (Exception e) {
				Logger.print("sdk createJsonAdsLoader Exception======"+e.getMessage());
				return null;
			}
		}
		Logger.print("sdk createJsonAdsLoader done=========");
		return JsonAdsLoader.getInstance();
	}

	/**
	 * A non-empty appid replaces Const.APPID before the task starts, so PrepareTask sees the new
	 * value. Each call made while initialized is false starts another thread, and those threads
	 * run one at a time because each one locks the instance.
	 */
	public synchronized void prepare(Context context,String appid) {
		Logger.print("sdk prepare开始======Adverst SDK For "+appid+" Version:5.3.17");
		if (!TextUtils.isEmpty(appid)) {
			Const.APPID = appid;
		}
		final long startTime = System.currentTimeMillis();
		if (!initialized) {
			// Initialization runs in the background; waiting callers are notified when it finishes
			new Thread(new PrepareTask(this, context, startTime)).start();
		} else {
			Logger.print("sdk prepare结束======Adverst SDK For News Version:5.3.17   time="
					+(System.currentTimeMillis() - startTime));
		}
	}
	
	@Deprecated
	public void destory() {
	}

	/**
	 * This saves a passport tracking URL with the OPEN body and VAST_IMPRESSION tag without
	 * waiting for initialization; any exception is printed and dropped.
	 */
	public void TrackingPassportId(String pid) {
		try {
			Logger.print("sdk TrackingPassportId========="+pid);
			TrackingManager.getInstance()
					.saveTracking2Db(Plugin_ExposeAdBoby.OPEN,
							SdkUtils.getPassportTrackingUrl(pid),
							Plugin_VastTag.VAST_IMPRESSION,
							Plugin_ExposeAction.EXPOSE_SHOW);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This repeats only the SdkUtils and tracking steps of PrepareTask, then retries failed
	 * uploads; a null context does nothing.
	 */
	public synchronized void uploadFailed(Context context) {
		if (context == null) {
			return;
		}
		try {
			Logger.print("sdk uploadFailed done=========");
			SdkUtils.init(context);
			TrackingManager.getInstance().init(context);
			TrackingManager.getInstance().setVersion("5.3.17");
			TrackingManager.getInstance().uploadFaile();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This only stores the value that buildUrl later reads through SdkUtils.getAppVersion, and it
	 * does not wait for initialization.
	 */
	public synchronized void setAppVersion(String appVersion) {
		Const.APPV = appVersion;
		Logger.print("sdk setAppVersion done========appv=="+appVersion);
	}
	
	public static String getVersion(){
	    return "5.3.17";
	}

    /**
     * This waits like the getters, then applies the flag. PrepareTask also enables location when
     * the app id is "news", and whichever call runs later decides the setting.
     */
    public synchronized void setLocationEnable(boolean enable) {
        if (!initialized) {
            Logger.print("sdk setLocationEnable wait=========");
            try {
                instance.wait(1000L);
            } catch (Exception e) {
                Logger.print("sdk setLocationEnable Exception======"+e.getMessage());
                return;
            }
        }
        UploadManager.setLocationEnabled(enable);
        Logger.print("sdk setLocationEnable done=========");
    }
}
