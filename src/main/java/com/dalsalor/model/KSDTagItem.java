/*
 * Parses a tag response holding a "profile" object and an optional "items" array into one
 * KSDTagItem. Profile strings, the birthday and social links come from "profile", while each
 * "items" element goes through KSDStandardItem.fromDict into related. A bad birthday is tolerated,
 * but an error in any related item propagates before the social link fields are reached.
 */
package com.dalsalor.model;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSDTagItem {

	public Date birthday;
	public String coverImage;
	public String profileImage;
	public String profileDescription;
	public String tagId;
	public String tagName;
	public String youtube;
	public String instagram;
	public String facebook;
	public String wiki;
	public String home;
	public String twitter;
	public String weibo;
	public String me2day;
	
	/*related list of KSDStandardItem*/
	public List<KSDStandardItem> related;
	
	
	public KSDTagItem() {
		birthday = null;
		coverImage = null;
		profileImage = null;
		profileDescription = null;
		tagId = null;
		tagName = null;
		related = null;
		
		youtube = null;
		instagram = null;
		facebook = null;
		wiki = null;
		home = null;
		twitter = null;
		weibo = null;
		me2day = null;
	}
	
	/**
	 * Returns null when data is null or "profile" is missing or JSON null.
	 */
	public static KSDTagItem fromDict(JSONObject data) throws JSONException, ParseException {
		if (data == null)
			return null;
		
		if (data.isNull("profile"))
			return null;
		
		JSONObject profileDic = data.getJSONObject("profile");
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		KSDTagItem item = new KSDTagItem();
		if (profileDic.isNull("birthday") == false) {
			String dateStr = profileDic.getString("birthday");
			// strip the colon from a "+hh:mm" zone offset so that 'Z' can parse it
			if (dateStr.length() > 2 && dateStr.charAt(dateStr.length() - 3) == ':') {
				dateStr = dateStr.substring(0, dateStr.length() - 3) + dateStr.substring(dateStr.length() - 2);
			}
			// Unlike KSDStandardItem, a birthday that fails to parse is caught and left null, so a
			// malformed profile date does not reject the whole tag.
			try {
				item.birthday = dateFormat.parse(dateStr);
			} catch (ParseException e) {
				item.birthday = null;
			}
		}
		else {
			item.birthday = null;
		}
		item.coverImage = profileDic.isNull("cover_image") ? null : profileDic.getString("cover_image");
		item.profileImage = profileDic.isNull("image") ? null : profileDic.getString("image");
		item.profileDescription = profileDic.isNull("description") ? null : profileDic.getString("description");
		item.tagId = profileDic.isNull("id") ? null : profileDic.getString("id");
		item.tagName = profileDic.isNull("name") ? null : profileDic.getString("name");
		
		// A missing or null "items" gives related = null; a value present but not an array makes
		// getJSONArray throw JSONException.
		if (data.isNull("items")) {
			item.related = null;
		}
		else {
			List<KSDStandardItem> dataList = new ArrayList<KSDStandardItem>();
			JSONArray items = data.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				// KSDStandardItem.fromDict can throw ParseException on a bad article date, which
				// leaves this method before the social link fields below are set.
				KSDStandardItem newsItem = KSDStandardItem.fromDict(items.getJSONObject(i));
				Log.i("Korea", "Related " + newsItem);
				if (newsItem != null) {
					dataList.add(newsItem);
				}
			}
			item.related = dataList;
		}

		// Each link is a plain string from the profile object; missing or JSON-null keys stay
		// null.
		item.home = profileDic.isNull("home") ? null : profileDic.getString("home");
		item.wiki = profileDic.isNull("wiki") ? null : profileDic.getString("wiki");
		item.facebook = profileDic.isNull("facebook") ? null : profileDic.getString("facebook");
		item.instagram = profileDic.isNull("instagram") ? null : profileDic.getString("instagram");
		item.me2day = profileDic.isNull("me2day") ? null : profileDic.getString("me2day");
		item.twitter = profileDic.isNull("twitter") ? null : profileDic.getString("twitter");
		item.weibo = profileDic.isNull("weibo") ? null : profileDic.getString("weibo");
		item.youtube = profileDic.isNull("youtube") ? null : profileDic.getString("youtube");

		
		return item;
	}

}
