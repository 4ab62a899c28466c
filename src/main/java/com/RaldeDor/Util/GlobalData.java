package com.RaldeDor.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Stack;

/**
 * App-wide state: the id of the screen shown (see Master_MainActivity.displayFragment), the ids of
 * the screens to go back to, and the network check every request path starts with.
 */
public class GlobalData {

    public static final int FEED = 0, TOP_NEWS_LISTING = 124, NEWS_DETAIL = 125;

    public static int currentFragment = FEED;
    public static Stack<Integer> backStack = new Stack<>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
