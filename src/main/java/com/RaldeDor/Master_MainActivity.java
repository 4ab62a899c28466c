package com.RaldeDor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.RaldeDor.Fragment.RssFeedModule.RssFeedDetail_Fragment;
import com.RaldeDor.Fragment.RssFeedModule.RssFeedMyEventTabLayout_Fragment;
import com.RaldeDor.Fragment.RssFeedModule.RssFeed_Detail_TopNewsListingFragment;
import com.RaldeDor.Fragment.RssFeedModule.RssFeed_Fragment;
import com.RaldeDor.Util.GlobalData;
import com.RaldeDor.Util.SessionManager;

/**
 * The launcher: shows the screen GlobalData.currentFragment names, goes back through
 * GlobalData.backStack, and keeps the action bar's title, subtitle and back arrow.
 */
public class Master_MainActivity extends AppCompatActivity {

    /** The events tab while its view exists, so that fresh home-event data can be listed again. */
    public RssFeedMyEventTabLayout_Fragment eventsTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayFragment();
    }

    public void displayFragment() {
        Fragment fragment;
        if (GlobalData.currentFragment == GlobalData.TOP_NEWS_LISTING) {
            fragment = new RssFeed_Detail_TopNewsListingFragment();
        } else if (GlobalData.currentFragment == GlobalData.NEWS_DETAIL) {
            fragment = new RssFeedDetail_Fragment();
        } else {
            fragment = new RssFeed_Fragment();
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /** Opens a post's detail on top of the current screen. */
    public void openPost(String postId) {
        new SessionManager(this).setPostId(postId);
        GlobalData.backStack.push(GlobalData.currentFragment);
        GlobalData.currentFragment = GlobalData.NEWS_DETAIL;
        displayFragment();
    }

    /** A launch intent that names a post (as a news notification does) opens it, once. */
    public void handleIntent(Intent intent) {
        String postId = intent.getStringExtra("post_id");
        if (postId != null) {
            intent.removeExtra("post_id");
            openPost(postId);
        }
    }

    @Override
    public void onBackPressed() {
        if (GlobalData.backStack.isEmpty()) {
            super.onBackPressed();
        } else {
            GlobalData.currentFragment = GlobalData.backStack.pop();
            displayFragment();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void setBackButtonEnabled(boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    /** The feed's toolbar: the app's name and the event, no back arrow. */
    public void refreshToolbar() {
        setTitle(R.string.app_name);
        setBackButtonEnabled(false);
        updateEventViews();
    }

    /** An inner screen's toolbar, without the event. */
    public void resetToolbar() {
        getSupportActionBar().setSubtitle(null);
    }

    public void updateEventViews() {
        getSupportActionBar().setSubtitle(new SessionManager(this).getEventName());
    }

    public void onHomeDataLoaded() {
        if (eventsTab != null) {
            eventsTab.listEvents();
        }
    }
}
