package com.vallanex.conference;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once the user scrolls within visibleThreshold items of the end, and not again
 * until the item count grows.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener{
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    private int current_page = 1;

    private LinearLayoutManager mLinearLayoutManager;
    public static String TAG = EndlessScrollListener.class.getSimpleName();

    private int firstVisibleItem, visibleItemCount, totalItemCount;

    EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // A load counts as finished only once the item count rises above the count seen at the
        // previous load.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 40 items, 8 visible, first visible at 27 gives 32 <= 32, so the next page is
        // requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {

            current_page++;

            onLoadMore(current_page);

            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);

    /**
     * Sets the item count a finished load must exceed and whether a load is treated as pending,
     * such as after a refresh.
     */
    public void reset(int previousItemTotal, boolean isLoading) {
        previousTotal = previousItemTotal;
        loading = isLoading;
    }
}
