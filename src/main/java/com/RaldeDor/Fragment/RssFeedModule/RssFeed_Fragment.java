/*
 * Hosts the four RSS feed tabs in a ViewPager linked to a TabLayout, with an icon per tab and red
 * and darkGray tints applied as tabs change state. While the view is created, it also loads home
 * event data. Online, it calls the homeEvents endpoint and stores the reply's data object in
 * SQLite per user; offline, it reads that stored copy back. Both paths end in handleEvents, which
 * saves each event into the session and then asks the main activity to update its event views. The
 * nested ViewPagerAdapter keeps fragments and titles in two parallel lists filled by addFragment.
 */
package com.RaldeDor.Fragment.RssFeedModule;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.RaldeDor.Master_MainActivity;
import com.RaldeDor.R;
import com.RaldeDor.Util.GlobalData;
import com.RaldeDor.Util.MyUrls;
import com.RaldeDor.Util.Param;
import com.RaldeDor.Util.SQLiteDatabaseHandler;
import com.RaldeDor.Util.SessionManager;
import com.RaldeDor.Util.ToastC;
import com.RaldeDor.Volly.VolleyInterface;
import com.RaldeDor.Volly.VolleyRequest;
import com.RaldeDor.Volly.VolleyRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RssFeed_Fragment extends Fragment implements VolleyInterface {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SessionManager session;
    /**
     * Holds the offline query result for home event data.
     */
    public Cursor cursor;
    public SQLiteDatabaseHandler database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rss_feed_, container, false);
        session = new SessionManager(getActivity());
        database = new SQLiteDatabaseHandler(getActivity());
        tabLayout = (TabLayout) view.findViewById(R.id.rssFeed_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.rssFeed_view_pager);
        // Tab order is set by these addFragment calls: top news, my news, notifications, events.
        // The index-based calls below use indexes 0 to 3 in this same order.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new RssFeedTOPNewsTabLayout_Fragment(), getString(R.string.rssfeed_li));
        adapter.addFragment(new RssFeedMyNewsTabLayout_Fragment(), getString(R.string.rssfeed_mi));
        adapter.addFragment(new RssFeedNotification_Fragment(), getString(R.string.rss_noti));

        adapter.addFragment(new RssFeedMyEventTabLayout_Fragment(), getString(R.string.rss_events));

        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
        // be set first.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon(getResources().getDrawable(R.drawable.ic_feed_latestinsight));
        tabLayout.getTabAt(1).setIcon(getResources().getDrawable(R.drawable.ic_feed_myinsight));
        tabLayout.getTabAt(2).setIcon(getResources().getDrawable(R.drawable.ic_feed_notification));
        tabLayout.getTabAt(3).setIcon(getResources().getDrawable(R.drawable.ic_feed_event));
        tabLayout.setTabTextColors(getResources().getColor(R.color.darkGray), getResources().getColor(R.color.darkGray));
        // Index 0 gets the red tint at start, matching the page that the pager shows first.
        tabLayout.getTabAt(0).getIcon().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
        tabLayout.setBackground(getResources().getDrawable(R.color.white));
        ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0).setBackground(getResources().getDrawable(R.color.white));
        // One callback tints the tab at index tab.getPosition() red, and another tints it darkGray. Both
        // reset to white the background of the strip child at that same index.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabLayout.setTabTextColors(getResources().getColor(R.color.darkGray), getResources().getColor(R.color.darkGray));
                tabLayout.getTabAt(tab.getPosition()).getIcon().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition()).setBackground(getResources().getDrawable(R.color.white));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabLayout.setTabTextColors(getResources().getColor(R.color.darkGray), getResources().getColor(R.color.darkGray));
                tabLayout.getTabAt(tab.getPosition()).getIcon().setColorFilter(getResources().getColor(R.color.darkGray), PorterDuff.Mode.SRC_IN);
                ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tab.getPosition()).setBackground(getResources().getDrawable(R.color.white));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        // Online fetches fresh events; offline replays the stored copy.
        if (GlobalData.isNetworkAvailable(getActivity())) {
            // Request code 0 sends the auth token, user id and device id, with an empty string as
            // the last parameter.
            new VolleyRequest(getActivity(),
                    VolleyRequest.Method.POST,
                    MyUrls.homeEvents,
                    Param.homeEventParams(session.getAuthToken(), session.getUserId(), session.getDeviceId(), ""),
                    0,
                    false,
                    this);
        } else {
            try {
                cursor = database.getHomeEventData(session.getUserId());
                // Only the first row is read. A null or empty cursor leaves the session's events
                // unchanged.
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        try {
                            // home_EventDatas holds the data object saved by onVolleyResponse, so
                            // handleEvents gets the same shape on both paths.
                            String data = cursor.getString(cursor.getColumnIndex("home_EventDatas"));
                            JSONObject jData = new JSONObject(data);
                            handleEvents(jData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((Master_MainActivity) getActivity()).handleIntent(getActivity().getIntent());
        ((Master_MainActivity) getActivity()).refreshToolbar();
        return view;
    }

    public final void handleEvents(JSONObject mainObject) {
        try {
            // optJSONArray gives null when events is absent. The length call then throws, the
            // catch swallows it, and updateEventViews still runs.
            JSONArray eventsArray = mainObject.optJSONArray("events");
            for (int i = 0; i < eventsArray.length(); i++) {

                JSONObject object = eventsArray.getJSONObject(i);
                session.saveEvent(object);
                // Runs once per event, so the session keeps the photo_filter_image of the last
                // event in the array.
                session.setPhotoFilterImage(object.getString("photo_filter_image"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Master_MainActivity) getActivity()).updateEventViews();
        // The indicator color is set again every time events are handled.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#e50000"));
    }

    @Override
    public void onVolleyResponse(VolleyRequestResponse volleyRequestResponse) {
        if (volleyRequestResponse.requestCode == 0) {
            try {
                JSONObject mainObject = new JSONObject(volleyRequestResponse.body);
                // optString yields an empty string when success is missing, so that case falls
                // through to the toast branch.
                String status = mainObject.optString("success");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject dataObject = mainObject.getJSONObject("data");
                    // If note_status is missing, getString throws here, before anything is stored
                    // or shown.
                    String noteStatus = dataObject.getString("note_status");
                    // Keeps one stored copy per user: an existing row is updated, otherwise a new
                    // one is inserted.
                    if (database.hasHomeEventData(session.getUserId())) {
                        database.updateHomeEventData(session.getUserId(), dataObject.toString());
                    } else {
                        database.insertHomeEventData(session.getUserId(), dataObject.toString());
                    }
                    handleEvents(dataObject);

                    ((Master_MainActivity) getActivity()).onHomeDataLoaded();
                } else {
                    ToastC.show(getActivity(), mainObject.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pages and titles live in two parallel lists, so addFragment must always add to both together
     * to keep their indexes aligned.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed when its data set changes, so
         * the pages are rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
