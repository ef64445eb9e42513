/*
 * Holds one push message read from JSON. The constructor pulls the id, title, alert, image, url,
 * type and extra values out once, and the getters return those values. The source object is kept
 * for getJSONObject and toString.
 */
package com.sohu.push.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Description: 默认PushSDK消息体
 */
public class PushMessage implements IPushEntity {
	private JSONObject jsonObject;
	private long msgId;
	private String title;
	private String alert;
	private String img;
	private String url;
	private int type;
	private String extra;

	/**
	 * Throws JSONException when the text is not a valid JSON object, before any field is read.
	 */
	public PushMessage(String string) throws JSONException {
		this(new JSONObject(string));
	}

	public PushMessage(JSONObject object) {
		this.jsonObject = object;
		this.msgId = JsonUtils.getLong(jsonObject, "msgId");

		this.title = JsonUtils.getString(jsonObject, "title");
		this.alert = JsonUtils.getString(jsonObject, "alert");
		this.img = JsonUtils.getString(jsonObject, "img");
		this.url = JsonUtils.getString(jsonObject, "url");
		this.type = JsonUtils.getInt(jsonObject, "type");
		this.extra = JsonUtils.getString(jsonObject, "extra");

	}

	@Override
	public String getAlert() {
		return this.alert;
	}

	@Override
	public String getExtra() {
		return this.extra;
	}

	@Override
	public String getImg() {
		return this.img;
	}

	@Override
	public JSONObject getJSONObject() {
		return this.jsonObject;
	}

	@Override
	public long getMsgId() {
		return this.msgId;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public String getUrl() {
		return this.url;
	}

	@Override
	public String toString() {
		// Prints the kept source object, so later changes made through getJSONObject show up here
		// but not in the values read at construction.
		return jsonObject.toString();
	}

}
