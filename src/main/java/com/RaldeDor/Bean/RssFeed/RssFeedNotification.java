/*
 * Gson fills notifications from the reply's field of the same name. Each Notification carries the
 * id, news_id, title and date strings that RssFeedNotification_Adapter shows.
 */
package com.RaldeDor.Bean.RssFeed;

import java.util.List;

/** A notifications reply, read with Gson. */
public class RssFeedNotification {

    public List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }

    public static class Notification {
        public String id, news_id, title, date;
    }
}
