package com.app.chkfake.utils;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once per page as the list nears its end, then waits for the item count to grow
 * before asking again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // how many items before the end of the list would trigger a "load more"
    private int visibleThreshold = 5;
    // start with the zero page
    private int currentPage = 0;
    // total item count after the last completed load
    private int previousTotal = 0;
    // is data already loading? to prevent to trigger more loads
    private boolean loading = true;
    /**
     * The page the counter returns to when the list shrinks.
     */
    private int startingPage = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // the list shrank, so reset the paging state
        if (totalItemCount < previousTotal) {
            currentPage = startingPage;
            previousTotal = totalItemCount;
            // An emptied list re-arms loading, so the next data to arrive is counted as a
            // completed page.
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        // if it's still loading, we check if the dataset is changed
        if (loading && (totalItemCount > previousTotal)) {
            // The first fill after start also lands here. currentPage is therefore 1 before any
            // onLoadMore call, and the first request is for page 2.
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        // near the end of the list, request the next page
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // Example: with 20 items, 10 visible and a threshold of 5, this fires once
            // firstVisibleItem reaches 5, because 20 - 10 <= 5 + 5.
            onLoadMore(currentPage + 1, totalItemCount);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
