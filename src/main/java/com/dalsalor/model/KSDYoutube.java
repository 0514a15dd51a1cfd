/*
 * Reads entries laid out with "snippet" and "contentDetails" sections, as in YouTube Data API
 * playlist items, into KSDYoutube objects. fromArray runs fromDict over each element; fromDict
 * takes title, description and thumbnails from snippet, and the video id and publish date from
 * contentDetails.
 */
package com.dalsalor.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSDYoutube {
	/**
	 * Thumbnail sizes are looked up in this order, and only names listed here are copied into
	 * thumbnails.
	 */
	public static final String[] resolution = {"default", "medium", "high", "standard", "maxres"};
	public String videoId;
	public String title;
	public String description;
	public Date date;
	/**
	 * Maps a resolution name such as "high" to its url; the constructor creates it, so it is empty
	 * rather than null when no thumbnails are found.
	 */
	public HashMap<String, String> thumbnails;
	
	public KSDYoutube() {
		videoId = null;
		title = null;
		description = null;
		date = null;
		thumbnails = new HashMap<String, String>();
	}
	
	public static List<KSDYoutube> fromArray(JSONArray data) throws JSONException, ParseException {
		List<KSDYoutube> items = new ArrayList<KSDYoutube>();
		for (int i = 0; i < data.length(); i++) {
			KSDYoutube newsItem = KSDYoutube.fromDict(data.getJSONObject(i));
			if (newsItem != null) {
				items.add(newsItem);
			}
		}
		return items;
	}
	
	public static KSDYoutube fromDict(JSONObject data) throws JSONException, ParseException {
		if (data == null)
			return null;
		KSDYoutube item = new KSDYoutube();
		if (data.has("snippet"))
		{
			JSONObject snippet = data.getJSONObject("snippet");
			item.title = snippet.isNull("title") ? null : snippet.getString("title");
			item.description = snippet.isNull("description") ? null : snippet.getString("description");
			
			if (snippet.has("thumbnails"))
			{
				JSONObject jsThumbnail = snippet.getJSONObject("thumbnails");
				for (int i = 0; i < resolution.length; i++) {
					String key = resolution[i];
					if (jsThumbnail.has(key))
					{
						JSONObject obj = jsThumbnail.getJSONObject(key);
						item.thumbnails.put(key, obj.getString("url"));
					}
				}
			}
		}
		if (data.has("contentDetails"))
		{
			JSONObject contentDetails = data.getJSONObject("contentDetails");
			item.videoId = contentDetails.isNull("videoId") ? null : contentDetails.getString("videoId");
			// The 'X' letter accepts ISO 8601 zones such as a trailing "Z" or "+09:00", and
			// Locale.US keeps parsing independent of the device locale; a non-matching string
			// throws ParseException.
			item.date = contentDetails.isNull("videoPublishedAt") ? null
					: new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(contentDetails.getString("videoPublishedAt"));
		}
		return item;
	}
}
