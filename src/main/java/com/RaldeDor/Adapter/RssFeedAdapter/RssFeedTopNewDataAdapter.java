/*
 * Binds a list of news posts to RecyclerView rows inflated from row_rss_feed_news.
 * onBindViewHolder casts each item and passes its fields to RowHolder.bind, which fills the row's
 * views and sets a click listener. The listener calls onRowClick, so subclasses change what a tap
 * does by overriding that one method, and change which fields show by overriding onBindViewHolder.
 * items is typed List<Object> so that subclasses can hold their own item types.
 */
package com.RaldeDor.Adapter.RssFeedAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.RaldeDor.Bean.RssFeed.RssFeedTopNewsClassList.RssFeedTopNewsClass;
import com.RaldeDor.Master_MainActivity;
import com.RaldeDor.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * News rows: title, tag, date and image of each post. Tapping a row opens that post's detail. The
 * other news adapters reuse its row and override bind or onRowClick.
 */
public class RssFeedTopNewDataAdapter extends RecyclerView.Adapter<RssFeedTopNewDataAdapter.RowHolder> {

    /**
     * Replaced by RssFeedMyNewsDataAdapter.updateList. Each subclass casts items to its own type
     * in onBindViewHolder, so the list must hold only that type.
     */
    public List<Object> items;
    public Context context;

    public RssFeedTopNewDataAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rss_feed_news, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // A null field reaches bind unchanged: setText(null) leaves the view empty, and a null
        // image hides the picture.
        RssFeedTopNewsClass news = (RssFeedTopNewsClass) items.get(position);
        holder.bind(news.getId(), news.getTitle(), news.getTag(), news.getDate(), news.getImage());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * context must be a Master_MainActivity, or this cast fails on the first tap.
     */
    public void onRowClick(String postId) {
        ((Master_MainActivity) context).openPost(postId);
    }

    /**
     * The holder is an inner class, so it can reach the adapter's context and call onRowClick,
     * which runs the subclass's override where there is one.
     */
    public class RowHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title, tag, date;

        public RowHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_row);
            title = (TextView) itemView.findViewById(R.id.txt_rowTitle);
            tag = (TextView) itemView.findViewById(R.id.txt_rowTag);
            date = (TextView) itemView.findViewById(R.id.txt_rowDate);
        }

        /**
         * Views are recycled, so every view's state is set again on each bind. The image's
         * visibility is chosen on every call, so a reused row never keeps the previous post's
         * picture showing when the new post has none.
         */
        public void bind(final String postId, String titleText, String tagText, String dateText, String imageUrl) {
            title.setText(titleText);
            tag.setText(tagText);
            date.setText(dateText);
            image.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);
            if (imageUrl != null) {
                // Glide loads the image into the view asynchronously, using the adapter's context.
                Glide.with(context).load(imageUrl).into(image);
            }
            // A new listener replaces the old one on each bind, so a tap always uses the id of the
            // post bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(postId);
                }
            });
        }
    }
}
