/*
 * Requests image-and-text ads for an ad slot and answers the caller from the local AdImageStore.
 * With a network, requestNewsMraidImageText sends the request, and ImageTextResponseHandler
 * refreshes the slot's stored ads before calling queryLocalAd. Without one, queryLocalAd runs at
 * once on whatever was stored earlier. queryLocalAd turns the highest-priority stored ad into a
 * flat material map, records a load exposure built by buildParams, and reports a status.
 * getInstance must run first, because it creates the static adStore that both paths use.
 */
package com.sohu.tv.news.ads.factory;

import android.content.Context;
import android.text.TextUtils;

import com.sohu.tv.news.ads.sdk.database.AdImageStore;
import com.sohu.tv.news.ads.sdk.exception.SdkException;
import com.sohu.tv.news.ads.sdk.fetch.AdLoader;
import com.sohu.tv.news.ads.sdk.iterface.IActionCallback;
import com.sohu.tv.news.ads.sdk.iterface.IDisplayLoader;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdImageInfo;
import com.sohu.tv.news.ads.sdk.model.AdItem;
import com.sohu.tv.news.ads.sdk.parser.AdResponseParser;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

import java.util.HashMap;
import java.util.Map;

public class DisplayAdsLoader implements IDisplayLoader {

	private static IDisplayLoader instance = null;

	/**
	 * Built once from the application context on the first getInstance call, so it outlives the
	 * context passed in.
	 */
	static AdImageStore adStore;

	private DisplayAdsLoader() {
	}

