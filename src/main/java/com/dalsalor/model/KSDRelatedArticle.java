/*
 * Reads one related-article JSON object into string fields plus a Date built from a Unix timestamp
 * in seconds.
 */
package com.dalsalor.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KSDRelatedArticle {
	public String url;
	public String title;
	public String image;
	public String thumbnail;
	public Date date;
	public String category;
	
	public KSDRelatedArticle() {
		url = null;
		title = null;
		image = null;
		thumbnail = null;
		date = null;
		category = null;
	}
	
	public static KSDRelatedArticle fromDict(JSONObject data) throws JSONException {
		if (data == null) {
			return null;
		}
		
		KSDRelatedArticle article = new KSDRelatedArticle();
		article.url = data.isNull("url") ? null : data.getString("url");
		article.title = data.isNull("title") ? null : data.getString("title");
		article.image = data.isNull("image") ? null : data.getString("image");
		article.thumbnail = data.isNull("thumbnail") ? null : data.getString("thumbnail");
		article.date =  null;
		article.category = data.isNull("category") ? null : data.getString("category");
		// Only a timestamp stored as a JSON string is converted, with getInt parsing that string;
		// a timestamp of any other type leaves date null.
		if (data.isNull("timestamp") == false && data.get("timestamp") instanceof String) {
			int timestamp = data.getInt("timestamp");
			// Widening to long before multiplying keeps the seconds-to-milliseconds step from
			// overflowing int: "1400000000" becomes 1400000000000 ms.
			Date date = new Date((long)timestamp * 1000);
			article.date = date;
		}
		
		return article;
	}
}
