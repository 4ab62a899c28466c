/*
 * Shows one news post and reports how long it is viewed. onCreateView reads the post id from
 * SessionManager, posts an opening analytics entry with time "00:00:00" (request 1) and requests
 * the post detail (request 0). onVolleyResponse fills the title, source, date, two HTML bodies,
 * the top image and the related posts from the detail reply, and keeps the analytics id from the
 * other replies. onPause calls sendViewTime, which posts the time elapsed since the view was
 * created with the stored id (request 2) and keeps the id returned for the next pause. startTime,
 * lastId and elapsed are the state these steps share.
 */
package com.RaldeDor.Fragment.RssFeedModule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RaldeDor.Adapter.RssFeedAdapter.RssFeedTopRelatedPostAdapter;
import com.RaldeDor.Bean.RssFeed.RssFeedRelatedPost;
import com.RaldeDor.Master_MainActivity;
import com.RaldeDor.R;
import com.RaldeDor.Util.BoldTextView;
import com.RaldeDor.Util.GlobalData;
import com.RaldeDor.Util.MyUrls;
import com.RaldeDor.Util.SessionManager;
import com.RaldeDor.Util.ToastC;
import com.RaldeDor.Volly.VolleyInterface;
import com.RaldeDor.Volly.VolleyRequest;
import com.RaldeDor.Volly.VolleyRequestResponse;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

public class RssFeedDetail_Fragment extends Fragment implements VolleyInterface {

    public ImageView topImage;
    public TextView title, date;
    public BoldTextView tag;
    public WebView descWebView, webView;
    public SwipeRefreshLayout swipeRefresh;
    public RssFeedRelatedPost relatedPost;
    public List<Object> relatedPosts;
    public SessionManager session;
    public LinearLayout relatedLayout;
    public RecyclerView recyclerView;
    public ArrayList<Object> items;
    public RssFeedTopRelatedPostAdapter relatedAdapter;

    /**
     * Read from SessionManager in onCreateView; sent as "post_id" to the analytics calls and as
     * "news_id" to the detail call.
     */
    public String postId;

    public Date startDate, currentDate;
    /**
     * startTime is set only in onCreateView, so each elapsed value is measured from view creation,
     * not from the previous pause.
     */
    public long startTime, currentTime;
    /**
     * Incremented by Refresh.run on whichever fragment that task holds.
     */
    public int tick = 0;
    /**
     * lastId stays empty until the opening analytics reply supplies "id"; while it is empty,
     * sendViewTime computes elapsed but posts nothing.
     */
    public String lastId = "", elapsed = "";

    // Sends the time spent on this post (hh:mm:ss) once the first analytics entry exists
    public void sendViewTime() {
        currentDate = new Date();
        currentTime = currentDate.getTime();

        // If the opening request was skipped for lack of network, startTime is still 0 and this is
        // the whole epoch time, but lastId is then empty too, so nothing is sent.
        long elapsedMillis = currentTime - startTime;

        // Each unit is the total taken modulo its range, so hours wrap at 24; for example
        // 3,725,000 ms is 3725 s, giving 5 s, 62 min mod 60 = 2 min, and 1 h.
        int second = (int) ((elapsedMillis / (1000)) % 60);
        int minute = (int) ((elapsedMillis / (1000 * 60)) % 60);
        int hour = (int) ((elapsedMillis / (1000 * 60 * 60)) % 24);

        // A single digit gets a leading zero, so the example above becomes "01:02:05".
        String secondText = String.valueOf(second).length() <= 1 ? "0" + second : String.valueOf(second);
        String minuteText = String.valueOf(minute).length() <= 1 ? "0" + minute : String.valueOf(minute);
        String hourText = String.valueOf(hour).length() <= 1 ? "0" + hour : String.valueOf(hour);

        elapsed = hourText + ":" + minuteText + ":" + secondText;

        if (!lastId.isEmpty()) {

            if (GlobalData.isNetworkAvailable(getActivity())) {
                HashMap<String, String> map = new HashMap<>();
                map.put("event_id", session.getEventId());
                map.put("post_id", postId);
                map.put("user_id", session.getUserId());
                map.put("time", elapsed);
                map.put("last_id", lastId);
                // Request code 2; its reply's "last_id" replaces lastId in onVolleyResponse, so
                // the next pause reports against that id.
                new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.newsAnalytics,
                        map, 2, false, this);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rss_feed_detail, container, false);
        ((Master_MainActivity) getActivity()).setTitle("");
        ((Master_MainActivity) getActivity()).setBackButtonEnabled(true);

        topImage = (ImageView) root.findViewById(R.id.img_topImage);
        relatedLayout = (LinearLayout) root.findViewById(R.id.linear_recyclerView);

        title = (TextView) root.findViewById(R.id.txt_title);
        tag = (BoldTextView) root.findViewById(R.id.txt_tag);
        date = (TextView) root.findViewById(R.id.txt_date);
        descWebView = (WebView) root.findViewById(R.id.web_desc);
        webView = (WebView) root.findViewById(R.id.webview);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_topNews);

        // Both WebViews get the same settings: JavaScript and DOM storage on, wide viewport with
        // overview mode, zoom controls shown, and a default font size taken from the txtSize
        // dimension in pixels and truncated to int.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.txtSize));

