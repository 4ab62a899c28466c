package com.RaldeDor.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session, kept in one SharedPreferences file. The sign-in (outside this module) leaves the
 * user id, auth token, logged-in flag, event id and tag ids there; the feed adds the rest.
 */
public class SessionManager {

    public static final String PREF_NAME = "RssFeedSession";

    public SharedPreferences pref;
    public String deviceId;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAuthToken() {
        return pref.getString("auth_token", "");
    }

    public String getUserId() {
        return pref.getString("user_id", "");
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEventId() {
        return pref.getString("event_id", "");
    }

    public String getTagIds() {
        return pref.getString("tag_ids", "");
    }

    public boolean isLoggedIn() {
        return pref.getBoolean("is_logged_in", false);
    }

    public String getPostId() {
        return pref.getString("post_id", "");
    }

    public void setPostId(String postId) {
        pref.edit().putString("post_id", postId).apply();
    }

    public void setLatestNewsId(String newsId) {
        pref.edit().putString("latest_news_id", newsId).apply();
    }

    public void setPhotoFilterImage(String image) {
        pref.edit().putString("photo_filter_image", image).apply();
    }

    public void saveEvent(JSONObject event) {
        pref.edit().putString("event", event.toString()).apply();
    }

    /** The name of the event saveEvent kept last, or null before any. */
    public String getEventName() {
        try {
            return new JSONObject(pref.getString("event", "{}")).optString("name", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
