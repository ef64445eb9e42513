package com.sohu.tv.news.ads.sdk.fetch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdCommon;
import com.sohu.tv.news.ads.sdk.model.AdItem;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

import java.util.ArrayList;

/**
 * Turns worker results into callbacks on the loader's looper. Message 6 is reported as type 3,
 * message 5 as type 2 and message 4 as type 1.
 */
class ResultHandler extends Handler {
	final AdLoader loader;

	ResultHandler(AdLoader loader, Looper looper) {
		super(looper);
		this.loader = loader;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 6: {
			if (msg.obj != null) {
				ArrayList<AdItem> adList = (ArrayList<AdItem>) msg.obj;
				Logger.log("HANDER开始回调,list is null:" + (adList == null));
				// A missing or empty list is reported as null.
				if (msg.obj != null && adList.size() > 0) {
					loader.callback.onResult(3, adList);
				} else {
					loader.callback.onResult(3, null);
				}
			} else {
				loader.callback.onResult(3, null);
			}
			break;
		}
		case 5:
			AdCommon item = (AdCommon) msg.obj;
			Logger.log("HANDER开始回调,adCommon is null:" + (item == null));
			if (msg.obj != null) {
				// An item without an image URL is reported as null, the same as no item.
				if (item == null
						|| !SdkUtils.isNotEmpty(item.getImageUrl())) {
					loader.callback.onResult(2, null);
				} else {
					loader.callback.onResult(2, item);
				}
			} else {
				loader.callback.onResult(2, null);
			}
			break;
		case 4:
			// The front ads of type 1, an empty list when there are none.
			loader.callback.onResult(1, msg.obj);
			break;
		// Other message codes are ignored.
		default:
			break;
		}
	}
}