        descWebView.getSettings().setJavaScriptEnabled(true);
        descWebView.getSettings().setAllowContentAccess(true);
        descWebView.getSettings().setUseWideViewPort(true);
        descWebView.getSettings().setLoadWithOverviewMode(true);
        descWebView.getSettings().setBuiltInZoomControls(true);
        descWebView.getSettings().setDisplayZoomControls(true);
        descWebView.getSettings().setDomStorageEnabled(true);
        descWebView.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.txtSize));

        // session must exist before the refresh listener can fire and before the requests below
        // read the event, user and post ids from it.
        session = new SessionManager(getActivity());

        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh);
        ((Master_MainActivity) getActivity()).resetToolbar();
        // Pull-to-refresh reloads only the detail; the opening analytics entry is not posted
        // again.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (GlobalData.isNetworkAvailable(getActivity())) {
                    items.clear();
                    requestDetail();
                } else {
                    ToastC.show(getActivity(), "No Internet Connection");
                }
            }
        });

        items = new ArrayList<>();

        postId = session.getPostId();
        if (GlobalData.isNetworkAvailable(getActivity())) {
            // lastId is reset and the clock started just before the opening entry is posted, so
            // elapsed times count from here; its reply supplies the id sendViewTime needs.
            lastId = "";
            startDate = new Date();
            startTime = startDate.getTime();
            HashMap<String, String> map = new HashMap<>();
            map.put("event_id", session.getEventId());
            map.put("post_id", postId);
            map.put("user_id", session.getUserId());
            map.put("time", "00:00:00");
            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.newsAnalytics,
                    map, 1, false, this);
        }


        // The detail request runs whether or not the analytics call was made; without network it
        // shows its own toast.
        requestDetail();

        return root;
    }

    /**
     * Posts the event, post (as "news_id") and user ids with request code 0, which the first case
     * of onVolleyResponse handles.
     */
    public final void requestDetail() {

        if (GlobalData.isNetworkAvailable(getActivity())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("event_id", session.getEventId());
            map.put("news_id", postId);
            map.put("user_id", session.getUserId());
            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.newsDetail,
                    map, 0, false, this);

        } else {
            ToastC.show(getActivity(), getString(R.string.noInernet));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onVolleyResponse(VolleyRequestResponse r) {

        // Codes 0, 1 and 2 are the values passed by requestDetail, onCreateView and sendViewTime.
        // A reply whose "success" is not "true", or that fails to parse, only prints a stack trace
        // or is skipped, leaving views and lastId unchanged.
        switch (r.requestCode) {
            case 0:
                try {
                    JSONObject j = new JSONObject(r.body);
                    if (j.getString("success").equalsIgnoreCase("true")) {
                        // The refresh spinner is stopped only in this success branch.
                        swipeRefresh.setRefreshing(false);
                        JSONObject data = j.getJSONObject("data");

                        title.setText(data.getString("title"));
                        tag.setText(data.getString("source"));
                        date.setText(data.getString("date"));

                        String mimeType = "text/html; charset=utf-8";
                        String encoding = "utf-8";
                        String descData =
                                "<html><head>"
                                        + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/Lato-Light.ttf\")}body {font-family: MyFont;font-size: medium;text-align: left;}</style>"
                                        + "</head><body>"
                                        + data.getString("desc")
                                        + "</body></html>";
                        descWebView.loadDataWithBaseURL("file:///android_asset", descData, mimeType, encoding, null);

                        // Glide loads the "image" URL into the top image.
                        Glide.with(getActivity()).load(data.getString("image")).into(topImage);

                        String contentData =
                                "<html><head>"
                                        + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/Lato-Light.ttf\")}body {font-family: MyFont;font-size: medium;text-align: left;}</style>"
                                        + "</head><body>"
                                        + data.getString("content")
                                        + "</body></html>";
                        webView.loadDataWithBaseURL("file:///android_asset", contentData, mimeType, encoding, null);

                        // Related posts come from the same data object, so they are rebuilt with
                        // every successful detail reply.
                        loadRelatedPosts(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    JSONObject j = new JSONObject(r.body);
                    if (j.getString("success").equalsIgnoreCase("true")) {
                        lastId = j.getString("id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject j = new JSONObject(r.body);
                    if (j.getString("success").equalsIgnoreCase("true")) {
                        lastId = j.getString("last_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Gson maps the whole data object onto RssFeedRelatedPost, and its related posts are copied
     * into a fresh list. A non-empty list gets a new adapter (given this fragment) in a vertical
     * list; an empty one hides the related section.
     */
    public final void loadRelatedPosts(JSONObject data) {
        relatedPosts = new ArrayList<>();
        Gson g = new Gson();
        relatedPost = g.fromJson(data.toString(), RssFeedRelatedPost.class);
        relatedPosts.addAll(relatedPost.getRelatedPosts());
        if (relatedPosts.size() != 0) {
            relatedLayout.setVisibility(View.VISIBLE);
            relatedAdapter = new RssFeedTopRelatedPostAdapter(relatedPosts, getActivity(), session, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(relatedAdapter);
        } else {
            relatedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause reports the total time since the view was created, but only once the opening
        // analytics id has arrived.
        sendViewTime();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    // Counts ticks on the fragment it holds
    class Refresh extends TimerTask {

        /**
         * run reads this field on the timer's thread and prints any exception instead of throwing
         * it.
         */
        public RssFeedDetail_Fragment fragment;

        @Override
        public void run() {
            try {
                fragment.tick++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
