/*
 * Gson fills data with posts, each holding the id, title, tag, date and image as strings.
 * RssFeedTopNewDataAdapter and its subclasses read them through these getters. A null image hides
 * the row's picture, and a null tag or date leaves that text empty.
 */
package com.RaldeDor.Bean.RssFeed;

import java.util.List;

/** A page of news posts, read with Gson from a reply's data. */
public class RssFeedTopNewsClassList {

    public List<RssFeedTopNewsClass> data;

    public List<RssFeedTopNewsClass> getData() {
        return data;
    }

    public static class RssFeedTopNewsClass {
        public String id, title, tag, date, image;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getTag() {
            return tag;
        }

        public String getDate() {
            return date;
        }

        public String getImage() {
            return image;
        }
    }
}
