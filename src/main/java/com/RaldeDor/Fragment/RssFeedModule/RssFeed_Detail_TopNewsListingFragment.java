/*
 * Lists top-news items for the session's tag ids page by page, appending each page to one list
 * shown in a recycler inside a NestedScrollView. onCreateView builds the adapter over an empty
 * list, attaches an EndlessScrollListener to the scroll view and requests page 1. Later pages come
 * from fetchPage, which the listener calls only while totalPages says more remain. Every listing
 * request uses code 1. Its handler appends the parsed items, records total_page and hands the
 * whole list to the adapter from an AsyncTask's onPostExecute. The page field is shared: the
 * listener writes it just before fetchPage reads it.
 */
package com.RaldeDor.Fragment.RssFeedModule;

import app.base.common.helper.AppHelper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.RaldeDor.Adapter.RssFeedAdapter.RssFeedMyNewsDataAdapter;
import com.RaldeDor.Bean.RssFeed.RssFeedTopNewsClassList;
import com.RaldeDor.Master_MainActivity;
import com.RaldeDor.R;
import com.RaldeDor.Util.EndlessScrollListener;
import com.RaldeDor.Util.GlobalData;
import com.RaldeDor.Util.MyUrls;
import com.RaldeDor.Util.Param;
import com.RaldeDor.Util.SessionManager;
import com.RaldeDor.Util.ToastC;
import com.RaldeDor.Util.WrapContentLinearLayoutManager;
import com.RaldeDor.Volly.VolleyInterface;
import com.RaldeDor.Volly.VolleyRequest;
import com.RaldeDor.Volly.VolleyRequestResponse;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RssFeed_Detail_TopNewsListingFragment extends Fragment implements VolleyInterface {
    public RecyclerView recyclerView;
    public RssFeedMyNewsDataAdapter adapter;
    public RssFeedTopNewsClassList classList;
    public SessionManager session;
    /**
     * Accumulates every loaded page. Replies only ever append to it.
     */
    public ArrayList<Object> items;
    public NestedScrollView scrollView;
    public ProgressBar progressBar;

    public WrapContentLinearLayoutManager layoutManager;
    public EndlessScrollListener scrollListener;
    public Button newTopicsButton;
    /**
     * tags and ids are filled together by the code-0 branch, so the same index pairs an id with
     * its tag.
     */
    public ArrayList<String> tags;
    public ArrayList<String> ids;
    /**
     * page is the page to request next and starts at 1. totalPages comes from total_page in each
     * reply and stays 0 until the first one arrives.
     */
    public int page = 1, totalPages;

    /**
     * Fetches whatever page self.page already holds, so the caller must set it first. If
     * AppHelper.showAndCheckNetwork returns false, only a toast is shown, and page keeps the value
     * the listener gave it.
     */
    public static void fetchPage(RssFeed_Detail_TopNewsListingFragment self) {
        if (AppHelper.showAndCheckNetwork(self.progressBar, View.VISIBLE, self)) {
            new VolleyRequest(self.getActivity(),
                    VolleyRequest.Method.POST,
                    MyUrls.topNewsListing,
                    Param.topNewsListingParams(self.session.getUserId(), self.session.getTagIds(), self.page),
                    1,
                    false,
                    self);
        } else {
            ToastC.show(self.getActivity(), self.getString(R.string.noInernet));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rss_feed__detail__top_news_listing, container, false);

        ((Master_MainActivity) getActivity()).setTitle("");
        ((Master_MainActivity) getActivity()).setBackButtonEnabled(true);

        newTopicsButton = (Button) view.findViewById(R.id.btn_newTopics);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        session = new SessionManager(getActivity());
        items = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_rssData);
        scrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        // The adapter is built before any data arrives, so replies only need to push the list into
        // it.
        adapter = new RssFeedMyNewsDataAdapter(items, getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        AppHelper.setupRecyclerView(recyclerView);

        // The outer NestedScrollView does the scrolling, which is why the endless listener is
        // attached to it rather than to the recycler.
        recyclerView.setNestedScrollingEnabled(false);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The listener passes its own page count. For example, with totalPages 3, page 1
                // leads to a request for page 2, and page 3 requests nothing.
                if (totalPages > page) {
                    RssFeed_Detail_TopNewsListingFragment.this.page = page + 1;
                    RssFeed_Detail_TopNewsListingFragment.fetchPage(RssFeed_Detail_TopNewsListingFragment.this);
                }
            }
        };
        scrollView.setOnScrollChangeListener(scrollListener);
        // Page 1 is set here for the first request below.
        page = 1;

        items = new ArrayList<>();
        if (GlobalData.isNetworkAvailable(getActivity())) {
            new VolleyRequest(getActivity(),
                    VolleyRequest.Method.POST,
                    MyUrls.topNewsListing,
                    Param.topNewsListingParams(session.getUserId(), session.getTagIds(), page),
                    1,
                    false,
                    this);
        } else {
            ToastC.show(getActivity(), getString(R.string.noInernet));
        }
        return view;
    }

    @Override
    public void onVolleyResponse(VolleyRequestResponse volleyRequestResponse) {
        // Code 0 reads a data array of id/tag objects. A missing key throws, the catch swallows
        // it, and both lists are left partly filled.
        if (volleyRequestResponse.requestCode == 0) {
            try {
                JSONObject mainObject = new JSONObject(volleyRequestResponse.body);
                String status = mainObject.getString("success");
                if (status.equalsIgnoreCase("true")) {
                    tags = new ArrayList<>();
                    ids = new ArrayList<>();
                    JSONArray array = mainObject.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ids.add(object.getString("id"));
                        tags.add(object.getString("tag"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (volleyRequestResponse.requestCode == 1) {
            try {
                JSONObject mainObject = new JSONObject(volleyRequestResponse.body);
                String status = mainObject.getString("success");
                // A reply that is not successful leaves the progress bar showing and the list
                // untouched.
                if (status.equalsIgnoreCase("true")) {
                    progressBar.setVisibility(View.GONE);
                    classList = new Gson().fromJson(mainObject.toString(), RssFeedTopNewsClassList.class);
                    // Items are appended, not replaced, so the list grows by one page on every
                    // successful reply.
                    items.addAll(classList.getData());
                    // If total_page is missing, this throws after the items were already appended,
                    // and the adapter is not updated for this reply.
                    totalPages = mainObject.getInt("total_page");
                    // The new-topics button is hidden in both branches. Only the recycler's
                    // visibility depends on whether any items are held.
                    if (items.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        newTopicsButton.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        newTopicsButton.setVisibility(View.GONE);
                    }
                    new setListview().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Its onPostExecute runs on the main thread and passes the accumulated items to
     * adapter.updateList.
     */
    private class setListview extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            adapter.updateList(items);
        }
    }
}
