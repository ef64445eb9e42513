/*
 * A plain record whose fields are mostly exposed under two or more names. Each alias reads or
 * writes the same private field, so values set under the parser's names come back under the
 * store's names with no copying. Changing the type or meaning of one field affects every alias
 * that maps to it.
 */
package com.sohu.tv.news.ads.sdk.model;

/**
 * An image-text ad as the ad server sends it and as AdImageStore keeps it. The parser fills the
 * special type, picture, texts, title, link and video; the store and the loaders read the same
 * fields as the special flag, dynamic type and the stored sources.
 */
public class AdItem {

	/**
	 * Written by both setAdid and setAdId.
	 */
	private String adid;
	private String form;
	private String impressionId;
	private String viewMonitor;
	private String clickMonitor;
	private String monitorKey;
	/**
	 * Read back through both getItemSpaceId and getApid.
	 */
	private String itemSpaceId;
	/**
	 * Has only a setter, and toString does not include it.
	 */
	private String position;
	/**
	 * offline and online are longs, and AdDatabaseHelper keeps them in integer columns.
	 */
	private long offline;
	private int onForm;
	private long online;
	/** 0: the ad has a "special" dict and its sources are picture, texts and title; 1: one resource. */
	private int specialType;
	/**
	 * Returned by both getResource and getSource.
	 */
	private String resource;
	/**
	 * picture is written by setPicture or setPictureResource and read by getPictureResource or
	 * getImageSource. shareTxt and adTxt follow the same pattern of two setters and two getters.
	 */
	private String picture;
	private String shareTxt;
	private String adTxt;
	private String title;
	/**
	 * androidLink is read back only through getDownloadSource, and video only through
	 * getVideoSource.
	 */
	private String androidLink;
	private String video;
	private int weight;
	/**
	 * A long that is stored in the integer tag column.
	 */
	private long tag;
	private String error;

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public void setAdId(String adid) {
		this.adid = adid;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getImpressionId() {
		return impressionId;
	}

	public void setImpressionId(String impressionId) {
		this.impressionId = impressionId;
	}

	public String getViewMonitor() {
		return viewMonitor;
	}

	public void setViewMonitor(String viewMonitor) {
		this.viewMonitor = viewMonitor;
	}

	public String getClickMonitor() {
		return clickMonitor;
	}

	public void setClickMonitor(String clickMonitor) {
		this.clickMonitor = clickMonitor;
	}

	public String getMonitorKey() {
		return monitorKey;
	}

	public void setMonitorKey(String monitorKey) {
		this.monitorKey = monitorKey;
	}

	public String getItemSpaceId() {
		return itemSpaceId;
	}

	/** The ad position id is the item space id. */
	public String getApid() {
		return itemSpaceId;
	}

	public void setItemSpaceId(String itemSpaceId) {
		this.itemSpaceId = itemSpaceId;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public long getOffline() {
		return offline;
	}

	public void setOffline(long offline) {
		this.offline = offline;
	}

	public int getOnForm() {
		return onForm;
	}

	public void setOnForm(int onForm) {
		this.onForm = onForm;
	}

	public long getOnline() {
		return online;
	}

	public void setOnline(long online) {
		this.online = online;
	}

	/**
	 * setSpecialType, setHasSpecial, getHasSpecial and getDynamicType all use specialType, so the
	 * value the parser sets is what the store reads as hasSpecial.
	 */
	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}

	public int getHasSpecial() {
		return specialType;
	}

	public void setHasSpecial(int hasSpecial) {
		this.specialType = hasSpecial;
	}

	public int getDynamicType() {
		return specialType;
	}

	public String getResource() {
		return resource;
	}

	public String getSource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPictureResource() {
		return picture;
	}

	public void setPictureResource(String pictureResource) {
		this.picture = pictureResource;
	}

	public String getImageSource() {
		return picture;
	}

	public void setShareTxt(String shareTxt) {
		this.shareTxt = shareTxt;
	}

	public String getShareTxtResource() {
		return shareTxt;
	}

	public void setShareTxtResource(String shareTxtResource) {
		this.shareTxt = shareTxtResource;
	}

	public String getShareTextSource() {
		return shareTxt;
	}

	public void setAdTxt(String adTxt) {
		this.adTxt = adTxt;
	}

	public String getAdTxtResource() {
		return adTxt;
	}

	public void setAdTxtResource(String adTxtResource) {
		this.adTxt = adTxtResource;
	}

	public String getTextSource() {
		return adTxt;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleSource() {
		return title;
	}

	public void setAndroidLink(String androidLink) {
		this.androidLink = androidLink;
	}

	public String getDownloadSource() {
		return androidLink;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVideoSource() {
		return video;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public long getTag() {
		return tag;
	}

	public void setTag(long tag) {
		this.tag = tag;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	@Override
	public String toString() {
		// Shows only the ids, weight, schedule, special type and error; the texts, resources and
		// monitors are left out.
		return "AdItem [adid=" + adid + ", itemspaceid=" + itemSpaceId + ", impressionid="
				+ impressionId + ", weight=" + weight + ", online=" + online + ", offline="
				+ offline + ", special=" + specialType + ", error=" + error + "]";
	}
}
