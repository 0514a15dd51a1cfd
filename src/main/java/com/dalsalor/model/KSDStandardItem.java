/*
 * Parses article JSON into KSDStandardItem objects, each with text fields, a parsed date and
 * nested lists built by KSDImage, KSDRelatedArticle and KSDVideo. fromJson maps an "items" array
 * through fromDict, which fills a list only when its key holds the expected JSON type.
 * fromProfileJson reads the same "items" layout but produces KSDProfile objects and turns any JSON
 * error into null. A date or JSON error inside fromDict propagates and aborts the whole fromJson
 * list.
 */
package com.dalsalor.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSDStandardItem {
	public String cachedNewsType;
	public String url;
	public String title;
	public String body;
	public String format;
	public String category;//category
	public List<KSDImage> images;
	public Date date;//date
	public String author;//author
	public List<KSDRelatedArticle> related;
	public List<KSDVideo> videos;
	public String nextArticle;
	public String previousArticle;
	
	public KSDStandardItem() {
		cachedNewsType = null;
		url = null;
		title = null;
		format = null;
		category = null;
		body = null;
		images = null;
		date = null;
		author = null;
	}
	
	/**
	 * Returns null when data is null or "items" is missing, JSON null or not an array; otherwise a
	 * list, empty for an empty array.
	 */
	public static List<KSDStandardItem> fromJson(JSONObject data) throws ParseException, JSONException {
		if (data == null)
			return null;
		
		if (data.isNull("items") || data.get("items") instanceof JSONArray == false)
			return null;
		
		JSONArray items = data.getJSONArray("items");
		List<KSDStandardItem> datas = new ArrayList<KSDStandardItem>();
		for (int i = 0; i < items.length(); i++) {
			KSDStandardItem item = KSDStandardItem.fromDict(items.getJSONObject(i));
			if (item != null) {
				datas.add(item);
			}
		}
		return datas;
	}
	
	public static KSDStandardItem fromDict(JSONObject data) throws JSONException, ParseException {
		// A new formatter per call means no SimpleDateFormat state is shared between parses; the
		// 'Z' letter expects an offset without a colon such as "+0900".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		KSDStandardItem item = new KSDStandardItem();
		item.url = data.isNull("url") ? null : data.getString("url");
		item.title = data.isNull("title") ? null : data.getString("title");
		item.body = data.isNull("body") ? null : data.getString("body");
		item.format = data.isNull("format") ? null : data.getString("format");
		item.category = data.isNull("category") ? null : data.getString("category");
		// images stays null unless "images" is an array or an object; related, videos, nextArticle
		// and previousArticle likewise stay null when their keys are absent or of another type.
		item.images = null;
		if (data.isNull("date") == false) {
			String dateStr = data.getString("date");
			// strip the colon from a "+hh:mm" zone offset so that 'Z' can parse it
			if (dateStr.length() > 2 && dateStr.charAt(dateStr.length() - 3) == ':') {
				dateStr = dateStr.substring(0, dateStr.length() - 3) + dateStr.substring(dateStr.length() - 2);
			}
			// A value ending in "+09:00" reaches the parser ending in "+0900"; a string that still
			// does not match throws ParseException out of fromDict.
			item.date = dateFormat.parse(dateStr);
		}
		else {
			item.date = null;
		}
		
		item.author = data.isNull("author") ? null : data.getString("author");
	
		if (data.isNull("images") == false && data.get("images") instanceof JSONArray) {
			JSONArray imageArray = data.getJSONArray("images");
			List<KSDImage> images = new ArrayList<KSDImage>();
			for (int i = 0; i < imageArray.length(); i++) {
				KSDImage image = KSDImage.fromDict(imageArray.getJSONObject(i));
				if (image != null)
				{
					images.add(image);
				}
			}
			item.images = images;
		}
		else if (data.isNull("images") == false && data.get("images") instanceof JSONObject) {
			JSONObject jsObject = data.getJSONObject("images");
			List<KSDImage> images = new ArrayList<KSDImage>();
			@SuppressWarnings("unchecked")
			Iterator<String> iter = jsObject.keys();
			while (iter.hasNext()) {
				String dataKey = iter.next();
				KSDImage image = KSDImage.fromDict(jsObject.getJSONObject(dataKey));
				if (image == null)
					continue;
			
				images.add(image);
			}
			item.images = images;
		}
		
		if (data.isNull("relatedArticles") == false && data.get("relatedArticles") instanceof JSONArray) {
			JSONArray relatedArray = data.getJSONArray("relatedArticles");
			List<KSDRelatedArticle> relatedItems = new ArrayList<KSDRelatedArticle>();
			
			for (int i = 0; i < relatedArray.length(); i++) {
				KSDRelatedArticle related = KSDRelatedArticle.fromDict(relatedArray.getJSONObject(i));
				if (related != null) {
					relatedItems.add(related);
				}
			}
			item.related = relatedItems;
		}
		
		if (data.isNull("video") == false && data.get("video") instanceof JSONArray) {
			JSONArray videoArray = data.getJSONArray("video");
			List<KSDVideo> videoItems = new ArrayList<KSDVideo>();
			for (int i = 0; i < videoArray.length(); i++) {
				KSDVideo video = KSDVideo.fromDict(videoArray.getJSONObject(i));
				if (video != null) {
					videoItems.add(video);
				}
			}
			item.videos = videoItems;
		}
		
		// Only the url of the neighbouring article object is kept; getString throws JSONException
		// if that object has no url.
		if (data.isNull("nextArticle") == false && data.get("nextArticle") instanceof JSONObject) {
			JSONObject obj = data.getJSONObject("nextArticle");
			item.nextArticle = obj.getString("url");
		}

		if (data.isNull("previousArticle") == false && data.get("previousArticle") instanceof JSONObject) {
			JSONObject obj = data.getJSONObject("previousArticle");
			item.previousArticle = obj.getString("url");
		}


		return item;
	}

	/**
	 * Returns null when data is null, lacks "items", or any JSON error occurs, including "items"
	 * not being an array; elements that are not objects are skipped rather than failing the list.
	 */
	public static List<KSDProfile> fromProfileJson(JSONObject data)
	{
		if (data == null || data.has("items") == false)
			return null;

		try {
			ArrayList<KSDProfile> items = new ArrayList<KSDProfile>();
			JSONArray array = data.getJSONArray("items");

			for (int i = 0; i < array.length(); i++) {
				Object obj = array.get(i);
				if (obj instanceof JSONObject) {
					KSDProfile profile = KSDProfile.fromDict((JSONObject)obj);
					if (profile != null) {
						items.add(profile);
					}
				}
			}

			return items;
		}
		catch (JSONException e)
		{
			return null;
		}
	}
}
