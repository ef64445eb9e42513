/*
 * Read-only view of one push message: its texts, numeric id and type, and a JSONObject form.
 */
package com.sohu.push.entity;

import org.json.JSONObject;

/**
 * 
 * Description: 推送消息体接口
 */
public interface IPushEntity {

	public String getAlert();

	public String getExtra();

	public String getImg();

	public JSONObject getJSONObject();

	public long getMsgId();

	public String getTitle();

	public int getType();

	public String getUrl();
}
