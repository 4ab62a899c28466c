/*
 * Binds notification replies into the shared news row: each row shows the notification's title and
 * date, with no tag or image. A tap goes through the inherited onRowClick with the notification's
 * news_id, so the post opens in the main activity.
 */
package com.RaldeDor.Adapter.RssFeedAdapter;

import android.app.Activity;

import com.RaldeDor.Bean.RssFeed.RssFeedNotification.Notification;
import com.RaldeDor.Util.SessionManager;

import java.util.List;

/** Notification rows: title and date; tapping one opens its news post. */
public class RssFeedNotification_Adapter extends RssFeedTopNewDataAdapter {

    public SessionManager session;

    public RssFeedNotification_Adapter(List<Object> items, Activity activity, SessionManager session) {
        super(items, activity);
        this.session = session;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Every item must be a Notification; an item of another type fails this cast.
        Notification notification = (Notification) items.get(position);
        holder.bind(notification.news_id, notification.title, null, notification.date, null);
    }
}
