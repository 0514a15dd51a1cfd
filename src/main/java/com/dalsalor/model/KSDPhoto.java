/*
 * Turns a JSON response whose "items" array holds photo objects into a list of KSDPhoto. fromJson
 * walks the array and hands each element to fromDict, which copies string fields and leaves
 * missing or JSON-null keys as null.
 */
package com.dalsalor.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSDPhoto {
	public String title;
	public String url;
	public String image;
	public String image_original;
	public String category;
	
	public KSDPhoto() {
		title = null;
		url = null;
		image = null;
		image_original = null;
		category = null;
	}
	
	/**
	 * Returns null, not an empty list, when data is null, has no "items" key, or "items" is not an
	 * array; an empty array yields an empty list, and getJSONObject throws JSONException for an
	 * element that is not an object.
	 */
	public static List<KSDPhoto> fromJson(JSONObject data) throws JSONException {
		if (data == null) {
			return null;
		}
		List<KSDPhoto> items = null;
		if (data.has("items"))
		{
			if (data.get("items") instanceof JSONArray)
			{
				items = new ArrayList<KSDPhoto>();
				JSONArray itemArray = data.getJSONArray("items");
				for (int i = 0; i < itemArray.length(); i++) {
					KSDPhoto item = KSDPhoto.fromDict(itemArray.getJSONObject(i));
					if (item != null) {
						items.add(item);
					}
				}
			}
		}
		return items;
	}
	
	public static KSDPhoto fromDict(JSONObject data) throws JSONException {
		if (data == null) {
			return null;
		}
		
		KSDPhoto photo = new KSDPhoto();
		photo.title = data.isNull("title") ? null : data.getString("title");
		photo.image = data.isNull("image") ? null : data.getString("image");
		// The JSON key "image_ori" feeds image_original.
		photo.image_original = data.isNull("image_ori") ? null : data.getString("image_ori");
		photo.category = data.isNull("category") ? null : data.getString("category");
		photo.url = data.isNull("url") ? null : data.getString("url");
		return photo;
	}
}