	public static IDisplayLoader getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayAdsLoader();
		}
		if (adStore == null)
			adStore = new AdImageStore(context.getApplicationContext());
		return instance;
	}

	@Override
	public void requestNewsMraidImageText(Context context, String url,
			HashMap<String, String> mParams, IActionCallback callBack)
			throws SdkException {
		// An invalid url is replaced with a default endpoint before the null checks, so only a
		// missing callback or parameter map aborts the request.
		if (!SdkUtils.isValidUrl(url))
			url = "http://ads.example/adgtr/";
		
		if (callBack == null)
			throw new SdkException(
					"requestNewsMraidOpenPicture callBack is null");
		if (mParams == null)
			throw new SdkException(
					"requestNewsMraidOpenPicture mParams is null");
		Logger.log("DisplayAdsLoader requestNewsMraidImageText()=====" + mParams.toString());
		if (SdkUtils.isNetworkAvailable()) {
			String itemspace = mParams.get("itemspaceid");
			int turn = SdkUtils.getTurn(itemspace);
			// Writes the slot's turn into the caller's own map, so it travels with the request;
			// buildParams later drops it again.
			mParams.put("turn", turn+"");
			new AdLoader().load(
					url,
					SdkUtils.encodeParams(SdkUtils.toParamString(mParams)),
					new ImageTextResponseHandler(this, itemspace, mParams,
							callBack), 3);
		} else {
			queryLocalAd(callBack, mParams);
		}
	}

	/******** 从数据库中查询顶优先级的广告相关 *********/

	/** 处理顶优先级数据,并返回一个物料 **/
	void queryLocalAd(IActionCallback callBack, HashMap<String, String> mParams) {
		// 从本地查询出一条优先级最高的广告素材
		if (callBack == null) {
			Logger.log("queryLocalAd callBack为空");
			return;
		}
		String itemspace = mParams.get("itemspaceid");
		Logger.log("DisplayAdsLoader queryLocalAd itemspace===="+itemspace);
		AdItem maxPriAd = adStore.queryMaxPriority(itemspace);

		// A slot with nothing stored is reported as a failure, for example after a reply that
		// cleared the slot and saved no ad.
		if (maxPriAd == null) {
			Logger.log("数据库未查询到MaxPriority数据!!!!");
			callBack.CallBackStatus(false);
			return;
		}
		AdImageInfo imageInfo = null;
		try {
			HashMap params = new HashMap();
			params.put("monitorkey", maxPriAd.getMonitorKey());
			params.put("impressionid", maxPriAd.getImpressionId());
			
			params.put("viewmonitor", maxPriAd.getViewMonitor());
			params.put("clickmonitor", maxPriAd.getClickMonitor());
			
			// Dynamic type 0 keeps image, share text, body text and title in separate source tags,
			// any of which may be missing. Any other type carries all its image fields in one
			// source tag.
			if (maxPriAd.getDynamicType() == 0)// 静态广告位的组装方式
			{
				imageInfo = AdResponseParser.getInstance().parseSourceTag(maxPriAd.getImageSource());
				AdImageInfo txtImageInfo = AdResponseParser.getInstance().parseSourceTag(maxPriAd.getShareTextSource());
				AdImageInfo txtInfo = AdResponseParser.getInstance().parseSourceTag(maxPriAd.getTextSource());
				AdImageInfo txtTitleImageInfo = AdResponseParser.getInstance().parseSourceTag(maxPriAd.getTitleSource());
				if (imageInfo != null) {
					params.put("ad_click", imageInfo.getClick());
					params.put("ad_image", imageInfo.getSrc());
					params.put("admaster_imp", imageInfo.getAdmasterImp());
					params.put("imp", imageInfo.getImp());
					params.put("click_imp", imageInfo.getClickImp());
					params.put("miaozhen_imp", imageInfo.getMiaozhenImp());
					
					if("image".equals(imageInfo.getType()))
					{
					    params.put("nopic_txt", imageInfo.getText());
					}
					
					if("text".equals(imageInfo.getType()))
					{
					    params.put("ad_txt_link", imageInfo.getTextLink());
					}
				}
				if (txtImageInfo != null) {
					params.put("share_txt", txtImageInfo.getText());
				}
				if (txtInfo != null) {
					params.put("ad_txt", txtInfo.getText());
				}
				if (txtTitleImageInfo != null) {
					params.put("ad_title", txtTitleImageInfo.getText());
				}
			}
			else
			{
				// If this tag fails to parse, the next line throws and the catch reports false
				// instead of a material.
				imageInfo = AdResponseParser.getInstance().parseSourceTag(maxPriAd.getSource());
				params.put("ad_click", imageInfo.getClick());
				params.put("ad_image", imageInfo.getSrc());
				params.put("admaster_imp", imageInfo.getAdmasterImp());
				params.put("imp", imageInfo.getImp());
				params.put("click_imp", imageInfo.getClickImp());
				params.put("miaozhen_imp", imageInfo.getMiaozhenImp());
				
				if("image".equals(imageInfo.getType()))
				{
				    params.put("nopic_txt", imageInfo.getText());
				}
				
				if("text".equals(imageInfo.getType()))
				{
				    params.put("ad_txt_link", imageInfo.getTextLink());
				}
			}
			Logger.log("DisplayAdsLoader itemspaceid====="+itemspace+"=======物料======"+params.toString());
			TrackingFactory.getInstance().exposeLoad(buildParams(mParams, maxPriAd), imageInfo != null ? imageInfo.getImp() : null);
			callBack.CallBack(itemspace, params);
			callBack.CallBackStatus(true);

		} catch (Exception e) {
			// Any failure while building or delivering the materials ends with
			// CallBackStatus(false), including one thrown by callBack.CallBack itself.
			e.printStackTrace();
			callBack.CallBackStatus(false);
			return;
		}
	}

	/** 构造打点参数 **/
	Map<String, String> buildParams(HashMap<String, String> mParams, AdItem adItem) {
		// Works on a shallow clone so the caller's map keeps its request keys. For example,
		// {itemspaceid=12, turn=2, newschn=1} becomes {newschn=1} plus the ad's impid, apid and
		// monitor fields.
		HashMap<String, String> copy = (HashMap<String, String>) mParams
				.clone();
		copy.remove("adps");
		copy.remove("apt");
		copy.remove("itemspaceid");
		copy.remove("turn");
		copy.remove("sv");
		if (!TextUtils.isEmpty(adItem.getMonitorKey()))
			copy.put("mkey", adItem.getMonitorKey());

		copy.put("impid", adItem.getImpressionId());
		copy.put("apid", adItem.getApid());
		
		copy.put("viewmonitor", adItem.getViewMonitor());
		copy.put("clickmonitor", adItem.getClickMonitor());
		
		// 打点不延迟
		copy.put("appdelaytrack", "0");
		return copy;
	}
}
