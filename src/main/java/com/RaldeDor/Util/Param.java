/*
 * Each method builds a new HashMap of form field names to values. The paged variants start from a
 * smaller map and add to it, so myNewsParams holds event_id, keywords and page, and
 * topNewsListingParams holds user_id, tag_ids and page. Null arguments are stored as null values,
 * which HashMap permits.
 */
package com.RaldeDor.Util;

import java.util.HashMap;

/**
 * The form fields of the news server's requests.
 */
public class Param {

    /**
     * A sign-in token, user id, device id and push token, each under its own key.
     */
    public static HashMap<String, String> homeEventParams(String token, String userId, String deviceId, String pushToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("user_id", userId);
        map.put("device_id", deviceId);
        map.put("push_token", pushToken);
        return map;
    }

    public static HashMap<String, String> keywordParams(String eventId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("event_id", eventId);
        return map;
    }

    public static HashMap<String, String> myNewsParams(String eventId, String keywords, int page) {
        HashMap<String, String> map = keywordParams(eventId);
        map.put("keywords", keywords);
        // The page is sent as decimal text, so page 2 becomes "2".
        map.put("page", String.valueOf(page));
        return map;
    }

    public static HashMap<String, String> topNewsParams(String userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        return map;
    }

    public static HashMap<String, String> topNewsListingParams(String userId, String tagIds, int page) {
        HashMap<String, String> map = topNewsParams(userId);
        map.put("tag_ids", tagIds);
        map.put("page", String.valueOf(page));
        return map;
    }
}
