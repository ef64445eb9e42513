/*
 * A holder filled through setters, where several getters are aliases. getSrc and getImageUrl both
 * return file, getTextLink returns click, and getVideoPlayImp returns the same list as
 * getTrackingImp. Changing one of these fields changes every getter mapped to it.
 */
package com.sohu.tv.news.ads.sdk.model;

import java.util.ArrayList;

/**
 * One source of an ad (image, text, title, download link or video) with its monitor lists, as
 * AdResponseParser.parseSourceTag reads it. The file is the image or video URL.
 */
public class AdImageInfo {

	private String adCode;
	private String click;
	private String file;
	private int height;
	private String md5;
	private String text;
	private String type;
	/**
	 * Every monitor list starts empty and its getter returns the field itself. Readers never get
	 * null, and URLs added through any getter land in this object's list.
	 */
	private ArrayList<String> admasterImp = new ArrayList<String>();
	private ArrayList<String> imp = new ArrayList<String>();
	private ArrayList<String> clickImp = new ArrayList<String>();
	private ArrayList<String> trackingImp = new ArrayList<String>();
	private ArrayList<String> miaozhenImp = new ArrayList<String>();

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	/** A text source's link is its click-through. */
	public String getTextLink() {
		return click;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getSrc() {
		return file;
	}

	public String getImageUrl() {
		return file;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<String> getAdmasterImp() {
		return admasterImp;
	}

	public ArrayList<String> getImp() {
		return imp;
	}

	public ArrayList<String> getClickImp() {
		return clickImp;
	}

	public ArrayList<String> getTrackingImp() {
		return trackingImp;
	}

	/** The video-play monitors are the source's tracking_imp list. */
	public ArrayList<String> getVideoPlayImp() {
		return trackingImp;
	}

	public ArrayList<String> getMiaozhenImp() {
		return miaozhenImp;
	}
}
