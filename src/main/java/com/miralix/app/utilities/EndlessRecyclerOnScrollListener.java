package com.miralix.app.utilities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number (2, 3, ...) when scrolling down brings the last row
 * into view, and asks again only after the list has grown. A list that shrinks, as on a refresh,
 * starts the count from page 1 again.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private int previousTotal = 0;
    private boolean loading = false;
    private int current_page = 1;
    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int totalItemCount = mLinearLayoutManager.getItemCount();
        if (totalItemCount < previousTotal) {
            current_page = 1;
            loading = false;
        } else if (totalItemCount > previousTotal) {
            loading = false;
        }

        if (!loading && dy > 0 && mLinearLayoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
            current_page++;
            loading = true;
            previousTotal = totalItemCount;
            onLoadMore(current_page);
        }
    }

    public abstract void onLoadMore(int current_page);
}
