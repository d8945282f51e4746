/*
 * Wraps a scrolling child under a TextView header that starts at zero height, and turns a downward
 * drag into header growth. onInterceptTouchEvent records where the finger went down. It takes over
 * a move only when the finger has gone more than the touch slop down, no refresh is running and
 * the child cannot scroll up. onTouchEvent then sizes the header from the drag. On release, a
 * header taller than headerHeight switches to refreshing, holds at headerHeight and calls the
 * listener; a shorter one closes. The refreshing flag, shared by both handlers and
 * setHeaderHeight, blocks new pulls until onHeaderRefreshComplete() clears it.
 */
package com.valvivo.loveread.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container that wraps a scrolling child (list or ScrollView). Pulling down while the
 * child is at its top opens a hint header; releasing past the header height starts a refresh
 * (OnHeaderRefreshListener.onHeaderRefresh) until onHeaderRefreshComplete() closes it.
 */
public class PullToRefreshHeaderView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshHeaderView view);
    }

    private TextView header;
    /**
     * Release threshold and the height held while refreshing: 50 dp in pixels, e.g. 150 px at
     * density 3.
     */
    private int headerHeight;
    private int touchSlop;
    /**
     * Set in both handlers, because the intercept handler sees the down first and onTouchEvent
     * sees it when no child takes the gesture.
     */
    private float downY;
    private boolean refreshing;
    private OnHeaderRefreshListener listener;

    public PullToRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        header = new TextView(getContext());
        header.setGravity(Gravity.CENTER);
        // Index 0 keeps the header above the wrapped child, which childCanScrollUp therefore reads
        // at index 1; height 0 hides it until a pull.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.listener = listener;
    }

    /** Closes the header after a refresh. */
    public void onHeaderRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.setText(refreshing ? "正在刷新..." : height > headerHeight ? "松开刷新" : "下拉刷新");
        header.requestLayout();
    }

    /** True when the wrapped child can still scroll up, so the pull belongs to it. */
    private boolean childCanScrollUp() {
        return getChildCount() > 1 && getChildAt(1).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Example with a touch slop of 24: a finger 30 px below downY, with the child at its
            // top, is taken over, while a shorter or upward move stays with the child.
            return !refreshing && ev.getY() - downY > touchSlop && !childCanScrollUp();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    // Halving gives the pull resistance: a 400 px drag opens the header 200 px,
                    // and an upward drag clamps to 0.
                    setHeaderHeight(Math.max(0, (int) (ev.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is treated like UP, so a cancelled pull past the threshold still starts a
                // refresh.
                if (!refreshing && header.getLayoutParams().height > headerHeight) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    listener.onHeaderRefresh(this);
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }
}
