/*
 * Shows the top-news tab. The first feed item fills a header card with its title, tag, date and
 * image, and the whole list, including that first item, fills a recycler below it. When a network
 * is available, loadData posts a request with code 0. Otherwise it replays the last stored reply
 * from the SQLite table named by tableName, keyed by the session's user and event ids. onVolleyResponse
 * stores each successful reply in that table before handing it to showData, so the offline path
 * replays the latest successful reply. Tapping the header pushes the current screen onto
 * GlobalData.backStack and switches the activity to screen 124.
 */
package com.RaldeDor.Fragment.RssFeedModule;

import app.base.common.helper.AppHelper;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RaldeDor.Adapter.RssFeedAdapter.RssFeedTopNewDataAdapter;
import com.RaldeDor.Bean.RssFeed.RssFeedTopNewsClassList;
import com.RaldeDor.Master_MainActivity;
import com.RaldeDor.R;
import com.RaldeDor.Util.GlobalData;
import com.RaldeDor.Util.MyUrls;
import com.RaldeDor.Util.Param;
import com.RaldeDor.Util.SQLiteDatabaseHandler;
import com.RaldeDor.Util.SessionManager;
import com.RaldeDor.Volly.VolleyInterface;
import com.RaldeDor.Volly.VolleyRequest;
import com.RaldeDor.Volly.VolleyRequestResponse;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class RssFeedTOPNewsTabLayout_Fragment extends Fragment implements VolleyInterface {

    public RecyclerView newsList;
    public RssFeedTopNewsClassList classList;

    public TextView titleText, tagText, dateText;

    public SQLiteDatabaseHandler databaseHandler;
    /**
     * Holds the parsed feed items. showData replaces it with a new list on every call, and the
     * adapter built there is given that list.
     */
    public ArrayList<Object> newsItems;
    public RssFeedTopNewDataAdapter adapter;
    public SessionManager session;

    /**
     * Key for the cached reply, used alike by the read, delete and insert calls below.
     */
    public String tableName = "RssFeedTopNewsData";
    public SwipeRefreshLayout refreshLayout;
    public ImageView topImage;
    public LinearLayout topView;
    public View verticalLine;

    /**
     * The swipe listener calls this static entry. It just reruns loadData, so the fragment must
     * already have its views and session set by onCreateView.
     */
    public static void refresh(RssFeedTOPNewsTabLayout_Fragment self) {
        self.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rss_feed_topnews_tab_layout, container, false);
        topImage = (ImageView) view.findViewById(R.id.img_topImage);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        tagText = (TextView) view.findViewById(R.id.txt_tag);
        verticalLine = view.findViewById(R.id.view_verticalLine);
        dateText = (TextView) view.findViewById(R.id.txt_date);
        newsList = (RecyclerView) view.findViewById(R.id.recycler_rssData);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        topView = (LinearLayout) view.findViewById(R.id.linear_topView);
        newsList.setNestedScrollingEnabled(false);
        newsItems = new ArrayList<>();
        // The divider starts hidden, and showData hides it again on every load.
        verticalLine.setVisibility(View.GONE);
        session = new SessionManager(getActivity());
        databaseHandler = new SQLiteDatabaseHandler(getActivity());

        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current id is pushed before currentFragment is overwritten, otherwise the
                // screen to return to would be lost.
                GlobalData.backStack.push(GlobalData.currentFragment);
                GlobalData.currentFragment = GlobalData.TOP_NEWS_LISTING;
                ((Master_MainActivity) getActivity()).displayFragment();
            }
        });

      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
           @Override
          public void onRefresh() {
                // Offline, the spinner is stopped at once because no reply will come to stop it.
                // Online, only a successful reply in onVolleyResponse stops it.
                if (GlobalData.isNetworkAvailable(getActivity())) {
                    newsItems.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    refresh(RssFeedTOPNewsTabLayout_Fragment.this);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        loadData();
        return view;
    }

    public final void loadData() {
        // Online takes the network path; offline falls back to the cached copy.
        if (GlobalData.isNetworkAvailable(getActivity())) {
            // Request code 0 is the only code onVolleyResponse handles. The body carries the session
            // user id.
            new VolleyRequest(getActivity(),
                    VolleyRequest.Method.POST,
                    MyUrls.topNews,
                    Param.topNewsParams(session.getUserId()),
                    0,
                    false,
                    this);
        } else {
            Cursor cursorReq = databaseHandler.getListingData(session.getUserId(), session.getEventId(), tableName);
            // The cache is parsed only if the count helper reports rows and the cursor reaches its
            // first row. An empty cache leaves the screen as it was.
            if (AppHelper.cursorCount(cursorReq) > 0 && cursorReq.moveToFirst()) {
                try {
                    // ListingData holds the whole response object written by onVolleyResponse, so
                    // showData sees the same shape on both paths.
                    String data = cursorReq.getString(cursorReq.getColumnIndex("ListingData"));
                    JSONObject jData = new JSONObject(data);
                    jData.toString();
                    showData(jData);
                } catch (Exception e) {
                    // Bad cached JSON is only printed, and the screen keeps its current content.
                    e.printStackTrace();
                }
            }
            cursorReq.close();

        }
    }

    @Override
    public void onVolleyResponse(VolleyRequestResponse volleyRequestResponse) {
        if (volleyRequestResponse.requestCode == 0) {
            try {
                JSONObject mainObject = new JSONObject(volleyRequestResponse.body);
                String status = mainObject.getString("success");
                // success is compared as a case-insensitive string. Any other value is ignored,
                // and the refresh spinner keeps running.
                if (status.equalsIgnoreCase("true")) {
                    refreshLayout.setRefreshing(false);
                    // An existing copy is deleted before the new reply is inserted. Both branches
                    // store the full response object, not just its data.
                    if (databaseHandler.hasListingData(session.getUserId(), session.getEventId(), tableName)) {
                        databaseHandler.deleteListingData(session.getUserId(), tableName, session.getEventId());
                        databaseHandler.insertListingData(session.getUserId(), session.getEventId(), mainObject.toString(), tableName);
                    } else {
                        databaseHandler.insertListingData(session.getUserId(), session.getEventId(), mainObject.toString(), tableName);
                    }
                    showData(mainObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void showData(JSONObject mainObject) {
        try {
            // A fresh list on every call, so a refresh replaces the items instead of adding to
            // them.
            newsItems = new ArrayList<>();
            Gson topNewsGson = new Gson();
            classList = topNewsGson.fromJson(mainObject.toString(), RssFeedTopNewsClassList.class);
            newsItems.addAll(classList.getData());
            // The first item drives the header, and its id is saved as the latest news id. Empty
            // data throws here, the catch swallows it, and the header and list stay unchanged.
            final RssFeedTopNewsClassList.RssFeedTopNewsClass newsClass = (RssFeedTopNewsClassList.RssFeedTopNewsClass) newsItems.get(0);
            session.setLatestNewsId(newsClass.getId());
            titleText.setText(newsClass.getTitle());
            tagText.setText(newsClass.getTag());
            verticalLine.setVisibility(View.GONE);
            dateText.setText(newsClass.getDate());
            Glide.with(getContext()).load(newsClass.getImage()).into(topImage);
            // A new adapter, layout manager and animator are attached on every load.
            adapter = new RssFeedTopNewDataAdapter(newsItems, getContext());
            newsList.setLayoutManager(new LinearLayoutManager(getContext()));
            newsList.setAdapter(adapter);
            newsList.setItemAnimator(new DefaultItemAnimator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
