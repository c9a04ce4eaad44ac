/*
 * Converts a list of Apache cookies to JSON of the form
 * {"cookies_list":[{"name","value","domain"}]} and back into a BasicCookieStore. Only name, value
 * and domain are kept, so expiry, path and the secure flag are lost in a round trip. Both
 * directions return null rather than an empty result when there is nothing usable.
 */
package com.torralio.androidapp.account.net;

import android.util.Log;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookiesSerializer {

	private static final String TAG = CookiesSerializer.class.getSimpleName();

	private static final String COOKIES_LIST_KEY = "cookies_list";
	private static final String NAME_KEY = "name";
	private static final String VALUE_KEY = "value";
	private static final String DOMAIN_KEY = "domain";

	/**
	 * Returns null when the input is null, is not valid JSON, or has no cookies_list array; an
	 * empty array gives an empty store.
	 */
	public static CookieStore toCookieStrore(String jsonCookiesList) {
		CookieStore cookieStore = null;

		if (jsonCookiesList != null) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonCookiesList);
			} catch (JSONException e) {
				Log.e(TAG, "Couldn't parse json", e);
			}

			if (jsonObject != null) {
				JSONArray cookiesListJsonArray = jsonObject.optJSONArray(COOKIES_LIST_KEY);

				if (cookiesListJsonArray != null) {
					cookieStore = new BasicCookieStore();
					for (int i = 0; i < cookiesListJsonArray.length(); i++) {
						// Entries that are not JSON objects come back as null from optJSONObject
						// and are skipped.
						JSONObject cookie = cookiesListJsonArray.optJSONObject(i);
						if (cookie != null && cookie.optString(NAME_KEY) != null && cookie.optString(VALUE_KEY) != null) {
							BasicClientCookie basicCookie = new BasicClientCookie(cookie.optString(NAME_KEY), cookie.optString(VALUE_KEY));
							// optString returns "" for a missing key, so a domain that was left
							// out when writing comes back as "" rather than null.
							basicCookie.setDomain(cookie.optString(DOMAIN_KEY));
							cookieStore.addCookie(basicCookie);
						}
					}
				}
			}
		}

		return cookieStore;
	}

	public static String toJSONString(List<Cookie> cookiesList) {
		String json = null;
		// A null or empty list gives null, not an empty JSON object, so reading it back also
		// yields a null store.
		if (cookiesList != null && !cookiesList.isEmpty()) {
			JSONObject cookieListJsonObject = new JSONObject();
			JSONArray cookiesListJsonArray = new JSONArray();
			for (Cookie cookie : cookiesList) {
				cookiesListJsonArray.put(toJSONObject(cookie));
			}
			try {
				cookieListJsonObject.putOpt(COOKIES_LIST_KEY, cookiesListJsonArray);
				json = cookieListJsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json;
	}

	private static JSONObject toJSONObject(Cookie cookie) {
		JSONObject jsonObject = new JSONObject();
		try {
			// putOpt skips null values, so a cookie without a domain is written without the domain
			// key.
			jsonObject.putOpt(NAME_KEY, cookie.getName());
			jsonObject.putOpt(VALUE_KEY, cookie.getValue());
			jsonObject.putOpt(DOMAIN_KEY, cookie.getDomain());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
