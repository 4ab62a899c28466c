package com.RaldeDor.Adapter.RssFeedAdapter;

import android.content.Context;

import java.util.List;

/** The news rows of the my-news tab and the top-news listing, whose list is swapped as pages arrive. */
public class RssFeedMyNewsDataAdapter extends RssFeedTopNewDataAdapter {

    public RssFeedMyNewsDataAdapter(List<Object> items, Context context) {
        super(items, context);
    }

    public void updateList(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
