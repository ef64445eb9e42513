/*
 * Wraps up to three strings for one record. Each has-method is true only for a non-null, non-empty
 * value, and only the primary value can be set, through the constructor.
 */
package com.sohu.upload.model;

/**
 * What the upload queue sends for one tracking record: its URL as the primary data, and the
 * secondary and extra data when a record has them.
 */
public class UploadRecord {

	private String primaryData;
	private String secondaryData;
	private String extraData;

	public UploadRecord(String primaryData) {
		this.primaryData = primaryData;
	}

	public boolean hasPrimaryData() {
		return primaryData != null && primaryData.length() > 0;
	}

	public String getPrimaryData() {
		return primaryData;
	}

	public boolean hasSecondaryData() {
		return secondaryData != null && secondaryData.length() > 0;
	}

	public String getSecondaryData() {
		return secondaryData;
	}

	public boolean hasExtraData() {
		return extraData != null && extraData.length() > 0;
	}

	public String getExtraData() {
		return extraData;
	}
}
