/*
 * Stand-in for the app's sign-in, which is not part of this module: it leaves in the session what
 * a sign-in would (user id, auth token, logged-in flag, event id, tag ids) for a user of the news
 * server stand-in's data.
 */
package com.RaldeDor.stubs;

import android.content.Context;

import com.RaldeDor.Util.SessionManager;
import com.google.gson.JsonObject;

public class SignInStub {

    public static void signIn(Context context, NewsServerStub server, String userId) {
        JsonObject user = server.find("users", userId);
        context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_id", userId)
                .putString("auth_token", user.get("token").getAsString())
                .putBoolean("is_logged_in", true)
                .putString("event_id", user.getAsJsonArray("events").get(0).getAsString())
                .putString("tag_ids", user.get("tag_ids").getAsString())
                .commit();
    }
}
