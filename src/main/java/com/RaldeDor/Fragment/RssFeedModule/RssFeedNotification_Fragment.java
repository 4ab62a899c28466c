/*
 * Lists news notifications for a logged-in user. For a logged-in session with network,
 * onCreateView posts the event and user ids (request 0); onVolleyResponse maps the reply with
 * Gson, then shows the list with a new adapter or an empty message. A logged-out session gets a
 * login message and no request.
 */
package com.RaldeDor.Fragment.RssFeedModule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RaldeDor.Adapter.RssFeedAdapter.RssFeedNotification_Adapter;
import com.RaldeDor.Bean.RssFeed.RssFeedNotification;
import com.RaldeDor.R;
import com.RaldeDor.Util.GlobalData;
import com.RaldeDor.Util.MyUrls;
import com.RaldeDor.Util.SessionManager;
import com.RaldeDor.Volly.VolleyInterface;
import com.RaldeDor.Volly.VolleyRequest;
import com.RaldeDor.Volly.VolleyRequestResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class RssFeedNotification_Fragment extends Fragment implements VolleyInterface {


    /**
     * Holds either the login prompt or the empty-list message, depending on which branch ran.
     */
    public TextView emptyText;
    public RecyclerView notificationList;
    public RssFeedNotification_Adapter adapter;
    public RssFeedNotification notification;
    public List<Object> items;
    public SessionManager session;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_rss_feed_notification_, container, false);

        emptyText = (TextView) root.findViewById(R.id.txt_loginMessage);
        notificationList = (RecyclerView) root.findViewById(R.id.recyclerView_notification);

        items = new ArrayList<>();

        session = new SessionManager(getActivity());

        // A logged-in user without network gets no request and no message, so the views keep their
        // layout defaults.
        if (session.isLoggedIn()) {
            if (GlobalData.isNetworkAvailable(getActivity())) {
                HashMap<String, String> map = new HashMap<>();
                map.put("event_id", session.getEventId());
                map.put("user_id", session.getUserId());
                new VolleyRequest(getActivity(), VolleyRequest.Method.POST, MyUrls.newsNotifications,
                        map, 0, false, this);
            }
        } else {
            emptyText.setText(getString(R.string.please_login_to_receive_notifications));
            emptyText.setVisibility(View.VISIBLE);
            notificationList.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onVolleyResponse(VolleyRequestResponse response) {
        // Only request code 0 is sent, so only that case is handled; a JSONException is printed,
        // while other exceptions are not caught here.
        switch (response.requestCode) {
            case 0:
                try {
                    JSONObject j = new JSONObject(response.body);
                    if (j.getString("success").equalsIgnoreCase("true")) {
                        Gson g = new Gson();
                        notification = g.fromJson(j.toString(), RssFeedNotification.class);
                        // items starts empty in onCreateView and is only appended to here, so one
                        // reply fills it.
                        items.addAll(notification.getNotifications());
                        if (items.size() > 0) {
                            notificationList.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            // The adapter, layout manager and animator are set only when there is
                            // something to show.
                            adapter = new RssFeedNotification_Adapter(items, getActivity(), session);
                            notificationList.setLayoutManager(new LinearLayoutManager(getActivity()));
                            notificationList.setItemAnimator(new DefaultItemAnimator());
                            notificationList.setAdapter(adapter);
                        } else {
                            notificationList.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            // This text replaces whatever the layout had in the same view used for
                            // the login prompt.
                            emptyText.setText("No notification found");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
