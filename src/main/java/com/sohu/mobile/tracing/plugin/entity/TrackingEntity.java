/*
 * Carries one tracking request between TrackingTask and TrackingDao: the URL, ad body, vast tag,
 * expose action and upload record. It also holds the database id, upload flag and retry count,
 * which only matter once the entity is stored.
 */
package com.sohu.mobile.tracing.plugin.entity;

import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.upload.model.UploadRecord;

public class TrackingEntity {

	/**
	 * Set from the autoincrement column when queryPending reads a row; insert does not write it,
	 * so a new entity keeps 0.
	 */
	private int id;
	private String url;
	/**
	 * TrackingDao treats 0 as pending (queryPending) and 1 as removable (deleteUploaded).
	 */
	private int isUpload;
	private Plugin_ExposeAdBoby adBody;
	private Plugin_VastTag vastTag;
	private Plugin_ExposeAction exposeAction;
	/**
	 * Not persisted by TrackingDao.insert, so entities read back by queryPending have no upload
	 * record.
	 */
	private UploadRecord uploadInfo;
	/**
	 * Counts retries; updateEntry adds one in the database, and queryPending orders pending rows
	 * by it, lowest first.
	 */
	private int uptimes;
	
	public TrackingEntity() {
	}

	public TrackingEntity(Plugin_ExposeAdBoby adBody, String url,
			Plugin_VastTag vastTag, Plugin_ExposeAction exposeAction,
			int isUpload) {
		this.adBody = adBody;
		this.url = url;
		this.vastTag = vastTag;
		this.exposeAction = exposeAction;
		this.isUpload = isUpload;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setExposeAction(Plugin_ExposeAction exposeAction) {
		this.exposeAction = exposeAction;
	}

	public void setAdBody(Plugin_ExposeAdBoby adBody) {
		this.adBody = adBody;
	}

	public void setVastTag(Plugin_VastTag vastTag) {
		this.vastTag = vastTag;
	}

	public void setUploadInfo(UploadRecord uploadInfo) {
		this.uploadInfo = uploadInfo;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public String getUrl() {
		return url;
	}

	public void setUptimes(int uptimes) {
		this.uptimes = uptimes;
	}

	public Plugin_ExposeAdBoby getAdBody() {
		return adBody;
	}

	public Plugin_VastTag getVastTag() {
		return vastTag;
	}

	public Plugin_ExposeAction getExposeAction() {
		return exposeAction;
	}

	public UploadRecord getUploadInfo() {
		return uploadInfo;
	}
	
	public int getUptimes() {
		return uptimes;
	}

	@Override
	public String toString() {
		return "Plugin_TrackingEntity [id=" + id + ", isUpload=" + isUpload
				+ ", mUrl=" + url + "" + adBody + ", mVastTag=" + vastTag
				+ ", mExposeAction=" + exposeAction + "]";
	}

}
