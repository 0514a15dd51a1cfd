/*
 * Copies a video JSON object's url, type and thumbnail strings into public fields, using null for
 * missing or JSON-null keys.
 */
package com.dalsalor.model;

import org.json.JSONException;
import org.json.JSONObject;

public class KSDVideo {
	public String url;
	public String type;
	public String thumbnail;
	
	public KSDVideo() {
		url = null;
		type = null;
		thumbnail = null;
	}
	
	/**
	 * Returns null only when data itself is null.
	 */
	public static KSDVideo fromDict(JSONObject data) throws JSONException {
		if (data == null){
			return null;
		}
		
		KSDVideo video = new KSDVideo();
		video.url =  data.isNull("url") ? null : data.getString("url");
		video.type = data.isNull("type") ? null : data.getString("type");
		video.thumbnail = data.isNull("thumbnail") ? null : data.getString("thumbnail");
		return video;
	}
}
