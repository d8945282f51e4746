/*
 * Adds up vertical scroll in a running sum to toggle controls and asks for more items at the end
 * of the list; subclasses supply the three callbacks, and the state is kept per instance.
 */
package com.valvivo.loveread.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for a RecyclerView with a LinearLayoutManager: onHide/onShow when the list is
 * scrolled down/up past a small distance, onLoadMore when the last item shows while scrolling down.
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;

    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // onLoadMore fires on every downward event while the last item shows, so callers must
        // ignore repeats.
        if (dy > 0 && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager.findLastVisibleItemPosition() == manager.getItemCount() - 1) {
                onLoadMore();
            }
        }
        // The threshold is checked before this event's dy is added, so with dy 15 then 10 the sum
        // reaches 25 and onHide fires on the third event.
        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {
            onHide();
            controlsVisible = false;
            // The reset makes the next toggle need a fresh 20 pixels in the opposite direction.
            scrolledDistance = 0;
        } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }
        // Only scrolling that could flip the state counts; scrolling up while visible adds
        // nothing.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();

    public abstract void onLoadMore();
}
