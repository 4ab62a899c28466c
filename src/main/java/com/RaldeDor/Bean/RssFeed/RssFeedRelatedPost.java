package com.RaldeDor.Bean.RssFeed;

import java.util.List;

/** The related posts of a news detail, read with Gson. */
public class RssFeedRelatedPost {

    public List<RssFeedTopNewsClassList.RssFeedTopNewsClass> related_posts;

    public List<RssFeedTopNewsClassList.RssFeedTopNewsClass> getRelatedPosts() {
        return related_posts;
    }
}
