/*
 * Robolectric tests that start Master_MainActivity against NewsServerStub and check each feed
 * screen through the activity's fragments. setUp resets GlobalData's static screen id and back
 * stack, because those statics outlive a single test. launch signs a user in, builds the activity
 * and waits for replies. settle pumps the main looper so Volley's replies are delivered before the
 * assertions. Several tests launch twice to check what the database kept from the first run.
 */
package com.RaldeDor;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.RaldeDor.Fragment.RssFeedModule.RssFeedDetail_Fragment;
import com.RaldeDor.Fragment.RssFeedModule.RssFeedMyEventTabLayout_Fragment;
import com.RaldeDor.Fragment.RssFeedModule.RssFeedMyNewsTabLayout_Fragment;
import com.RaldeDor.Fragment.RssFeedModule.RssFeedNotification_Fragment;
import com.RaldeDor.Fragment.RssFeedModule.RssFeedTOPNewsTabLayout_Fragment;
import com.RaldeDor.Fragment.RssFeedModule.RssFeed_Detail_TopNewsListingFragment;
import com.RaldeDor.Fragment.RssFeedModule.RssFeed_Fragment;
import com.RaldeDor.Util.GlobalData;
import com.RaldeDor.Util.SQLiteDatabaseHandler;
import com.RaldeDor.Util.SessionManager;
import com.RaldeDor.stubs.NewsServerStub;
import com.RaldeDor.stubs.SignInStub;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each screen of the feed started from Master_MainActivity, against the news-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RssFeedModuleTest {

    /**
     * Records what the app sends. Its views list holds one JSON object per recorded view, and the
     * detail test reads the time field from it.
     */
    private NewsServerStub server;
    private Context app;
    /**
     * Kept so tests can pause and resume the activity. Each launch replaces it.
     */
    private ActivityController<Master_MainActivity> controller;
    private Master_MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = NewsServerStub.start();
        app = RuntimeEnvironment.getApplication();
        // SessionManager reads ANDROID_ID as the device id, so every request carries "device-1".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // GlobalData is static. A screen id or back stack left by an earlier test would change
        // which fragment displayFragment shows first.
        GlobalData.currentFragment = GlobalData.FEED;
        GlobalData.backStack.clear();
    }

    /**
     * A null userId skips sign-in and leaves SessionManager's defaults: an empty user id and
     * is_logged_in false. setup() takes the activity through create, start and resume before the
     * wait for the first replies.
     */
    private void launch(String userId) throws Exception {
        if (userId != null) {
            SignInStub.signIn(app, server, userId);
        }
        controller = Robolectric.buildActivity(Master_MainActivity.class, new Intent(app, Master_MainActivity.class)).setup();
        activity = controller.get();
        settle();
    }

    /** Lets the server's replies arrive on the main looper. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 40 ms, about 1.6 s in all. Each idle runs what has been posted to the main
        // looper, which is where VolleyRequest hands replies to their callbacks. A reply slower
        // than this is not seen by the next assertion.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void goOffline() {
        // With no active network info, GlobalData.isNetworkAvailable returns false and the screens
        // take their offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private Fragment screen() {
        // displayFragment puts every screen in android.R.id.content, so this is the screen shown
        // now.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Selects the tab and waits for its replies. It then returns the first child fragment of the
     * shown screen that has the given type, or fails the test when none matches.
     */
    private <T extends Fragment> T tab(int index, Class<T> type) throws Exception {
        ((TabLayout) activity.findViewById(R.id.rssFeed_tab_layout)).getTabAt(index).select();
        settle();
        for (Fragment fragment : screen().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickRow(RecyclerView list, int position) {
        // An unlaid RecyclerView has no view holders. The list is measured and laid out on a 1000
        // by 5000 pixel area first; a row outside that area would give a null holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void feedShowsFourTabsTintsTheSelectedOneAndStoresHomeEvents() throws Exception {
        launch("1");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.rssFeed_tab_layout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Top News", "My News", "Notifications", "Events"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
        // Selecting Notifications tints its icon red with SRC_IN, while Top News stays dark gray.
        tabs.getTabAt(2).select();
        int red = app.getResources().getColor(R.color.red), gray = app.getResources().getColor(R.color.darkGray);
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_IN), tabs.getTabAt(2).getIcon().getColorFilter());
        assertEquals(new PorterDuffColorFilter(gray, PorterDuff.Mode.SRC_IN), tabs.getTabAt(0).getIcon().getColorFilter());
        // The launch stores user 1's home-event reply. The subtitle is the event name that
        // updateEventViews reads from the session.
        assertTrue(new SQLiteDatabaseHandler(app).hasHomeEventData("1"));
        assertEquals("Autumn Summit", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void topNewsFillsHeaderAndListAndHeaderOpensListing() throws Exception {
        launch("1");
        RssFeedTOPNewsTabLayout_Fragment top = tab(0, RssFeedTOPNewsTabLayout_Fragment.class);
        assertEquals("Summit programme announced", top.titleText.getText().toString());
        assertEquals(2, top.newsList.getAdapter().getItemCount());
        // The header tap sets GlobalData.currentFragment to TOP_NEWS_LISTING, 124, and
        // displayFragment then shows the listing.
        top.topView.performClick();
        settle();
        assertEquals(124, GlobalData.currentFragment);
        assertTrue(screen() instanceof RssFeed_Detail_TopNewsListingFragment);
    }

    @Test
    public void myNewsLoadsChosenKeywordsPageByPage() throws Exception {
        launch("1");
        RssFeedMyNewsTabLayout_Fragment myNews = tab(1, RssFeedMyNewsTabLayout_Fragment.class);
        assertEquals("[Technology, Business]", myNews.keywords.toString());
        // Confirming the dialog with no keyword picked is refused with a toast, and nothing is
        // loaded.
        myNews.newTopicsButton.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Please select Keywords", ShadowToast.getTextOfLatestToast());
        myNews.newTopicsButton.performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picking both keywords loads the first page, which holds two posts.
        dialog.setSelectedIndices(new Integer[]{0, 1});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(2, myNews.newsRecycler.getAdapter().getItemCount());
        // A scroll position of 100000 lies past any content height, so the listener sees the end
        // and asks for page two, taking the list from 2 posts to 4.
        myNews.scrollListener.onScrollChange(myNews.scrollView, 0, 100000, 0, 0);
        settle();
        assertEquals(4, myNews.newsRecycler.getAdapter().getItemCount());
        // The first page is stored and shown again on the next open.
        launch("1");
        assertEquals(2, tab(1, RssFeedMyNewsTabLayout_Fragment.class).newsRecycler.getAdapter().getItemCount());
    }

    @Test
    public void notificationsListForUserShowEmptyMessageAndOpenTheirPost() throws Exception {
        // For user 3 the tab shows the no-notification text instead of rows.
        launch("3");
        RssFeedNotification_Fragment notifications = tab(2, RssFeedNotification_Fragment.class);
        assertEquals("No notification found", notifications.emptyText.getText().toString());
        launch("1");
        notifications = tab(2, RssFeedNotification_Fragment.class);
        assertEquals(2, notifications.notificationList.getAdapter().getItemCount());
        // The assertions expect the tap to save the notification's post id, 105, in the session
        // and to put up the detail screen, as Master_MainActivity.openPost does.
        clickRow(notifications.notificationList, 0);
        settle();
        assertEquals("105", new SessionManager(app).getPostId());
        assertTrue(screen() instanceof RssFeedDetail_Fragment);
    }

    @Test
    public void signedOutFeedShowsRefusalAndLoginMessage() throws Exception {
        // Without sign-in, the feed shows a session-expired toast and the notifications tab asks
        // the user to log in. The events tab queries with the empty default user id, finds no
        // stored row and shows its empty text.
        launch(null);
        assertEquals("Your session has expired, please login again", ShadowToast.getTextOfLatestToast());
        RssFeedNotification_Fragment notifications = tab(2, RssFeedNotification_Fragment.class);
        assertEquals(app.getString(R.string.please_login_to_receive_notifications), notifications.emptyText.getText().toString());
        assertEquals(View.VISIBLE, tab(3, RssFeedMyEventTabLayout_Fragment.class).emptyText.getVisibility());
    }

    @Test
    public void eventsTabListsStoredEvents() throws Exception {
        launch("1");
        // The rows follow the order of the events array stored for user 1 at launch, with the name
        // as title and the date in the date view.
        RssFeedMyEventTabLayout_Fragment events = tab(3, RssFeedMyEventTabLayout_Fragment.class);
        assertEquals(2, events.eventList.getChildCount());
        assertEquals("Spring Expo", text(events.eventList.getChildAt(0), R.id.txt_rowTitle));
        assertEquals("2026-10-02", text(events.eventList.getChildAt(1), R.id.txt_rowDate));
        assertEquals(View.GONE, events.emptyText.getVisibility());
    }

    @Test
    public void detailShowsTappedPostWithRelatedPostsAndSendsTimeSpent() throws Exception {
        launch("1");
        RssFeedTOPNewsTabLayout_Fragment top = tab(0, RssFeedTOPNewsTabLayout_Fragment.class);
        // Counted first, so the view recorded by opening the detail is found at this index.
        int viewsBefore = server.views.size();
        // Row 1 is the second top-news post, and the tap opens its detail through openPost.
        clickRow(top.newsList, 1);
        settle();
        RssFeedDetail_Fragment detail = (RssFeedDetail_Fragment) screen();
        assertEquals("Hospitals try new software", detail.title.getText().toString());
        // The detail's list holds three related posts.
        assertEquals(3, detail.recyclerView.getAdapter().getItemCount());
        JsonObject view = server.views.get(viewsBefore);
        String firstId = detail.lastId;
        // Before the first analytics id has arrived, leaving sends no time.
        detail.lastId = "";
        // Moving startTime back by 3723000 ms, that is 3723 s or 1 h 2 min 3 s, stands for a long
        // read without any waiting.
        detail.startTime = System.currentTimeMillis() - 3723000;
        controller.pause();
        settle();
        assertEquals("00:00:00", view.get("time").getAsString());
        controller.resume();
        // With the first analytics id back in place, pausing sends the same span formatted as
        // hours, minutes and seconds: 01:02:03.
        detail.lastId = firstId;
        detail.startTime = System.currentTimeMillis() - 3723000;
        controller.pause();
        settle();
        assertEquals("01:02:03", view.get("time").getAsString());
        // A related row reloads this same detail fragment with the tapped post, as
        // RssFeedTopRelatedPostAdapter.onRowClick does, instead of opening a new screen.
        clickRow(detail.recyclerView, 0);
        settle();
        assertEquals("Expo opens its doors", detail.title.getText().toString());
    }

    @Test
    public void listingLoadsPagesOfTagIdsUntilTheLast() throws Exception {
        // 124 is GlobalData.TOP_NEWS_LISTING, so the activity opens straight on the listing.
        GlobalData.currentFragment = 124;
        launch("1");
        RssFeed_Detail_TopNewsListingFragment listing = (RssFeed_Detail_TopNewsListingFragment) screen();
        // The first page brings two posts and reports three pages in all.
        assertEquals(2, listing.adapter.getItemCount());
        assertEquals(3, listing.totalPages);
        // A second scroll before the next page arrived asks for nothing more.
        listing.scrollListener.onScrollChange(listing.scrollView, 0, 100000, 0, 0);
        listing.scrollListener.onScrollChange(listing.scrollView, 0, 100000, 0, 0);
        settle();
        assertEquals(4, listing.adapter.getItemCount());
        // The third page takes the list to six, two posts per page.
        listing.scrollListener.onScrollChange(listing.scrollView, 0, 100000, 0, 0);
        settle();
        assertEquals(6, listing.adapter.getItemCount());
        // Nothing past the last page.
        listing.scrollListener.onScrollChange(listing.scrollView, 0, 100000, 0, 0);
        settle();
        assertEquals(6, listing.adapter.getItemCount());
    }

    @Test
    public void backReturnsToFeedAndLaunchIntentOpensPostOnce() throws Exception {
        // The activity is built here rather than through launch so that its intent can carry
        // post_id 202.
        SignInStub.signIn(app, server, "1");
        controller = Robolectric.buildActivity(Master_MainActivity.class,
                new Intent(app, Master_MainActivity.class).putExtra("post_id", "202")).setup();
        activity = controller.get();
        settle();
        // The named post opens on top of the feed, and its id is kept in the session.
        assertTrue(screen() instanceof RssFeedDetail_Fragment);
        assertEquals("202", new SessionManager(app).getPostId());
        // Up goes through onBackPressed, which pops the feed id that openPost pushed, leaving the
        // back stack empty.
        activity.onSupportNavigateUp();
        settle();
        assertTrue(screen() instanceof RssFeed_Fragment);
        assertEquals("News Feed", activity.getSupportActionBar().getTitle());
        assertTrue(GlobalData.backStack.isEmpty());
    }

    @Test
    public void offlineReplaysStoredRepliesAndToastsNoInternet() throws Exception {
        launch("1");
        // With the saved event removed, the offline launch below has to bring back the subtitle
        // without any new reply.
        new SessionManager(app).pref.edit().remove("event").commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later in the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        goOffline();
        launch("1");
        assertEquals("Autumn Summit", activity.getSupportActionBar().getSubtitle());
        // Top News shows the reply stored by the first launch.
        assertEquals("Summit programme announced", tab(0, RssFeedTOPNewsTabLayout_Fragment.class).titleText.getText().toString());
        // Back online before any keywords have arrived, New Topics still opens its dialog.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tab(1, RssFeedMyNewsTabLayout_Fragment.class).newTopicsButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        goOffline();
        // Opening the listing while offline gives the no-internet toast.
        GlobalData.currentFragment = 124;
        activity.displayFragment();
        settle();
        assertEquals(app.getString(R.string.noInernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReplacesStoredTopNews() throws Exception {
        launch("1");
        RssFeedTOPNewsTabLayout_Fragment top = tab(0, RssFeedTOPNewsTabLayout_Fragment.class);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection lets the test fire a refresh just as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(top.refreshLayout)).onRefresh();
        // The emptied list is told to the recycler before the reply arrives.
        assertTrue(top.newsList.hasPendingAdapterUpdates());
        settle();
        // After the reply, exactly one ListingData row remains for ids "1" and "10" and the tab's
        // table name. A refresh therefore replaces the stored page rather than adding a second
        // row.
        assertEquals(1, new SQLiteDatabaseHandler(app).getListingData("1", "10", top.tableName).getCount());
    }
}
