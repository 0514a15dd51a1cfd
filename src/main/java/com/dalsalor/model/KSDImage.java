/*
 * Maps one JSON image object onto public string fields, reading each key only when it is present
 * and not JSON null. Width and height are kept as strings, with no numeric parsing.
 */
package com.dalsalor.model;

import org.json.JSONException;
import org.json.JSONObject;

public class KSDImage {
	public String desc;
	public String url;
	public String origin;
	public String width;
	public String height;
	
	public KSDImage() {
		desc = null;
		url = null;
		origin = null;
		width = null;
		height = null;
	}
	
	public static KSDImage fromDict(JSONObject data) throws JSONException {
		if (data == null) {
			return null;
		}
		
		KSDImage image = new KSDImage();
		// A missing or null description becomes an empty string rather than null, so desc can be
		// used without a null check, unlike the other fields.
		image.desc = data.isNull("description") ? "" : data.getString("description");
		image.url = data.isNull("url") ? null : data.getString("url");
		image.origin = data.isNull("origin") ? null : data.getString("origin");
		image.width = data.isNull("width") ? null : data.getString("width");
		image.height = data.isNull("height") ? null : data.getString("height");
		return image;
	}
	
	public static KSDImage fromHtml(String html) {
		return null;
	}
}
