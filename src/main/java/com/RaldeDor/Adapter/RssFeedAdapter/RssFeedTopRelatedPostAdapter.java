/*
 * Related posts of a detail screen, shown with title and image but no tag or date. A tap does not
 * open a new screen through Master_MainActivity. It assigns the tapped id to the detail fragment's
 * postId and calls requestDetail, so the same fragment shows the new post and nothing is pushed on
 * GlobalData.backStack.
 */
package com.RaldeDor.Adapter.RssFeedAdapter;

import android.app.Activity;

import com.RaldeDor.Bean.RssFeed.RssFeedTopNewsClassList.RssFeedTopNewsClass;
import com.RaldeDor.Fragment.RssFeedModule.RssFeedDetail_Fragment;
import com.RaldeDor.Util.SessionManager;

import java.util.List;

/** Related-post rows: title and image; tapping one shows that post in the same detail fragment. */
public class RssFeedTopRelatedPostAdapter extends RssFeedTopNewDataAdapter {

    public SessionManager session;
    public RssFeedDetail_Fragment fragment;

    public RssFeedTopRelatedPostAdapter(List<Object> items, Activity activity, SessionManager session,
                                        RssFeedDetail_Fragment fragment) {
        super(items, activity);
        this.session = session;
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        RssFeedTopNewsClass post = (RssFeedTopNewsClass) items.get(position);
        holder.bind(post.getId(), post.getTitle(), null, null, post.getImage());
    }

    @Override
    public void onRowClick(String postId) {
        // The id is assigned before requestDetail is called, and the fragment is reused in place
        // rather than replaced.
        fragment.postId = postId;
        fragment.requestDetail();
    }
}
