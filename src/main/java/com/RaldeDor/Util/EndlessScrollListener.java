package com.RaldeDor.Util;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

/**
 * Asks for more when a NestedScrollView reaches the end of its content and the list holds more
 * items than when it last asked. page is the number of pages loaded so far: 1 after the first.
 */
public abstract class EndlessScrollListener implements NestedScrollView.OnScrollChangeListener {

    public LinearLayoutManager layoutManager;
    public int loadedPages = 1, previousTotal = 0;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View content = v.getChildAt(v.getChildCount() - 1);
        int totalItemsCount = layoutManager.getItemCount();
        if (content != null && scrollY >= content.getMeasuredHeight() - v.getMeasuredHeight()
                && totalItemsCount > previousTotal) {
            previousTotal = totalItemsCount;
            onLoadMore(loadedPages++, totalItemsCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
