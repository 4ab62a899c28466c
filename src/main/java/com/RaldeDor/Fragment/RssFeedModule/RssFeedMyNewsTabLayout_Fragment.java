/*
 * Shows a paged news list filtered by keywords the user picks. onCreateView fetches the keyword
 * list (request 0), wires an endless-scroll listener and the keyword dialog, and binds the first
 * page cached in SQLite under cacheKey, so content appears before any network load. Choosing
 * keywords calls reloadFirstPage (request 1), whose reply replaces the cache and is bound;
 * scrolling calls loadNextPage (request 2), whose reply is appended. page, totalPages, items and
 * selectedKeywords are the shared state: bindNewsList appends to items and updates totalPages, and
 * setListview hands items to the adapter.
 */
package com.RaldeDor.Fragment.RssFeedModule;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.RaldeDor.Adapter.RssFeedAdapter.RssFeedMyNewsDataAdapter;
import com.RaldeDor.Bean.RssFeed.RssFeedTopNewsClassList;
import com.RaldeDor.R;
import com.RaldeDor.Util.EndlessScrollListener;
import com.RaldeDor.Util.GlobalData;
import com.RaldeDor.Util.MyUrls;
import com.RaldeDor.Util.Param;
import com.RaldeDor.Util.SQLiteDatabaseHandler;
import com.RaldeDor.Util.SessionManager;
import com.RaldeDor.Util.ToastC;
import com.RaldeDor.Util.WrapContentLinearLayoutManager;
import com.RaldeDor.Volly.VolleyInterface;
import com.RaldeDor.Volly.VolleyRequest;
import com.RaldeDor.Volly.VolleyRequestResponse;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class RssFeedMyNewsTabLayout_Fragment extends Fragment implements VolleyInterface {

    public Button newTopicsButton;

    /*string*/
    public String selectedKeywords = "";

    /*Common*/
    public RecyclerView newsRecycler;
    public NestedScrollView scrollView;
    public RssFeedTopNewsClassList topNewsList;
    public ProgressBar progressBar;
    public ArrayList<Object> items;
    public RssFeedMyNewsDataAdapter newsAdapter;
    /**
     * page is the page number sent in the next request; totalPages comes from the "total_page" of
     * the last bound reply and limits endless scrolling.
     */
    public int page = 1, totalPages;
    public WrapContentLinearLayoutManager layoutManager;
    public EndlessScrollListener scrollListener;
    public SQLiteDatabaseHandler dbHandler;
    /**
     * Key under which the first page's JSON is stored per event and user.
     */
    public String cacheKey = "RssFeedMyNewsData";

    /*Session*/
    public SessionManager session;
    /**
     * keywords starts empty, so the dialog lists nothing until the keyword reply arrives;
     * keywordIds stays null until then and is filled in the same order as keywords.
     */
    public ArrayList<String> keywords = new ArrayList<>(), keywordIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rss_feed_my_news_tab_layout, container, false);

        newTopicsButton = (Button) root.findViewById(R.id.btn_newTopics);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        session = new SessionManager(getActivity());

        items = new ArrayList<>();
        newsRecycler = (RecyclerView) root.findViewById(R.id.recycler_rssData);
        scrollView = (NestedScrollView) root.findViewById(R.id.nestedScrollView);

        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        // The adapter is built on the initial items list; reloadFirstPage swaps in a new list, so
        // the updateList call in setListview is what passes the current list.
        newsAdapter = new RssFeedMyNewsDataAdapter(items, getContext());

        newsRecycler.setLayoutManager(layoutManager);
        newsRecycler.setAdapter(newsAdapter);
        newsRecycler.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the NestedScrollView does the scrolling, which is why the
        // endless listener is attached to the scroll view below.
        newsRecycler.setNestedScrollingEnabled(false);

        dbHandler = new SQLiteDatabaseHandler(getActivity());

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener's page is compared with totalPages: with 3 pages in total, a
                // callback with page 2 sets page 3 and loads it, while a callback with page 3
                // loads nothing.
                if (totalPages > page) {
                    RssFeedMyNewsTabLayout_Fragment.this.page = page + 1;
                    loadNextPage(RssFeedMyNewsTabLayout_Fragment.this);
                }
            }
        };
        scrollView.setOnScrollChangeListener(scrollListener);

        newTopicsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network the button does nothing.
                if (GlobalData.isNetworkAvailable(getActivity())) {

                    new MaterialDialog.Builder(getActivity())
                            .title("Select Keywords")
                            .items(keywords)
                            .positiveColor(Color.parseColor("#e50000"))
                            .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                    if (which.length != 0) {
                                        // Arrays.toString joins the chosen labels as "[Sports,
                                        // Tech]", and the strip below leaves "Sports, Tech", which
                                        // is what myNewsParams receives.
                                        selectedKeywords = Arrays.toString(text);
                                        // Strip the brackets added by Arrays.toString
                                        selectedKeywords = selectedKeywords.replaceAll("[\\[\\](){}]","");
                                        reloadFirstPage(RssFeedMyNewsTabLayout_Fragment.this);
                                        return true;
                                    } else {
                                        ToastC.show(getActivity(), "Please select Keywords");
                                        return false;
                                    }
                                }
                            })
                            .positiveText("Submit")
                            .show();
                }
            }
        });

        // Only the keywords are requested here; the news list comes from the cache until keywords
        // are chosen.
        if (GlobalData.isNetworkAvailable(getActivity())) {
            new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.newsKeywords,
                    Param.keywordParams(session.getEventId()), 0, false, this);
        }

        items.clear();

        // Show the cached list first
        Cursor cursor = dbHandler.getListingData(session.getEventId(), session.getUserId(), cacheKey);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                try {
                    // The cached row holds a whole earlier first-page reply, so it is bound like a
                    // live one, which also restores totalPages.
                    String data = cursor.getString(cursor.getColumnIndex("ListingData"));
                    JSONObject j = new JSONObject(data);
                    bindNewsList(j);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();

        return root;
    }

    /**
     * Page 1 and a new empty items list are set before the request, so the reply replaces the list
     * instead of extending it; request code 1 makes that reply overwrite the cache.
     */
    public static void reloadFirstPage(RssFeedMyNewsTabLayout_Fragment fragment) {
        fragment.page = 1;
        fragment.items = new ArrayList<>();
        if (GlobalData.isNetworkAvailable(fragment.getActivity())) {
            new VolleyRequest(fragment.getActivity(),
                    VolleyRequest.Method.POST, MyUrls.myNews,
                    Param.myNewsParams(fragment.session.getEventId(), fragment.selectedKeywords, fragment.page),
                    1, true, fragment);
        }
    }

    /**
     * Shows the progress bar and requests the page already set by the scroll listener, with
     * request code 2.
     */
    public static void loadNextPage(RssFeedMyNewsTabLayout_Fragment fragment) {
        fragment.progressBar.setVisibility(View.VISIBLE);
        if (GlobalData.isNetworkAvailable(fragment.getActivity()))
            new VolleyRequest(fragment.getActivity(),
                    VolleyRequest.Method.POST, MyUrls.myNews,
                    Param.myNewsParams(fragment.session.getEventId(), fragment.selectedKeywords, fragment.page),
                    2, false, fragment);
    }

    @Override
    public void onVolleyResponse(VolleyRequestResponse response) {

        // Codes 0 to 2 match the keyword, first-page and next-page calls; a reply that fails to
        // parse or whose "success" is not "true" is printed or skipped.
        switch (response.requestCode) {
            case 0:
                try {
                    JSONObject j = new JSONObject(response.body);
                    if (j.getString("success").equalsIgnoreCase("true")) {
                        // Both lists are rebuilt on each reply and filled in the same order, so an
                        // index in keywords matches the same index in keywordIds.
                        keywords = new ArrayList<>();
                        keywordIds = new ArrayList<>();
                        JSONArray data = j.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            keywordIds.add(object.getString("id"));
                            keywords.add(object.getString("tag"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    JSONObject j = new JSONObject(response.body);
                    if (j.getString("success").equalsIgnoreCase("true")) {
                        progressBar.setVisibility(View.GONE);

                        // Replace the cached first page
                        if (dbHandler.hasListingData(session.getEventId(), session.getUserId(), cacheKey)) {
                            // The old entry is deleted before the new reply is inserted, so later
                            // launches start from this first page.
                            dbHandler.deleteListingData(session.getEventId(), cacheKey, session.getUserId());
                            dbHandler.insertListingData(session.getEventId(),
                                    session.getUserId(), j.toString(), cacheKey);
                        } else {
                            dbHandler.insertListingData(session.getEventId(),
                                    session.getUserId(), j.toString(), cacheKey);
                        }

                        bindNewsList(j);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject j = new JSONObject(response.body);
                    if (j.getString("success").equalsIgnoreCase("true")) {
                        progressBar.setVisibility(View.GONE);
                        // Later pages are appended to items and are not written to the cache.
                        bindNewsList(j);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Appends the reply's data to items, stores "total_page" in totalPages and shows the list only
     * when items is non-empty, while the keyword button is shown either way. A parse failure is
     * printed and keeps the items already there.
     */
    public final void bindNewsList(JSONObject j) {
        try {
            Gson g = new Gson();
            topNewsList = g.fromJson(j.toString(), RssFeedTopNewsClassList.class);
            items.addAll(topNewsList.getData());
            totalPages = j.getInt("total_page");

            if (items.size() > 0) {
                newsRecycler.setVisibility(View.VISIBLE);
                newTopicsButton.setVisibility(View.VISIBLE);
            } else {
                newsRecycler.setVisibility(View.GONE);
                newTopicsButton.setVisibility(View.VISIBLE);
            }

            // A new task per bind; its background step does nothing, and onPostExecute runs on the
            // main thread to hand the current items to the adapter.
            new setListview().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class setListview extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            newsAdapter.updateList(items);
        }

        @Override
        public Void doInBackground(Void... params) {
            return null;
        }
    }
}
