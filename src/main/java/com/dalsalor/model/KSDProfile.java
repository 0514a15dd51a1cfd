/*
 * Builds a profile from a JSON object by copying its string fields and then taking nid from the
 * path segment after "profile" in the url.
 */
package com.dalsalor.model;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class KSDProfile {
    public String title;
    public String url;
    public String picture;
    public String category;
    public String year;
    public String initial;
    public String nid;

    public KSDProfile() {

    }

	public static KSDProfile fromDict(JSONObject obj) throws JSONException
	{
		if (obj == null) {
			return null;
		}

		KSDProfile profile = new KSDProfile();

		// Only a missing key falls back to an empty string, so title through year are never null
		// here; the has check does not look at whether the value is JSON null.
		profile.title = obj.has("title") ? obj.getString("title") : "";
		profile.url = obj.has("url") ? obj.getString("url") : "";
		profile.picture = obj.has("picture") ? obj.getString("picture") : "";
		profile.category = obj.has("category") ? obj.getString("category") : "";
		profile.initial = obj.has("initial") ? obj.getString("initial") : "";
		profile.year = obj.has("year") ? obj.getString("year") : "";

        // the id is the path segment that follows "profile" in the url
        StringTokenizer sp = new StringTokenizer(profile.url, "/");
        // StringTokenizer drops empty segments, so "/profile/123/" yields the tokens "profile" and
        // "123" and nid becomes "123"; with no such pair, or an empty url, nid stays null.
        while (sp.hasMoreTokens())
        {
            String q  = sp.nextToken();
            if (q.compareTo("profile") == 0 && sp.hasMoreTokens())
            {
                profile.nid = sp.nextToken();
                break;
            }
        }
		return profile;
	}
}
