/*
 * Builds the events tab by hand in a LinearLayout rather than a RecyclerView. While its view
 * exists it registers itself as Master_MainActivity.eventsTab, so onHomeDataLoaded can call
 * listEvents again when new home-event data is stored. listEvents reads the session user's row
 * from SQLiteDatabaseHandler, parses its JSON, and adds one news-style row per event with the
 * image hidden. The empty text shows whenever no row was added.
 */
package com.RaldeDor.Fragment.RssFeedModule;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RaldeDor.Master_MainActivity;
import com.RaldeDor.R;
import com.RaldeDor.Util.SQLiteDatabaseHandler;
import com.RaldeDor.Util.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The events tab: lists the events of the home-event data that RssFeed_Fragment stored for the
 * session's user, a row each with name and date.
 */
public class RssFeedMyEventTabLayout_Fragment extends Fragment {

    public LinearLayout eventList;
    public TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rss_feed_my_event_tab_layout, container, false);
        eventList = (LinearLayout) root.findViewById(R.id.linear_events);
        emptyText = (TextView) root.findViewById(R.id.txt_noEvents);
        ((Master_MainActivity) getActivity()).eventsTab = this;
        // The rows are filled from what is stored at view creation, with no network call.
        listEvents();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((Master_MainActivity) getActivity()).eventsTab = null;
    }

    /**
     * Called at view creation and from the activity. The old rows are cleared first, so a second
     * call replaces the list instead of adding to it.
     */
    public final void listEvents() {
        eventList.removeAllViews();
        // A signed-out session gives the empty default user id, which matches no row.
        Cursor cursor = new SQLiteDatabaseHandler(getActivity()).getHomeEventData(new SessionManager(getActivity()).getUserId());
        try {
            // user_id is the table's primary key, so there is at most one row to read.
            if (cursor.moveToFirst()) {
                // The stored text must be a JSON object with an events array whose items have name
                // and date. Any parse error ends the loop, and rows added before the error stay.
                JSONObject data = new JSONObject(cursor.getString(cursor.getColumnIndex("home_EventDatas")));
                JSONArray events = data.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    // Reuses the news row layout; only its title and date are filled.
                    View row = getLayoutInflater().inflate(R.layout.row_rss_feed_news, eventList, false);
                    ((TextView) row.findViewById(R.id.txt_rowTitle)).setText(events.getJSONObject(i).getString("name"));
                    ((TextView) row.findViewById(R.id.txt_rowDate)).setText(events.getJSONObject(i).getString("date"));
                    row.findViewById(R.id.img_row).setVisibility(View.GONE);
                    eventList.addView(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        // Covers an empty array, a missing row and a failed parse alike. For example, an events
        // array of two gives two rows, and the text is hidden.
        emptyText.setVisibility(eventList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
